/*
 * Works in two main modes: a list of saved entries (mode 1) and a name typed with phone-keypad
 * multi-tap (mode 6). The constructor copies names and scores from GameLevel and picks mode 6 on
 * first run, otherwise mode 1, and setMode rebuilds TextPager content for that mode. handleKey
 * edits the shared static input buffer; on confirm it hands the text to GameLevel.insertHighScore,
 * saves through SaveManager and switches to the list. update ends a pending multi-tap after a second
 * and blinks the caret, while render draws either the list page or the entry field. Most state is
 * static and shared between instances.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class NameEntryScreen extends GameScreen {

    /**
     * Character currently being cycled by repeated presses of one key.
     */
    private char currentChar = ' ';
    /**
     * Press count at which the cycle reaches the key's digit, copied from keyCounts when a new key
     * starts.
     */
    private int cycleLength = -1;
    /**
     * Presses of pendingKey so far in the current cycle.
     */
    private int pressCount = -1;
    /**
     * True while the cycling letter is upper case; it flips each time the cycle wraps past the
     * digit.
     */
    private boolean upperCase = true;
    /**
     * Set by update to the length of the active buffer, so it points just past the last character.
     */
    private int caretPos;
    private int keyIndex = -1;
    /**
     * Keycode whose multi-tap is still open; -1 means the next letter key starts a new character.
     */
    private int pendingKey;
    /**
     * Time of the last multi-tap press, or -1 when none is pending; render shows the caret only at
     * -1.
     */
    private long lastPressTime = -1;
    private String text;
    /**
     * First letter for each key; e.g. keyChars[3] is the letter 'd'
     */
    private final char keyChars[] = {'0', '1', 'a', 'd', 'g', 'j', 'm', 'p', 't', 'w'};
    /**
     * Press count at which each key shows its digit
     */
    private final int keyCounts[] = {1, 1, 4, 4, 4, 4, 4, 5, 4, 5, 0};
    /**
     * Offset from a lower case letter to its upper case form
     */
    private int shift = -32;

    /**
     * Returns -2 after setting GameLevel.currentScreen to 0 when leaving the screen, and -1 otherwise.
     */
    public final int handleKey(int keyCode) {
        switch (mode) {
            case 1:
                switch (keyCode) {
                    case -7:
			GameLevel.currentScreen = 0;
                        return -2;
                    case Canvas.UP:
                    case Canvas.KEY_NUM2:
                        // Moving up is clamped at TextPager.visibleLines and moving down at
                        // lastIndex, while TextPager scrolls its page in step.
                        if (--selected < TextPager.visibleLines) {
                            selected = TextPager.visibleLines;
                        }
		TextPager.retreat();
                        break;
                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8:
                        if (++selected > lastIndex) {
                            selected = lastIndex;
                        }
			TextPager.advance();
                        break;
                }
                break;
            case 6:
                switch (keyCode) {
                    case -7:
                        // In kind 22, this key deletes the last character of the field picked by
                        // selected; in kind 21, it stores input as the player name and leaves.
                        if (GameLevel.rightSoftKey == 22) {
                            if (selected != 0) {
                                if (input2.length() > 0) {
                                    input2.setLength(input2.length() - 1);
                                }
                            } else {
                                input.setLength(input.length() - 1);
                            }
                            caretPos--;
                            lastPressTime = -1;
                            pendingKey = -1;
                            return -1;
                        } else if (GameLevel.rightSoftKey == 21) {
                            GameLevel.playerName = input.toString();
			    GameLevel.currentScreen = 0;
                            return -2;
                        }
                        break;
                    case -6:
                    case Canvas.FIRE:
                        // Confirm works only when GameLevel.leftSoftKey is set. After applying
                        // and saving, names and scores are copied again from GameLevel so that the
                        // list built by setMode(1) shows their current values.
                        if (GameLevel.leftSoftKey != -1) {
                            if (input.length() > 0) {
                                text = input.toString();
                            } else {
                                text = "";
                            }
                            GameLevel.playerName = text;
                            GameLevel.insertHighScore();

                            SaveManager.save();
                            scores = new int[total];
                            names = new String[total];
                            for (int i = 0; i < total; i++) {
                                names[i] = new String(GameLevel.highScoreNames[i]);
                                scores[i] = GameLevel.highScores[i];
                            }
                            setMode(1);
                        }
                        return -1;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                        return -1;
                    // '#' appends an underscore and '*' only closes the pending multi-tap; '0' and
                    // '1' are inserted as digits, and all three close any multi-tap.
                    case Canvas.KEY_POUND:
                        appendChar(input, '_');
                        lastPressTime = -1;
                        pendingKey = -1;
                        return -1;
                    case Canvas.KEY_STAR:
                        pendingKey = -1;
                        return -1;
                    case '0':
                        appendChar(input, '0');
                        lastPressTime = -1;
                        pendingKey = -1;
                        return -1;
                    case '1':
                        appendChar(input, '1');
                        lastPressTime = -1;
                        pendingKey = -1;
                        return -1;
                    default:
                        break;
                }
                // repeated presses of the same key cycle through its letters
                if (keyCode == pendingKey) {
                    lastPressTime = System.currentTimeMillis();
                    if (++pressCount == cycleLength) {
                        currentChar = (char) (keyIndex + '0');
                        input.setCharAt(input.length() - 1, currentChar);
                    } else if (pressCount > cycleLength) {
                        pressCount = 1;
                        upperCase = !upperCase;
                        currentChar = keyChars[keyIndex];
                        if (upperCase) {
                            currentChar += shift;
                        }
                        input.setCharAt(input.length() - 1, currentChar);
                    } else {
                        currentChar++;
                        input.setCharAt(input.length() - 1, currentChar);
                    }
                    return -1;
                }
                // Keys '2' to '9' map to the keyChars index equal to their digit; any other key
                // gives -1 and is ignored.
                switch (keyCode) {
                    case '2':
                        keyIndex = 2;
                        break;
                    case '3':
                        keyIndex = 3;
                        break;
                    case '4':
                        keyIndex = 4;
                        break;
                    case '5':
                        keyIndex = 5;
                        break;
                    case '6':
                        keyIndex = 6;
                        break;
                    case '7':
                        keyIndex = 7;
                        break;
                    case '8':
                        keyIndex = 8;
                        break;
                    case '9':
                        keyIndex = 9;
                        break;
                    default:
                        keyIndex = -1;
                        break;
                }
                // A different letter key starts a new character, always upper case first, which
                // overwrites the last cell once maxLength is reached.
                if (keyIndex != -1) {
                    pendingKey = keyCode;
                    pressCount = 1;
                    lastPressTime = System.currentTimeMillis();
                    currentChar = keyChars[keyIndex];
                    currentChar += shift;
                    upperCase = true;
                    appendChar(input, currentChar);
                    cycleLength = keyCounts[keyIndex];
                    return -1;
                }
                break;
        }
        return -1;
    }

    public final void update() {
        switch (mode) {
            case 6:
                // A multi-tap not continued within 1000 ms is committed, so the next press of the
                // same key starts a new character.
                if (lastPressTime != -1 && System.currentTimeMillis() - lastPressTime > 1000) {
                    lastPressTime = -1;
                    pendingKey = -1;
                }
                // The caret visibility flips every 500 ms.
                if (System.currentTimeMillis() - blinkTimer >= 500) {
                    cursorOn = !cursorOn;
                    blinkTimer = System.currentTimeMillis();
                }

                // The action shown depends on whether the first field holds any text.
                if (selected == 0) {
                    if (input.length() > 0) {
                        GameLevel.setSoftKeyLabels(23, 22);
                    } else {
                        GameLevel.setSoftKeyLabels(23, -1);
                    }
                }

                if (selected != 0) {
                    caretPos = input2.length();
                } else {
                    caretPos = input.length();
                }
                break;
        }
    }
    /**
     * These fields are static, so they are shared by every instance and survive between them.
     */
    private static int mode;
    private static int selected = 0;
    private static int lastIndex = 4;

    private static String[] names;
    private static int[] scores;
    /**
     * Rank labels printed before each list row.
     */
    private static int[] numbers = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private static int total;

    /**
     * Maximum characters per field; appendChar overwrites the last character once this is reached.
     */
    private static int maxLength = 10;
    private static StringBuffer input = new StringBuffer();
    private static StringBuffer input2 = new StringBuffer();
    private static boolean cursorOn = true;
    private static long blinkTimer = 0;

    /**
     * Example: with maxLength 10 and 10 characters already typed, a new character replaces the
     * tenth instead of being appended.
     */
    private static void appendChar(StringBuffer sb, char ch) {
        if (sb.length() < maxLength) {
            sb.append(ch);
        } else {
            sb.setCharAt(sb.length() - 1, ch);
        }
    }

    /**
     * Every mode change resets the selection and TextPager before the mode builds its content.
     */
    private void setMode(int newMode) {
        mode = newMode;

        lastIndex = 0;
        selected = 0;
        TextPager.reset(GameLevel.titleY, TextPager.lineHeight, 3, selected);
        switch (mode) {
            case 1:
                TextPager.setMode(1);
		selected = TextPager.visibleLines;
                // With no entries, setMode recurses into mode 3, which only sets the action, and
                // text 37 then goes into the cleared page; the outer call sets the same action again.
                if (total == 0) {
                    setMode(3);
                    TextPager.addText(TextPager.getText(37), 0, 0, 64);

                } else {
		    TextPager.addText(TextPager.getText(36), 0, 0, 64);
		    for (int i = 0; i < scores.length; i++) {
        		TextPager.addText((new StringBuffer().append(
                    Integer.toString(numbers[i])).append('\u00A0').append(names[i]).append(" ").append(Integer.toString(scores[i])).toString()), 0, 0, 0);
			lastIndex++;
		    }
                }
                GameLevel.setSoftKeyLabels(-1, 21);
                break;
            case 6:
                maxLength = 10;
                // Mode 6 seeds the field from any earlier player name and then continues into the
                // mode 3 case for the action.
                if (GameLevel.playerName != null) {
                    input = new StringBuffer(GameLevel.playerName);
                }
                caretPos = 0;
                blinkTimer = System.currentTimeMillis();
                // falls through
            case 3:
                GameLevel.setSoftKeyLabels(-1, 21);
                break;
        }
    }

    /**
     * Copies highScoreCount names and scores out of GameLevel before setMode(1) needs them to build the
     * list.
     */
    public NameEntryScreen(int screenIndex) {
        GameLevel.titleY = TextPager.lineHeight;
        GameLevel.contentTop = 3 * GameLevel.titleY;
	GameLevel.viewScreen = screenIndex;
        maxLength = 10;
        mode = 9;
	total = GameLevel.highScoreCount ;
        if (total > 0) {
            scores = new int [total];
            names = new String [total];

            for (int i = 0; i < total; i++) {
                names[i] = new String(GameLevel.highScoreNames[i]);
                scores[i] = GameLevel.highScores [i];
            }
        }
        // A first run opens name entry; later runs go straight to the list.
        if (!GameLevel.newScorePending) {
            setMode(1);
        } else {
            setMode(6);
        }
    }

    public final int render(Graphics g, int width, int height) {
        // platformId selects an alternative layout; it is always 0 here
	int platformId = 0;
        // Horizontal centre used for the title.
        int halfWidth = width >> 1;
        int fieldX;
        switch (mode) {
            case 1:
            case 2:
            case 3:
                TextPager.focusIndex = GameLevel.highScoreSlot - 1;
        TextPager.paint(g,false);
                break;
            case 6:
                fieldX = 0;
		int lastX = 10;
                int lastY = GameLevel.contentTop;
                if (platformId != 0) {
                    TextPager.drawTextAt(g, -81, halfWidth, GameLevel.titleY, 1);
                } else {
                    TextPager.drawTextAt(g, 116, halfWidth, GameLevel.titleY, 1);
                }
                if (platformId == 0) {
		// drawIdAt's result is treated as a line count and advances lastY by that many lines.
		lastY += TextPager.drawIdAt(g, 7, 0, lastY) * TextPager.lineHeight;
                } else {
		lastY += TextPager.drawIdAt(g, -58, 0, lastY) * TextPager.lineHeight;
		}
		lastY += TextPager.lineHeight;
                g.setColor(0x4040FF);
                g.fillRect(fieldX, lastY, width, TextPager.lineHeight);

                // Characters are drawn one at a time so that the last one can be shown inverted
                // while its multi-tap is still pending; caretPos - 1 is that last character.
                for (int i = 0;i < input.length(); i++) {

                    if (i == caretPos - 1 && selected == 0 && lastPressTime != -1) {
                        TextPager.setInverted(true);
                        char[] oneChar = {input.charAt(i)};
                        TextPager.drawAligned(g, oneChar, 1, lastX, lastY, Graphics.TOP | Graphics.HCENTER);
                        TextPager.setInverted(false);
                        lastX += TextPager.charWidth(oneChar[0]);
                    } else {
                        char[] oneChar = {input.charAt(i)};
                        TextPager.drawAligned(g, oneChar, 1, lastX, lastY, Graphics.TOP | Graphics.HCENTER);
                        lastX += TextPager.charWidth(oneChar[0]);
                    }

                }

                int caretY = lastY;
		// Draws the second field, input2, under its own label; its caret position replaces the
		// first field's when selected is 1.
		if (platformId != 0 && platformId != -43 ) {
		    int secondX = 10;
		    int secondY = lastY + (TextPager.lineHeight << 1);
		    TextPager.drawIdAt(g, -56, 0, secondY) ;
		    secondY += TextPager.lineHeight;
                    g.setColor(0x4040FF);
                    g.fillRect(fieldX, secondY, width, TextPager.lineHeight);

                    for (int i = 0;i < input2.length(); i++) {

                        if (i == caretPos && selected == 1) {
                            TextPager.setInverted(true);
                            char[] oneChar = {input2.charAt(i)};
                            TextPager.drawAligned(g, oneChar, 1, secondX, secondY, Graphics.TOP | Graphics.HCENTER);
                            TextPager.setInverted(false);
                            secondX += TextPager.charWidth(oneChar[0]);
                        } else {
                            char[] oneChar = {input2.charAt(i)};
                            TextPager.drawAligned(g, oneChar, 1, secondX, secondY, Graphics.TOP | Graphics.HCENTER);
                            secondX += TextPager.charWidth(oneChar[0]);
                        }

                    }
                    if (selected == 1) {
                        lastX = secondX;
                        caretY = secondY;
                    }

                }
                // The caret is a 2-pixel bar at the end of the text, drawn only when no multi-tap
                // is pending and the blink state is on.
                if (lastPressTime == -1) {
                    if (cursorOn) {
                        g.setColor(0xffffff);
                        g.fillRect(lastX, caretY, 2, TextPager.lineHeight);
                    }
                }
                break;
        }
	return 1;
    }
}
