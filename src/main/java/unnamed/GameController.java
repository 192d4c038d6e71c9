package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Holds the shared game state, creates the screens and passes input
// and drawing on to the current screen.
public final class GameController
{
	public static GameCanvas canvas;
	public static int width;
	public static int height;
	public static int centerX;
	public static int centerY;
	// Result code of the current screen
	public static int result;
	// Current screen ID
	public static int screenId;
	// ID of the previous screen, for moving backwards
	public static int previousScreenId;
	public static int subState = 0;
	public static int pointerX, pointerY;
	public static final int[] splashTimes =
		{
			2000,
			2000,
			10000
		};
	// Index into splashTimes used for the splash screens
	public static int splashIndex = 0;
	public static int frameCount = 0;
	public static Image[] images = new Image[44];
	// Commands are ignored while this is false
	public static boolean running = true;
	public boolean imagesLoaded = false;
	
	public static GameScreen currentScreen = null;
	
	public static int offsetX = 0, offsetY = 0;
	
	public static int lastKey = -1;
	
	public GameController(int width, int height, GameCanvas parent) {
		setScreenSize(width, height);
		// The controller starts on screen 16, which repaintCurrent() never lays out.
		screenId = 16;
		previousScreenId = 0;
		canvas = parent;
	}
	
	public static final void setScreenSize(int width, int height) {
		GameController.width = width;
		GameController.height = height;
		centerX = width / 2;
		centerY = height / 2;
		// If the screen height is less than 10 cells, no horizontal offset is used
		int minimum = Layout.cellSize > 0 ? Layout.cellSize : 13;
		if (height / minimum < 10)
			offsetX = 0;
		else
			offsetX = Layout.cellSize;
		offsetY = Layout.cellSize * 3;
	}
	
	public static void loadBackground() {
		try {
			// Load background image
			if (images[39] == null) {
				System.gc();
				images[39] = Image.createImage("/mnuback.png");
				System.gc();
			}
			// Progress is added only when loading succeeds. On an exception the method returns
			// quietly.
			addProgress(2);
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Success adds 6 progress in total. An IOException leaves imagesLoaded false so a later call
	 * retries, and the null checks skip images already loaded.
	 */
	public final void loadImages() {
		if (imagesLoaded)
			return;
		addProgress(2);
		try {
			// Load the background image for generic backgrounds
			if (images[39] == null) {
				images[39] = Image.createImage("/mnuback.png");
			}
			addProgress(2);                        
			if (images[42] == null) {
				images[42] = Image.createImage("/locks.png");
				System.gc();
			}
			System.gc();
			addProgress(2);
			
		} catch (IOException e) {
			return;
		}
		imagesLoaded = true;
	}
	
	public final void releaseImages() {
		if (!imagesLoaded)
			return;
		// This also clears the shared background at index 39, so loadBackground() or loadImages()
		// must run again before it is drawn.
		for (int i = 0; i < GameController.images.length; ++i) {
			images[i] = null;
		}
		System.gc();
		imagesLoaded = false;
	}
	
	public static void resetProgress(int progressMax) {
		GameCanvas.progress = 0;
		GameCanvas.progressMax = progressMax;
		// For example, a max of 60 gives a step of 6, and a max under 10 gives 0.
		Layout.step = progressMax / 10;
		addProgress(0);
	}
	
	public static void addProgress(int delta) {
		GameCanvas.progress += delta;
		// Progress is capped at progressMax but not floored at 0. canvas must already be set by
		// the constructor.
		if (GameCanvas.progress > GameCanvas.progressMax)
			GameCanvas.progress = GameCanvas.progressMax;
		canvas.refresh();
	}
	
	public static void changeScreen(int screenID, int width, int height) {
		// Store previous and next
		GameController.width = width;
		GameController.height = height;
		// The previous ID is recorded before switching, and subState and result are reset for the
		// new screen.
		previousScreenId = GameController.screenId;
		GameController.screenId = screenID;
		// Reset shared state and return code
		subState = 0;
		result = 0;
		
		// Construct the new screen for the type of the new screen ID
		if (ScreenTypes.typeOf(screenId) == 10) {
			currentScreen = new SplashScreen(screenId, "/publishsplash.png", splashTimes[splashIndex]);
		} else if (ScreenTypes.typeOf(screenId) == 12) {
			currentScreen = new HelpScreen(18);
		} else if (ScreenTypes.typeOf(screenId) == 4) {
			currentScreen = new GameplayScreen(screenId, height);
		} else if (ScreenTypes.typeOf(screenId) != 9 
				&& ScreenTypes.typeOf(screenId) != 2) {
			currentScreen = new MenuScreen(screenId);
		} else {
			currentScreen = new LevelScreen(screenId, 7);
		}
	}
	
	// Calls the running GameScreen's update method and returns
	// the result code.
	public final int updateScreen() {
		if (!GameCanvas.game.ready)
			return result;
		if (currentScreen == null)
			return result;
		
		int type;
		if ((type = ScreenTypes.typeOf(screenId)) == 3 
			|| type == 10 || type == 7) {
			// When a splash screen finishes, continue to the next screen
			if (currentScreen.isFinished()) {
				// This may replace currentScreen. The update() below reads the field again, so the
				// new screen is updated in this same call.
				handleCommand(53);
			}
		}
		else if ((GameScreen.mode == 15) && currentScreen.isFinished()) {
			if (Settings.soundEnabled) {
				handleCommand(-6);
			} else {
				handleCommand(-7);
			}
		}
		currentScreen.update();
		return result;
	}
	
	
	// Passes a command to the current screen and creates a new screen
	// when the command and the resulting codes call for one.
	public static void handleCommand(int command) 
	{
		if (!running)
			return;
		if (currentScreen == null)
			return;
		
		int nextScreen = 1;
		// -7 is ignored while pointerY is -1.
		if (command == -7 && pointerY == -1)
			return;
		if (screenId == 18) {
			// The help screen handles the command first
			int helpResult = currentScreen.onCommand(command);
			if (helpResult == -1) {
				return;
			} else if (helpResult == 34) {
				result = 34;
				return;
			}
			nextScreen = helpResult;
			command = 8;
		}

		// Back navigation with -7 and pointerY 21. onCommand is not called. Screen 18 keeps its
		// ID, and the command becomes 53 so a new screen is built.
		if (command == -7 && pointerY == 21) {
			// Go back to the parent screen
			switch (screenId) {
				case 1:
				case 5:
				case 6:
				case 19:
				case 26:
					screenId = 0;
					break;
				case 2:
				case 14:
					screenId = 19;
					break;
				case 3:
					screenId = 1;
					break;
				case 10:
				case 11:
				case 12:
				case 13:
				case 25:
					screenId = 6;
					break;
				case 18:
					break;
				case 22:
					screenId = 6;
					break;
				case 23:
					screenId = 5;
					break;
				default:
					screenId = previousScreenId;
					break;
			}
			command = 53;
		} else if (nextScreen != -2) {
			nextScreen = currentScreen.onCommand(command);
		}
		// A pending redirect overrides any target. The current ID becomes previous, and 20 becomes
		// the screen.
		if (WSC20082D.redirectPending) {
			previousScreenId = screenId;
			screenId = 20;
			nextScreen = 0;
		}

		// 27 or -1 keeps the current screen. Only commands 53, 8, -6 and -7 build a new one, and
		// only when result is not 1, 7, 12, 9 or 18.
		if (nextScreen != 27 && nextScreen != -1) {
			if (command == 53
					|| command == 8
					|| command == -6
					|| command == -7) {
				if (result == 1 || result == 7 || result == 12
						|| result == 9 || result == 18)
					return;
				// Construct and assign the new screen according to the screen type
                switch (ScreenTypes.typeOf(screenId)) {
					case 0:
						currentScreen = 
							new MenuScreen(screenId);
						break;
					case 1:
						currentScreen = new LevelScreen(screenId, 32);
						break;
					case 2:
						currentScreen = new LevelScreen(screenId, 7);
						break;
					case 3:
						currentScreen = new SplashScreen(screenId, "/bladelogo.png", splashTimes[splashIndex]);
						break;
					case 4:
                        currentScreen = new GameplayScreen(screenId, height);
						break;
					case 7:
						currentScreen = 
							new SplashScreen(screenId, "/splash.png", 
									splashTimes[splashIndex]);
						break;
					case 9:
                        currentScreen = new LevelScreen(screenId, 7);
						break;
					case 10:
                        currentScreen = new SplashScreen(screenId, "/publishsplash.png", splashTimes[splashIndex]);
                        break;
					case 12:
                        currentScreen = new HelpScreen(18);
						break;
					default:
						currentScreen = 
							new MenuScreen(screenId);
						break;
				}
				// Collects after the old screen is dropped.
				System.gc();
			}
			return;
		}
	}
	
	
	/**
	 * Draw order is a white fill, then the centred background, then the screen, with the layout
	 * last on top.
	 */
	public static void paint(Graphics g) {
		// Fill the background and draw its graphic
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		if (images[39] != null)
			g.drawImage(images[39], centerX, centerY, 
					Graphics.VCENTER | Graphics.HCENTER);
		// Draw the current screen
		if (currentScreen != null) {
			currentScreen.draw(g, width, height);
		}
		// Draw layout objects
		Layout.draw(g);
	}
	
	// Store the pointer updates, and notify the layout that the pointer location has
	// just changed.
	public static final void setPointer(int px, int py) {
		pointerX = px;
		pointerY = py;
		Layout.setPointer(px, py);
	}
	
	// Lays out the current screen again
	public static final void repaintCurrent() {
		if (screenId == 16)
			return;
		Layout.layoutScreen(screenId, GameController.offsetX, Layout.cellSize, Layout.panelHeight);
	}
}
