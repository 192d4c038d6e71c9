/*
 * Timed splash screen. The constructor loads an image into slot 39 of GameLevel.images,
 * unloadImages adds up frame times until the given duration has passed, and isFinished reports
 * that once. Key 53 leaves for the screen stored in column 2 of the screen table and restores the
 * menu background. When that target is screen 0 and a game is running, it also seeds a new
 * 32-entry tournament bracket.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends GameLevel {
    /**
     * Only turns highlighting on, and returns 0 where the menu screens return 1.
     */
    public final int drawOverlay(Graphics g, int width, int height) {
        Util.setHighlight(true);
        return 0;
    }

    /**
     * Display time in milliseconds, replaced by the constructor's durationMs.
     */
    private long duration = 2000L;


    private long elapsed = 0L;


    private boolean finished = false;


    /**
     * Read-and-clear: true once after the duration has passed, then false again.
     */
    public final boolean isFinished() {
        if (!finished) {
            return false;
        } else {
            finished = false;
            return true;
        }
    }

    public final void unloadImages() {
        try {
            // Frame times of 1000 ms or more are not counted, so a single long frame does not cut
            // the display short.
            if (GameSettings.frameTimeMs < 1000) {
                this.elapsed += GameSettings.frameTimeMs;
            }

            if (this.elapsed >= this.duration) {
                this.finished = true;
            }

        } catch (ArithmeticException e) {
        }
    }

    public final int handleCommand(int key) {


        switch (key) {
            case 53:
                selectedItem = 1;
                ++GameLevel.splashIndex;
                previousScreen = GameLevel.currentScreen;
                GameLevel.currentScreen = Util.unpackValue(Util.screenTable[viewScreen][2]);
                // The menu background is reloaded into slot 39 unless the target is screen 8, 16
                // or 9. The old image is dropped and collected first so it can be freed before the
                // new one is decoded, and a failed load leaves the slot null.
                if (GameLevel.currentScreen != 8 && GameLevel.currentScreen != 16 && GameLevel.currentScreen != 9) {
                    try {
                        GameLevel.images[39] = null;
                        System.gc();
                        GameLevel.images[39] = Image.createImage("/mnuback.png");
                        System.gc();
                    } catch (IOException e) {
                    }
                }

                if (GameLevel.currentScreen == 0) {
                    // Without directStart, screen 20 is shown before the main menu, with its first
                    // item selected.
                    if (!WSC20082D.directStart) {
                        GameLevel.currentScreen = 20;
                        selectedItem = 0;
                    }

                    GameSettings.activeDialog.setLoadStage(4);
                    // A running game gets a fresh tournament: entry 31 is fixed in the first slot
                    // and the other 31 entries are shuffled behind it.
                    if (GameSettings.isGameRunning()) {
                        GameLevel.exitCode = 1;
                        int[] order = new int[32];
                        GameLevel.initStats();
                        SaveManager.progress.clear();
                        GameLevel.resetGame(0);
                        int[] layout = new int[32];
                        Random random = new Random();
                        int[] shuffled = new int[32];

                        int i;
                        for (i = 0; i < 32; ++i) {
                            order[i] = i;
                        }

                        for (i = 0; i < 32; ++i) {
                            shuffled[i] = order[i];
                        }

                        // Shuffle by swapping each slot from the end with a random earlier one
                        int remaining = 32;
                        int swaps = 0;
                        while (swaps < 32) {
                            ++swaps;
                            // remaining counts down from 32 to 1, and the absolute remainder lies
                            // in 0..remaining-1. Each pass therefore swaps the last unsettled slot
                            // with a random slot at or before it, giving a uniform shuffle.
                            i = Util.absolute(random.nextInt() % remaining);
                            --remaining;
                            int tmp = shuffled[remaining];
                            shuffled[remaining] = shuffled[i];
                            shuffled[i] = tmp;
                        }

                        layout[0] = 31;

                        for (i = 1; i < 32; ++i) {
                            if (shuffled[i] == 31) {
                                layout[i] = shuffled[31];
                            } else {
                                layout[i] = shuffled[i];
                            }
                        }

                        // Keep 31 in front and fill the rest in shuffled order, skipping 31
                        i = 0;

                        // If shuffled starts 5, 31, 7, the layout starts 31, 5, 7. Since 31 occurs
                        // once, i reaches at most 32 after slot 31.
                        for (int slot = 1; slot < 32; ++slot) {
                            if (shuffled[i] == 31) {
                                ++i;
                            }

                            layout[slot] = shuffled[i];
                            ++i;
                        }

                        // Round 0 pairs consecutive layout entries, 0 with 1, 2 with 3 and so on,
                        // with both scores -1. Cells of rounds 1 to 4 start with every player and
                        // score at -1.
                        for (i = 0; i < Bracket.counts[0]; ++i) {
                            SaveManager.progress.setCell(0, i, new Bracket(SaveManager.progress, (byte) layout[i * 2], (byte) layout[i * 2 + 1], (byte) -1, (byte) -1));
                        }

                        for (i = 1; i < 5; ++i) {
                            for (int j = 0; j < Bracket.counts[i]; ++j) {
                                SaveManager.progress.setCell(i, j, new Bracket(SaveManager.progress, (byte) -1, (byte) -1, (byte) -1, (byte) -1));
                            }
                        }

                        // The first match is round 0 between layout[0] and layout[1], the pair in
                        // cell 0.
                        GameSettings.currentRound = 0;
                        GameSettings.framesInMatch = Bracket.framesPerRound[0];
                        GameSettings.playerIds[0] = layout[0];
                        GameSettings.playerIds[1] = layout[1];
                        GameSettings.pendingLoad = 0;
                    }
                } else if (GameLevel.currentScreen == 23) {
                    // The language screen is kept only on platform 0 or 242 with multiLang on and
                    // the language still 0; otherwise it goes straight to screen 15.
                    if (WSC20082D.platformId != 0 && WSC20082D.platformId != 242 || !WSC20082D.multiLang || GameLevel.language != 0) {
                        GameLevel.currentScreen = 15;
                    } else {
                        System.out.println("optLanguage: " + GameLevel.language);
                    }
                }

                return selectedItem;
            default:
                return 27;
        }
    }


    /**
     * Loads imagePath into slot 39, dropping the previous image first; on IOException the slot
     * stays null.
     */
    public LoadingScreen(int tableId, String imagePath, int durationMs) {
        viewScreen = tableId;

        try {
            GameLevel.images[39] = null;
            System.gc();
            GameLevel.images[39] = Image.createImage(imagePath);
            System.gc();
        } catch (IOException e) {
        }

        GameLevel.setSoftKeyLabels(1, 1);
        this.duration = durationMs;
    }

}
