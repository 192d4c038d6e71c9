/*
 * Keeps all persistent game data in one byte buffer, stored as a single record in the RMS store
 * "WSC20082D.rms". load sizes the buffer from the GameData section sizes and reads the record.
 * GameData, progress and savedMatch then pull their fields in a fixed order through the shared
 * dataPointer cursor. save pushes the fields in the same order and writes the record back. The
 * read and write helpers form a big-endian, length-prefixed byte codec that grows the buffer when
 * a write runs past its end; open and close bracket each store access, tracked by the opened flag.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**The results and scores are stored in a record store*/
public final class GameCore {

    /**
     * True between open and close; open returns false while it is set, so a second open before
     * close fails.
     */
    private static boolean opened = false;
    private static RecordStore store = null;
    /**
     * ID of the single record; open takes it as the next ID minus one, which is the most recently
     * added record.
     */
    private static int storeID = 1;
    private static byte[] data = null;
    public static int dataSize = 0;
    /**
     * Shared cursor into data; load and save reset it to 0, and sections must be read in exactly
     * the order they are written.
     */
    public static int dataPointer = 0;
    public static GameData progress;
    public static GameData savedMatch;

    static {
        // Constructing these GameData instances when GameCore is first used runs their
        // constructors; only progress and savedMatch are kept for the per-instance section calls.
        new GameData(false, false, false, false);
        new GameData(false, false);
        progress = new GameData(false, false, false, false, false);
        savedMatch = new GameData(false);
        new GameData(false, false, false, false, false, false, false);
    }

    /**Resets the stored state*/
    public static void reset() {
        GameData.resetState();
    }

    /**
     * Create a fresh record with the correct buffer size
     */
    public static void initBuffer() {
        // The buffer length is the sum of the five section sizes; sections of 10, 4, 20, 6 and 2
        // bytes give a 42-byte buffer.
        dataSize = 0;
        dataSize += GameData.stateSize();
        dataSize += progress.optionSize();
        dataSize += GameData.gameSize();
        dataSize += GameData.helpSize();
        dataSize += GameData.extraSize();
        data = new byte[dataSize];

        // save refills the new buffer from the current GameData fields and writes it to the
        // record.
        save();
    }

    /**
     * Expand the buffer by given size and preserve existing data
     */
    private static void grow(int increase) {
        // For example, a 42-byte buffer grown by 4 becomes 46 bytes with the first 42 copied. If
        // allocation fails, the error is printed and the old buffer stays, and dataSize always
        // matches whichever buffer is in place.
        try {
            byte[] newBuffer = new byte[data.length + increase];
            System.arraycopy(data, 0, newBuffer, 0, data.length);
            data = newBuffer;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        dataSize = data.length;
    }

    /**Load the Game Data*/
    public static void load() {
        dataSize = 0;
        dataSize += GameData.stateSize();
        dataSize += progress.optionSize();
        dataSize += GameData.gameSize();
        dataSize += GameData.helpSize();
        dataSize += GameData.extraSize();

        // If the store cannot be opened, data is left as it was and only dataSize holds the
        // computed total.
        if (open() != true) {
            return;
        }
        try {
            // The record's own length replaces the computed size, and each section reads its
            // fields in the same order save writes them.
            data = store.getRecord(storeID);
            if (data != null) {
                dataSize = data.length;
                dataPointer = 0;
                GameData.loadState();

                progress.loadOption();

                GameData.loadGame();

                savedMatch.loadHelp();

                GameData.loadExtra();
                return;
            }
            // An empty record gets a freshly sized buffer.
            initBuffer();

        } catch (Exception e) {
            // Any failure while reading also rebuilds the buffer and saves it; close in finally
            // runs in every case.
            initBuffer();

        } finally {
            close();
        }
    }

    /**Save the Game Data to storage*/
    public static synchronized boolean save() {
        // Writes only when debugOutput is true and the store could be opened, or is held open by
        // open or load (initBuffer), which then close it; otherwise returns false without touching
        // data.
        boolean nested = opened;
        if (WSC20082D.debugOutput && (nested || open())) {
            try {
                dataPointer = 0;

                GameData.saveState();

                progress.saveOption();

                GameData.saveGame();

                GameData.saveHelp();

                GameData.saveExtra();
            } catch (Exception e) {
                if (!nested) {
                    close();
                }
                return false;
            }
            try {
                // Writes the whole buffer over the single record, so its length changes whenever
                // the buffer has grown.
                store.setRecord(storeID, data, 0, data.length);
                return true;
            } catch (RecordStoreFullException e) {
                close();
                WSC20082D.storageFull = true;
                opened = false;
                return false;
            } catch (Exception e) {
            } finally {
                if (!nested) {
                    close();
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**Opens the game's record store, creating it if it doesn't exist*/
    private static synchronized boolean open() {
        if (opened == false) {
            try {
                opened = true;
                // First tries the existing store without creating it; any RecordStoreException
                // falls through to creating it.
                store = RecordStore.openRecordStore("WSC20082D.rms", false);
                storeID = store.getNextRecordID() - 1;		//Return to original record
            } catch (RecordStoreException e) {
                opened = false;
    /*It can't open the recordstore since it doesn't exist, so create a new one*/
                boolean created = false;

                try {
                    opened = true;
                    store = RecordStore.openRecordStore("WSC20082D.rms", true);
                    // A new store gets one empty record whose ID is kept, and initBuffer then
                    // sizes the buffer for it.
                    storeID = store.addRecord(null, 0, 0);
                    initBuffer();
                    created = true;
                } catch (RecordStoreException e1) {
                    created = false;
                    opened = false;
                }
                if (created == false) {
                    return false;
                }
            }
            return true;
        } else {
            // Returns false when the store is already open.
            return false;
        }
    }

    /**Closes a record store*/
    private static void close() {
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        } finally {
            // opened is cleared even if closing throws.
            opened = false;
        }
    }

    /**
     * Read an integer from the buffer and increase position by four
     *
     */
    public static final int readInt() {
        // Big-endian: the bytes 0, 0, 1, 44 read as 300. With fewer than 4 bytes left, the result
        // is 0 and the cursor does not move.
        if (data.length >= dataPointer + 4) {
            return ((data[dataPointer++] & 0xFF) << 24) | ((data[dataPointer++] & 0xFF) << 16) | ((data[dataPointer++] & 0xFF) << 8) | (data[dataPointer++] & 0xFF);
        }
        return 0;
    }

    /**
     * Write an integer to the buffer and increase position by four
     *
     */
    public static final void writeInt(int i, boolean skip) {
        // With skip true the four bytes are skipped, not written, so their old content stays and the
        // cursor still advances as if written.
        if (skip) {
            if (data.length < dataPointer + 4) {
                grow(4);
            }
            dataPointer += 4;
        } else {
            if (data.length < dataPointer + 4) {
                grow(4);
            }
            // Most significant byte first, so 300 is stored as 0, 0, 1, 44.
            data[dataPointer++] = (byte) ((i >> 24) & 0xFF);
            data[dataPointer++] = (byte) ((i >> 16) & 0xFF);
            data[dataPointer++] = (byte) ((i >> 8) & 0xFF);
            data[dataPointer++] = (byte) (i & 0xFF);

        }
    }

    /**
     * Read a byte from the buffer
     */
    public static final byte readByte() {
        // Past the end of the buffer the result is 0 and the cursor does not move.
        if (data.length > dataPointer) {
            byte b = data[dataPointer];
            dataPointer++;
            return b;
        }
        return 0;
    }

    /**
     * Write a byte to the buffer
     */
    public static final void writeByte(byte b, boolean skip) {
        if (skip) {
            if (data.length <= dataPointer) {
                grow(1);
            }
            dataPointer += 1;
        } else {
            if (data.length <= dataPointer) {
                grow(1);
            }
            data[dataPointer++] = b;
        }
    }

    /**
     * Read a boolean from the buffer
     */
    public static final boolean readBoolean() {
        // Only the byte value 1 reads as true, and the cursor advances for any stored byte; past
        // the end the result is false with no advance.
        if (data.length > dataPointer && data[dataPointer++] == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static final void writeBoolean(boolean b, boolean skip) {
        if (skip) {
            if (data.length <= dataPointer) {
                grow(1);
            }
            dataPointer += 1;
        } else {
            if (data.length <= dataPointer) {
                grow(1);
            }
            if (b) {
                data[dataPointer++] = 1;
            } else {
                data[dataPointer++] = 0;
            }
        }
    }

    /**
     * Read a string from the buffer
     */
    public static final String readString() {
        StringBuffer sb;

        if (data.length > dataPointer) {
            // The length byte is signed, so the format holds up to 127 characters. If fewer bytes
            // remain than the length, the result is "" and the cursor is left just after the
            // length byte.
            int length = data[dataPointer++];
            if (data.length >= dataPointer + length) {
                sb = new StringBuffer();
                sb.setLength(0);
                for (int j = 0; j < length; j++) {
                    // Each stored byte is widened back to a char, which restores only characters
                    // whose code fits in one byte.
                    sb.append((char) data[dataPointer]);
                    dataPointer++;
                }
                return (sb.length() == 0) ? ("") : (sb.toString());
            }
        }
        return "";
    }

    /**Appends a length-prefixed string to the save byte array*/
    public static final void writeString(String s) {
        // A null string is written as length 0. For example, "AB" is stored as 2, 65, 66, since
        // only the low byte of each char is kept.
        int length = 0;
        if (s != null) {
            length = s.length();
        }
        // Reserve one byte for the length
        if (data.length < dataPointer + length + 1) {
            grow(length + 1);
        }
        data[dataPointer++] = (byte) length;
        for (int i = 0; i < length; i++) {
            // Get the low byte
            data[dataPointer++] = (byte) (s.charAt(i));
        }
    }
}
