/*
 * Drives the MIDlet through the main menu by key presses on its canvas, then checks the screens it
 * reaches, the list lines, the sound state and the saved record store. The tests share one MIDlet,
 * started with sound on by toMainMenu, and run in name order, so pauseResumeAndQuit, which ends
 * the MIDlet, comes last. choose walks a list by selected text id, lines flattens the current list
 * for a single string comparison, and musicPlaying reads SoundPlayer's private players by
 * reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import com.ixtatec.wsc20082d.WSC20082D;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 6, 8, 9 and 10 from the main menu, keys to the canvas; each test starts and ends on the main
 * menu, and the last one quits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    /** Waits until the screen is shown: its number set and its screen object built. */
    /** Moves down to the item with this text id and selects it. */
    private static void choose(int textId) throws InterruptedException {
        // At most 16 presses down; if the id is never reached, the assertion below fails instead
        // of the loop running on.
        for (int i = 0; i < 16 && Util.selectedId() != textId; i++) {
            Phone.press(56);
        }
        assertEquals(textId, Util.selectedId());
        Phone.press(53);
    }

    /** The lines of the current list or text page, '|' after each. */
    private static String lines() {
        // Items "a" and "b" give "a|b|"; an empty list gives "".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < Util.itemTotal; i++) {
            b.append(Util.itemLines[i]).append('|');
        }
        return b.toString();
    }

    /**
     * getDeclaredField finds only fields declared on c itself; o is null for a static field such
     * as Util.texts. Any reflection failure becomes an AssertionError, so callers need no checked
     * exceptions.
     */
    private static Object field(Class<?> c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Slot 0 of the players array is read as the music; a player not yet created counts as not
     * playing.
     */
    static boolean musicPlaying() {
        Player music = ((Player[]) field(SoundPlayer.class, GameSettings.soundPlayer, "players"))[0];
        return music != null && music.getState() == Player.STARTED;
    }

    @BeforeClass
    public static void toMainMenu() throws InterruptedException {
        Phone.toMainMenu(-6);  // English, sound on
        // Waiting for the music gives the sound toggles in later tests a known starting state.
        Phone.waitFor("the menu music", MenuJobsTest::musicPlaying);
    }

    @Test
    public void achievementsList() throws InterruptedException {
        // The flag is set before the list opens so that drawing reads it, and cleared at the end.
        // Because tests run in name order, it is already false when optionsSoundLanguageAndReset
        // saves.
        GameLevel.bonusFlags[1] = true;
        choose(206);
        Phone.at(26);
        assertEquals("284|285|286|287|288|289|290|291|292|293|294|296|295|297|", lines());
        // the rows' ticks come from locks.png by bonusFlags
        GameLevel.drawMenu(Image.createImage(GameLevel.screenWidth, GameLevel.screenHeight).getGraphics());
        Phone.press(-7);
        Phone.at(0);
        GameLevel.bonusFlags[1] = false;
    }

    @Test
    public void helpPagesAndAbout() throws InterruptedException {
        choose(28);
        Phone.at(6);
        // Parallel arrays: item i opens screen pages[i], whose body is bodies[i]; for example,
        // item 128 opens screen 24 with "199|".
        int[] items = {128, 91, 40, 200};
        int[] pages = {24, 22, 11, 25};
        String[] bodies = {"199|", "197|", "198|", "214|"};
        for (int i = 0; i < items.length; i++) {
            choose(items[i]);
            Phone.at(pages[i]);
            assertEquals(bodies[i], lines());
            Phone.press(-7);
            Phone.at(6);
        }
        choose(32);
        Phone.at(13);
        // The About page lists the JAD's name, vendor and version, followed by three fixed text
        // lines.
        assertEquals(Phone.midlet.getAppProperty("MIDlet-Name") + "|" + Phone.midlet.getAppProperty("MIDlet-Vendor")
                + "|" + Phone.midlet.getAppProperty("MIDlet-Version") + "|12|38|13|", lines());
        Phone.press(-7);
        Phone.at(6);
        Phone.press(-7);
        Phone.at(0);
    }

    @Test
    public void optionsSoundLanguageAndReset() throws InterruptedException {
        choose(33);
        Phone.at(5);
        // The selection stays on the sound item, so the '5' below toggles the same item back on.
        choose(30);
        Phone.waitFor("sound off, music stopped", () -> !GameLevel.sfxOn && !musicPlaying());
        Phone.press(53);
        Phone.waitFor("sound on, music started", () -> GameLevel.sfxOn && musicPlaying());

        choose(309);
        Phone.at(23);
        choose(311);
        Phone.at(17);
        assertEquals("confirm the language", 315, GameLevel.confirmTextId);
        // The old table is held so that assertNotSame proves a new table was loaded, which equal
        // content alone would not show.
        Object texts = field(Util.class, null, "texts");
        Phone.press(-6);
        Phone.at(5);
        assertEquals(311, GameLevel.language);
        assertEquals("/FR.utf8", 1, WSC20082D.langIndex);
        assertNotSame("texts reloaded", texts, field(Util.class, null, "texts"));

        // The flag is saved, so only a reset that wipes the record store leaves it false after the
        // load below.
        GameLevel.bonusFlags[2] = true;
        SaveManager.save();
        choose(114);
        Phone.at(17);
        assertEquals("confirm the reset", 121, GameLevel.confirmTextId);
        Phone.press(-6);
        Phone.at(5);
        assertFalse(GameLevel.bonusFlags[2]);
        assertFalse("music stopped", musicPlaying());
        SaveManager.load();
        assertFalse("record store wiped", GameLevel.bonusFlags[2]);
        assertEquals(0, GameLevel.language);
        Phone.press(53);  // the sound item is first again: sound back on
        Phone.waitFor("sound on, music started", () -> GameLevel.sfxOn && musicPlaying());
        Phone.press(-7);
        Phone.at(0);
    }

    @Test
    public void pauseResumeAndQuit() throws InterruptedException {
        // Making a Form current hides the canvas, which the MIDlet takes as a pause.
        Display display = Display.getDisplay(Phone.midlet);
        display.setCurrent(new Form("call"));
        Phone.waitFor("paused", () -> WSC20082D.paused);
        assertFalse("music stopped", musicPlaying());
        int item = Util.selectedId();
        Phone.press(56);
        assertEquals("keys ignored", item, Util.selectedId());

        // Showing the canvas again does not resume by itself; the short sleep gives it time to
        // leave the pause if it wrongly did.
        display.setCurrent(Phone.canvas);
        Thread.sleep(200);
        assertTrue("shown: waits for '5'", WSC20082D.paused);
        Phone.press(53);
        Phone.waitFor("resumed, music again", () -> !WSC20082D.paused && musicPlaying());
        assertEquals(0, GameLevel.currentScreen);
        Phone.press(56);
        assertNotEquals("keys work", item, Util.selectedId());

        // The flag is not saved here, so finding it after the load proves the exit path saved it.
        GameLevel.bonusFlags[4] = true;  // in memory only
        Phone.press(-7);
        Phone.at(17);
        assertEquals("confirm quit", 10, GameLevel.confirmTextId);
        // The second right soft key cancels the quit dialog; the main menu is then asked again,
        // and the left soft key confirms.
        Phone.press(-7);
        Phone.at(0);
        Phone.press(-7);
        Phone.at(17);
        Phone.press(-6);
        Phone.waitFor("the MIDlet to end", () -> !Phone.midlet.thread.isAlive());
        GameLevel.bonusFlags[4] = false;
        SaveManager.load();
        assertTrue("saved on exit", GameLevel.bonusFlags[4]);
    }
}
