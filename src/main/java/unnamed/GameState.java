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

                TextMenu.drawFormatted(g, textId, width >> 1, originY, 1, secondsLeft);
                return 1;

            case 17:
                TextMenu.drawCentered(g, marginY);
                return 1;

            case 10:
            case 11:
            case 13:
            case 20:
            case 22:
            case 24:
            case 25:
                TextMenu.drawTextId(g, TextMenu.extractAngle(
                        TextMenu.levelData[cursorIndex][2]), width >> 1,
                        originY, 1);
                TextMenu.drawCentered(g, originY + TextMenu.lineHeight * 2);
                return 1;

            case 26:
                TextMenu.drawPage(g, true);
                return 1;
            default:
                TextMenu.drawPage(g, false);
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
        if (cursorIndex == 15 && GameCanvas2.visible) {
            if (!firstTick) {
                timerTicks += GameCanvas2.arrowMode;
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
                    TextMenu.setFlag(0, 6, false);
                }

                if (WSC20082D.variantId == 0) {
                    if (!WSC20082D.showExtraItem) {
                        TextMenu.setFlag(0, 4, false);
                    }
                } else {
                    TextMenu.setFlag(0, 3, false);
                }

                TextMenu.setFlag(0, 1, false);
                TextMenu.setFlag(0, 2, false);
                GameCanvas2.stopMusic();
                GameLevel.setScroll(23, 29);
                break;
            case 1:
                if (hintsOn) {
                    TextMenu.setFlag(1, 0, false);
                } else {
                    TextMenu.setFlag(1, 0, true);
                }

                GameLevel.setScroll(23, 21);
                break;


            case 19:
                String[] lines = GameCanvas2.linesDigits;
                if (!tipsShown) {
                    TextMenu.setFlag(19, 1, true);
                } else {
                    TextMenu.setFlag(19, 1, false);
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
                if ((WSC20082D.variantId == 0 || WSC20082D.variantId == 242) && WSC20082D.languageSelectEnabled) {
                    TextMenu.setFlag(5, 2, false);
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
                TextMenu.measureTextId(lastKey, 0, (GameLevel.screenHeight - (originY + TextMenu.lineHeight * 2) - TextMenu.lineHeight) / TextMenu.lineHeight);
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
                TextMenu.openLevel(n, originY, TextMenu.lineHeight, 0);
                selectedItem = nextFreeSlot(cursorIndex, 0);
                GameLevel.setScroll(34, -1);
                break;

            default:
                break;
        }


        if (cursorIndex != 22 && cursorIndex != 13 && cursorIndex != 11 && cursorIndex != 10 && cursorIndex != 24 && cursorIndex != 20 && cursorIndex != 20 && cursorIndex != 25) {
            if (cursorIndex != 17) {
                TextMenu.openLevel(n, originY, TextMenu.lineHeight, 0);
                selectedItem = nextFreeSlot(cursorIndex, 0);
                if (cursorIndex == 26) {
                    TextMenu.addTime(1);
                    TextMenu.setFirstHighlight(false);
                }

            }
        } else {
            int textId = TextMenu.extractAngle(TextMenu.levelData[cursorIndex][3]);
            // Text id 32 shows the MIDlet's info strings
            if (textId == 32) {
                TextMenu.setText(WSC20082D.infoText1, 0, 0);
                TextMenu.appendText(WSC20082D.infoText2, 0, 0);
                TextMenu.appendText(WSC20082D.infoText3, 0, 0);
                TextMenu.appendText(TextMenu.getText(12), 0, 0);
                TextMenu.appendText(TextMenu.getText(38), 0, 0);
                TextMenu.appendText(TextMenu.getText(13), 0, 0);
            } else {
                if (cursorIndex == 24) {
                    if (WSC20082D.variantId == 0) {
                        textId = 199;
                    } else {
                        textId = 300;
                    }
                }

                GameCanvas2.board.apply(textId, 0, 0);
            }

            selectedItem = 0;
            TextMenu.setFirstHighlight(false);
            TextMenu.addTime(0);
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
                            if (WSC20082D.variantId != 0) {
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
                TextMenu.scrollUp();
                return -1;

            case 6:
            case 56:
                selectedItem = nextFreeSlot(cursorIndex, selectedItem);
                TextMenu.loadMenuBackground();
                return -1;

            default:
                return -1;
        }

        if (GameLevel.scrollX != 18 || n == -7) {
            int nextScreen = TextMenu.initSettings();
            int itemId = TextMenu.initStats();
            if (nextScreen == 17) {
                switch (cursorIndex) {
                    case 1:
                        if (!hintsOn) {
                            hintsOn = false;
                            GameLevel.initStats();
                            SaveStore.vector.clear();
                            GameLevel.resetGame(0);
                            GameLevel.currentScreen = 3;
                            nextScreen = 3;
                            GameCanvas2.pendingLoad = 0;
                        } else {
                            GameLevel.lastKey = 122;
                        }
                        break;

                    case 23:
                        if (previousScreen != 16) {
                            GameLevel.lastKey = 314;
                            GameLevel.reserved = itemId;
                        } else {
                            GameLevel.seed = itemId;
                            if (TextMenu.languageId != itemId) {
                                GameCanvas2.board.unpackValue(6);
                            }

                            SaveStore.save();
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
                    GameCanvas2.gameMode = 0;
                    if (itemId == 78) {
                        Cell cell = SaveStore.vector.getCell(GameCanvas2.level, 0);
                        GameCanvas2.cursorPos[0] = cell.origin[0];
                        GameCanvas2.cursorPos[1] = cell.origin[1];
                        if (GameCanvas2.cursorPos[0] < 0) {
                            GameCanvas2.cursorPos[0] = 0;
                        }

                        if (GameCanvas2.cursorPos[1] < 0) {
                            GameCanvas2.cursorPos[1] = 0;
                        }

                        GameCanvas2.scoreDelta = cell.origin[0] + cell.origin[1];
                        GameCanvas2.linesCleared = Vector2.lines[GameCanvas2.level];
                        GameCanvas2.levelTable[0] = cell.moveDirs[0];
                        GameCanvas2.levelTable[1] = cell.moveDirs[1];
                        GameCanvas2.pendingLoad = 1;
                    }
                } else if (cursorIndex != 2) {
                    if (cursorIndex != 14) {
                        if (cursorIndex == 12) {
                            GameLevel.difficultyLevel = itemId;
                        }
                    } else {
                        GameCanvas2.gameMode = 4;
                    }
                } else {
                    GameCanvas2.gameMode = 3;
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
                        GameCanvas2.stopMusic();
                    } else {
                        GameCanvas2.pauseScreen();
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
                    if (WSC20082D.variantId == 0) {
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
                    SaveStore.initBuffer();
                    GameCanvas2.pauseScreen();
                    GameLevel.currentScreen = 5;
                    return 1;
                case 122:
                    if (previousScreen == 1) {
                        hintsOn = false;
                        GameLevel.initStats();
                        SaveStore.vector.clear();
                        GameLevel.resetGame(0);
                        GameLevel.currentScreen = 3;
                        GameCanvas2.pendingLoad = 0;
                        return 1;
                    }
                    break;
                case 215:
                    GameLevel.exitCode = 18;
                    GameLevel.currentScreen = 0;
                    return 27;
                case 314:
                    if (GameLevel.seed != GameLevel.reserved) {
                        GameLevel.seed = GameLevel.reserved;
                        GameCanvas2.board.unpackValue(6);
                    }

                    SaveStore.save();
                    GameLevel.currentScreen = 5;
                    return 1;
                default:
                    return 27;
            }

            return 1;
        }
    }

}
