package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends GameLevel
{
	/**
	 * state and nextState are static, so every screen instance reads and writes the same values
	 * and a new screen overwrites the last one's.
	 */
	public static int state;	
	public static int nextState;
	
	public BaseScreen()
	{
		state = 0;
		nextState = 0;
	}
	
	/**
	 * Moves down through the slots of the screen to the nearest one that neither flag table 1 nor flag
	 * table 2 marks. If none is found it returns origin. Tables with one slot or fewer also return
	 * origin.
	 */
	public final int prevSlot(int screen, int origin)
	{
		if(PocketTable.getSize(screen) <= 1)
			return origin;
		
		int pos = origin - 1;
		if(pos < 0)
			pos = origin;
		
		while(pos != origin)
		{
			if(!PocketTable.isFlagSet(1, screen, pos) && !PocketTable.isFlagSet(2, screen, pos))
				return pos;

			pos--;
			// On going below zero the search wraps by calling nextSlot; the two methods call each
			// other.
			if(pos < 0)
				pos = nextSlot(screen, pos);
		}
		
		return pos;
	}

	public final int nextSlot(int screen, int origin)
	{
		if(PocketTable.getSize(screen) <= 1)
			return origin;
		
		int pos = origin + 1;
		// When origin is the last slot, pos is pulled back to it, so the loop is skipped and
		// origin is returned.
		if(pos == PocketTable.getSize(screen))
			pos = PocketTable.getSize(screen) - 1;
			
		while(pos != origin)
		{
			if(!PocketTable.isFlagSet(1, screen, pos) && !PocketTable.isFlagSet(2, screen, pos))
				return pos;
			
			pos++;
			if(pos >= PocketTable.getSize(screen))
				pos = prevSlot(screen, origin);
		}
		
		return pos;
	}

	public abstract int handleKey(int key);
	public abstract void update();
	
	public boolean consumeTimeUp()
	{
		return false;
	}
	
	public abstract int paint(Graphics g, int screenWidth, int screenHeight);
	
	/**
	 * The manager holds every screen as a GameLevel (the splash and select screens are GameLevel
	 * screens), so these pass its calls on to the methods above.
	 */
	public boolean isFinished()
	{
		return consumeTimeUp();
	}
	
	public int handleCommand(int key)
	{
		return handleKey(key);
	}
	
	public void unloadImages()
	{
		update();
	}
	
	public int drawOverlay(Graphics g, int screenWidth, int screenHeight)
	{
		return paint(g, screenWidth, screenHeight);
	}
	
	public static void drawSelector(Graphics g, int xBase, int yBase, boolean selected, boolean pressed, boolean anchorRight)
	{
		// The image is a strip of three square frames of width w, one each for normal,
		// selected-while-blinking and pressed.
		int w = GameScreens.images[42].getWidth() / 3;
		int frameEnd = 0;
		
		if(pressed)
			frameEnd = w * 3;
		else
		{
			if(selected && Renderer.highlightSelection)
				frameEnd = w * 2;
			else
				frameEnd = w;
		}
		
		if(anchorRight)
		{
			g.setClip(xBase - w, yBase, w, w);
			// The clip rectangle is a single w×w cell, and the image is shifted so the chosen
			// frame lands inside it. Right anchoring shows the frame that ends at xBase.
			g.drawImage(GameScreens.images[42], xBase - frameEnd, yBase, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			int frameStart = frameEnd - w;
			g.setClip(xBase, yBase, w, w);
			g.drawImage(GameScreens.images[42], xBase - frameStart, yBase, Graphics.TOP | Graphics.LEFT);
		}
			
		// The clip is set back to the full screen, so later drawing is not cut off.
		g.setClip(0, 0, GameScreens.screenWidth, GameScreens.screenHeight);
	}
}
