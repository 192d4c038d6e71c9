/*
 * Checks ResultList.readFrom against the byte layout that page writes with DataOutputStream.
 * readFrom returns the number of items read, or -1 when the stream ends early.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class ResultListTest {

    /**
     * Writes a UTF title, three ints (the last two read back as ownRow 2 and ownRank 5) and the
     * item count. Then each item i gets an int id 100 + i, a UTF name "P" + i, an int score 900 -
     * i and a UTF label i + 1.
     */
    private static byte[] page(int count) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("scores");
        out.writeInt(1);
        out.writeInt(2);
        out.writeInt(5);
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            out.writeInt(100 + i);
            out.writeUTF("P" + i);
            out.writeInt(900 - i);
            out.writeUTF(String.valueOf(i + 1));
        }
        return bytes.toByteArray();
    }

    @Test
    public void readsAPageAsTheServerWritesIt() throws IOException {
        ResultList list = new ResultList();
        assertEquals(3, list.readFrom(new DataInputStream(new ByteArrayInputStream(page(3)))));
        assertEquals(3, list.itemCount);
        assertEquals(2, list.ownRow);
        assertEquals(5, list.ownRank);
        assertEquals("P2", list.names[2]);
        assertEquals(898, list.scores[2]);
        assertEquals(102, list.ids[2]);
        assertEquals("3", list.labels[2]);
        // A shorter page keeps the arrays but counts only what arrived.
        assertEquals(1, list.readFrom(new DataInputStream(new ByteArrayInputStream(page(1)))));
        assertEquals(1, list.itemCount);
        assertEquals("P0", list.names[0]);
    }

    @Test
    public void aStreamCutShortGivesMinusOne() throws IOException {
        byte[] whole = page(2);
        // In writeUTF form the last label "2" takes three bytes (two length bytes and one
        // character), so dropping three bytes removes exactly that label.
        byte[] cut = new byte[whole.length - 3];
        System.arraycopy(whole, 0, cut, 0, cut.length);
        assertEquals(-1, new ResultList().readFrom(new DataInputStream(new ByteArrayInputStream(cut))));
    }
}
