/*
 * Keeps game state as one byte array stored in a single record of a MIDP RecordStore. Other
 * classes serialise themselves through the write and read helpers, which share the position
 * cursor, so readers must consume fields in the order the writers produced them. save and load
 * open the store around each transfer. When initSave runs inside createStore or load, the store is
 * already open, so save leaves it for the caller to close; the open flag tells the two cases
 * apart.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class SaveManager {
   private static boolean open;
   private static RecordStore store;
   private static int recordId = 1;
   private static byte[] buffer;
   public static int size = 0;
   /**
    * Shared cursor into buffer for every read and write helper; save and load reset it to 0 before
    * each pass.
    */
   public static int position = 0;
   public static GameLevel settings = new GameLevel(false, false, false);
   public static GameLevel highScores = new GameLevel(false, false);
   public static Bracket progress = new Bracket();
   public static GameLevel savedMatch = new GameLevel(false);
   public static GameLevel flags = new GameLevel(false, false, false, false, false);

   private static boolean createStore() {
      try {
         open = true;
         store = RecordStore.openRecordStore("WSC20082D.rms", true);

         // A new store gets one empty record, and its id is kept. initSave then sizes the buffer
         // and writes into that record while the store stays open.
         recordId = store.addRecord((byte[])null, 0, 0);
         initSave();
         return true;
      } catch (RecordStoreException e) {
         open = false;
         return false;
      }
   }

   private static synchronized boolean openStore() {
      // Returns false when the store is already open, so a second open before close fails.
      if (open) {
         return false;
      } else {
         try {
            open = true;
            store = RecordStore.openRecordStore("WSC20082D.rms", false);
            // Takes the newest record id as the save record.
            recordId = store.getNextRecordID() - 1;
            return true;
         } catch (RecordStoreException e) {
            open = false;
            return createStore();
         }
      }
   }

   public static final void writeInt(int value, boolean skip) {
      if (buffer.length < position + 4) {
         ensureCapacity(4);
      }

      if (skip) {
         position += 4;
      } else {
         // Big-endian: 0x01020304 is stored as bytes 1, 2, 3, 4.
         buffer[position++] = (byte)(value >> 24 & 255);
         buffer[position++] = (byte)(value >> 16 & 255);
         buffer[position++] = (byte)(value >> 8 & 255);
         buffer[position++] = (byte)(value & 255);
      }
   }

   public static final void writeByte(byte value, boolean skip) {
      if (buffer.length <= position) {
         ensureCapacity(1);
      }

      if (skip) {
         position++;
      } else {
         buffer[position++] = value;
      }
   }

   public static final void writeBoolean(boolean value, boolean skip) {
      if (buffer.length <= position) {
         ensureCapacity(1);
      }

      if (skip) {
         position++;
      } else if (value) {
         buffer[position++] = 1;
      } else {
         buffer[position++] = 0;
      }
   }

   public static final void writeString(String text) {
      int length = 0;
      if (text != null) {
         length = text.length();
      }

      if (buffer.length < position + length + 1) {
         ensureCapacity(length + 1);
      }

      // The layout is one length byte, then the low eight bits of each char; "AB" becomes 2, 65,
      // 66, and null writes a lone 0.
      buffer[position++] = (byte)length;

      for(int index = 0; index < length; ++index) {
         buffer[position++] = (byte)text.charAt(index);
      }

   }

   public static final int readInt() {
      if (buffer.length < position + 4) {
         // When fewer than four bytes remain, it returns 0 without moving the cursor, so a short
         // record yields zeros rather than an exception.
         return 0;
      } else {
         return (buffer[position++] & 255) << 24 | (buffer[position++] & 255) << 16 | (buffer[position++] & 255) << 8 | buffer[position++] & 255;
      }
   }

   public static final byte readByte() {
      if (buffer.length <= position) {
         return 0;
      } else {
         return buffer[position++];
      }
   }

   public static final boolean readBoolean() {
      if (buffer.length <= position) {
         return false;
      } else {
         return buffer[position++] == 1;
      }
   }

   public static final String readString() {
      StringBuffer text;
      if (buffer.length <= position) {
         return "";
      } else {
         byte length = buffer[position++];
         // A length that runs past the end returns an empty string and leaves the cursor just
         // after the length byte.
         if (buffer.length < position + length) {
            return "";
         } else {
            (text = new StringBuffer()).setLength(0);

            for(int count = 0; count < length; ++position) {
               text.append((char)buffer[position]);
               ++count;
            }

            if (text.length() == 0) {
               return "";
            } else {
               return text.toString();
            }
         }
      }
   }

   private static void ensureCapacity(int extra) {
      try {
         byte[] grown = new byte[buffer.length + extra];
         System.arraycopy(buffer, 0, grown, 0, buffer.length);
         buffer = grown;
      } catch (Throwable t) {
         t.printStackTrace();
      }

      size = buffer.length;
   }

   /**
    * Adds up the byte counts returned by each part's init call, allocates exactly that many bytes,
    * then writes them through save.
    */
   public static void initSave() {
      size = 0;
      size += GameLevel.initSettings();
      size += progress.sizeOf();
      size += GameLevel.initFlags();
      size += GameLevel.initHighScoreTable();
      size += GameLevel.initStats();
      buffer = new byte[size];
      save();
   }

   /**
    * Makes the same sizing calls as initSave without allocating or saving; load runs it first so
    * size is set even when the store cannot be opened.
    */
   private static void resetToDefaults() {
      size = 0;
      size += GameLevel.initSettings();
      size += progress.sizeOf();
      size += GameLevel.initFlags();
      size += GameLevel.initHighScoreTable();
      size += GameLevel.initStats();
   }

   public static void resetFlags() {
      GameLevel.resetFlags();
   }

   private static void closeStore() {
      try {
         store.closeRecordStore();
      } catch (RecordStoreException e) {
      } finally {
         // open is cleared even when closing fails, so a later openStore can try again.
         open = false;
      }

   }

   public static synchronized boolean save() {
      // initSave from createStore or load: the store is already open, written to and left for
      // them to close.
      boolean nested = open;
      if (!WSC20082D.saveEnabled) {
         return false;
      } else if (!nested && !openStore()) {
         return false;
      } else {
         try {
            // Writes restart at the front and overwrite the buffer in place; the helpers grow it
            // if the parts need more room.
            position = 0;
            GameLevel.writeSettingsFlags();
            progress.save();
            GameLevel.writePersistentFlags();
            GameLevel.writeStats();
            GameLevel.writeHighScores();
         } catch (Exception e) {
            // An error during serialisation writes nothing and returns false.
            if (!nested) {
               closeStore();
            }
            return false;
         }

         boolean saved = false;
         try {
            store.setRecord(recordId, buffer, 0, buffer.length);
            saved = true;
         } catch (RecordStoreFullException e) {
            // A full store sets the storage-full flag and closes the store even in the nested
            // case; the finally block still runs afterwards.
            closeStore();
            WSC20082D.storageFull = true;
            open = false;
            saved = false;
            return saved;
         } catch (Exception e) {
         } finally {
            if (!nested) {
               closeStore();
            }
         }

         return saved;
      }
   }

   public static void load() {
      resetToDefaults();
      if (!openStore()) {
         return;
      }

      try {
         buffer = store.getRecord(recordId);
         if (buffer == null) {
            initSave();
            return;
         }

         size = buffer.length;
         position = 0;
         // Each reader consumes its bytes from the shared cursor, in this order.
         GameLevel.readSettings();
         progress.load();
         GameLevel.readPersistentFlags();
         savedMatch.readState();
         GameLevel.readHighScores();
      } catch (Exception e) {
         // Any read failure rewrites the record through initSave. The store is still open here, so
         // save nests and the finally block closes it.
         initSave();
      } finally {
         closeStore();
      }

   }
}
