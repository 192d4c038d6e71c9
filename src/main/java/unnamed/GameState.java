package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import javax.microedition.lcdui.Graphics;

public class GameState extends GameLevel {

    public int drawOverlay(Graphics g, int width, int height) {
        switch (cursorIndex) {
            case 15:
                // Countdown screen
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                int[] secondsLeft = new int[1];
                secondsLeft[0] = 10 - timerTicks / 1000;
                int textId;
                if (!sfxOn) {
                    textId = 5;
                } else {
                    textId = 6;
                }

                if (secondsLeft[0] == 1) {
                    textId -= 2;
                }

                Util.drawFormatted(g, textId, width >> 1, marginX, 1, secondsLeft);
                return 1;

            case 17:
                Util.drawCentered(g, marginY);
                return 1;

            case 10:
            case 11:
            case 13:
            case 20:
            case 22:
            case 24:
            case 25:
                Util.drawTextId(g, Util.extractAngle(
                        Util.levelData[cursorIndex][2]), width >> 1,
                        marginX, 1);
                Util.drawCentered(g, marginX + Util.lineHeight * 2);
                return 1;

            case 26:
                Util.drawPage(g, true);
                return 1;
            default:
                Util.drawPage(g, false);
                return 1;
        }
    }


    public boolean timeUp;

    private static int timerTicks;


    private static boolean firstTick = true;


    public GameState() {
        cursorIndex = 0;
        selectedItem = 1;
    }

    public final boolean isFinished() {
        if (timeUp) {
            timeUp = false;
            return true;
        } else {
            return false;
        }
    }

    public void unloadImages() {
        if (cursorIndex == 15 && GameSettings.isTextVisible) {
            if (!firstTick) {
                timerTicks += GameSettings.frameTimeMs;
                if (10000 / timerTicks <= 0) {
                    timeUp = true;
                    return;
                }
            } else {
                firstTick = false;
                timerTicks = 0;
            }
        }

    }

    public GameState(int n) {
        cursorIndex = n;
        switch (cursorIndex) {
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
                GameLevel.setScroll(23, 29);
                break;
            case 1:
                if (hintsOn) {
                    Util.setFlag(1, 0, false);
                } else {
                    Util.setFlag(1, 0, true);
                }

                GameLevel.setScroll(23, 21);
                break;


            case 19:
                if (!tipsShown) {
                    Util.setFlag(19, 1, true);
                } else {
                    Util.setFlag(19, 1, false);
                }

                GameLevel.setScroll(23, 21);
                break;

            case 23:
                if (previousScreen != 16) {
                    GameLevel.setScroll(23, 21);
                } else {
                    GameLevel.setScroll(23, -1);
                }
                break;

            case 2:
            case 6:
            case 12:
            case 14:
                GameLevel.setScroll(23, 21);
                break;

            case 5:
                if ((WSC20082D.platformId == 0 || WSC20082D.platformId == 242) && WSC20082D.multiLang) {
                    Util.setFlag(5, 2, false);
                }

                GameLevel.setScroll(23, 21);
                break;


            case 22:
            case 13:
            case 11:
            case 10:
            case 24:
            case 25:
            case 26:
                GameLevel.setScroll(-1, 21);
                break;

            case 17:
                Util.measureTextId(lastKey, 0, (GameLevel.screenHeight - (marginX + Util.lineHeight * 2) - Util.lineHeight) / Util.lineHeight);
                GameLevel.setScroll(18, 19);
                break;

            case 15:
                if (!sfxOn) {
                    selectedItem = 2;
                } else {
                    selectedItem = 1;
                }

                timerTicks = 0;
                GameLevel.setScroll(18, 19);
                return;

            case 20:
            case 21:
                Util.openLevel(n, marginX, Util.lineHeight, 0);
                selectedItem = nextFreeSlot(cursorIndex, 0);
                GameLevel.setScroll(34, -1);
                break;

            default:
                break;
        }


        if (cursorIndex != 22 && cursorIndex != 13 && cursorIndex != 11 && cursorIndex != 10 && cursorIndex != 24 && cursorIndex != 20 && cursorIndex != 20 && cursorIndex != 25) {
            if (cursorIndex != 17) {
                Util.openLevel(n, marginX, Util.lineHeight, 0);
                selectedItem = nextFreeSlot(cursorIndex, 0);
                if (cursorIndex == 26) {
                    Util.setScrollMode(1);
                    Util.setFirstHighlight(false);
                }

            }
        } else {
            int textId = Util.extractAngle(Util.levelData[cursorIndex][3]);
            // Text id 32 shows the MIDlet's info strings
            if (textId == 32) {
                Util.setPageText(WSC20082D.appName, 0, 0);
                Util.appendText(WSC20082D.appVendor, 0, 0);
                Util.appendText(WSC20082D.appVersion, 0, 0);
                Util.appendText(Util.getText(12), 0, 0);
                Util.appendText(Util.getText(38), 0, 0);
                Util.appendText(Util.getText(13), 0, 0);
            } else {
                if (cursorIndex == 24) {
                    if (WSC20082D.platformId == 0) {
                        textId = 199;
                    } else {
                        textId = 300;
                    }
                }

                GameSettings.activeDialog.loadPageText(textId, 0, 0);
            }

            selectedItem = 0;
            Util.setFirstHighlight(false);
            Util.setScrollMode(0);
        }

    }



    public int handleCommand(int n) {

        // Keys 8, 53 and -6 all act as "select"
        if (n == 8 || n == 53 || n == -6) {
            if (GameLevel.scrollX == 18 && n != -6 || GameLevel.scrollX == -1) {
                return 27;
            }

            n = -6;
        }

        switch (n) {
            case -7:


                if (GameLevel.scrollY == 19) {
                    if (cursorIndex != 17) {
                        if (cursorIndex == 15) {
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


                } else if (GameLevel.scrollY == 29) {
                    GameLevel.lastKey = 10;
                    previousScreen = 0;
                    GameLevel.currentScreen = 17;
                    return 1;
                }
                break;

            case -6:
                break;

            case 1:
            case 50:
                selectedItem = prevFreeSlot(cursorIndex, selectedItem);
                Util.scrollUp();
                return -1;

            case 6:
            case 56:
                selectedItem = nextFreeSlot(cursorIndex, selectedItem);
                Util.loadMenuBackground();
                return -1;

            default:
                return -1;
        }

        if (GameLevel.scrollX != 18 || n == -7) {
            int nextScreen = Util.selectedValue();
            int itemId = Util.selectedId();
            if (nextScreen == 17) {
                switch (cursorIndex) {
                    case 1:
                        if (!hintsOn) {
                            hintsOn = false;
                            GameLevel.initStats();
                            SaveManager.progress.clear();
                            GameLevel.resetGame(0);
                            GameLevel.currentScreen = 3;
                            nextScreen = 3;
                            GameSettings.pendingLoad = 0;
                        } else {
                            GameLevel.lastKey = 122;
                        }
                        break;

                    case 23:
                        if (previousScreen != 16) {
                            GameLevel.lastKey = 315;
                            GameLevel.reserved = itemId;
                        } else {
                            GameLevel.seed = itemId;
                            if (Util.languageId != itemId) {
                                GameSettings.activeDialog.setLoadStage(6);
                            }

                            SaveManager.save();
                            nextScreen = 15;
                        }
                }

                switch (itemId) {
                    case 35:
                        GameLevel.lastKey = 215;
                        break;

                    case 114:
                        GameLevel.lastKey = 121;
                }
            }

            if (nextScreen != 27) {
                if (cursorIndex == 1) {
                    GameSettings.gameMode = 0;
                    if (itemId == 78) {
                        // The round saved with the tournament (the canvas's endMatch).
                        GameSettings.currentRound = stageTime;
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
                        GameSettings.framesInMatch = Bracket.lines[GameSettings.currentRound];
                        GameSettings.playerIds[0] = cell.ids[0];
                        GameSettings.playerIds[1] = cell.ids[1];
                        GameSettings.pendingLoad = 1;
                    }
                } else if (cursorIndex != 2) {
                    if (cursorIndex != 14) {
                        if (cursorIndex == 12) {
                            GameLevel.difficultyLevel = itemId;
                        }
                    } else {
                        GameSettings.gameMode = 4;
                    }
                } else {
                    GameSettings.gameMode = 3;
                }

                previousScreen = GameLevel.currentScreen;
                GameLevel.currentScreen = nextScreen;
                if (nextScreen == 7) {
                    GameLevel.exitCode = 1;
                }

                selectedItem = 0;
            } else {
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
            if (cursorIndex != 17) {
                if (cursorIndex == 15) {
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


            switch (lastKey) {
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
                        hintsOn = false;
                        GameLevel.initStats();
                        SaveManager.progress.clear();
                        GameLevel.resetGame(0);
                        GameLevel.currentScreen = 3;
                        GameSettings.pendingLoad = 0;
                        return 1;
                    }
                    break;
                case 215:
                    GameLevel.exitCode = 18;
                    GameLevel.currentScreen = 0;
                    return 27;
                case 315:
                    if (GameLevel.seed != GameLevel.reserved) {
                        GameLevel.seed = GameLevel.reserved;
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
