package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text engine (Util) as the loaded game has it: wrapping, formatting, language ranges, menus. */
public class TextEngineTest {

    @BeforeClass
    public static void start() throws InterruptedException {
        Rig.startAndHold();
    }

    private static String[] wrap(String s, int width) {
        int n = Util.setPageText(s, width, 7);
        String[] lines = new String[n];
        for (int i = 0; i < n; i++) {
            lines[i] = new String(Util.itemLines[i]);
        }
        return lines;
    }

    private static int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += Util.charWidth(s.charAt(i));
        }
        return w;
    }

    @Test
    public void wrapsAtSoftHyphensBreakPointsAndSpaces() {
        int narrow = width("abcd") - 1;
        // A soft hyphen breaks the word there and shows as '-'; unbroken it is not drawn.
        assertArrayEquals(new String[] {"abc-", "def"}, wrap("abc\u00ADdef", narrow));
        assertArrayEquals(new String[] {"abcdef"}, wrap("abc\u00ADdef", width("abcdefgh")));
        // A zero-width break point breaks with no mark.
        assertArrayEquals(new String[] {"abc", "def"}, wrap("abc\u200Bdef", narrow));
        // Spaces: as many words as fit, the trailing space dropped; a newline always breaks.
        assertArrayEquals(new String[] {"ab cd", "ef"}, wrap("ab cd ef", width("ab cd e")));
        assertArrayEquals(new String[] {"ab", "cd"}, wrap("ab\ncd", width("abcdefgh")));
    }

    @Test
    public void charactersMissingFromTheFontMeasureAsDrawnWithNoWidth() {
        // 'Å' is not in the font and 'Ł', 'ź' are above its 256 codes; drawing skips all three.
        assertEquals(width("se"), width("\u00c5se"));
        assertArrayEquals(new String[] {"\u0141\u00f3d\u017a"}, wrap("\u0141\u00f3d\u017a", width("abcd")));
    }

    @Test
    public void dollarPlaceholdersTakeNumbersAndTexts() {
        assertEquals("64 7", Util.formatIntArgs(64, new int[] {7}));
        assertEquals("307 12 3", Util.formatIntArgs(307, new int[] {12, 3}));
        // $S0 takes the text whose id is the argument.
        assertEquals("65 48", Util.formatIntArgs(65, new int[] {48}));
        assertEquals("Ann", Util.formatTextArgs(246, new String[] {"Ann"}));
    }

    @Test
    public void languageFileKeepsOnlyTheRequestedRanges() {
        try {
            // The file has one range, 0: every text. A range it lacks keeps nothing.
            Util.loadLanguage(new int[] {1});
            assertEquals("", Util.getText(48));
            Util.loadLanguage(new int[] {1, 0});
            assertEquals("48", Util.getText(48));
            assertEquals("$S0", Util.getText(246));
        } finally {
            Util.loadLanguage(new int[] {0});
        }
    }

    @Test
    public void tableScreenSkipsItsHiddenEntries() {
        // Options (row 5): sound, music (hidden), language (shown here), reset data.
        Util.setFlag(5, 1, true);
        Util.setFlag(5, 2, false);
        GameLevel.sfxOn = false;
        Util.openMenu(5, 0, 0, 0);
        int[] ids = (int[]) Rig.get(Util.class, "itemIds");
        int[] values = (int[]) Rig.get(Util.class, "itemValues");
        assertEquals(3, ((Integer) Rig.get(Util.class, "itemCount")).intValue());
        // Sound shows its state: 31 with the sound off.
        assertEquals(31, ids[0]);
        assertEquals(309, ids[1]);
        assertEquals(23, values[1]);
        assertEquals(114, ids[2]);
        assertEquals(17, values[2]);
        assertEquals("33", Rig.get(Util.class, "headerText"));
    }
}
