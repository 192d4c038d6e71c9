package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PocketTableTest {

    @Test
    public void packedEntriesGiveKindSizeTextAndTarget() {
        // Row 23 is the language list: five entries with texts 310..314 leading to screen 17.
        assertEquals(0, PocketTable.getKind(23));
        assertEquals(6, PocketTable.getSize(23));
        for (int i = 0; i < 5; i++) {
            int entry = PocketTable.entries[23][3 + i];
            assertEquals(310 + i, PocketTable.getPayload(entry));
            assertEquals(17, PocketTable.getIndex(entry));
        }
        // A negative text is packed as 0 and leaves the flag bits alone.
        assertEquals(0, PocketTable.getPayload(PocketTable.entries[10][2]));
        assertTrue(PocketTable.isFlagSet(2, 10, 0));
        assertFalse(PocketTable.isFlagSet(1, 10, 0));
    }

    @Test
    public void hiddenFlagIsSetAndClearedOnlyOnChange() {
        // Entry 2 of row 0 (slot 4) carries flag 1.
        assertTrue(PocketTable.isFlagSet(1, 0, 2));
        PocketTable.setFlag(0, 1, true);
        assertTrue(PocketTable.isFlagSet(1, 0, 2));
        PocketTable.setFlag(0, 1, false);
        assertFalse(PocketTable.isFlagSet(1, 0, 2));
        assertEquals(113, PocketTable.getPayload(PocketTable.entries[0][4]));
        assertEquals(19, PocketTable.getIndex(PocketTable.entries[0][4]));
        PocketTable.setFlag(0, 1, true);
        assertTrue(PocketTable.isFlagSet(1, 0, 2));
    }
}
