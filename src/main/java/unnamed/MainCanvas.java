package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
* <p>A basic gamecanvas instance that turns on fullscreen mode, and otherwise tries it's
* best to do nothing.</p>
*/
public class MainCanvas extends GameCanvas {
   /**
    * Turns on full screen mode for the whole canvas.
    */
   public MainCanvas(boolean suppressKeyEvents){
      super(suppressKeyEvents);
      setFullScreenMode(true);
   }
   
   /**
    * Left empty on purpose, since drawing is not done here.
    */
   public void paint(Graphics g) {
   }
}
