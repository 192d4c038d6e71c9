/*
 * A tournament is started, then the game is quit from the pause menu on the test's own classes,
 * and the MIDlet is then started a second time on copies of Phone, GameLevel, GameSettings and
 * Util loaded by a new URLClassLoader. The second run's statics are separate from the first's, so
 * it is driven only through reflection: the press and waitScreen helpers call the fresh Phone and
 * poll the fresh GameLevel. user.home is pointed at a new empty temp directory before either run
 * starts, and the first run's opponent id is kept to compare with what the second run loads.
 */
package unnamed;

import static org.junit.Assert.*;

import com.ixtatec.wsc20082d.WSC20082D;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import org.junit.Test;

/**
 * Job 4: a tournament under way, the game quit from the pause menu, the MIDlet started again
 * (a fresh class loader: fresh statics, as a new VM; MicroEmulator's file record store carries
 * the save) → Play → New game asks to confirm → No → Continue resumes the saved match.
 */
public class ContinueJobTest {

    @Test
    public void quitRestartContinue() throws Exception {
        File home = Files.createTempDirectory("wsc-home").toFile();
        System.setProperty("user.home", home.getPath());
        // Set before toMainMenu starts the first run.
        Phone.rmsFiles = true;
        Phone.toMainMenu(-7);
        TournamentJobTest.newTournament();
        // Read now because the second run's GameSettings is a different class with its own
        // playerIds.
        int opponent = GameSettings.playerIds[1];
        Phone.press(53);
        Phone.waitFor("menu 25", () -> GameSettings.appState == 1 && GameSettings.phase == 11);
        Phone.press(53);
        Phone.waitFor("play", () -> GameSettings.phase == 0 && !GameSettings.isAnimating);
        Phone.press(-6);                                       // pause menu → Quit → Yes
        Phone.waitFor("the pause menu", () -> GameSettings.phase == 11);
        Phone.press(56, 2);
        Phone.press(53);
        Phone.press(53);
        // Both flags are checked, so a MIDlet that is merely paused and still running does not
        // pass.
        Phone.waitFor("the MIDlet to end", () -> !WSC20082D.running && WSC20082D.paused);
        Thread.sleep(300);

        // The second run: every class loaded again, apart from the JDK's.
        String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[path.length];
        for (int i = 0; i < path.length; i++) {
            urls[i] = new File(path[i]).toURI().toURL();
        }
        // With the platform loader as parent, the application loader is skipped and every class on
        // the class path is defined again by this loader.
        ClassLoader fresh = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        final Class<?> phone = fresh.loadClass("unnamed.Phone");
        final Class<?> level = fresh.loadClass("unnamed.GameLevel");
        final Class<?> canvas = fresh.loadClass("unnamed.GameSettings");
        // The rmsFiles set earlier belongs to the first Phone class; the fresh class starts with
        // its own default, so it is set again through reflection before start.
        java.lang.reflect.Field rms = phone.getDeclaredField("rmsFiles");
        rms.setAccessible(true);
        rms.setBoolean(null, true);
        java.lang.reflect.Method start = phone.getDeclaredMethod("start");
        start.setAccessible(true);
        start.invoke(null);
        waitScreen(level, 15);                                 // language saved: sound question
        press(phone, -7);
        waitScreen(level, 8);
        press(phone, 53);
        waitScreen(level, 9);
        press(phone, 53);
        waitScreen(level, 20);
        press(phone, -6);
        waitScreen(level, 0);
        // getField finds public fields only, so this and the later reads need the fields to be
        // public.
        assertTrue("the saved tournament loaded", level.getField("tournamentInProgress").getBoolean(null));
        press(phone, 53);
        waitScreen(level, 1);
        Class<?> util = fresh.loadClass("unnamed.Util");
        assertEquals("Continue offered first", 78, util.getMethod("selectedId").invoke(null));
        press(phone, 56);                                      // New game asks first (text 122)
        press(phone, 53);
        waitScreen(level, 17);
        assertEquals(122, level.getField("confirmTextId").getInt(null));
        press(phone, -7);                                      // No
        waitScreen(level, 1);
        assertTrue(level.getField("tournamentInProgress").getBoolean(null));
        press(phone, 53);                                      // Continue
        waitScreen(level, 4);
        press(phone, 53);
        long end = System.currentTimeMillis() + 20000;
        // Polled with the same 20 second deadline as waitScreen, because the match is signalled by
        // appState and not by a screen number.
        while (canvas.getField("appState").getInt(null) != 1) {
            assertTrue("timed out waiting for the match", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        int[] players = (int[]) canvas.getField("playerIds").get(null);
        assertEquals(31, players[0]);
        assertEquals("the saved match's opponent", opponent, players[1]);
        // The saved match is expected back in the first round.
        assertEquals(0, canvas.getField("currentRound").getInt(null));
    }

    /**
     * Looks up the static press(int) on the given class on each call and invokes it with a null
     * target.
     */
    private static void press(Class<?> phone, int key) throws Exception {
        java.lang.reflect.Method press = phone.getDeclaredMethod("press", int.class);
        press.setAccessible(true);
        press.invoke(null, key);
    }

    /**
     * Polls every 20 ms until the screen matches, failing after 20 seconds, then waits 150 ms more
     * before the caller's next key.
     */
    private static void waitScreen(Class<?> level, int screen) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (level.getField("currentScreen").getInt(null) != screen) {
            assertTrue("timed out waiting for screen " + screen, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Thread.sleep(150);
    }
}
