package unnamed;

public final class Puck {
  /** 3D position */
  public Vector2 position = new Vector2(false,false);

  /** 3D velocity */
  public Vector2 velocity = new Vector2(false,false);

  public int radius;

  public boolean flipped;

  private long carryX;
  private long carryY;
  public int travelX;
  public int travelY;

  /** The base puck type, used as the color and image index */
  public int type;

  /** An RGB color value */
  public int color;

  public int spin;

  /** Spin offset that is worked off into the velocity, x component */
  public int offsetX;

  /** Spin offset that is worked off into the velocity, y component */
  public int offsetY;

  private static Vector2 scratchA = new Vector2(false,false), scratchB = new Vector2(false,false);

  public int flags;

  public final int collidesWith(Puck other) { //check for collision based on a bounding box around both pucks
    int dPos = this.position.x - other.position.x;
    int limit = (this.radius + other.radius);
    if (dPos > limit || dPos < -limit) {
      return 0;
    } else {
      dPos = this.position.y - other.position.y;

      if (dPos > limit || dPos < -limit) {
        return 0;
      }
    }
    return 1;
  }

  public final int touches(Puck other) { //check whether this puck lies within the other puck's bounding box
    int dPos = this.position.x - other.position.x;
    int limit = other.radius;
    if (dPos > limit || dPos < -limit) {
      return 0;
    } else {
      dPos = this.position.y - other.position.y;
      if (dPos > limit || dPos < -limit) {
        return 0;
      }
    }
    return 1;
  }

  /**
   * Resolves a collision between this puck and the given one.
   * A mode of -1 first moves the other puck back to the point of contact.
   *
   * @return true if the pucks collided and their velocities were changed
   */
  public final boolean resolveCollision(Puck other, int mode) {
    //trivial collision check
    int dPos = this.position.x - other.position.x;
    int limit = (this.radius + other.radius);
    int time = 0;

    if (dPos <= limit && dPos >= -limit) {
      int dy = this.position.y - other.position.y;

      if (dy <= limit && dy >= -limit) {
        int distance = ( (dPos * dPos) >> 8) + ( (dy * dy) >> 8);

        if (mode == -1 && distance == 0) {
          //nudge the other puck along the relative velocity so the centres part, and try again
          other.velocity.subtractInto(this.velocity, scratchA);
          scratchA.invert();
          other.position.subtract(scratchA);
          return resolveCollision(other, mode);
        }

        if (distance <= ( (this.radius + other.radius) * (this.radius + other.radius)) >> 8) {
          if (mode == -1) {
            //move the other puck back to the moment of contact
            other.position.subtractInto(other.velocity, scratchA);
            scratchA.subtract(this.position);
            other.velocity.subtractInto(this.velocity, scratchB);
            int dotProduct = scratchA.dot(scratchB);
            int relSpeedSq = ( (scratchB.x * scratchB.x) + (scratchB.y * scratchB.y)) >> 8;

            //with no relative speed the time is 256 (1.0), leaving the other puck put
            time = relSpeedSq == 0 ? 256 : ( ( -dotProduct - TextMenu.fastSqrt( ( (dotProduct * dotProduct) >> 8)
                - ( (relSpeedSq * ( ( ( (scratchA.x * scratchA.x) + (scratchA.y * scratchA.y)) >> 8)
                - ( ( (this.radius << 1) * (this.radius << 1)) >> 8))) >> 8))) << 8) / relSpeedSq;

            other.position.subtractInto(other.velocity, scratchA);
            other.velocity.scaleInto(time, scratchB);
            scratchA.add(scratchB);

            //only accept the corrected position while it is inside the table
            if (scratchA.x > -10832 && scratchA.x < 10832 && scratchA.y > -23289 && scratchA.y < 23289) {
              other.position.set(scratchA);
            }

            dPos = this.position.x - other.position.x;
            dy = this.position.y - other.position.y;
            distance = ( (dPos * dPos) >> 8) + ( (dy * dy) >> 8);
          }

          int dvx = this.velocity.x - other.velocity.x;
          int dvy = this.velocity.y - other.velocity.y;

          //only react when the pucks are moving towards each other
          if ( ( (dPos * dvx) >> 8) + ( (dy * dvy) >> 8) < 0 || mode == -1) {
            int length = TextMenu.fastSqrt(distance) + 16;

            int nx = (dPos << 8) / length; //normalize the x,y components
            int ny = (dy << 8) / length;

            int along = ( (dvx * nx) >> 8) + ( (dvy * ny) >> 8);

            int pushY = (ny * along) >> 8;
            int pushX = (nx * along) >> 8;

            other.velocity.x += pushX;
            other.velocity.y += pushY;

            this.velocity.x -= pushX;
            this.velocity.y -= pushY;

            if (mode == -1) {
              other.velocity.scaleInto(time, scratchA);
            }
            return true;
          }
        }
      }
    }
    return false;
  }

  public final void decelerate() {
    int oldOffX = this.offsetX;
    int oldOffY = this.offsetY;

    int proportion;

    if (this.offsetX != 0 || this.offsetY != 0) {
      int 
	dop = this.offsetX, 
	dp2 = this.offsetY;
      
      if (dop < 0) {
        dop = -dop;
      }

      if (dp2 < 0) {
        dp2 = -dp2;
      }

      //scale the smaller component
      if (dop >= dp2) {
        dp2 = (350 * dp2) >> 8;
      } else {
        dop = (350 * dop) >> 8;
      }

      proportion = dop + dp2;

      dop = (proportion - 256);

      if (dop >= 0) {
        //shrink the offset by a fixed amount
        proportion = (dop << 8) / proportion;
        this.offsetX = (proportion * this.offsetX) >> 8;
        this.offsetY = (proportion * this.offsetY) >> 8;
      } else {
        this.offsetX = this.offsetY = 0;
      }

      //apply an eighth of the removed offset to the velocity
      dop = (oldOffX - this.offsetX) >> 3;
      dp2 = (oldOffY - this.offsetY) >> 3;
      this.velocity.x -= dop;
      this.velocity.y -= dp2;
    }

    if (spin != 0) {
      spin -= (spin >> 8);
    }
  }

  /**
   * Set the base puck type number
   * 
   * @param newType the puck type, also selects the color
   */
  public final void setType(int newType) {
    type = newType;
    color = GameCanvas2.colors[newType]; //set the color based on the puck type
  }
  
  public final void setOffset(int x, int y) {
	  offsetX = x;
	  offsetY = y;
  }
  
  public final void setPosition(int x, int y, int z) {
	  position.x = x;
	  position.y = y;
	  position.z = z;
  }
  
  public final void setVelocity(int x, int y, int z) {
	  velocity.x = x;
	  velocity.y = y;
	  velocity.z = z;
  }

  public final void shootAtAngle(int scalar, int angle, int c, int r, int p) {
    shoot(scalar, TextMenu.sineOfQuarter(angle), TextMenu.cosineOfQuarter(angle), c, r, p);
  }
  
  public final void shoot(int scalar, int degree_n, int degree_m, int c, int r, int p) {
    
	  int powerY = (degree_m * scalar) >> 8;
    degree_m = (c + 3 + ( (r + 3) * 7) + (p * 49)) << 2;

    int powerX = (degree_n * scalar) >> 8;

    if (TextMenu.spinTable[degree_m + 3] == 0) {
      int spinAcross = TextMenu.spinTable[degree_m];
      int spinAlong = TextMenu.spinTable[degree_m + 1];
      scalar = TextMenu.spinTable[degree_m + 2] >> 1;

      this.offsetX = ( (spinAcross * powerY) + (spinAlong * powerX)) >> 6;
      this.offsetY = ( (spinAlong * powerY) - (spinAcross * powerX)) >> 6;
      this.spin = scalar;

      this.offsetX <<= 1;
      this.offsetY <<= 1;
      this.spin <<= 1;

      this.velocity.x = powerX << 1;
      this.velocity.y = powerY << 1;
      this.velocity.z = 0;
    }
  }

  public final void updateTravel() {
    travelX += Math.abs(this.velocity.x);
    travelY += Math.abs(this.velocity.y);
    if ( (this.travelX + this.travelY) > this.radius) {
      this.flipped = !this.flipped;
      this.travelX = this.travelY = 0;
    }
  }

  public final void applyRollingFriction() {
    //keep the fractional bits from the previous frame in the low word
    long velX = ( (long) this.velocity.x << 32) | this.carryX & 0xffffffffL;
    long velY = ( (long) this.velocity.y << 32) | this.carryY & 0xffffffffL;

    long absY;
    long absX;
    
    if (velX >= 0L) {
      absX = velX;
    } else {
      absX = -velX;
    }

    if (velY < 0L) {
      absY = -velY;
    } else {
      absY = velY;
    }

    int speed = (int) ( (absX + absY) >> 24);
    int reduced = speed - Math.min(speed, 800);

    if (speed > 0) {
      velX = velX * reduced / speed;
      this.velocity.x = (int) (velX >> 32);
      velY = velY * reduced / speed;
      this.velocity.y = (int) (velY >> 32);
      this.carryX = velX;
      this.carryY = velY;
    } else {
      this.velocity.x = this.velocity.y = 0;
    }
  }
}
