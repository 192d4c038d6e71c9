package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class SaveStore {
  private static RecordStore store;
  private static boolean opened = false;
  private static int recordId = 1;

  private static byte[] data; //the data is stored in a byte array
  
  /** The internal data buffer offset. */
  public static int cursor;

  /** The internal data buffer end offset. */
  public static int dataSize;
  
  /** Tournament bracket that is saved along with the settings. */
  public static Bracket progress;

  /** Saved match section that is read back along with the settings. */
  public static GameLevel savedMatch;

  static {
    new GameLevel(false, false, false);
    new GameLevel(false, false);
    progress = new Bracket();
    savedMatch = new GameLevel(false);
    new GameLevel(false, false, false, false, false);
  }
  
  /** Resets the game flags. */
  public static void reset() {
    GameLevel.resetFlags();
  }

  /** Loads the saved game and settings values */
  public static void load() {
	  
	dataSize = 0;
	dataSize += GameLevel.initSettings();
	dataSize += progress.sizeOf();
	dataSize += GameLevel.initFlags();
	dataSize += GameLevel.initHighScoreTable();
	dataSize += GameLevel.initStats();

    if (openStore()) {
      try {
    	  data = store.getRecord(recordId);
          if (data != null) { //if the data exists
              dataSize = data.length;
        	  
              cursor = 0;
            GameLevel.readSettings(); //read the overall game settings
            progress.load(); //read the tournament bracket
            GameLevel.readPersistentFlags(); //read persistent game flags
            savedMatch.readState();
            
            GameLevel.readHighScores(); //read high score table
            return;
          }

        //the record already exists but is empty, write default settings
        initBuffer();
      } catch (Exception ex) {
    	initBuffer(); //silently reset the save data if it can't be loaded
      } finally {
        closeStore();
      }
    }
  }

  public static synchronized boolean save() {
    boolean nested = opened; //initBuffer from openStore or load: write to the store they hold open
    if (WSC20082D.saveEnabled && (nested || openStore())) {
      try {
        //store the settings in the save data
        cursor = 0;
        GameLevel.writeSettingsFlags(); //write the overall game settings
        progress.save(); //write the tournament bracket
        GameLevel.writePersistentFlags(); //write the persistent game flags
        GameLevel.writeStats(); //save the stats
        GameLevel.writeHighScores(); //save the high score table
      } catch (Exception ex) {
        if (!nested) {
          closeStore();
        }
        return false;
      }

      //save the data
      try {
        store.setRecord(recordId, data, 0, data.length);
        return true;
      } catch (RecordStoreFullException ex) {
        closeStore();
        WSC20082D.storageFull = true;
        opened = false;
      } catch (Exception ex) {
        //ignore, can't be saved
      } finally {
        if (!nested) {
          closeStore();
        }
      }
      return false;
    }
    return false;
  }

  private static synchronized boolean openStore() { //open or create the record store
    if (!opened) { //don't allow this code to execute twice
      try {
        opened = true;
        store = RecordStore.openRecordStore("", false); //open the store if it exists
        recordId = store.getNextRecordID() - 1;
      } catch (RecordStoreException ex) {
        opened = false;
        try { //create the store
          opened = true;
          store = RecordStore.openRecordStore("", true);
          recordId = store.addRecord(null, 0, 0);
          initBuffer(); //create the store for the first time
        } catch (RecordStoreException ex2) {
          opened = false;
          return false;
        }
      }
      return true;
    }
    return false;
  }

  private static void closeStore() {
    try {
      store.closeRecordStore(); //lastly, close the store
    } catch (RecordStoreException ex) {
      //can't be closed
    } finally {
      opened = false;
    }
  }

  private static void expand(int additions) {
    try {
      byte[] temp = new byte[data.length + additions];
      System.arraycopy(data, 0, temp, 0, data.length);

      data = temp;
      
    } catch (Throwable t) {
    	 
       t.printStackTrace();
    }
    dataSize = data.length;
  }

  public static void initBuffer() {
	  
	//create a new data buffer (initialize)
	dataSize = 0;
	dataSize += GameLevel.initSettings();
	dataSize += progress.sizeOf();
	dataSize += GameLevel.initFlags();
	dataSize += GameLevel.initHighScoreTable();
	dataSize += GameLevel.initStats();
	data = new byte[dataSize];
	  
	//reinitialize the save file
    save();
  }

  public static final boolean readBoolean() {
    if (data.length > cursor) {
      return (data[cursor++] == 1) ? true: false;
    }
    return false;
  }

  public static final byte readByte() {
    if (data.length > cursor) {
      return data[cursor++];
    }
    return 0;
  }

  public static final int readInt() {
    int result = 0;
    if (data.length >= cursor + 4) {
      result = ((data[cursor++] & 0xFF) << 24);
      result |= ((data[cursor++] & 0xFF) << 16);
      result |= ((data[cursor++] & 0xFF) << 8);
      result |= data[cursor++] & 0xFF;
    }
    return result;
  }

  public static final void writeInt(int i, boolean skip) {
    if (data.length < cursor + 4) {
      expand(4);
    }

    if (!skip) {
      data[cursor++] = (byte) (i >> 24 & 0xFF);
      data[cursor++] = (byte) (i >> 16 & 0xFF);
      data[cursor++] = (byte) (i >> 8 & 0xFF);
      data[cursor++] = (byte) (i & 0xFF);
    } else {
      cursor = cursor + 4;
    }
  }

  public static final void writeByte(byte b, boolean skip) {
    if (data.length <= cursor) {
      expand(1);
    }

    if (!skip) {
      data[cursor++] = b;

    } else {
      cursor++;
    }
  }

  public static final void writeBoolean(boolean state, boolean skip) {
    if (data.length <= cursor) {
      expand(1);
    }

    if (!skip) {
      if (state) {
        data[cursor++] = 1;

      } else {
        data[cursor++] = 0;
      }

    } else {
      cursor++;
    }
  }

  public static final String readString() {
    StringBuffer sb;
    if (data.length > cursor) {
      byte length = data[cursor++];
      if (data.length >= cursor + length) {
        sb = new StringBuffer();
        sb.setLength(0);

        for (int x = 0; x < length; x++) {
          sb.append( (char) data[cursor++]);
        }

        if (sb.length() != 0) {
          return sb.toString();
        }
      }
    }
    return ""; //return "" by default
  }

  public static final void writeString(String value) {
    int length = 0;
    if (value != null) {
      length = value.length();
    }

    if (data.length < cursor + length + 1) {
      expand(length + 1);
    }

    data[cursor++] = (byte) length;
    for (int x = 0; x < length; x++) {
      data[cursor++] = (byte) (value.charAt(x));
    }

  }
}
