package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import com.ixtatec.wsc20082d.WSC20082D;
import org.junit.Test;

/** Job 1: start-up, from the MIDlet's start to the main menu, on a first run (empty record store); then the phone ends it. */
public class StartupJobTest {

    /** Waits until the screen is shown: its number set and its screen object built. */
    @Test
    public void splashesLanguageSoundLogoTitleNoticeToMainMenuThenEnd() throws Exception {
        Phone.start();
        Phone.at(16);                                   // publisher splash, leaves by itself after 2 s
        Phone.at(23);                                   // no language saved yet: the five-language list
        assertEquals("first run: no Back", -1, GameLevel.rightSoftKey);
        Phone.press(56);                          // EN -> FR
        Phone.press(53);
        Phone.at(15);                                   // "sound on?"
        assertEquals(311, GameLevel.language);
        assertEquals("texts of /FR.utf8", 1, WSC20082D.langIndex);

        long asked = System.currentTimeMillis();
        Phone.at(8);                                    // no key: the 10 s countdown answers the default
        assertTrue("countdown ran", System.currentTimeMillis() - asked >= 9000);
        assertFalse("first run's default is sound off", GameLevel.sfxOn);

        Phone.at(9);                                    // developer logo leaves by itself -> title
        Phone.press(53);                          // '5' skips the title
        Phone.at(20);                                   // the notice page (no directStart)
        assertEquals("Continue", 34, GameLevel.leftSoftKey);
        Phone.press(-6);
        Phone.at(0);                                    // main menu

        // The phone ends the MIDlet: destroyApp saves, and the game loop stops without a second save.
        Phone.midlet.destroyApp(true);
        int version = storeVersion();
        Thread.sleep(500);
        assertEquals("saved once", version, storeVersion());
    }

    private static int storeVersion() throws Exception {
        RecordStore store = RecordStore.openRecordStore("WSC20082D.rms", false);
        int version = store.getVersion();
        store.closeRecordStore();
        return version;
    }
}
