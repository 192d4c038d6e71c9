/*
 * Holds the option flags, a language int and ten level-unlock flags, and moves them through the
 * SaveManager cursor. writeSettings emits 17 bytes that readSettings consumes in the same order,
 * and sizeOf reports that count.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

public final class Settings {
   public static boolean musicOn = false;
   public static boolean soundOn = false;
   public static boolean hintsOn = false;
   public static boolean tutorialDone = false;
   public static boolean enabled = true;
   public static boolean[] unlockedLevels = new boolean[10];
   public static int language = 310;
   public static int difficulty = 2;
   /**
    * Running byte total, used only inside sizeOf.
    */
   private static int sizeCounter;

   public static void readSettings() {
      musicOn = SaveManager.readBoolean();
      soundOn = SaveManager.readBoolean();
      language = SaveManager.readInt();
      hintsOn = SaveManager.readBoolean();

      for(int index = 0; index < 10; ++index) {
         unlockedLevels[index] = SaveManager.readBoolean();
      }

      // Sound is forced off after reading when the resetEnabled flag is set with resetLevel 0.
      if (WSC20082D.resetEnabled && WSC20082D.resetLevel == 0) {
         soundOn = false;
      }

   }

   public static void writeSettings() {
      SaveManager.writeBoolean(musicOn, false);
      SaveManager.writeBoolean(soundOn, false);
      SaveManager.writeInt(language, false);
      SaveManager.writeBoolean(hintsOn, false);

      for(int index = 0; index < 10; ++index) {
         SaveManager.writeBoolean(unlockedLevels[index], false);
      }

   }

   /**
    * Returns the serialised byte count (1+1+1+4+10=17) and resets the settings to defaults.
    */
   public static int sizeOf() {
      sizeCounter = 0;
      musicOn = false;
      ++sizeCounter;
      soundOn = false;
      ++sizeCounter;
      hintsOn = false;
      ++sizeCounter;
      sizeCounter += 4;
      language = 0;
      enabled = true;

      // Each unlock flag counts as one byte, and the default marks every level unlocked.
      for(int index = 0; index < 10; ++index) {
         ++sizeCounter;
         unlockedLevels[index] = true;
      }

      return sizeCounter;
   }
}
