/*
 * Runs menu, message and countdown screens whose behaviour is chosen by the shared static state
 * set in the constructor. The constructor picks the pointer pair, loads a text page or a
 * selectable table into Renderer, and seeds nextState. handleKey then reads
 * GameScreens.pointerX/pointerY and the Renderer selection to change GameScreens.screenId and
 * return a code. update advances the state-15 countdown, and consumeTimeUp reports its expiry
 * once. paint draws the countdown, message, text page or table for the current state. Because
 * state and nextState are static, each new GameScreen replaces the values of the one before.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen
{
	/**
	 * Milliseconds counted by update on the state-15 countdown; static, so it is shared by every
	 * GameScreen.
	 */
	private static int elapsed = 0;
	private static boolean firstTick = true;

	
	/**
	 * Set by update when the countdown passes ten seconds, and cleared by consumeTimeUp when it is
	 * read.
	 */
	public boolean timeUp = false;
	
	public GameScreen()
	{
		state = 0;
		nextState = 1;
	}
	
	public GameScreen(int newState)
	{
		// Case 15 returns early, so it skips the text or table setup below and keeps the nextState
		// it chose from musicOn.
		state = newState;
		switch(state)
		{
			case 0:
			{
				if(!WSC20082D.hideHighScores)
					PocketTable.setFlag(0, 4, false);
				
				PocketTable.setFlag(0, 2, false);
				GameSettings.resumeMusic();
				GameScreens.setPointer(23, 29);
			}break;
			
			case 1:
			{
				if(Settings.soundOn)
					PocketTable.setFlag(1, 0, false);
				else
					PocketTable.setFlag(1, 0, true);
				
				GameScreens.setPointer(23, 21);
			}break;
				
			case 19:
			{
				GameScreens.setPointer(23, 21);
			}break;
			
			case 2:
			case 6:
			case 14:
			case 12:
			{
				GameScreens.setPointer(23, 21);
			}
			break;
			
			case 5:
			{
				if((WSC20082D.platformId == 0 || WSC20082D.platformId == 242) && WSC20082D.multiLang)
					PocketTable.setFlag(5, 2, false);
				
				GameScreens.setPointer(23, 21);
			}break;
			
			case 17:
			{
				// Wraps the message into as many lines as fit below the header area; for example,
				// screenHeight 320, fontOffset 20 and lineHeight 15 give (320 - 50 - 15) / 15 = 17
				// lines.
				Renderer.wrapById(GameScreens.messageId, 0, (GameScreens.screenHeight - (GameScreens.fontOffset + (Renderer.lineHeight << 1)) - Renderer.lineHeight) / Renderer.lineHeight);
				if(GameScreens.messageId != 123)
					GameScreens.setPointer(18, 19);
				else
					GameScreens.setPointer(-1, -1);
			}break;
			
			case 15:
			{
				if(Settings.musicOn == true)
					nextState = 1;
				else
					nextState = 2;
				
				elapsed = 0;
				GameScreens.setPointer(18, 19);
				return;
			} 
			
			case 25:
			case 26:
			case 22:
			case 24:
			case 11:
			case 13:
			case 10:
			{
				GameScreens.setPointer(-1, 21);
			}break;
			case 23:
			{
				if(GameScreens.prevScreenId == 16)
					GameScreens.setPointer(23, -1);
				else
					GameScreens.setPointer(23, 21);
			}break;
		}
		
		if(state == 22 || state == 13 || state == 11 || state == 10 || state == 24 || state == 20 || state == 20 || state == 25)
		{
			int id = 0;
		
			// Payload 32 builds the About text from the application's name, vendor and version and
			// texts 12, 38 and 13; any other payload is the id of a text page, with state 24 always
			// using 199.
			id = PocketTable.getPayload(PocketTable.entries[state][3]);
			if(id == 32)
			{
				Renderer.setText(WSC20082D.appName, 0, 0);
				Renderer.appendText(WSC20082D.appVendor, 0, 0);
				Renderer.appendText(WSC20082D.appVersion, 0, 0);
				
				Renderer.appendText(Renderer.textOf(12), 0, 0);
				Renderer.appendText(Renderer.textOf(38), 0, 0);
				Renderer.appendText(Renderer.textOf(13), 0, 0);
			}
			else
			{
				if(state == 24)
					id = 199;
				
				GameSettings.activeDialog.loadPageText(id, 0, 0);
			}
				
			nextState = 0;
			Renderer.setHighlightSelection(false);
			Renderer.setMode(0);
		}
		else if(state != 17)
		{
			// nextSlot from 0 starts checking at slot 1, so the cursor starts on the first slot
			// after 0 that neither flag table marks.
			Renderer.setTable(newState, GameScreens.fontOffset, Renderer.lineHeight, 0);
			nextState = nextSlot(state, 0);
			
			if(state == 26)
			{
				Renderer.setMode(1);
				Renderer.setHighlightSelection(false);
			}
		}
	}
	
	public int handleKey(int key)
	{
		// FIRE, 5 and -6 all become -6, unless the pointer state makes FIRE or 5 return 27
		// straight away.
		if(key == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == -6)
		{	
			if(GameScreens.pointerX == 18 && key != -6)
				return 27;
			else if(GameScreens.pointerX == -1)
				return 27;
			
			key = -6;
		}
		
		int id = -1;
		switch(key)
		{
			case -7:
			{	
				// When pointerY is neither 19 nor 29, -7 falls through to the selection code
				// below, and the key != -7 test there sends it to the table branch.
				if(GameScreens.pointerY == 19)
				{
					if(state == 17)
					{
						GameScreens.screenId = GameScreens.prevScreenId;
						return 1;
					}
					else if(state == 15)
					{
						Settings.musicOn = false;
						
						if(WSC20082D.platformId == 0)
							GameScreens.screenId = 8;
						
						return 1;
					}
					else
						return 27;
				}
				else if(GameScreens.pointerY == 29)
				{
					GameScreens.messageId = 10;
					GameScreens.prevScreenId = 0;
					GameScreens.screenId = 17;
					return 1;
				}
			}
			// otherwise handled like a selection
			case -6:
			{	
				if((GameScreens.pointerX == 18 && key != -7))
				{
					if(state == 17)
					{
						// Messages not listed here fall out to return 27.
						switch(GameScreens.messageId)
						{
							case 215:
							{
								GameScreens.result = 18;
								GameScreens.screenId = 0;
								id = 27;
								return id;
							}
							case 315:
							{
								if(Settings.language != GameScreens.pendingLanguage)
								{
									Settings.language = GameScreens.pendingLanguage;
									GameSettings.activeDialog.setLoadStage(6);
								}
								
								SaveManager.save();
								GameScreens.screenId = 5;
								return 1;
							}
							case 121:
							{
								SaveManager.initSave();
								GameSettings.stopSounds();
								GameScreens.screenId = 5;
								return 1;
							}
							case 122:
							{
								// Repeats the fresh-start reset that state 1 does directly when
								// sound is off, but only when the message was opened from screen
								// 1.
								if(GameScreens.prevScreenId == 1)
								{
									Settings.soundOn = false;
									GameLevel.initStats();
									
									SaveManager.progress.clear();
									HighScores.setCurrentScore(0);						
									GameScreens.screenId = 3;
									GameSettings.pendingLoad = 0;
								}
								
								return 1;
							}
							case 10:
							{
								GameScreens.result = 2;
								return -1;
							}
						}
					}
					else if(state == 15)
					{
						Settings.musicOn = true;
						
						if(WSC20082D.platformId == 0)
							GameScreens.screenId = 8;
						
						return 1;
					}
					
					return 27;
				}
				else
				{
					// id is the screen to switch to, and data tells which row was chosen.
					id = Renderer.selectedValue();
					int data = Renderer.selectedId();
					
					if(id == 17)
					{
						if(state == 23)
						{
							if(GameScreens.prevScreenId != 16)
							{
								GameScreens.messageId = 315;
								GameScreens.pendingLanguage = data;
							}
							else 
							{
								Settings.language = data;
								if(Renderer.languageId != data)
									GameSettings.activeDialog.setLoadStage(6);
								
								SaveManager.save();
								id = 15;
							}
						}
						else if(state == 1)
						{
							// With sound off the game restarts at once on screen 3; otherwise id
							// stays 17 and message 122 asks for confirmation first.
							if(Settings.soundOn == false)
							{	
								id = 3;
								Settings.soundOn = false;
								GameLevel.initStats();
							
								SaveManager.progress.clear();
								HighScores.setCurrentScore(0);
								GameScreens.screenId = 3;
								GameSettings.pendingLoad = 0;
							}
							else
								GameScreens.messageId = 122;
						}
						
						if(data == 35)
							GameScreens.messageId = 215;
						else if(data == 114)
							GameScreens.messageId = 121;
					}
					
					// Id 27 toggles a setting in place and returns without changing screenId; rows
					// 30/31 switch music, and rows 118/119 switch the tutorial flag.
					if(id == 27)
					{
						if(data == 30 || data == 31)
						{
							Settings.musicOn = !Settings.musicOn;
							if(Settings.musicOn)
								GameSettings.resumeMusic();
							else
								GameSettings.stopSounds();
						}
						else if(data == 118 || data == 119)
							Settings.tutorialDone = !Settings.tutorialDone;
						
						GameScreens.paintHud();
						return id;
					}
						
					if(state == 1)
					{
						GameSettings.gameMode = 0;
						if(data == 78)
						{
							Bracket entry = (Bracket) SaveManager.progress.getCell(GameSettings.currentRound, 0);
							
							GameSettings.framesWon[0] = entry.scores[0];
							GameSettings.framesWon[1] = entry.scores[1];
							// Saved scores can be negative, so framesWon is clamped at zero;
							// frameNumber below is still built from the raw values.
							if(GameSettings.framesWon[0] < 0)
								GameSettings.framesWon[0] = 0;
							
							if(GameSettings.framesWon[1] < 0)
								GameSettings.framesWon[1] = 0;

							// For example, saved scores of -1 and 2 give framesWon 0 and 2 but a
							// frameNumber of 1.
							GameSettings.frameNumber = entry.scores[0] + entry.scores[1];
							GameSettings.framesInMatch = Bracket.framesPerRound[GameSettings.currentRound];
							
							GameSettings.playerIds[0] = entry.ids[0];
							GameSettings.playerIds[1] = entry.ids[1];
							GameSettings.pendingLoad = 1;
						}
					}
					else if(state == 12)
						GameScreens.delayIndex = data;
					
					// Records the screen being left, which later code reads (for example case 122
					// and state 23 in the constructor).
					GameScreens.prevScreenId = GameScreens.screenId;
					GameScreens.screenId = id;
					
					if(GameScreens.screenId == 7)
						GameScreens.result = 1;
					
					nextState = 0;
					break;
				}
			}
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
			{
				// nextState is the cursor slot; nextSlot and prevSlot skip slots marked in flag
				// tables 1 and 2.
				nextState = nextSlot(state, nextState);
				Renderer.scrollForward();
			}break;
			
			case Canvas.KEY_NUM2:
			case Canvas.UP:
			{
				nextState = prevSlot(state, nextState);
				Renderer.scrollBack();
			}break;
		}
		
		return id;
	}
	
	public void update()
	{
		if(state != 15)
			return;
		
		if(GameSettings.isTextVisible == false)
			return;
		
		// The first visible tick only resets the counter, so time spent before the text was shown
		// does not count.
		if(firstTick == true)
		{
			firstTick = false;
			elapsed = 0;
			return;
		}
		
		elapsed += GameSettings.frameTimeMs;
		// 10000 / elapsed drops to 0 only once elapsed passes 10000 ms; for example 10016 gives 0
		// and sets timeUp.
		if(10000 / elapsed <= 0)
			timeUp = true;
	}
	
	public final boolean consumeTimeUp()
	{
		if(timeUp == true)
		{
			timeUp = false;
			return true;
		}
		return false;
	}
	
	public int paint(Graphics g, int screenWidth, int screenHeight)
	{
		if(state == 15)
		{
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			
			// Whole seconds left, shown by truncation; elapsed 9500 gives 10 - 9 = 1.
			int time = 10 - elapsed / 1000;
			int textId = 0;
			
			if(Settings.musicOn == true)
				textId = 6;
			else
				textId = 5;
			
			// The last second is drawn with the text two ids lower than the rest.
			if(time == 1)
				textId -= 2;
			
			Renderer.drawString(g, textId, screenWidth >> 1, GameScreens.fontOffset, Graphics.HCENTER, new int[]{time});
			return 1;
		}
		
		if(state == 17)
		{
			Renderer.drawCentered(g, GameScreens.lineSpacing);
			return 1;
		}
		
		if(state == 22 || state == 13 || state == 11 || state == 10 || state == 24 || state == 20 || state == 20 || state == 17 || state == 25)
		{
			// Draws the page title from column 2 of the state's entry at the top, then the body
			// text two lines lower.
			Renderer.drawString(g, PocketTable.getPayload(PocketTable.entries[state][2]), screenWidth >> 1, GameScreens.fontOffset, Graphics.HCENTER);
			Renderer.drawCentered(g, GameScreens.fontOffset + (Renderer.lineHeight << 1));
			return 1;
		}
		
		// State 26 is the one switched to Renderer mode 1 in the constructor.
		if(state == 26)
			Renderer.drawText(g, true);
		else
			Renderer.drawText(g, false);
		
		return 1;
	}
}
