/*
 * Drives the menu, text, countdown and confirmation screens chosen by viewScreen. The constructor
 * prepares a screen once. It toggles item flags, sets the soft-key labels, and either builds a
 * menu with Util.openMenu or loads page text. drawOverlay then paints that screen each frame, and
 * handleCommand turns key codes into screen changes, game setup and confirmations. unloadImages
 * runs a static countdown on screen 15 that isFinished reports once. Moves between screens are
 * made by writing GameLevel.currentScreen and previousScreen, which the confirmation screen 17
 * later reads to go back or to decide what a confirmed action does.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import javax.microedition.lcdui.Graphics;

public class GameState extends GameLevel {

    /**
     * Paints the current screen and returns 1 in every case. Screen 15 is a ten-second countdown
     * and 17 draws the centered confirmation text. The listed text screens draw a title from
     * column 2 of Util.screenTable with the body below it, and every other screen is drawn as a
     * menu page, with 26 passing true to drawPage.
     */
    public int drawOverlay(Graphics g, int width, int height) {
        switch (viewScreen) {
            case 15:
                // Countdown screen
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                int[] secondsLeft = new int[1];
                // Whole seconds left, with countdownMs truncated down: at 9200 ms this is 10 - 9 =
                // 1, and at 0 ms it is 10. The value is wrapped in an array because drawFormatted
                // takes its arguments that way.
                secondsLeft[0] = 10 - countdownMs / 1000;
                int textId;
                if (!sfxOn) {
                    textId = 5;
                } else {
                    textId = 6;
                }

                // At exactly one second the text id shifts down by two, so 5 becomes 3 and 6
                // becomes 4, giving the one-second case its own text ids.
                if (secondsLeft[0] == 1) {
                    textId -= 2;
                }

                Util.drawFormatted(g, textId, width >> 1, titleY, 1, secondsLeft);
                return 1;

            case 17:
                Util.drawCentered(g, contentTop);
                return 1;

            case 10:
            case 11:
            case 13:
            case 20:
            case 22:
            case 24:
            case 25:
                Util.drawTextId(g, Util.getTextId(
                        Util.screenTable[viewScreen][2]), width >> 1,
                        titleY, 1);
                // Body text starts two line heights below the title.
                Util.drawCentered(g, titleY + Util.lineHeight * 2);
                return 1;

            case 26:
                Util.drawPage(g, true);
                return 1;
            default:
                Util.drawPage(g, false);
                return 1;
        }
    }


    /**
     * Set by unloadImages once the countdown passes ten seconds and cleared again by isFinished,
     * so each expiry is reported only once.
     */
    public boolean timeUp;

    /**
     * Static, so the countdown is shared by every GameState; the screen-15 constructor and the
     * first tick both reset it to zero.
     */
    private static int countdownMs;


    /**
     * Static and only ever cleared, so the reset on the first tick happens once per run of the
     * program, not once per countdown screen.
     */
    private static boolean firstTick = true;


    public GameState() {
        viewScreen = 0;
        selectedItem = 1;
    }

    /**
     * Read-and-clear check of timeUp: it returns true on the first call after expiry and false
     * after that until the countdown expires again.
     */
    public final boolean isFinished() {
        if (timeUp) {
            timeUp = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Per-frame tick that only counts while screen 15 is shown and GameSettings.isTextVisible
     * holds. The integer division 10000 / countdownMs drops to zero once countdownMs exceeds
     * 10000: 10050 gives 0 and sets timeUp, while exactly 10000 still gives 1.
     */
    public void unloadImages() {
        if (viewScreen == 15 && GameSettings.isTextVisible) {
            if (!firstTick) {
                countdownMs += GameSettings.frameTimeMs;
                if (10000 / countdownMs <= 0) {
                    timeUp = true;
                    return;
                }
            } else {
                firstTick = false;
                countdownMs = 0;
            }
        }

    }

    /**
     * The switch hides or shows menu items with Util.setFlag and picks the soft-key labels. The
     * code after it either builds a menu or loads page text, depending on the kind of screen.
     */
    public GameState(int screen) {
        viewScreen = screen;
        switch (viewScreen) {
            case 0:
                if (WSC20082D.platformUrl != null) {
                    Util.setFlag(0, 6, false);
                }

                if (WSC20082D.platformId == 0) {
                    if (!WSC20082D.hideHighScores) {
                        Util.setFlag(0, 4, false);
                    }
                } else {
                    Util.setFlag(0, 3, false);
                }

                Util.setFlag(0, 1, false);
                Util.setFlag(0, 2, false);
                GameSettings.resumeMusic();
                GameLevel.setSoftKeyLabels(23, 29);
                break;
            case 1:
                // Flag 0 of screen 1 is set only while no tournament is in progress, so that item
                // follows tournamentInProgress.
                if (tournamentInProgress) {
                    Util.setFlag(1, 0, false);
                } else {
                    Util.setFlag(1, 0, true);
                }

                GameLevel.setSoftKeyLabels(23, 21);
                break;


            case 19:
                if (!tipsShown) {
                    Util.setFlag(19, 1, true);
                } else {
                    Util.setFlag(19, 1, false);
                }

                GameLevel.setSoftKeyLabels(23, 21);
                break;

            case 23:
                if (previousScreen != 16) {
                    GameLevel.setSoftKeyLabels(23, 21);
                } else {
                    GameLevel.setSoftKeyLabels(23, -1);
                }
                break;

            case 2:
            case 6:
            case 12:
            case 14:
                GameLevel.setSoftKeyLabels(23, 21);
                break;

            case 5:
                if ((WSC20082D.platformId == 0 || WSC20082D.platformId == 242) && WSC20082D.multiLang) {
                    Util.setFlag(5, 2, false);
                }

                GameLevel.setSoftKeyLabels(23, 21);
                break;


            case 22:
            case 13:
            case 11:
            case 10:
            case 24:
            case 25:
            case 26:
                GameLevel.setSoftKeyLabels(-1, 21);
                break;

            case 17:
                // Page size in lines for the confirmation text: the height left below the title
                // and two lines, less one more line, divided by the line height. With screenHeight
                // 320, titleY 20 and lineHeight 20 this is (320 - 60 - 20) / 20 = 12.
                Util.setPageTextId(confirmTextId, 0, (GameLevel.screenHeight - (titleY + Util.lineHeight * 2) - Util.lineHeight) / Util.lineHeight);
                GameLevel.setSoftKeyLabels(18, 19);
                break;

            case 15:
                // Preselects item 2 when sound is off and item 1 when it is on. The return skips
                // the menu setup below, because drawOverlay draws this screen directly.
                if (!sfxOn) {
                    selectedItem = 2;
                } else {
                    selectedItem = 1;
                }

                countdownMs = 0;
                GameLevel.setSoftKeyLabels(18, 19);
                return;

            case 20:
            case 21:
                // Screens 20 and 21 open their menu here. Screen 21 continues to the menu setup
                // below and opens it again. Screen 20 is in the text-screen list, so it continues
                // into the page-text branch, which resets selectedItem to 0.
                Util.openMenu(screen, titleY, Util.lineHeight, 0);
                selectedItem = nextFreeSlot(viewScreen, 0);
                GameLevel.setSoftKeyLabels(34, -1);
                break;

            default:
                break;
        }


        // Screens 10, 11, 13, 20, 22, 24 and 25 are text pages and take the else branch. Screen 17
        // already set its page in the switch. Every other screen gets a menu built from its table
        // entry, with selectedItem set by nextFreeSlot starting from 0.
        if (viewScreen != 22 && viewScreen != 13 && viewScreen != 11 && viewScreen != 10 && viewScreen != 24 && viewScreen != 20 && viewScreen != 20 && viewScreen != 25) {
            if (viewScreen != 17) {
                Util.openMenu(screen, titleY, Util.lineHeight, 0);
                selectedItem = nextFreeSlot(viewScreen, 0);
                // Screen 26 scrolls in mode 1 without highlighting its first line, matching the
                // true flag that drawOverlay passes to drawPage for it.
                if (viewScreen == 26) {
                    Util.setScrollMode(1);
                    Util.setFirstHighlight(false);
                }

            }
        } else {
            int textId = Util.getTextId(Util.screenTable[viewScreen][3]);
            // Text id 32 shows the MIDlet's info strings
            if (textId == 32) {
                Util.setPageText(WSC20082D.appName, 0, 0);
                Util.appendText(WSC20082D.appVendor, 0, 0);
                Util.appendText(WSC20082D.appVersion, 0, 0);
                Util.appendText(Util.getText(12), 0, 0);
                Util.appendText(Util.getText(38), 0, 0);
                Util.appendText(Util.getText(13), 0, 0);
            } else {
                // Screen 24 ignores its table entry and shows text 199 on platform 0 or 300 on any
                // other platform.
                if (viewScreen == 24) {
                    if (WSC20082D.platformId == 0) {
                        textId = 199;
                    } else {
                        textId = 300;
                    }
                }

                GameSettings.activeDialog.loadPageText(textId, 0, 0);
            }

            // Text pages have no selectable item, so the selection is zeroed and scrolling uses
            // mode 0.
            selectedItem = 0;
            Util.setFirstHighlight(false);
            Util.setScrollMode(0);
        }

    }



    /**
     * The result is -1, 1, 27 or the value of the selected menu item; 27 comes back for keys this
     * screen ignores. The right soft key -7 is handled as a selection unless its label is 19 or
     * 29. Keys 1/50 and 6/56 move the selection up and down.
     */
    public int handleCommand(int key) {

        // Keys 8, 53 and -6 all act as "select"
        if (key == 8 || key == 53 || key == -6) {
            // Where the left label is 18, as the constructor sets for screens 15 and 17, only the
            // soft key itself confirms, so 8 and 53 are ignored. With no left label (-1, the text
            // pages), select does nothing.
            if (GameLevel.leftSoftKey == 18 && key != -6 || GameLevel.leftSoftKey == -1) {
                return 27;
            }

            key = -6;
        }

        switch (key) {
            case -7:


                // Label 19 is the negative answer. On 17 it returns to previousScreen. On 15 it
                // turns sound off and goes to 8 on platform 0 or 18 elsewhere, the same targets
                // the confirm key uses.
                if (GameLevel.rightSoftKey == 19) {
                    if (viewScreen != 17) {
                        if (viewScreen == 15) {
                            sfxOn = false;
                            if (WSC20082D.platformId != 0) {
                                GameLevel.currentScreen = 18;
                                return 1;
                            } else {
                                GameLevel.currentScreen = 8;
                                return 1;
                            }
                        } else {
                            return 27;
                        }
                    }

                    GameLevel.currentScreen = previousScreen;
                    return 1;


                } else if (GameLevel.rightSoftKey == 29) {
                    // Label 29 is set by the screen-0 constructor. It asks for confirmation with
                    // text 10, and clearing previousScreen means a later "no" returns to screen 0.
                    GameLevel.confirmTextId = 10;
                    previousScreen = 0;
                    GameLevel.currentScreen = 17;
                    return 1;
                }
                // Any other right label leaves the switch and is handled like a selection below.
                break;

            case -6:
                break;

            case 1:
            case 50:
                // The selection moves to the slot that prevFreeSlot returns, and the page scrolls
                // with it; -1 keeps the screen.
                selectedItem = prevFreeSlot(viewScreen, selectedItem);
                Util.scrollUp();
                return -1;

            case 6:
            case 56:
                selectedItem = nextFreeSlot(viewScreen, selectedItem);
                Util.scrollDown();
                return -1;

            default:
                return -1;
        }

        // Menu selection path, taken for -6 on ordinary menus and for every -7 that reaches here.
        // The else branch is the "yes" answer on screens labelled 18.
        if (GameLevel.leftSoftKey != 18 || key == -7) {
            int nextScreen = Util.selectedValue();
            int itemId = Util.selectedId();
            // A selected value of 17 leads to the confirmation screen, so confirmTextId is chosen
            // here from the current screen and item before switching.
            if (nextScreen == 17) {
                switch (viewScreen) {
                    case 1:
                        // With no tournament running, a new one starts at once without asking:
                        // stats and bracket progress are reset and the selection is redirected to
                        // screen 3.
                        if (!tournamentInProgress) {
                            tournamentInProgress = false;
                            GameLevel.initStats();
                            SaveManager.progress.clear();
                            GameLevel.resetGame(0);
                            GameLevel.currentScreen = 3;
                            nextScreen = 3;
                            GameSettings.pendingLoad = 0;
                        } else {
                            GameLevel.confirmTextId = 122;
                        }
                        break;

                    case 23:
                        // Coming from screen 16, the language applies at once, reloads text only
                        // if it differs from Util.languageId, and continues to screen 15.
                        // Otherwise it waits in pendingLanguage until confirmation text 315 is
                        // accepted.
                        if (previousScreen != 16) {
                            GameLevel.confirmTextId = 315;
                            GameLevel.pendingLanguage = itemId;
                        } else {
                            GameLevel.language = itemId;
                            if (Util.languageId != itemId) {
                                GameSettings.activeDialog.setLoadStage(6);
                            }

                            SaveManager.save();
                            nextScreen = 15;
                        }
                }

                switch (itemId) {
                    // Items 35 and 114 pick confirmation texts 215 and 121. When accepted, these
                    // set exitCode 18 or reinitialise the save.
                    case 35:
                        GameLevel.confirmTextId = 215;
                        break;

                    case 114:
                        GameLevel.confirmTextId = 121;
                }
            }

            // 27 marks an item that changes a setting in place rather than opening a screen.
            if (nextScreen != 27) {
                if (viewScreen == 1) {
                    GameSettings.gameMode = 0;
                    // Item 78 resumes the match stored in cell 0 of the saved round. Negative
                    // scores, such as the -1 of an unplayed cell, are clamped to zero frames won,
                    // and pendingLoad 1 asks for the match to be loaded.
                    if (itemId == 78) {
                        // The round saved with the tournament (the canvas's endMatch).
                        GameSettings.currentRound = savedRound;
                        Bracket cell = SaveManager.progress.getCell(GameSettings.currentRound, 0);
                        GameSettings.framesWon[0] = cell.scores[0];
                        GameSettings.framesWon[1] = cell.scores[1];
                        if (GameSettings.framesWon[0] < 0) {
                            GameSettings.framesWon[0] = 0;
                        }

                        if (GameSettings.framesWon[1] < 0) {
                            GameSettings.framesWon[1] = 0;
                        }

                        GameSettings.frameNumber = cell.scores[0] + cell.scores[1];
                        GameSettings.framesInMatch = Bracket.framesPerRound[GameSettings.currentRound];
                        GameSettings.playerIds[0] = cell.ids[0];
                        GameSettings.playerIds[1] = cell.ids[1];
                        GameSettings.pendingLoad = 1;
                    }
                } else if (viewScreen != 2) {
                    if (viewScreen != 14) {
                        if (viewScreen == 12) {
                            GameLevel.splashIndex = itemId;
                        }
                    } else {
                        GameSettings.gameMode = 4;
                    }
                } else {
                    GameSettings.gameMode = 3;
                }

                // Records the screen being left so that screen 17 can go back to it; choosing
                // screen 7 also sets exitCode 1.
                previousScreen = GameLevel.currentScreen;
                GameLevel.currentScreen = nextScreen;
                if (nextScreen == 7) {
                    GameLevel.exitCode = 1;
                }

                selectedItem = 0;
            } else {
                // Items 30/31 and 118/119 are two labels of one toggle each, for sound and pause.
                // The sound toggle also starts or stops playback, and the frame is redrawn so the
                // changed label shows.
                if (itemId == 30 || itemId == 31) {
                    sfxOn = !sfxOn;
                    if (sfxOn) {
                        GameSettings.resumeMusic();
                    } else {
                        GameSettings.stopSounds();
                    }
                } else if (itemId == 118 || itemId == 119) {
                    paused = !paused;
                }

                GameLevel.drawScreenFrame();
            }

            return nextScreen;
        } else {
            if (viewScreen != 17) {
                // "Yes" on screen 15 turns sound on and goes to the same screen as "no": 8 on
                // platform 0 and 18 elsewhere.
                if (viewScreen == 15) {
                    sfxOn = true;
                    if (WSC20082D.platformId == 0) {
                        GameLevel.currentScreen = 8;
                        return 1;
                    } else {
                        GameLevel.currentScreen = 18;
                        return 1;
                    }
                } else {
                    return 27;
                }
            }


            // Acts on the confirmTextId set when the screen was opened. 10 sets exitCode 2, 121
            // reinitialises the save with sound stopped, and 122 repeats the new-tournament reset
            // only when confirmation came from screen 1. 215 sets exitCode 18 and returns to
            // screen 0, and 315 commits pendingLanguage.
            switch (confirmTextId) {
                case 10:
                    GameLevel.exitCode = 2;
                    return -1;
                case 121:
                    SaveManager.initSave();
                    GameSettings.stopSounds();
                    GameLevel.currentScreen = 5;
                    return 1;
                case 122:
                    if (previousScreen == 1) {
                        tournamentInProgress = false;
                        GameLevel.initStats();
                        SaveManager.progress.clear();
                        GameLevel.resetGame(0);
                        GameLevel.currentScreen = 3;
                        GameSettings.pendingLoad = 0;
                        return 1;
                    }
                    // A 122 confirmation from any other screen leaves the screens unchanged and
                    // falls through to return 1.
                    break;
                case 215:
                    GameLevel.exitCode = 18;
                    GameLevel.currentScreen = 0;
                    return 27;
                case 315:
                    if (GameLevel.language != GameLevel.pendingLanguage) {
                        GameLevel.language = GameLevel.pendingLanguage;
                        GameSettings.activeDialog.setLoadStage(6);
                    }

                    SaveManager.save();
                    GameLevel.currentScreen = 5;
                    return 1;
                default:
                    return 27;
            }

            return 1;
        }
    }

}
