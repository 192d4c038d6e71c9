/*
 * Shows the local high score table and, after a new score, a name entry field typed with phone
 * keys in multi-tap style. The constructor copies names and scores from HighScores and picks the
 * mode, and handleKey, update and paint all branch on that static mode. In name entry, handleKey
 * builds text into textBuf, update closes the multi-tap window after a second and moves the
 * soft-key pointer, and paint draws the text with either a highlighted pending char or a blinking
 * caret. Confirming inserts the score, saves, reloads the rows and switches to the table.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameScreen {
    /**
     * Screen mode: 1 is the table, 3 an empty table, 6 name entry, and 9 is set by the constructor
     * before the platform check.
     */
    private static int mode;
    /**
     * In the table, the list line in focus; in name entry, the field that takes input: 0 for
     * textBuf, 1 for secondBuf.
     */
    private static int focusArea = 0;
    /**
     * Upper bound for focusArea in the table; enterMode adds one for each score row.
     */
    private static int maxFocus = 4;
    private static String[] itemLabels;
    /**
     * Rank numbers printed before the rows, so row i shows i+1.
     */
    private static int[] itemNumbers = new int [] { 1, 2, 3, 4, 5, 6, 7, 8, 9,10, };
    private static int[] itemValues;
    private static int itemCount = 0;
    // For the char selector.
    private char currentChar =  ' '; // char currently being entered.
    /**
     * The repeatCount value at which a key shows its digit, taken from keyRepeatCounts.
     */
    private int repeatLimit = -1;
    /**
     * Presses of the same key since it appended its char, starting at 1.
     */
    private int repeatCount = -1;
    private boolean upperCase = true;
    private int cursorIndex;
    // key press code representation:
    private int keyIndex = -1;
    /**
     * Key code of the running multi-tap; -1 makes the next press start a new char.
     */
    private int lastKey = 0;
    /**
     * Time of the last multi-tap press, or -1 when no char is pending; update clears it after 1000
     * ms.
     */
    private long lastKeyTime = -1;
    /**
     * Max chars per field; once it is reached, appendChar overwrites the last char.
     */
    private static int maxLength = 10;
    private static StringBuffer textBuf = new StringBuffer();
    private static StringBuffer secondBuf = new StringBuffer();
    private String outText = null;
    // First char for each number key.
    private final char[] keyChars = { '0', '1', 'a', 
                                            'd', 'g', 'j', 
                                            'm', 'p', 't', 
                                            'w' };

    // Presses per key before its digit is reached.
    private final int[] keyRepeatCounts = { 1, 1, 4,
                                            4, 4, 4,
                                            4, 5, 4,
                                            5, 0, };

    /*
     * Offset from lower case to upper case letters.
     */
    private int charOffset = -32;
    /**
     * Caret phase, flipped every 500 ms by update; the caret is drawn only while it is true.
     */
    private static boolean cursorBlink = true;
    private static long blinkTimer = 0;

    /**
     * Leaves mode and the rows as they are.
     */
    public MenuScreen() {
        BaseScreen.state = 0;
        maxLength = 10;
    }

    /**
     * Copies the first itemCount HighScores entries into the row arrays; it runs after insertScore
     * so the table shows the new entry.
     */
    private static void loadItems() {
        itemValues = new int[ itemCount ];
        itemLabels = new String[itemCount];
        for( int i = 0; i < itemCount; i++ ) {
            itemLabels[i] = new String( HighScores.names[i] );
            itemValues[i] = HighScores.scores[i];
        }
    }
            
    public MenuScreen(int aState) {
        GameScreens.fontOffset = Renderer.lineHeight;
        GameScreens.lineSpacing = GameScreens.fontOffset * 3;
        BaseScreen.state = aState;
        maxLength = 10;
        mode = 9;
        itemCount = HighScores.count;
        if( itemCount > 0 ) {
            itemValues = new int [ itemCount ];
            itemLabels = new String [ itemCount ];
            for( int i = 0; i < itemCount; i++ ){
                itemLabels[i] = new String( HighScores.names[i] );
                itemValues[i] = HighScores.scores[i];
            }
        }
        // On platform 0 the table opens directly unless a new entry is waiting, in which case name
        // entry opens; other platforms stay in mode 9, where handleKey, update and paint do
        // nothing.
        if( WSC20082D.platformId == 0 && !HighScores.newEntry ) {
            enterMode( 1 );
        }else if( WSC20082D.platformId == 0 ) {
            enterMode( 6 );
        }
    }

    /**
     * With maxLength 10, an 11th char replaces the 10th, so the last char keeps changing and the
     * text stops growing.
     */
    private static void appendChar( StringBuffer buf, char c ) {
        if( buf.length() < maxLength ) {
            buf.append( c );
        }else
            buf.setCharAt( buf.length() - 1, c );
    }
    
    /**
     * Returns -2 to leave the screen, after setting screenId to 0, and -1 otherwise.
     */
    public final int handleKey( int keyCode ) {
        switch( mode ) {
        case 1: {
            switch( keyCode ) { 
            case -7:
                GameScreens.screenId = 0;
                return -2;
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                // Clamps focus from below at Renderer.maxLines, where enterMode starts it.
                if( --focusArea < Renderer.maxLines ) {
                    focusArea = Renderer.maxLines;
                }
                Renderer.scrollBack();
                return -1;
                
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                if( ++focusArea > maxFocus )
                    focusArea = maxFocus;
                Renderer.scrollForward();
                return -1;
            default:
                return -1;
            } 
        }    
        case 6: {
            switch( keyCode ) { 
            case -7: {
            	// Either delete the last char or go back.
            	if( GameScreens.pointerY == 22 ) {
	            	if( focusArea == 0 ) {
	            		textBuf.setLength( textBuf.length() - 1 );
	            	}else {
	            		if( secondBuf.length() > 0 )
	            			secondBuf.setLength( secondBuf.length() - 1 );
	            	}
	            	// lastKey -1 makes the next tap begin a new char, so it does not change the
	            	// one just removed.
	            	cursorIndex--;
	            	// Reset key timer stuff.
	            	lastKeyTime = -1;
	            	lastKey = -1;
	            	return -1;
            	}else if( GameScreens.pointerY == 21 ) {
                	HighScores.playerName = textBuf.toString();                	 
            		GameScreens.screenId = 0;
                    return -2;
            	}
                // Other pointer rows fall through to the multi-tap code, where -7 maps to no key
                // and returns -1.
                break;
            }
            case -6:
            case Canvas.FIRE: {
            	// pointerX stays -1 from enterMode until update sets it to 23, so FIRE confirms
            	// only after one update.
            	if( GameScreens.pointerX != -1 ) {
            		if( textBuf.length() > 0 ) {
	            		outText = textBuf.toString();
	            	}else
	            		outText = "";
	            	HighScores.playerName = outText;
	            	HighScores.insertScore();
	                SaveManager.save();
	                loadItems();
	                enterMode( 1 );
            	}
                return -1;
            }
            case Canvas.LEFT:
            case Canvas.RIGHT: {
                return -1;
            }
            case Canvas.KEY_POUND: {
            	appendChar( textBuf, '_' );
            	// Reset key timer stuff.
                lastKeyTime = -1;
                lastKey = -1;
                return -1;                
            }
            case Canvas.KEY_STAR: {
            	// Reset key timer stuff.
                lastKey = -1;
                return -1;
            }
            case Canvas.KEY_NUM0: {
            	appendChar( textBuf, '0' );
            	// Reset key timer stuff.
                lastKeyTime = -1;
                lastKey = -1;
                return -1;
            }
            case Canvas.KEY_NUM1: {
            	appendChar( textBuf, '1' );
            	// Reset key timer stuff.
                lastKeyTime = -1;
                lastKey = -1;
                return -1;                
            }
            }
            // The same key inside the window cycles the last char. For key 2 (limit 4) the presses
            // give A, B, C, then '2' at count 4, then count 5 wraps to 1 and flips the case,
            // giving a, b, c, 2, A and so on.
            if( keyCode == lastKey ) {
                lastKeyTime = System.currentTimeMillis();
                repeatCount++;
                if( repeatCount == repeatLimit ){
                    /* number */
                    currentChar = ( char ) ( keyIndex + 48 ); 
                    textBuf.setCharAt( textBuf.length() - 1, currentChar );
                }else if( repeatCount > repeatLimit ) {
                    repeatCount = 1;
                    upperCase = !upperCase;
                    currentChar = keyChars[ keyIndex ]; // reset.
                    if( upperCase )
                        currentChar +=  charOffset;
                    textBuf.setCharAt( textBuf.length() - 1, currentChar );
                } else {
                    currentChar++;
                    textBuf.setCharAt( textBuf.length() - 1, currentChar );
                }
            } else {             
                // Only keys 2 to 9 start letters; any other key returns -1 below and leaves
                // lastKey unchanged.
                switch( keyCode ) {
                case Canvas.KEY_NUM2:
                    keyIndex = 2;
                    break;
                case Canvas.KEY_NUM3:
                    keyIndex = 3;
                    break;                
                case Canvas.KEY_NUM4:
                    keyIndex = 4;
                    break;
                case Canvas.KEY_NUM5:
                    keyIndex = 5;
                    break;                
                case Canvas.KEY_NUM6:
                    keyIndex = 6;
                    break;
                case Canvas.KEY_NUM7:
                    keyIndex = 7;
                    break;                
                case Canvas.KEY_NUM8:
                    keyIndex = 8;
                    break;
                case Canvas.KEY_NUM9:
                    keyIndex = 9;
                    break;
                default: keyIndex = -1;
                }

                if( keyIndex == -1 )
                    return -1;

                lastKey = keyCode;
                repeatCount = 1;
                lastKeyTime = System.currentTimeMillis();
                currentChar = keyChars[ keyIndex ]; 
                // Each new char starts in upper case: 'a' - 32 is 'A'.
                currentChar +=  charOffset;
                upperCase = true;
                appendChar( textBuf, currentChar );
                repeatLimit = keyRepeatCounts[ keyIndex ];
            }                    
            return -1;    
        }  
            
        }
        return -1;
    }

    /**
     * Resets focus and the Renderer list before building the content of the mode.
     */
    private void enterMode( int nextMode ) {
        mode = nextMode;        
        maxFocus = 0;
        focusArea = 0;
        Renderer.setList( GameScreens.fontOffset, Renderer.lineHeight, 3, focusArea );
        switch( mode ) {
        case 0: {
            return;
        }
        case 1: {
            Renderer.setMode( Graphics.HCENTER );
            focusArea = Renderer.maxLines;
            if( itemCount == 0 ) {
                // An empty table switches to mode 3, which resets the list and sets the pointer,
                // and then text 37 is added alone.
                enterMode( 3 );
                Renderer.addOption( Renderer.textOf( 37 ), 0, 0, 64 );
            }else {
                Renderer.addOption( Renderer.textOf( 36 ), 0, 0, 64 );
                for( int i = 0; i < itemValues.length; i++ ) {
                    // Each row reads like "1 NAME 500", with a no-break space after the rank.
                    Renderer.addOption( Integer.toString( itemNumbers[i] ) + '\u00a0' + itemLabels[ i ] + " " + Integer.toString(  itemValues[ i ] ), 
                            0, 0, 0 );
            	    maxFocus++;
                }
            }
            GameScreens.setPointer( -1, 21 );
            return;
        }
        case 2: {
            return;
        }
        // Keeps any earlier player name as the starting text, then falls through to case 3 to set
        // the pointer.
        case 6: {
            maxLength = 10;
            if( HighScores.playerName != null ) {
                textBuf = new StringBuffer ( HighScores.playerName );
            }
            cursorIndex = 0;
            blinkTimer = System.currentTimeMillis();
        }
        case 3: {
            GameScreens.setPointer( -1, 21 );
            break;
        }            
        case 5:
        case 8:
        case 9: {
            return;
        }
        }       
    }

    public final void update() {
        switch( mode ) {
        case 6: {
            // After 1000 ms without a press the pending char is fixed, so the same key starts a
            // new one.
            if( lastKeyTime != -1 ) {
                long elapsedTime = System.currentTimeMillis() - lastKeyTime;
                if( elapsedTime > 1000 ) {
                    // Reset key timer stuff.
                    lastKeyTime = -1;
                    lastKey = -1;
                }
            }
            // Blinking cursor, toggled every 500 ms.
            if( System.currentTimeMillis() - blinkTimer >= 500 ) {
                cursorBlink = !cursorBlink;
                blinkTimer = System.currentTimeMillis();
            }
            // Shows the delete key on row 22 while the first field has text; on platform 0 an
            // empty field clears the row, so -7 does nothing.
            if( focusArea == 0 ){
	            if( textBuf.length() > 0 ) {
	                GameScreens.setPointer( 23, 22 );
	            }else if( WSC20082D.platformId == 0 ) {
	                GameScreens.setPointer( 23, -1 );	                    
	            }
            }
            // The caret sits after the last char of the focused field.
            if( focusArea == 0 )
            	cursorIndex = textBuf.length();
            else
            	cursorIndex = secondBuf.length();
            break;
        }
        }  
    }
    
    public final int paint( Graphics g, int sizeX, int sizeY ) {
        final int centerX = sizeX >> 1;
        int cursorX = 10;
        switch( mode ) {
        case 1:
        case 2:
        case 3: {
            // Highlights row slot - 1, the row given by HighScores.slot.
            Renderer.selectedIndex = HighScores.slot - 1;
            Renderer.drawText( g, false );
            break;
        }  
        case 6: {
            	int y = GameScreens.lineSpacing;
            	if( WSC20082D.platformId == 0 )
                    Renderer.drawString( g, 116, centerX, GameScreens.fontOffset, Graphics.HCENTER );
            	else
            		Renderer.drawString( g, 247, centerX, GameScreens.fontOffset, Graphics.HCENTER );
            	// drawStringAt returns the number of lines it used, so y moves below the prompt
            	// however it wraps.
            	if( WSC20082D.platformId == 0 )
            		y += Renderer.drawStringAt( g, 7, 0, y ) * Renderer.lineHeight;
            	else
            		y += Renderer.drawStringAt( g, 248, 0, y ) * Renderer.lineHeight;
            	int cursorY = y + Renderer.lineHeight;
            	// paint background
            	g.setColor( 0x4040FF );
            	g.fillRect( 0, cursorY, sizeX, Renderer.lineHeight );
            	for( int i = 0; i < textBuf.length(); i++ ) {
                    // The char just typed (cursorIndex - 1, with the caret at the end) is drawn
                    // selected while its multi-tap is still open.
                    if( i == this.cursorIndex - 1 && focusArea == 0 && lastKeyTime != -1 ) {
                        Renderer.setSelected( true );
                        final char[] tempText = new char[] { textBuf.charAt( i ) };
                        Renderer.drawChars( g, tempText, 1, cursorX, cursorY, Graphics.TOP | Graphics.HCENTER );
                        Renderer.setSelected( false );
                        cursorX += Renderer.charWidth( tempText[ 0 ] );
                    }else {
                        final char[] tempText = new char[] { textBuf.charAt( i ) };
                        Renderer.drawChars( g, tempText, 1, cursorX, cursorY, Graphics.TOP | Graphics.HCENTER );
                        cursorX += Renderer.charWidth( tempText[ 0 ] );                            
                    }
                }
            	// caret position, on the focused line
            	int caretY = cursorY;
            	int caretX = cursorX;
            	// Platforms other than 0 and 242 show a second field, labelled with text 249,
            	// below the first.
            	if( WSC20082D.platformId != 242 
            	    && WSC20082D.platformId != 0 ) {
                	y = cursorY + Renderer.lineHeight * 2;
                	Renderer.drawStringAt( g, 249, 0, y );
                	int secondY = y + Renderer.lineHeight;
                	int secondX = 10;
                	// paint secondBuf background
                	g.setColor( 0x4040FF );
                	g.fillRect( 0, secondY, sizeX, Renderer.lineHeight );
                	for( int i = 0; i < secondBuf.length(); i++ ) {
                        if( i == cursorIndex && focusArea == 1 ) {
                            Renderer.setSelected( true );
                            final char[] tempText = new char[] { secondBuf.charAt( i ) };
                            Renderer.drawChars( g, tempText, 1, secondX, secondY, Graphics.TOP | Graphics.HCENTER );
                            Renderer.setSelected( false );
                            secondX += Renderer.charWidth( tempText[ 0 ] );
                        }else {
                            final char[] tempText = new char[] { secondBuf.charAt( i ) };
                            Renderer.drawChars( g, tempText, 1, secondX, secondY, Graphics.TOP | Graphics.HCENTER );
                            secondX += Renderer.charWidth( tempText[ 0 ] );                            
                        }
                    }
                	if( focusArea == 1 ) {
                	    caretY = secondY;
                	    caretX = secondX;
                	}
            	}
            	// The caret shows only when no char is pending, blinking at the end of the focused
            	// field.
            	if( lastKeyTime == -1 && cursorBlink ) {
                    g.setColor( 0x00ffffff );
                    g.fillRect( caretX, caretY, 2, Renderer.lineHeight );                    
                }
            break;
        }
        }
        // Always returns 1.
        return 1;
    }    
}
