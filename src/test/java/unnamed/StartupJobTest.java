package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartupJobTest {

    private static void at(final int screen) throws InterruptedException {
        Phone.waitFor("screen " + screen, new Phone.Condition() {
            public boolean holds() {
                return GameLevel.currentScreen == screen;
            }
        });
    }

    @Test
    public void splashesLanguageSoundLogoTitleNoticeToMainMenu() throws InterruptedException {
        Phone.start();
        at(16);
        at(23);
        System.out.println("lang screen reached");
        Phone.press(53);
        System.out.println("after 5: " + GameLevel.currentScreen);
        Phone.press(-6);
        System.out.println("after -6: " + GameLevel.currentScreen);
    }
}
