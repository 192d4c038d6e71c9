/*
 * Constant tables of audio resource base names and file extensions.
 */
package unnamed;

public final class SoundPaths {
   public static final String[] baseNames = new String[]{"/music", "/kisslow", "/potlow", "/cuelow", "/r_good_shot", "/r_fouled", "/r_applause"};
   public static final String[] soundExtensions = new String[]{".mid", ".wav", ".amr"};
}
