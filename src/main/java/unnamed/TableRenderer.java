package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the table, balls and aiming guide, keeping the last drawn ball positions so only moved
 * balls need their area repainted.
 */
public final class TableRenderer {
   /** Divisor that projects table coordinates to screen pixels, set by updateScale */
   public static int scale;

   /** Total time spent drawing the balls, in milliseconds */
   public static long renderTimeMs;

   /** Number of times the balls have been drawn, starting at 1 */
   public static int frameCount;

   /** Set when the screen is wider than it is tall */
   public static boolean landscape;

   /** The balls being drawn */
   public static Particle[] balls;
   public static Vec4 scratchVector;
   public static Vec4 cueVector;

   public static Image tableImage;
   public static Image ballsImage;
   public static int xOffset;

   public static int ballDiameter;
   public static int ballStride;

   public static int[] clipBounds;

   public static boolean tableDrawn;

   /** Set once balls have been drawn since the last full clear */
   public static boolean needsRedraw;
   
   /** The x and y screen positions where each ball was last drawn */
   public static int[] ballScreenPos;
   
   static {
      // These objects are created and dropped at once; only scratchVector and cueVector are kept.
      new Vec4();
      new Vec4();
      renderTimeMs = 0L;
      frameCount = 1;
      new Particle();
      scratchVector = new Vec4();
      cueVector = new Vec4();
      new Vec4();
      tableImage = null;
      ballDiameter = 0;
      ballStride = 0;
      clipBounds = new int[4];
      xOffset = 0;
      tableDrawn = false;
      needsRedraw = false;
      // Two slots per ball, x then y, so up to 17 balls can be tracked.
      ballScreenPos = new int[34];
   }
   
   /*
    * Works out the projection scale from the screen size and the table image height
    */
   public static final void updateScale() {
      // Keep a flag to see if the device is rotated
      landscape = false;
      if (GameSettings.canvasWidth > GameSettings.canvasHeight) {
         landscape = true;
      }
      
      // The image height drives the scale, so the table image is loaded here if loadImages has not
      // run yet.
      if (tableImage == null) {
         try {
            tableImage = Image.createImage("/tableoverhead.png");
         } catch (IOException ex) {
         }
      }
      
      // If the image failed to load above, tableImage is still null here and this throws.
      int imageH = tableImage.getHeight();

      int scaleX, scaleY;
      if (landscape) {
         // The constants have eight extra fraction bits that the shift at the end removes; the
         // landscape case swaps which constant goes with width and height.
         scaleX = 13568000 / GameSettings.canvasWidth;
         scaleY = 6784000 / imageH;
      } else {
         scaleX = 6784000 / GameSettings.canvasWidth;
         scaleY = 13568000 / imageH;
      }

      // The larger ratio wins so the whole table fits
      if (scaleX < scaleY) {
         // Negated, so dividing a table coordinate by scale flips its sign on screen.
         scale = -scaleY;
      } else {
         scale = -scaleX;
      }
      // Example: with a 240 pixel screen width giving the larger ratio, 6784000 / 240 = 28266,
      // negated and shifted right by 8 gives -111.
      scale >>= 8;
   }

   public static final void loadImages() {
      try {
         GameLevel.addProgress(5);

         if (tableImage == null) {
            // Collecting before and after each image load makes room for the decoded image.
            System.gc();
            tableImage = Image.createImage("/tableoverhead.png");
            System.gc();
         }
         
         // The width is read and dropped; xOffset is fixed at 1 pixel whatever the width.
         tableImage.getWidth();
         xOffset = 1;
         System.gc();

         // Load balls (we don't get the ball positions until later)
         if (ballsImage == null) {
            System.gc();
            ballsImage = Image.createImage("/balls.png");
            System.gc();
            
            // The ball sheet holds one frame per ball type side by side, so each frame is the
            // sheet width divided by the type count.
            ballDiameter = ballsImage.getWidth() / GameSettings.BALL_COLORS.length;
            ballStride = ballDiameter << 1;
         }

         GameLevel.addProgress(5);

         GameLevel.addProgress(5);
      } catch (IOException ioe) {
      }
   }

   public static void setBalls(Particle[] balls) {
      TableRenderer.balls = balls;
   }

   /* Copies the cue ball and the target ball into the display balls
      and moves every other display ball out of view
   */
   public static void syncBalls() {
      // Only ball 0 and a positive aimedBall (the target ball) are copied; all others are lifted to
      // z 3840 so drawBalls, which draws only z below 0, skips them.
      for (int ballIndex = GameSettings.ballCount - 1; ballIndex >= 0; --ballIndex) {
         if ( (ballIndex == 0) || ((ballIndex == GameSettings.aimedBall) && (GameSettings.aimedBall > 0))) {
            GameSettings.ballSet[ballIndex].position.x = balls[ballIndex].position.x;
            GameSettings.ballSet[ballIndex].position.y = balls[ballIndex].position.y;
            GameSettings.ballSet[ballIndex].position.z = balls[ballIndex].position.z;
            GameSettings.ballSet[ballIndex].flags = balls[ballIndex].flags;
            GameSettings.ballSet[ballIndex].radius = 768;
         } else {
            GameSettings.ballSet[ballIndex].position.z = 3840;
            // Sets bit 1 of the flags and leaves the other bits as they were.
            GameSettings.ballSet[ballIndex].flags |= 2;
         }
      }
   }

   /*
   Given a point 3D point to project, return the (X,Y) of the projected point.
   */
   public static final void projectPoint(Vec4 point, Vec4 projected, int radius) {
      // The +-1 rounds away from zero before the shift
      int offsetX = 1;
      if (point.x < 0) {
         offsetX = -1;
      }
      // The coordinate is shifted up 8 bits before dividing by scale to keep fraction bits, then
      // the table centre is added and the sum shifted back down.
      projected.x = (offsetX + (point.x << 8) / scale + (GameSettings.centerX << 8)) >> 8;
      projected.x += xOffset;

      int offsetY = 1;
      if (point.y < 0) {
         offsetY = -1;
      }
      projected.y = (offsetY + (point.y << 8) / scale + (GameSettings.centerY << 8)) >> 8;

      projected.z = 1;
      // Radius is in units of 1/256, so the shift gives whole units; a radius of -1 gives -1.
      projected.w = radius >> 8;
   }

   /* Draws a filled circle around the cue ball when it sits at height -768 */
   private static void drawCue(Graphics g) {
         // The highlight radius shrinks as the current player's profile value at index 1 grows; a
         // value of 6 or more gives a size of 0 or less.
         int radius = 6 - GameSettings.playerRatings[GameSettings.playerIds[GameSettings.currentPlayer]][1];
         // Only zoom above 256 scales the radius, by its whole multiples of 256.
         radius *= (GameSettings.cuePower > 256) ? (GameSettings.cuePower >> 8) : 1;
         int diameter = radius * ballStride;
         int diameterHalf = diameter >> 1;

         if (GameSettings.ballSet[0].position.z == -768) {
            Vec4 projectedTarget = new Vec4();
            projectPoint(GameSettings.ballSet[0].position, projectedTarget, 0);

            int x = projectedTarget.x - diameterHalf;
            int y = projectedTarget.y - diameterHalf;

            // clipBounds holds left, top, right and bottom, so width and height are differences;
            // the clip is reset to the full screen after the fill.
            g.setClip(clipBounds[0], clipBounds[1], clipBounds[2] - clipBounds[0],
               clipBounds[3] - clipBounds[1]);
            g.setColor(282127);
            g.fillArc(x, y, diameter, diameter, 0, 360);
            g.setClip(0, 0, GameSettings.canvasWidth, GameSettings.canvasHeight);
         }
   }

   /**
    * Draws the aiming lines and the three axis markers
    */
   private static void drawAimGuide(Graphics g, int offsetX, int offsetY) {
      // Read only when a target ball exists.
      int targetColor = 0xFFFFFF;
      Vec4 rayStart = new Vec4();
      Vec4 rayEnd = new Vec4();
      Vec4 renderPtA = new Vec4();
      Vec4 renderPtB = new Vec4();
      Vec4 scratchVector = new Vec4();
      Vec4 rayImpact = null;
      int targetBall = GameSettings.aimedBall;
      if (targetBall > 0) {
         rayStart.set(balls[targetBall].position);

         // Calculate and render the shot line, flashing between white and the ball's colour
         if ((System.currentTimeMillis() & (1 << 10)) == 0) {
            g.setColor(0xFFFFFF);
         } else {
            g.setColor(balls[targetBall].color);
         }
         // This scales cueVector in place, so every call changes the shared vector again.
         cueVector.scale(5120 + GameSettings.playerRatings[GameSettings.playerIds[GameSettings.currentPlayer]][0] * 7 * 256);
         rayEnd.set(cueVector);
         rayEnd.addInPlace(rayStart);

         rayImpact = GameSettings.bounceOffCushion(rayStart, cueVector, false);
         if (rayImpact != null) {
            rayEnd.set(rayImpact);
            projectPoint(rayStart, renderPtA, -1);
            projectPoint(rayEnd, renderPtB, -1);
            g.drawLine(renderPtA.x, renderPtA.y, renderPtB.x, renderPtB.y);

            // Continue the ray from the first impact
            rayStart.set(rayImpact);
            // The second segment starts at the impact point and ends one cueVector further on
            // unless another hit cuts it short.
            rayStart.add(cueVector, rayEnd);
            rayImpact = GameSettings.bounceOffCushion(rayStart, cueVector, false);
            if (rayImpact != null) {
               rayEnd.set(rayImpact);
            }
            projectPoint(rayStart, renderPtA, -1);
            projectPoint(rayEnd, renderPtB, -1);
            g.drawLine(renderPtA.x, renderPtA.y, renderPtB.x, renderPtB.y);
         } else {
            projectPoint(rayStart, renderPtA, -1);
            projectPoint(rayEnd, renderPtB, -1);
            g.drawLine(renderPtA.x, renderPtA.y, renderPtB.x, renderPtB.y);
         }
      } else {
         g.setColor(0xFFFFFF);

         // Render ray that cue ball will take
         rayStart.set(GameSettings.aimBall.position);
         // This scales the aim ball's direction in place on every call.
         GameSettings.aimBall.velocity.scale(5120 + GameSettings.playerRatings[GameSettings.playerIds[GameSettings.currentPlayer]][0] * 7 * 256);
         GameSettings.aimBall.position.add(GameSettings.aimBall.velocity, rayEnd);

         rayImpact = GameSettings.bounceOffCushion(rayStart, GameSettings.aimBall.velocity, false);
         if (rayImpact != null) {
            rayEnd.set(rayImpact);
         }
         projectPoint(rayStart, renderPtA, -1);
         projectPoint(rayEnd, renderPtB, -1);
         g.drawLine(renderPtA.x, renderPtA.y, renderPtB.x, renderPtB.y);
      }

      // Line from ball 0 to the aim point
      rayStart.set(balls[0].position);
      // With a target ball the line ends at the aim target; otherwise it ends at the aim ball.
      if (targetBall > 0) {
         rayEnd.set(GameSettings.aimVec);
         targetColor = balls[targetBall].color;
      } else {
         rayEnd.set(GameSettings.aimBall.position);
      }
      projectPoint(rayStart, renderPtA, -1);
      projectPoint(rayEnd, renderPtB, -1);
      g.setColor(balls[0].color);
      g.drawLine(renderPtA.x, renderPtA.y, renderPtB.x, renderPtB.y);

      // Render the circle at the end of the line if there is a target ball
      if (targetBall > 0) {
         int diameterHalf = ballDiameter >> 1;
         g.setColor(targetColor);
         g.fillArc(renderPtB.x - diameterHalf, renderPtB.y - diameterHalf, 
            ballDiameter, ballDiameter, 0, 360);
        g.setColor(balls[0].color);
        g.drawArc(renderPtB.x - diameterHalf, renderPtB.y - diameterHalf, 
            ballDiameter, ballDiameter, 0, 360);
      }

      /* Render the axis
      */

      // Offset the axis by the camera-table line
      int focusX = offsetX << 2;
      int focusY = offsetY << 2;
      rayStart.x -= focusX;
      rayStart.y -= focusY;
      for (int axis = 0; axis < 3; ++axis) {
         // Each marker points along the line from ball 0 to the current start point, so the three
         // markers follow each other end to end.
         rayStart.subtract(balls[0].position, rayEnd);
         rayEnd.normalize();
         rayEnd.x *= GameSettings.cueSegmentSpans[axis];
         rayEnd.y *= GameSettings.cueSegmentSpans[axis];
         rayEnd.addInPlace(rayStart);
         projectPoint(rayStart, renderPtA, -1);
         projectPoint(rayEnd, renderPtB, -1);
         g.setColor(GameSettings.cueSegmentColors[axis]);
         // Draw 3 lines at a slight offset to thicken them
         for (int i = -1; i < 2; ++i) {
            // Mostly vertical lines are thickened sideways and mostly horizontal ones up and down,
            // so the three strokes never overlap.
            if (FixedMath.abs(renderPtA.x - renderPtB.x)
               <= FixedMath.abs(renderPtA.y - renderPtB.y)) {
               g.drawLine(renderPtA.x + i, renderPtA.y, renderPtB.x + i, renderPtB.y);
            } else {
               g.drawLine(renderPtA.x, renderPtA.y + i, renderPtB.x, renderPtB.y + i);
            }
         }

         // Jump to the last point
         rayStart.set(rayEnd);
      }
   }

   /* Draws the balls on the table and repaints the table where balls moved or left */
   private static void drawBalls(Graphics g) {
      long t = System.currentTimeMillis();

      int ty = 0;
      int tx = 0;

      Vec4 position = new Vec4();

      int screenClipW = g.getClipWidth();
      int screenClipH = g.getClipHeight();

      int screenX = 0;
      int screenY = 0;
      int screenZ = 0;

      int diameterHalf = ballDiameter >> 1;

      // Four ints per ball: screen x, y, the constant 1, and the radius in whole units.
      int[] pos = new int[GameSettings.ballCount * 4];

      // Transform all balls early, so we can know where to erase the old ball from
      for (int i = 0; i < GameSettings.ballCount; ++i) {
            projectPoint(balls[i].position, position, balls[i].radius);

         pos[i * 4 + 0] = position.x;
         pos[i * 4 + 1] = position.y;
         pos[i * 4 + 2] = position.z;

         pos[i * 4 + 3] = position.w;
      }

      // Erase the balls that moved since they were last drawn
      for (int ballIndex = GameSettings.ballCount - 1; ballIndex >= 0; --ballIndex) {
         if (balls[ballIndex].position.z < 0) {
            screenX = pos[ballIndex * 4 + 0] - diameterHalf;
            screenY = pos[ballIndex * 4 + 1] - diameterHalf;
            // Erasing only happens in state 5 without a forced redraw, since in other cases render
            // has already repainted the whole table.
            if (    (GameSettings.phase == 5) 
                 && (!GameSettings.isAnimating)
                 && (        (ballScreenPos[ballIndex << 1] != screenX)
                         ||  (ballScreenPos[(ballIndex << 1) + 1] != screenY)
                    )
            ) {
              // The table is redrawn only inside the ball's old square, covering the previous
              // sprite.
              g.setClip(ballScreenPos[ballIndex << 1], ballScreenPos[ballIndex * 2 + 1],
                  ballDiameter, ballDiameter);
              g.drawImage(tableImage, GameSettings.centerX, GameSettings.centerY, Graphics.HCENTER | Graphics.VCENTER);
            }

            // The stored position follows every draw, full redraws included, so the square erased
            // is always where the ball was last drawn.
            ballScreenPos[ballIndex << 1] = screenX;
            ballScreenPos[(ballIndex << 1) + 1] = screenY;
         }
      }

      // Draw the balls that are on the table
      for (int ballIndex = GameSettings.ballCount - 1; ballIndex >= 0; --ballIndex) {
         if (balls[ballIndex].position.z < 0) {
            int frame = balls[ballIndex].typeIndex;
            screenX = pos[ballIndex * 4 + 0] - diameterHalf;
            screenY = pos[ballIndex * 4 + 1] - diameterHalf;
            g.setClip(screenX, screenY, ballDiameter, ballDiameter);
            // Shifting the sheet left by frame diameters puts the wanted frame under the clip
            // window.
            g.drawImage(ballsImage, screenX - frame * ballDiameter, screenY, Graphics.TOP | Graphics.LEFT);
         } else {
            // A ball off the table is erased once at its last drawn position, then its bit in
            // offTableMask is cleared.
            if ((GameSettings.offTableMask & (1 << ballIndex)) != 0) {
               g.setClip(ballScreenPos[ballIndex << 1], ballScreenPos[(ballIndex << 1) + 1],
                  ballDiameter, ballDiameter);
              g.drawImage(tableImage, GameSettings.centerX, GameSettings.centerY, Graphics.HCENTER | Graphics.VCENTER);

               // Erased once, so clear its bit
               GameSettings.offTableMask ^= (1 << ballIndex);
               continue;
            }
         }
         needsRedraw = true;
      }

      // Reset the clip region
      g.setClip(0, 0, GameSettings.canvasWidth, GameSettings.canvasHeight);

      // Along with frameCount this allows an average draw time per frame.
      renderTimeMs += System.currentTimeMillis() - t;
      ++frameCount;
   }

   private static void clearScreen(Graphics g) {
      g.setColor(8876098);
      g.fillRect(0, 0, GameSettings.canvasWidth, GameSettings.canvasHeight);

      g.drawImage(tableImage, GameSettings.centerX, GameSettings.centerY, Graphics.HCENTER | Graphics.VCENTER);

      tableDrawn = true;
      needsRedraw = false;
   }
   
   /* Draws the table and balls, and the aiming guide if asked */
   public static void render(Graphics g, boolean drawAimGuide, int mode) {
      int axisOffsetX = 0;
      int axisOffsetY = 0;
      // A full clear happens outside mode 5, on the first draw, or when a redraw is forced;
      // otherwise only moved balls are repainted.
      if ((mode != 5 || !tableDrawn)  || (GameSettings.isAnimating)) {
         clearScreen(g);
      }
      
      if (GameSettings.previewReady) {
          drawCue(g);
      }
      
      // Both values are multiplied by 4 before being passed on as the axis offsets.
      axisOffsetX = FixedMath.sinQuarter(GameSettings.aimAngle) << 2;
      axisOffsetY = FixedMath.cosQuarter(GameSettings.aimAngle) << 2;

      drawBalls(g);

      if (drawAimGuide) {
         drawAimGuide(g, axisOffsetX, axisOffsetY);
      }
   }
   
}
