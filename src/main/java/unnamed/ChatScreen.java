/*
 * Runs an online score and buddy screen with nine display modes: setMode builds the rows, text and
 * key labels for a mode, handleCommand turns key events into mode changes, drawOverlay paints the
 * current mode, and unloadImages does the timed work on each tick. A request starts in
 * changeState, which records dialogType, puts a countdown box over the screen through setMode(4)
 * and hands this object to WSC20082D.startRequest. The ResponseHandler callbacks (onHighScores, onRegisterFailed,
 * onNicknameFailed, onHighScoresFailed and the others) then release the task and choose the next mode. Almost all
 * state is static, so buffers, lists and the current mode outlive any one ChatScreen instance.
 * Mode 6 is a multi-tap name entry that edits inputBuffer and, for some operator codes, a
 * digit-only secondBuffer.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Implements ResponseHandler so that changeState can pass itself to WSC20082D.startRequest and receive
 * the outcome through the callback methods below.
 */
final public class ChatScreen extends GameState implements ResponseHandler {
    /**
     * Length of the current key's tap cycle, copied from keyCounts when a new key starts; when
     * repeatCount reaches it, the key's own digit is shown.
     */
    private int tapCycleLength;
    /**
     * Taps of the same key so far in the current cycle; it wraps back to 1 once it passes tapCycleLength.
     */
    private int repeatCount;
    /**
     * True while the cycle produces upper-case letters (keyChars plus charOffset); it flips each
     * time the cycle wraps.
     */
    private boolean caseToggle;
    /**
     * Position in the focused field, set by unloadImages on every tick to that field's length;
     * drawOverlay highlights the character just before it while a multi-tap is pending.
     */
    private int cursorPos;
    /**
     * Index into keyChars and keyCounts for the key being multi-tapped, 2 to 9, or -1 when the
     * event is not a letter key.
     */
    private int keyIndex;
    /**
     * Event code of the key being cycled; -1 ends the cycle, so the next press appends a new
     * character instead of editing the last one.
     */
    private int lastKeyCode;
    /**
     * Time of the last letter tap, or -1 when none is pending; unloadImages resets it and
     * lastKeyCode after 1000 ms.
     */
    private long keyTime;
    /**
     * Text ids listed in mode 8: menuIdsA has ten for most operator codes and menuIdsB has five
     * for code 242.
     */
    private static final int[] menuIdsA;
    private static final int[] menuIdsB;
    /**
     * Cap on each entry buffer; appendChar overwrites the last character instead of growing past
     * it.
     */
    private static int maxLength;
    private static StringBuffer inputBuffer;
    private static boolean cursorVisible;
    /**
     * Time the caret blink flag last flipped; unloadImages toggles it every 500 ms.
     */
    private static long blinkTime;
    /**
     * Countdown box geometry, computed in the constructor from the screen size.
     */
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    private static int borderWidth;
    /**
     * True while a request started by changeState is waiting; while it is set, handleCommand
     * honours only the cancel event and drawOverlay paints the progress box over the current mode.
     */
    private static boolean countdownActive;
    /**
     * Whichever of menuIdsA or menuIdsB mode 8 last showed; onRated indexes it from its end.
     */
    private static int[] menuIds;
    /**
     * Distance from the end of the mode-8 list to the chosen row; it goes to WSC20082D.rating
     * when dialog 7 starts.
     */
    private static int savedCount;
    /**
     * Type of the request last started by changeState; the callbacks, the cancel handling and
     * modes 3 and 5 all branch on it.
     */
    private static int dialogType;
    /**
     * Sum of GameSettings.frameTimeMs increments since the countdown started; at 120000 the request times
     * out.
     */
    private static int countdownElapsed;
    private static String message;
    /**
     * Chooses which key labels mode 3 offers for message and what handleCommand does with them.
     */
    private static int messageType;
    /**
     * Mode currently shown; setMode(4) never stores 4 here, so the countdown overlays whatever
     * mode was active.
     */
    private static int screenMode;
    /**
     * Text ids of the selectable rows in order, so that selectedIndex maps to an action in
     * mainMenuHandler and loginHandler; the title row added with flag 64 has no entry.
     */
    private static int[] menuItemIds;
    /**
     * Focused row in the list modes, or the focused field in mode 6 (0 for the name, 1 for the
     * second field).
     */
    private static int selectedIndex;
    private static int itemCount;
    /**
     * Rows of the list shown in mode 1, filled by onHighScores for dialog 2 or copied from the local
     * high scores when the operator code is 0.
     */
    private static String[] topNames;
    private static int[] topScores;
    private static int[] topRanks;
    /**
     * Row of the player's own entry in the last record, used to preselect a row in modes 1 and 2.
     */
    private static int ownRow;
    /**
     * Number of rows in the mode-1 list; zero makes mode 1 show message 37 instead.
     */
    private static int topCount;
    /**
     * Row count of the second list; in mode 1, event -6 opens mode 2 only when this is above zero.
     */
    private static int aroundCount;
    /**
     * Rows of the second list shown in mode 2, filled by onHighScores for dialog 3.
     */
    private static String[] aroundNames;
    private static int[] aroundScores;
    private static int[] aroundRanks;
    /**
     * First letter for each digit key, indexed by the digit; keys 0 and 1 map to themselves.
     */
    private final char[] keyChars;
    /**
     * Cycle length per key, counting its letters plus one slot for the digit: 4 for key 2 gives A,
     * B, C, 2, and 5 for key 7 gives P, Q, R, S, 7.
     */
    private final int[] keyCounts;
    /**
     * Added to a lower-case letter to give its upper-case form: 'a' + -32 = 'A'.
     */
    private int charOffset;
    private String userName;
    private String secondText;
    /**
     * Character now in the last slot of inputBuffer during a multi-tap cycle; each tap advances it
     * by one.
     */
    private char currentChar = ' ';
    /**
     * Digits typed into the second field of mode 6; the field is drawn only when the operator code
     * is neither 0 nor 242, and event 6 can focus it unless the code is 242.
     */
    private static StringBuffer secondBuffer;

    /**
     * Cancel path for dialog 7: shows text 257 as a type-8 message, whose confirm key returns to
     * the main menu.
     */
    public final void onRateFailed() {
        messageType = 8;
        message = Util.getText(257);
        WSC20082D.releaseTask();
        setMode(3);
        return;
    }

    /**
     * Cancel path for dialog 8, shown the same way as onRateFailed but with text 226.
     */
    public final void onRecommendedFailed() {
        messageType = 8;
        message = Util.getText(226);
        WSC20082D.releaseTask();
        setMode(3);
        return;
    }

    /**
     * handleCommand calls this to cancel dialogs 2 and 3, which get text 256 as a type-8 message.
     */
    public final void onHighScoresFailed() {
        if (dialogType != 9) {
            messageType = 8;
            message = Util.getText(256);
            WSC20082D.releaseTask();
            setMode(3);
            return;
        }
        // Dialog 9 falls back to a guest name and text 216 formatted with the operator code.
        userName = "Guest";
        message = Util.formatIntArgs(216, new int[]{WSC20082D.platformId});
        messageType = 8;
        setMode(3);
        WSC20082D.releaseTask();
        return;
    }

    /**
     * Takes a record for the pending request and fills one of the two lists according to
     * dialogType; any other type stores only the score fields. Names over 10 characters keep their
     * first 7 plus "...": "ABCDEFGHIJKL" becomes "ABCDEFG...HIJKL" after the insert and
     * "ABCDEFG..." after setLength(10).
     */
    public final void onHighScores(ResultList payload) {
        // The task is released before any branch runs, including the one that starts another
        // request through changeState(3).
        WSC20082D.releaseTask();
        StringBuffer tempBuffer = new StringBuffer();
        int index;
        if (dialogType == 2) {
            topNames = new String[payload.itemCount];
            topScores = new int[payload.itemCount];
            topRanks = new int[payload.itemCount];
            index = 0;
            while (index < payload.itemCount) {
                tempBuffer.setLength(0);
                if (payload.names[index].length() > 10) {
                    tempBuffer.append(payload.names[index]);
                    tempBuffer.insert(7, "...");
                    tempBuffer.setLength(10);
                    topNames[index] = tempBuffer.toString();
                } else {
                    topNames[index] = payload.names[index];
                }
                topScores[index] = payload.scores[index];
                topRanks[index] = payload.ids[index];
                ++index;
            }
            // onlineRank and rankedPlayers from the record feed the footer that drawOverlay shows in
            // modes 1 and 2.
            GameLevel.onlineRank = payload.ownRank;
            topCount = payload.itemCount;
            GameLevel.rankedPlayers = payload.playerCount;
            ownRow = payload.ownRow;
            // A full page of ten rows whose last id is below ownRank starts a second request
            // (dialog 3) instead of showing the list. For example, ids[9] = 40 and ownRank = 55
            // chains it; otherwise the second list is marked empty.
            if (payload.itemCount == 10) {
                if (payload.ownRank > payload.ids[9]) {
                    this.changeState(3);
                    return;
                }
            }
            aroundCount = 0;
        } else if (dialogType == 3) {
            // Fills the second list in the same format; mode 2 later reads these three arrays.
            aroundNames = new String[payload.itemCount];
            aroundScores = new int[payload.itemCount];
            aroundRanks = new int[payload.itemCount];
            index = 0;
            while (index < payload.itemCount) {
                tempBuffer.setLength(0);
                if (payload.names[index].length() > 10) {
                    tempBuffer.append(payload.names[index]);
                    tempBuffer.insert(7, "...");
                    tempBuffer.setLength(10);
                    aroundNames[index] = tempBuffer.toString();
                } else {
                    aroundNames[index] = payload.names[index];
                }
                aroundScores[index] = payload.scores[index];
                aroundRanks[index] = payload.ids[index];
                ++index;
            }
            aroundCount = payload.itemCount;
            GameLevel.rankedPlayers = payload.playerCount;
            // payload.ids must hold at least one entry here; drawOverlay uses its first value
            // minus one as the highlighted row when the operator code is 0.
            GameLevel.highScoreSlot = payload.ids[0];
            ownRow = payload.ownRow;
        } else {
            // Other dialogs keep only the score data and go to mode 9; scores[ownRow] is read only
            // when ownRank is positive, otherwise candidateScore is 0.
            GameLevel.onlineRank = payload.ownRank;
            if (payload.ownRank > 0) {
                GameLevel.candidateScore = payload.scores[payload.ownRow];
            } else {
                GameLevel.candidateScore = 0;
            }
            GameLevel.rankedPlayers = payload.playerCount;
            SaveManager.save();
            this.setMode(9);
            return;
        }
        // Both list dialogs save and then show mode 1, which offers mode 2 when the second list is
        // non-empty.
        SaveManager.save();
        this.setMode(1);
        return;
    }

    /**
     * Stores a received display name, shortened like the list names, marks the online name as
     * set and saves. With no candidate score it starts a dialog-9 request instead of showing
     * mode 9 directly.
     */
    public final void onNickname(String message) {
        if (message.length() > 10) {
            StringBuffer tempBuffer = new StringBuffer();
            tempBuffer.append(message);
            tempBuffer.insert(7, "...");
            tempBuffer.setLength(10);
            userName = tempBuffer.toString();
        } else {
            userName = message;
        }
        GameLevel.onlineName = userName;
        GameLevel.onlineNameSet = true;
        SaveManager.save();
        if (GameLevel.candidateScore == 0) {
            this.changeState(9);
            return;
        }
        this.setMode(9);
        return;
    }

    public final void onRecommended(Vector entries) {
        StringBuffer tempBuffer = new StringBuffer();
        Enumeration iter = entries.elements();
        if (iter.hasMoreElements()) {
            tempBuffer.append((String) iter.nextElement());
            while (iter.hasMoreElements()) {
                tempBuffer.append(", ").append((String) iter.nextElement());
            }
        } else {
            tempBuffer.append("Your buddy list is empty");
        }
        // The screen shows text 225 as scrolling text in mode 5, once the task is released.
        message = Util.getText(225);
        WSC20082D.releaseTask();
        this.setMode(5);
        return;
    }

    /**
     * Any code above -40 (for example the 0 passed by the cancel path) replaces the text with text
     * 217 and offers guest play as message type 1. A code of -40 or below keeps the given text, or
     * text 216 when it is null, as type 6, whose confirm key opens name entry in mode 6.
     */
    public final void onRegisterFailed(String message, int code) {
        if (message == null) {
            ChatScreen.message = Util.formatIntArgs(216, new int[]{WSC20082D.platformId});
        } else {
            ChatScreen.message = message;
        }
        if (code > -40) {
            ChatScreen.message = Util.formatIntArgs(217, new int[]{WSC20082D.platformId});
            userName = "Guest";
            messageType = 1;
            this.setMode(3);
        } else {
            messageType = 6;
            this.setMode(3);
        }
        WSC20082D.releaseTask();
        return;
    }

    /**
     * Exactly -40 goes straight to mode 9 as a guest. Any other code shows text 216 as message
     * type 1, whose confirm key clears the operator code and leaves with currentScreen 8.
     */
    public final void onNicknameFailed(int code) {
        WSC20082D.releaseTask();
        if (code != -40) {
            userName = "Guest";
            message = Util.formatIntArgs(216, new int[]{WSC20082D.platformId});
            messageType = 1;
            this.setMode(3);
            return;
        }
        userName = "Guest";
        this.setMode(9);
        return;
    }

    /**
     * position counts from the end of menuIds and must be between 1 and its length: with the
     * ten-entry table, 10 picks index 0 and 1 picks index 9.
     */
    public final void onRated(int position) {
        message = Util.formatIntArgs(227, new int[]{menuIds[menuIds.length - position]});
        WSC20082D.releaseTask();
        this.setMode(5);
        return;
    }

    /**
     * Adopts the received name for display and saving, and clears firstRun so the constructor
     * opens mode 0 next time. playerId is shown as scrolling text in mode 5.
     */
    public final void onRegistered(String name, String playerId) {
        userName = name;
        GameLevel.onlineName = name;
        GameLevel.onlineNameSet = true;
        SaveManager.save();
        WSC20082D.firstRun = false;
        message = playerId;
        WSC20082D.releaseTask();
        this.setMode(5);
        return;
    }

    /**
     * dialogType must be stored before setMode(4), because setMode reads it to decide whether
     * countdownElapsed restarts. message is cleared so that a later mode 3 or 5 shows only what
     * the callback supplies. The listener is notified last, with this object as the ResponseHandler that
     * receives the result.
     */
    private void changeState(int type) {
        dialogType = type;
        message = null;
        this.setMode(4);
        switch (type) {
            case 7: {
                // Dialog 7 passes on the mode-8 position chosen in handleCommand.
                WSC20082D.rating = savedCount;
                break;
            }
            case 4: {
                if (WSC20082D.platformId != 242) break;
                break;
            }
            default: {
                break;
            }
        }
        WSC20082D.startRequest(type, this);
        return;
    }

    /**
     * Clears newScorePending and releases the task without changing mode, so the countdown keeps
     * running until it is cancelled or times out.
     */
    public final void onScoreSubmitted(String reason) {
        GameLevel.newScorePending = false;
        WSC20082D.releaseTask();
    }

    @Override
    public final void onSubmitFailed() {
        WSC20082D.releaseTask();
    }

    /**
     * Tick update. While a countdown runs it only advances countdownElapsed and handles the
     * timeout. In mode 6 it expires multi-tap cycles, blinks the caret, sets the key labels that
     * handleCommand tests, and moves cursorPos to the end of the focused field.
     */
    @Override
    public final void unloadImages() {
        if (countdownActive) {
            // The check comes before the increment, so the timeout fires on the first tick after
            // the sum reaches the limit: with steps of 50, tick 2400 reaches 120000 and tick 2401
            // shows text 216 as message type 2, and setMode(3) ends the countdown.
            if (countdownElapsed >= 120000) {
                message = Util.formatIntArgs(216, new int[]{WSC20082D.platformId});
                messageType = 2;
                this.setMode(3);
            }
            // Returning here pauses the mode-6 blink and label updates while the countdown box is
            // up.
            countdownElapsed += GameSettings.frameTimeMs;
            return;
        }
        countdownElapsed += GameSettings.frameTimeMs;
        switch (screenMode) {
            case 6: {
                // A letter tap older than 1000 ms is committed, so the next press of the same key
                // appends a new character.
                if (keyTime != -1 && System.currentTimeMillis() - keyTime > 1000) {
                    keyTime = -1;
                    lastKeyCode = -1;
                }
                if (System.currentTimeMillis() - blinkTime >= 500) {
                    cursorVisible = !cursorVisible;
                    blinkTime = System.currentTimeMillis();
                }
                // The label pair follows the focused buffer. A non-empty buffer gives (23, 22),
                // which lets event -7 delete a character. An empty one gives (-1, 21), or (23, -1)
                // for operator code 0. handleCommand ignores event -6 while the first value is -1.
                if (selectedIndex == 0) {
                    if (inputBuffer.length() <= 0) {
                        if (WSC20082D.platformId != 0) {
                            GameLevel.setSoftKeyLabels(-1, 21);
                        } else {
                            GameLevel.setSoftKeyLabels(23, -1);
                        }
                    } else {
                        GameLevel.setSoftKeyLabels(23, 22);
                    }
                } else if (secondBuffer.length() <= 0) {
                    if (WSC20082D.platformId == 0) {
                        GameLevel.setSoftKeyLabels(23, -1);
                    } else {
                        GameLevel.setSoftKeyLabels(-1, 21);
                    }
                } else {
                    GameLevel.setSoftKeyLabels(23, 22);
                }
                // cursorPos always ends at the focused field's length, so the multi-tap highlight
                // in drawOverlay falls on the last character.
                if (selectedIndex != 0) {
                    cursorPos = secondBuffer.length();
                    return;
                }
                cursorPos = inputBuffer.length();
                return;
            }
        }
        return;
    }

    /**
     * Paints the current mode and then, while a countdown runs, the progress box on top of it; it
     * always returns 1.
     */
    @Override
    public final int drawOverlay(Graphics g, int width, int height) {
        int halfWidth = width >> 1;
        int drawX = 10;
        switch (screenMode) {
            case 0:
            case 9: {
                Util.drawPage(g, false);
                break;
            }
            case 1:
            case 2: {
                // For non-zero operator codes, the highlighted row is the player's own row, or the
                // player's rank in mode 1 when a second list exists. A footer three lines above the
                // bottom shows text 307 with onlineRank and rankedPlayers, or text 262 when onlineRank is
                // not positive.
                if (WSC20082D.platformId != 0) {
                    Util.selectedRow = ownRow;
                    if (screenMode == 1 && aroundCount > 0) {
                        Util.selectedRow = GameLevel.onlineRank;
                    }
                    Util.drawPage(g, false);
                    if (GameLevel.onlineRank > 0) {
                        Util.drawString(g, Util.formatIntArgs(307, new int[]{GameLevel.onlineRank, GameLevel.rankedPlayers}), GameLevel.centerX, GameLevel.screenHeight - Util.lineHeight * 3, 1);
                    } else {
                        Util.drawString(g, Util.getText(262), GameLevel.centerX, GameLevel.screenHeight - Util.lineHeight * 3, 1);
                    }
                    break;
                }
                // For operator code 0 the stored slot counts from 1, so 1 is subtracted to get the
                // row.
                Util.selectedRow = GameLevel.highScoreSlot - 1;
                Util.drawPage(g, false);
                break;
            }
            case 3:
            case 8: {
                Util.drawPage(g, false);
                break;
            }
            case 5: {
                Util.drawCentered(g, GameLevel.titleY);
                break;
            }
            // Name entry: the heading and prompt depend on the operator code, and the number of
            // prompt lines returned by drawTextIdAt, plus one blank line, places the input row.
            case 6: {
                int topY = GameLevel.contentTop;
                if (WSC20082D.platformId != 0) {
                    Util.drawTextId(g, 247, halfWidth, GameLevel.titleY, 1);
                } else {
                    Util.drawTextId(g, 116, halfWidth, GameLevel.titleY, 1);
                }
                int startY;
                if (WSC20082D.platformId == 0) {
                    startY = topY + Util.drawTextIdAt(g, 7, 0, topY) * Util.lineHeight;
                } else {
                    startY = topY + Util.drawTextIdAt(g, 248, 0, topY) * Util.lineHeight;
                }
                startY += Util.lineHeight;
                g.setColor(4210943);
                g.fillRect(0, startY, width, Util.lineHeight);
                // Characters are drawn one at a time so each advances drawX by its own width.
                // While a multi-tap is pending, the one just before cursorPos is highlighted to
                // show which character the next tap of that key will change.
                for (int i = 0; i < inputBuffer.length(); ++i) {
                    int labelX;
                    if (i == cursorPos - 1 && selectedIndex == 0 && keyTime != -1) {
                        Util.setHighlight(true);
                        labelX = drawX;
                        char[] chars = new char[]{inputBuffer.charAt(i)};
                        Util.drawChars(g, chars, 1, labelX, startY, 17);
                        Util.setHighlight(false);
                        drawX += Util.charWidth(chars[0]);
                        continue;
                    }
                    labelX = drawX;
                    char[] chars = new char[]{inputBuffer.charAt(i)};
                    Util.drawChars(g, chars, 1, labelX, startY, 17);
                    drawX += Util.charWidth(chars[0]);
                }
                // The second field is drawn two lines below the first, only when the operator code
                // is neither 242 nor 0.
                if (WSC20082D.platformId != 242 && WSC20082D.platformId != 0) {
                    int labelY = startY + Util.lineHeight * 2;
                    Util.drawTextIdAt(g, 249, 0, labelY);
                    int secondY = labelY + Util.lineHeight;
                    g.setColor(4210943);
                    g.fillRect(0, secondY, width, Util.lineHeight);
                    int secondX = 10;
                    for (int i = 0; i < secondBuffer.length(); ++i) {
                        int labelX;
                        if (i == cursorPos && selectedIndex == 1) {
                            Util.setHighlight(true);
                            labelX = secondX;
                            char[] chars = new char[]{secondBuffer.charAt(i)};
                            Util.drawChars(g, chars, 1, labelX, secondY, 17);
                            Util.setHighlight(false);
                            secondX += Util.charWidth(chars[0]);
                            continue;
                        }
                        labelX = secondX;
                        char[] chars = new char[]{secondBuffer.charAt(i)};
                        Util.drawChars(g, chars, 1, labelX, secondY, 17);
                        secondX += Util.charWidth(chars[0]);
                    }
                    // the text cursor follows the focused field
                    if (selectedIndex == 1) {
                        startY = secondY;
                        drawX = secondX;
                    }
                }
                // The caret is drawn only while no tap is pending and the blink is on; it is 2
                // pixels wide and one line high.
                if (keyTime != -1 || !cursorVisible) break;
                g.setColor(0xFFFFFF);
                g.fillRect(drawX, startY, 2, Util.lineHeight);
                break;
            }
        }
        // Box with a border of borderWidth on every side. The bar along its bottom edge grows in
        // proportion to countdownElapsed: boxWidth 192 at elapsed 60000 gives 192 * 60000 / 120000
        // = 96 pixels.
        if (countdownActive) {
            g.setColor(0xFFFFFF);
            g.fillRect(boxX, boxY, boxWidth, boxHeight);
            g.setColor(4210752);
            g.fillRect(boxX + borderWidth, boxY + borderWidth, boxWidth - (borderWidth << 1), boxHeight - (borderWidth << 1));
            g.setColor(16719904);
            g.fillRect(boxX, boxY + boxHeight - borderWidth, boxWidth * countdownElapsed / 120000, borderWidth);
            int dlgY = boxY + Util.lineHeight;
            Util.setHighlight(false);
            Util.drawTextId(g, 123, halfWidth, dlgY, 1);
        }
        return 1;
    }

    /**
     * Mode 4 only overlays the countdown and keeps screenMode. Every other mode ends any
     * countdown, resets the menu and rebuilds the rows and key labels for that mode. Most branches
     * return early; only mode 6 reaches the shared (-1, 21) labels at the end.
     */
    private void setMode(int mode) {
        if (mode == 4) {
            GameLevel.setSoftKeyLabels(-1, 27);
            countdownActive = true;
            // Dialogs 3 and 9 are the ones started from inside result callbacks (onHighScores and
            // onNickname), and they leave countdownElapsed running instead of restarting it.
            if (dialogType == 3 || dialogType == 9) return;
            countdownElapsed = 0;
            return;
        }
        if (countdownActive) {
            countdownActive = false;
        }
        screenMode = mode;
        // itemCount restarts at 0 along with the menu, and each mode adds to it only for the rows
        // it counts.
        itemCount = 0;
        selectedIndex = 0;
        Util.reset(GameLevel.titleY, Util.lineHeight, 3, selectedIndex);
        switch (screenMode) {
            case 0: {
                // A title row comes first, then selectable rows whose ids are stored in
                // menuItemIds so that mainMenuHandler can act on selectedIndex: row 0 is 255 and
                // row 1 is 224.
                Util.addItem(Util.getText(WSC20082D.platformId), 0, 0, 64);
                menuItemIds[itemCount++] = 255;
                Util.addItem(Util.getText(255), 0, 0, 0);
                menuItemIds[itemCount++] = 224;
                Util.addItem(Util.getText(224), 0, 0, 0);
                // Operator code 219 adds two more rows whose stored ids differ from their
                // displayed text ids. Code 240 adds one row and, having no break, reaches the
                // default's labels and return.
                switch (WSC20082D.platformId) {
                    case 219: {
                        menuItemIds[itemCount++] = 299;
                        Util.addItem(Util.getText(223), 0, 0, 0);
                        menuItemIds[itemCount++] = 219;
                        Util.addItem(Util.getText(220), 0, 0, 0);
                        break;
                    }
                    case 240: {
                        menuItemIds[itemCount++] = 299;
                        Util.addItem(Util.getText(299), 0, 0, 0);
                    }
                    default: {
                        GameLevel.setSoftKeyLabels(23, 21);
                        GameSettings.resumeMusic();
                        return;
                    }
                }
                GameLevel.setSoftKeyLabels(23, 21);
                GameSettings.resumeMusic();
                return;
            }
            case 1: {
                Util.setScrollMode(1);
                if (WSC20082D.platformId != 0) {
                    Util.setVisibleRows(Util.visibleRows - 3);
                }
                // Selection starts at visibleRows, and handleCommand keeps it between visibleRows
                // and itemCount.
                selectedIndex = Util.visibleRows;
                if (topCount != 0) {
                    Util.addItem(Util.getText(36), 0, 0, 64);
                    int i = 0;
                    while (i < topScores.length) {
                        // Each row reads number, non-breaking space, name, space, count; the loop
                        // runs over topScores, which was allocated with the same length as
                        // topNames.
                        Util.addItem(new StringBuffer().append(Integer.toString(topRanks[i])).append('\u00a0').append(topNames[i]).append(" ").append(Integer.toString(topScores[i])).toString(), 0, 0, 0);
                        ++itemCount;
                        ++i;
                    }
                } else {
                    // An empty list becomes text 37 as message type 0, whose confirm returns to
                    // the main menu, or leaves the screen for operator code 0.
                    message = Util.getText(37);
                    messageType = 0;
                    this.setMode(3);
                    return;
                }
                // Operator code 0 or an empty second list gives labels (-1, 21); otherwise 298 is
                // offered on the first key, which opens mode 2.
                if (WSC20082D.platformId == 0 || aroundCount == 0) {
                    if (WSC20082D.platformId != 0) {
                        Util.scrollToRow(ownRow);
                    }
                    GameLevel.setSoftKeyLabels(-1, 21);
                    return;
                }
                GameLevel.setSoftKeyLabels(298, 21);
                return;
            }
            case 2: {
                Util.setScrollMode(1);
                if (WSC20082D.platformId != 0) {
                    Util.setVisibleRows(Util.visibleRows - 3);
                }
                selectedIndex = 0;
                Util.setFirstHighlight(true);
                Util.addItem(Util.getText(298), 0, 0, 64);
                int i = 0;
                while (i < aroundScores.length) {
                    Util.addItem(new StringBuffer().append(Integer.toString(aroundRanks[i])).append('\u00a0').append(aroundNames[i]).append(" ").append(Integer.toString(aroundScores[i])).toString(), 0, 0, 0);
                    ++i;
                }
                GameLevel.setSoftKeyLabels(25, 21);
                Util.scrollToRow(ownRow);
                return;
            }
            // Message screen: the labels offered follow messageType, and the mode-3 branch of
            // handleCommand acts on the same values.
            case 3: {
                Util.setFirstHighlight(false);
                if (message != null) {
                    Util.addItem(message, 0, 0, 64);
                }
                switch (messageType) {
                    case 1:
                    case 6:
                    case 8: {
                        GameLevel.setSoftKeyLabels(34, -1);
                        return;
                    }
                    // A timeout (type 2) releases the task here. For dialogs 4, 5 and 9 only the
                    // first key is offered; in handleCommand it retries through mode 9 for dialog
                    // 4, or leaves with operator code 0 for dialogs 5 and 9.
                    case 2: {
                        WSC20082D.releaseTask();
                        switch (dialogType) {
                            case 4:
                            case 5:
                            case 9: {
                                GameLevel.setSoftKeyLabels(34, -1);
                                return;
                            }
                            default: {
                                GameLevel.setSoftKeyLabels(-1, 21);
                                return;
                            }
                        }
                    }
                    default: {
                        GameLevel.setSoftKeyLabels(-1, 21);
                        return;
                    }
                }
            }
            // Scrolling text at the default wrap width and visibleRows; dialog 7 also enables the
            // second key, which returns to the mode-8 list.
            case 5: {
                Util.setFirstHighlight(false);
                if (message != null) {
                    Util.setPageText(message, 0, Util.visibleRows);
                }
                switch (dialogType) {
                    case 7: {
                        GameLevel.setSoftKeyLabels(25, 21);
                        return;
                    }
                    default: {
                        GameLevel.setSoftKeyLabels(34, -1);
                        return;
                    }
                }
            }
            // Preloads the stored player name when there is one; otherwise inputBuffer keeps
            // whatever it last held, since it is static. unloadImages sets the key labels on every
            // tick.
            case 6: {
                maxLength = 10;
                if (GameLevel.playerName != null) {
                    inputBuffer = new StringBuffer(GameLevel.playerName);
                }
                cursorPos = 0;
                blinkTime = System.currentTimeMillis();
                break;
            }
            case 8: {
                int i;
                Util.addItem(Util.getText(244), 0, 0, 64);
                // Operator code 242 lists the five ids of menuIdsB and other codes the ten of
                // menuIdsA, and menuIds records which table is shown for onRated; for code 240 the
                // selection starts at row 5.
                if (WSC20082D.platformId == 242) {
                    i = 0;
                    while (i < 5) {
                        menuItemIds[i] = menuIdsB[i];
                        Util.addItem(Util.getText(menuIdsB[i]), 0, 0, 0);
                        ++i;
                        ++itemCount;
                    }
                    menuIds = menuIdsB;
                    selectedIndex = 0;
                } else {
                    i = 0;
                    while (i < 10) {
                        menuItemIds[i] = menuIdsA[i];
                        Util.addItem(Util.getText(menuIdsA[i]), 0, 0, 0);
                        ++i;
                        ++itemCount;
                    }
                    menuIds = menuIdsA;
                    if (WSC20082D.platformId == 240) {
                        selectedIndex = 5;
                    } else {
                        selectedIndex = 0;
                    }
                }
                GameLevel.setSoftKeyLabels(23, 21);
                return;
            }
            case 9: {
                // Once a name is known, the only row offers to continue as that name, cut to its
                // first 6 characters plus "..." when longer than 10. Otherwise the rows are 221
                // (name entry) and 260 (leave), and with no userName yet a dialog-5 request starts
                // at once.
                if (GameLevel.onlineNameSet) {
                    Util.addItem(Util.getText(259), 0, 0, 64);
                    userName = GameLevel.onlineName;
                    userName = userName.trim();
                    if (userName.length() > 10) {
                        userName = new StringBuffer().append(userName.substring(0, 6)).append("...").toString();
                    }
                    menuItemIds[itemCount++] = 246;
                    Util.addItem(Util.formatTextArgs(246, new String[]{userName}), 0, 0, 0);
                } else {
                    Util.addItem(Util.getText(258), 0, 0, 64);
                    menuItemIds[itemCount++] = 221;
                    Util.addItem(Util.formatIntArgs(221, new int[]{WSC20082D.platformId}), 0, 0, 0);
                    menuItemIds[itemCount++] = 260;
                    Util.addItem(Util.getText(260), 0, 0, 0);
                    if (userName == null) {
                        this.changeState(5);
                        return;
                    }
                    GameLevel.setSoftKeyLabels(23, -1);
                    return;
                }
                GameLevel.setSoftKeyLabels(23, -1);
                return;
            }
            default: {
                return;
            }
        }
        GameLevel.setSoftKeyLabels(-1, 21);
        return;
    }

    /**
     * Returns -1 to stay on this screen, -2 after setting GameLevel.currentScreen to ask for a screen
     * change, or 26 from main menu row 219. While a countdown runs, only event -7 is acted on, as
     * a cancel chosen by dialogType.
     */
    @Override
    public final int handleCommand(int event) {
        if (countdownActive) {
            if (event == -7) {
                switch (dialogType) {
                    case 2:
                    case 3: {
                        this.onHighScoresFailed();
                        return -1;
                    }
                    case 4: {
                        // Cancelling dialog 4 runs both onRegisterFailed(null, 0) and onNicknameFailed(0); with
                        // code 0 each ends on message type 1.
                        this.onRegisterFailed(null, 0);
                        this.onNicknameFailed(0);
                        break;
                    }
                    case 5:
                    case 9: {
                        this.onNicknameFailed(0);
                        break;
                    }
                    case 7: {
                        this.onRateFailed();
                        return -1;
                    }
                    case 8: {
                        this.onRecommendedFailed();
                        return -1;
                    }
                    default: {
                        break;
                    }
                }
            }
            return -1;
        }
        // From the main menu, -7 leaves only when the second label is 21, which setMode(0) sets.
        if (event == -7 && GameLevel.rightSoftKey == 21 && screenMode == 0) {
            GameLevel.currentScreen = 0;
            return -2;
        }
        switch (screenMode) {
            case 0: {
            	return mainMenuHandler(event);
            }
            case 1: {
                switch (event) {
                    case -7: {
                        if (WSC20082D.platformId != 0) {
                            this.setMode(0);
                        } else {
                            GameLevel.currentScreen = 0;
                            return -2;
                        }
                        return -1;
                    }
                    case -6: {
                        if (aroundCount > 0) {
                            this.setMode(2);
                        }
                        return -1;
                    }
                    case 1:
                    case 50: {
                        // Up and down keep the selection between visibleRows and itemCount, the
                        // range set up by setMode(1); Util does the scrolling itself.
                        --selectedIndex;
                        if (selectedIndex < Util.visibleRows) {
                            selectedIndex = Util.visibleRows;
                        }
                        Util.scrollUp();
                        return -1;
                    }
                    case 6:
                    case 56: {
                        ++selectedIndex;
                        if (selectedIndex > itemCount) {
                            selectedIndex = itemCount;
                        }
                        Util.scrollDown();
                        return -1;
                    }
                }
                return -1;
            }
            case 2: {
                switch (event) {
                    case -7: {
                        this.setMode(1);
                        return -1;
                    }
                    case -6: {
                        this.setMode(0);
                        return -1;
                    }
                    case 1:
                    case 50: {
                        --selectedIndex;
                        if (selectedIndex < Util.visibleRows) {
                            selectedIndex = Util.visibleRows;
                        }
                        Util.scrollUp();
                        return -1;
                    }
                    case 6:
                    case 56: {
                        ++selectedIndex;
                        if (selectedIndex > itemCount) {
                            selectedIndex = itemCount;
                        }
                        Util.scrollDown();
                        return -1;
                    }
                }
                return -1;
            }
            // -7 acts only on type 0 (back to the main menu, or leave for operator code 0) and on
            // a type-2 timeout outside dialogs 4, 5 and 9. -6 acts on types 1, 2, 6 and 8,
            // matching the labels setMode(3) gave them.
            case 3: {
                switch (event) {
                    case -7: {
                        switch (messageType) {
                            case 0: {
                                if (WSC20082D.platformId != 0) {
                                    this.setMode(0);
                                } else {
                                    GameLevel.currentScreen = 0;
                                    return -2;
                                }
                                return -1;
                            }
                            case 2: {
                                switch (dialogType) {
                                    case 4:
                                    case 5:
                                    case 9: {
                                        return -1;
                                    }
                                }
                                this.setMode(0);
                                return -1;
                            }
                        }
                        return -1;
                    }
                    case -6: {
                        switch (messageType) {
                            case 1: {
                                // Playing as a guest clears the operator code before leaving with
                                // currentScreen 8.
                                WSC20082D.platformId = 0;
                                GameLevel.currentScreen = 8;
                                return -2;
                            }
                            case 2: {
                                switch (dialogType) {
                                    case 4: {
                                        this.setMode(9);
                                        return -1;
                                    }
                                    case 5:
                                    case 9: {
                                        WSC20082D.platformId = 0;
                                        GameLevel.currentScreen = 8;
                                        return -2;
                                    }
                                }
                                this.setMode(0);
                                return -1;
                            }
                            case 6: {
                                this.setMode(6);
                                return -1;
                            }
                            case 8: {
                                this.setMode(0);
                                return -1;
                            }
                        }
                        return -1;
                    }
                }
                return -1;
            }
            case 5: {
                switch (event) {
                    default: {
                        return -1;
                    }
                    case -7: {
                        switch (dialogType) {
                            default: {
                                return -1;
                            }
                            case 7: {
                                this.setMode(8);
                                return -1;
                            }
                        }
                    }
                    case -6: {
                        switch (dialogType) {
                            case 2:
                            case 3: {
                                this.setMode(1);
                                return -1;
                            }
                            case 4: {
                                GameLevel.currentScreen = 8;
                                return -2;
                            }
                            case 5: {
                                this.setMode(0);
                                return -1;
                            }
                        }
                        this.setMode(0);
                        return -1;
                    }
                    case 1:
                    case 50: {
                        // Mode 5 moves through prevIndex and nextIndex with GameLevel.viewScreen,
                        // the value passed to the constructor.
                        selectedIndex = this.prevFreeSlot(GameLevel.viewScreen, selectedIndex);
                        Util.scrollUp();
                        return -1;
                    }
                    case 6:
                    case 56: {
                        selectedIndex = this.nextFreeSlot(GameLevel.viewScreen, selectedIndex);
                        Util.scrollDown();
                        return -1;
                    }
                }
            }
            case 6: {
                // With the second field focused, each digit key (codes 48 to 57, '0' to '9')
                // appends that digit and ends any multi-tap cycle; other events fall through to
                // the shared handling below.
                if (selectedIndex == 1) {
                    switch (event) {
                        case 48: {
                            appendChar(secondBuffer, '0');
                            keyTime = -1;
                            lastKeyCode = -1;
                            return -1;
                        }
                        case 49: {
                            appendChar(secondBuffer, '1');
                            keyTime = -1;
                            lastKeyCode = -1;
                            return -1;
                        }
                        case 50: {
                            appendChar(secondBuffer, '2');
                            keyTime = -1;
                            lastKeyCode = -1;
                            return -1;
                        }
                        case 51: {
                            appendChar(secondBuffer, '3');
                            keyTime = -1;
                            lastKeyCode = -1;
                            return -1;
                        }
                        case 52: {
                            appendChar(secondBuffer, '4');
                            keyTime = -1;
                            lastKeyCode = -1;
                            return -1;
                        }
                        case 53: {
                            appendChar(secondBuffer, '5');
                            keyTime = -1;
                            lastKeyCode = -1;
                            return -1;
                        }
                        case 54: {
                            appendChar(secondBuffer, '6');
                            keyTime = -1;
                            lastKeyCode = -1;
                            return -1;
                        }
                        case 55: {
                            appendChar(secondBuffer, '7');
                            keyTime = -1;
                            lastKeyCode = -1;
                            return -1;
                        }
                        case 56: {
                            appendChar(secondBuffer, '8');
                            keyTime = -1;
                            lastKeyCode = -1;
                            return -1;
                        }
                        case 57: {
                            appendChar(secondBuffer, '9');
                            keyTime = -1;
                            lastKeyCode = -1;
                            return -1;
                        }
                    }
                }
                switch (event) {
                    case -7: {
                        // Label 22 means the focused field is non-empty, so -7 deletes its last
                        // character. Label 21 saves the name and leaves, to mode 9 or, for
                        // operator code 0, off this screen.
                        if (GameLevel.rightSoftKey == 22) {
                            if (selectedIndex != 0) {
                                if (secondBuffer.length() > 0) {
                                    secondBuffer.setLength(secondBuffer.length() - 1);
                                }
                            } else {
                                // No length check here: in this class, unloadImages sets 22 only
                                // when this buffer is non-empty.
                                inputBuffer.setLength(inputBuffer.length() - 1);
                            }
                            --cursorPos;
                            keyTime = -1;
                            lastKeyCode = -1;
                            return -1;
                        }
                        if (GameLevel.rightSoftKey == 21) {
                            GameLevel.playerName = inputBuffer.toString();
                            if (WSC20082D.platformId != 0) {
                                this.setMode(9);
                                return -1;
                            }
                            GameLevel.currentScreen = 0;
                            return -2;
                        }
                        break;
                    }
                    case -6:
                    case 8: {
                        // Confirm is disabled while the first label is -1, which is the case while
                        // the focused field is empty for a non-zero operator code.
                        if (GameLevel.leftSoftKey == -1) {
                            return -1;
                        }
                        if (inputBuffer.length() > 0) {
                            userName = inputBuffer.toString();
                        } else {
                            userName = "";
                        }
                        GameLevel.playerName = userName;
                        // The second field's digits go to WSC20082D.extraData only for operator
                        // codes other than 242 and 0, the codes for which the field is drawn.
                        if (WSC20082D.platformId != 242 && WSC20082D.platformId != 0) {
                            secondText = secondBuffer.toString();
                            WSC20082D.extraData = secondText;
                        }
                        // Operator code 0 keeps scores locally: the entry is inserted and saved,
                        // and the mode-1 list is rebuilt from the stored high scores. Other codes
                        // submit through a dialog-4 request.
                        if (WSC20082D.platformId == 0) {
                            GameLevel.insertHighScore();
                            SaveManager.save();
                            topScores = new int[topCount];
                            topNames = new String[topCount];
                            int i = 0;
                            while (i < topCount) {
                                topNames[i] = new String(GameLevel.highScoreNames[i]);
                                topScores[i] = GameLevel.highScores[i];
                                ++i;
                            }
                            this.setMode(1);
                            return -1;
                        }
                        this.changeState(4);
                        return -1;
                    }
                    // Up and down switch fields and end any multi-tap cycle; moving to the second
                    // field is refused for operator code 242.
                    case 1: {
                        if (selectedIndex == 1) {
                            --selectedIndex;
                            lastKeyCode = -1;
                            cursorPos = inputBuffer.length();
                        }
                        break;
                    }
                    case 2:
                    case 5: {
                        return -1;
                    }
                    case 6: {
                        if (selectedIndex == 0 && WSC20082D.platformId != 242) {
                            ++selectedIndex;
                            lastKeyCode = -1;
                            cursorPos = secondBuffer.length();
                        }
                        break;
                    }
                    // '#' (35) adds an underscore and '*' (42) only ends the current cycle; '0'
                    // and '1' have no letters and are appended as digits.
                    case 35: {
                        appendChar(inputBuffer, '_');
                        keyTime = -1;
                        lastKeyCode = -1;
                        return -1;
                    }
                    case 42: {
                        lastKeyCode = -1;
                        return -1;
                    }
                    case 48: {
                        appendChar(inputBuffer, '0');
                        keyTime = -1;
                        lastKeyCode = -1;
                        return -1;
                    }
                    case 49: {
                        appendChar(inputBuffer, '1');
                        keyTime = -1;
                        lastKeyCode = -1;
                        return -1;
                    }
                }
                // multi-tap: pressing the same key again cycles the last character
                if (event == lastKeyCode) {
                    keyTime = System.currentTimeMillis();
                    ++repeatCount;
                    if (repeatCount != tapCycleLength) {
                        // Passing the cycle length restarts at the key's first letter and swaps
                        // case.
                        if (repeatCount > tapCycleLength) {
                            repeatCount = 1;
                            caseToggle = !caseToggle;
                            currentChar = keyChars[keyIndex];
                            if (caseToggle) {
                                currentChar += charOffset;
                            }
                            inputBuffer.setCharAt(inputBuffer.length() - 1, currentChar);
                            return -1;
                        }
                        ++currentChar;
                        inputBuffer.setCharAt(inputBuffer.length() - 1, currentChar);
                        return -1;
                    }
                    // At exactly the cycle length the key's own digit is shown, because keyIndex +
                    // 48 is that digit's character code.
                    currentChar = (char) (keyIndex + 48);
                    inputBuffer.setCharAt(inputBuffer.length() - 1, currentChar);
                    return -1;
                }
                // A different key, or one whose cycle has expired, starts a new character: keys 2
                // to 9 set keyIndex, and anything else sets -1 and is ignored.
                switch (event) {
                    case 50: {
                        keyIndex = 2;
                        break;
                    }
                    case 51: {
                        keyIndex = 3;
                        break;
                    }
                    case 52: {
                        keyIndex = 4;
                        break;
                    }
                    case 53: {
                        keyIndex = 5;
                        break;
                    }
                    case 54: {
                        keyIndex = 6;
                        break;
                    }
                    case 55: {
                        keyIndex = 7;
                        break;
                    }
                    case 56: {
                        keyIndex = 8;
                        break;
                    }
                    case 57: {
                        keyIndex = 9;
                        break;
                    }
                    default: {
                        keyIndex = -1;
                        break;
                    }
                }
                // A new cycle always starts with the upper-case letter, so caseToggle is set true.
                // The character is appended, or replaces the tenth one when the field is full, and
                // tapCycleLength takes the key's cycle length.
                if (keyIndex != -1) {
                    lastKeyCode = event;
                    repeatCount = 1;
                    keyTime = System.currentTimeMillis();
                    currentChar = keyChars[keyIndex];
                    currentChar += charOffset;
                    caseToggle = true;
                    appendChar(inputBuffer, currentChar);
                    tapCycleLength = keyCounts[keyIndex];
                    return -1;
                }
                return -1;
            }
            case 8: {
                switch (event) {
                    default: {
                        return -1;
                    }
                    case -7: {
                        this.setMode(0);
                        return -1;
                    }
                    case -6:
                    case 8:
                    case 53: {
                        // savedCount counts from the end of the list: with ten rows and row 0
                        // selected it is 10, which changeState(7) passes to WSC20082D.rating.
                        savedCount = itemCount - selectedIndex;
                        this.changeState(7);
                        return -1;
                    }
                    case 1:
                    case 50: {
                        --selectedIndex;
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        Util.scrollUp();
                        return -1;
                    }
                    case 6:
                    case 56: {
                        ++selectedIndex;
                        if (selectedIndex >= itemCount) {
                            selectedIndex = itemCount - 1;
                        }
                        Util.scrollDown();
                        return -1;
                    }
                }
            }
            case 9: {
            	return loginHandler(event);
            }
        }
        return -1;
    }

    /**
     * Never grows sb past maxLength; on a full buffer it replaces the last character, so typing
     * '5' into a ten-character field ends it in '5' with the length still 10. Multi-tap edits then
     * target that same final slot.
     */
    private static void appendChar(StringBuffer sb, char singleChar) {
        if (sb.length() >= maxLength) {
            sb.setCharAt(sb.length() - 1, singleChar);
        } else {
            sb.append(singleChar);
        }
    }

    /**
     * screen becomes GameLevel.viewScreen, which mode 5 scrolls with. The keypad tables and
     * countdown box geometry are set here, and the starting mode depends on the operator code and
     * saved flags.
     */
    public ChatScreen(int screen) {
        tapCycleLength = -1;
        repeatCount = -1;
        caseToggle = true;
        keyIndex = -1;
        keyTime = -1;
        keyChars = new char[]{'0', '1', 'a', 'd', 'g', 'j', 'm', 'p', 't', 'w'};
        keyCounts = new int[]{1, 1, 4, 4, 4, 4, 4, 5, 4, 5, 0};
        charOffset = -32;
        // Margins scale with the line height: contentTop is three lines.
        GameLevel.titleY = Util.lineHeight;
        GameLevel.contentTop = GameLevel.titleY * 3;
        GameLevel.viewScreen = screen;
        maxLength = 10;
        screenMode = 9;
        // Operator code 0 copies the locally stored high scores into the mode-1 list arrays.
        if (WSC20082D.platformId == 0) {
            topCount = GameLevel.highScoreCount;
            if (topCount > 0) {
                int i = 0;
                topScores = new int[topCount];
                topNames = new String[topCount];
                while (i < topCount) {
                    topNames[i] = new String(GameLevel.highScoreNames[i]);
                    topScores[i] = GameLevel.highScores[i];
                    ++i;
                }
            }
        } else if (WSC20082D.platformId != 0) {
            // Other codes open mode 9 on first run, and the main menu otherwise.
            if (WSC20082D.firstRun) {
                this.setMode(9);
            } else {
                this.setMode(0);
            }
        }
        // The box is inset by a tenth of the width and a third of the height on each side: a 240
        // by 320 screen gives x 24, y 106, width 192, height 108 and a border of 320 / 98 = 3.
        boxX = GameLevel.screenWidth / 10;
        boxY = GameLevel.screenHeight / 3;
        boxWidth = GameLevel.screenWidth - (boxX << 1);
        boxHeight = GameLevel.screenHeight - (boxY << 1);
        borderWidth = GameLevel.screenHeight / 98;
        // Operator code 0 then shows the local list, or name entry when newScorePending is set.
        if (WSC20082D.platformId == 0 && !GameLevel.newScorePending) {
            this.setMode(1);
        } else if (WSC20082D.platformId == 0) {
            this.setMode(6);
        }
    }

    static {
        // Class-wide defaults, set once when the class loads, so values left by an earlier
        // ChatScreen carry over to later ones.
        menuIdsA = new int[]{230, 231, 232, 233, 234, 235, 236, 237, 238, 239};
        menuIdsB = new int[]{302, 303, 304, 305, 306};
        dialogType = -1;
        messageType = -1;
        menuItemIds = new int[10];
        itemCount = 4;
        // topRanks starts as 1 to 10, so the list built from local high scores has row numbers
        // without a server record.
        topRanks = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        maxLength = 10;
        inputBuffer = new StringBuffer();
        secondBuffer = new StringBuffer();
        cursorVisible = true;
        blinkTime = 0L;
        boxX = 0;
        boxY = 0;
        boxWidth = 0;
        boxHeight = 0;
        borderWidth = 0;
    }

	/**
	 * Mode 9 keys. Confirm runs the row's id from menuItemIds: 221 opens name entry, 260 leaves as
	 * a guest with operator code 0 and currentScreen 8, and 246 keeps the known name, clears firstRun
	 * and leaves with currentScreen 8. Up and down clamp to the counted rows.
	 */
	private int loginHandler(int event) {
		switch (event) {
		    default: {
		        return -1;
		    }
		    case -6: 
		    case 8: 
		    case 53: {
		        switch (menuItemIds[selectedIndex]) {
		            default: {
		                return -1;
		            }
		            case 221: {
		                this.setMode(6);
		                break;
		            }
		            case 260: {
		                WSC20082D.platformId = 0;
		                GameLevel.currentScreen = 8;
		                return -2;
		            }
		            case 246: {
		                WSC20082D.firstRun = false;
		                GameLevel.currentScreen = 8;
		                return -2;
		            }
		        }
		        return -1;
		    }
		    case 1: 
		    case 50: {
		        --selectedIndex;
		        if (selectedIndex < 0) {
		            selectedIndex = 0;
		        }
		        Util.scrollUp();
		        return -1;
		    }
		    case 6: 
		    case 56: {
		        ++selectedIndex;
		        if (selectedIndex >= itemCount) {
		            selectedIndex = itemCount - 1;
		        }
		        Util.scrollDown();
		        return -1;
		    }
		}
	}

	/**
	 * Mode 0 keys. Up and down clamp selectedIndex to the counted rows. Confirm maps the row's id
	 * to an action: 255 starts dialog 2, 299 starts dialog 8, 224 opens the mode-8 list and 219
	 * returns 26. Every confirm except 219 also calls GameSettings.stopSounds before staying on this
	 * screen.
	 */
	private int mainMenuHandler(int event) {
		switch (event) {
		    default: {
		        return -1;
		    }
		    case 1: 
		    case 50: {
		        --selectedIndex;
		        if (selectedIndex < 0) {
		            selectedIndex = 0;
		        }
		        Util.scrollUp();
		        return -1;
		    }
		    case 6: 
		    case 56: {
		        ++selectedIndex;
		        if (selectedIndex >= itemCount) {
		            selectedIndex = itemCount - 1;
		        }
		        Util.scrollDown();
		        return -1;
		    }
		    case -6: 
		    case 8: 
		    case 53: {
		        switch (menuItemIds[selectedIndex]) {
		            case 241: {
		                this.changeState(1);
		                break;
		            }
		            case 255: {
		                this.changeState(2);
		                break;
		            }
		            case 219: {
		                return 26;
		            }
		            case 299: {
		                this.changeState(8);
		                break;
		            }
		            case 224: {
		                this.setMode(8);
		                break;
		            }
		            default: {
		                break;
		            }
		        }
		        GameSettings.stopSounds();
		        return -1;
		    }
		}
	}
}
