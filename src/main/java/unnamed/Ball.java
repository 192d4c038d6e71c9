/*
 * Simulates one ball in 8-bit fixed point, where 256 is 1.0 in the >>8 products, with spin held in
 * spinX/spinY plus a separate spin scalar. shoot or shootAtAngle sets the launch velocity and spin
 * from MathTables.spinTable. applyRollingFriction and applySpinFriction shrink velocity and spin
 * on each call. collideWith passes the velocity component along the line between centres from one
 * ball to the other. accumulateDistance toggles flip as the ball travels.
 */
package unnamed;

public final class Ball {
    /**
     * Manhattan distance travelled since flip last toggled; accumulateDistance resets both.
     */
    public int distX = 0, distY = 0;
    public boolean flip = false;
    public Vec3 pos = new Vec3();
    public Vec3 vel = new Vec3();
    /**
     * Scratch vectors shared by every Ball and overwritten inside collideWith; they hold nothing
     * meaningful between calls.
     */
    private static Vec3 VEC_TEMP_0 = new Vec3();
    private static Vec3 VEC_TEMP_1 = new Vec3();
    public int flags = 0;
    public int rad, typeIndex, color;
    public int spinX, spinY;
    public int spin = 0;
    /**
     * The low 32 bits keep the fractional part of the velocity that applyRollingFriction rounds
     * away from vel.
     */
    private long carryX;
    private long carryY;

    public Ball() {
        spinY = 0;
        spinX = 0;
    }

    public final void setPos(int x, int y, int z) {
        pos.x = x;
        pos.y = y;
        pos.z = z;
    }

    public final void setVel(int x, int y, int z) {
        vel.x = x;
        vel.y = y;
        vel.z = z;
    }

    public final void setSprite(int sprite) {
        typeIndex = sprite;
        // sprite must be a valid index into GameState.ballColors.
        color = GameState.ballColors[sprite];
    }

    /**
     * A square test, not a circle: it returns 1 when both axis gaps are within the summed radii.
     * For x 100 and 300 with radii 120, dx is -200, inside ±240, so dy decides.
     */
    public final int overlaps(Ball other) {
        int dx;
        if ((dx = pos.x - other.pos.x) <= (rad + other.rad) && dx >= -(rad + other.rad)) {
            int dy;
            if ((dy = pos.y - other.pos.y) <= (rad + other.rad) && dy >= -(rad + other.rad)) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * The same square test against other.rad alone, so it checks whether this centre lies inside
     * the other ball's bounding box.
     */
    public final int overlapsRadius(Ball other) {
        int dx;
        if ((dx = pos.x - other.pos.x) <= other.rad && dx >= -other.rad) {
            int dy;
            if ((dy = pos.y - other.pos.y) <= other.rad && dy >= -other.rad) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Returns true only when an exchange was applied. Mode -1 first moves the other ball back to
     * the computed moment of contact and applies the exchange even to separating balls. Other
     * modes skip balls already moving apart.
     */
    public final boolean collideWith(Ball other, int mode) {
        int dx = pos.x - other.pos.x,
            dy,
            dd;
        int combRadius = (rad + other.rad);
        int time = 0;
        if (dx <= combRadius && dx >= -combRadius) {
            if ((dy = pos.y - other.pos.y) <= combRadius && dy >= -combRadius) {
                // Only mode -1 handles coinciding centres, and the retry repeats while the step
                // along the relative velocity still leaves them coinciding.
                if ((dd = (((dx * dx) >> 8) + ((dy * dy) >> 8))) == 0 && mode == -1) {
                    // centres coincide: step the other ball back along its velocity relative to
                    // this one and retry
                    other.vel.subtractInto(vel, VEC_TEMP_0);
                    VEC_TEMP_0.normalize();
                    other.pos.subtract(VEC_TEMP_0);

                    return collideWith(other, mode);
                }
                // Both sides are squared distances divided by 256, so this is the true circle test
                // after the square pre-check.
                if (dd > (((rad + other.rad) * (rad + other.rad)) >> 8)) {
                    return false;
                }
                if (mode == -1) {
                    // solve for the moment of contact and move the other ball there
                    other.pos.subtractInto(other.vel, VEC_TEMP_0);
                    VEC_TEMP_0.subtract(pos);
                    other.vel.subtractInto(vel, VEC_TEMP_1);

                    int angD = VEC_TEMP_0.dot(VEC_TEMP_1);
                    int angSq = (angD * angD) >> 8;

                    int vSq = ((VEC_TEMP_1.x * VEC_TEMP_1.x) + ((VEC_TEMP_1.y * VEC_TEMP_1.y))) >> 8;
                    int posSq = ((VEC_TEMP_0.x * VEC_TEMP_0.x) + (VEC_TEMP_0.y * VEC_TEMP_0.y)) >> 8;

                    int subt = ((rad << 1) * (rad << 1)) >> 8;

                    int delta = angSq - ((vSq * (posSq - subt)) >> 8);
                    // The shift left by 8 leaves time with 8 fractional bits after the divide,
                    // measured from the previous position.
                    time = (-angD - MathTables.sqrt(delta)) << 8;

                    // With no relative speed the time is 256 (1.0), leaving the other ball put.
                    time = vSq == 0 ? 256 : time / vSq;

                    other.pos.subtractInto(other.vel, VEC_TEMP_0);
                    other.vel.scaleInto(time, VEC_TEMP_1);

                    VEC_TEMP_0.add(VEC_TEMP_1);

                    // The move is applied only inside these bounds; otherwise the other ball stays
                    // put, but dx, dy and dd are still recomputed.
                    if (VEC_TEMP_0.x > -11376 && VEC_TEMP_0.x < 11376 && VEC_TEMP_0.y > -23929 && VEC_TEMP_0.y < 23929) {
                        other.pos.set(VEC_TEMP_0);
                    }

                    dx = pos.x - other.pos.x;
                    dy = pos.y - other.pos.y;

                    dd = (((dx * dx) >> 8) + ((dy * dy) >> 8));
                }

                // rv is this ball's velocity relative to the other; a negative dot means the
                // centres are closing.
                int rvx = vel.x - other.vel.x,
                    rvy = vel.y - other.vel.y;
                int dot = ((dx * rvx) >> 8) + ((dy * rvy) >> 8);

                if (dot >= 0 && mode != -1) {
                    return false;
                }

                // Adding 16 keeps the divisor positive even when dd is 0, at the cost of a
                // slightly short normal.
                int iDist = MathTables.sqrt(dd) + 16;
                int nx = (dx << 8) / iDist;
                int ny = (dy << 8) / iDist;
                int v1d = ((rvx * nx) >> 8) + ((rvy * ny) >> 8);

                // The normal component of the relative velocity moves from this ball to the other,
                // so the pair's summed velocity is unchanged apart from rounding.
                int v1dx = (nx * v1d) >> 8;
                int v1dy = (ny * v1d) >> 8;

                other.vel.x += v1dx;
                other.vel.y += v1dy;

                vel.x -= v1dx;
                vel.y -= v1dy;

                if (mode == -1) {
                    other.vel.scaleInto(time, VEC_TEMP_0);
                }

                return true;
            }
        }
        return false;
    }

    /** Velocity is kept in 32.32 fixed point (fractions in carryX/carryY); each call removes up to 800 of speed. */
    public final void applyRollingFriction() {
        long mag;
        // Joining vel and carry into 32.32 values keeps sub-unit velocity between calls. For vel
        // (10, 0) with zero carry, speed is 2560 and newVel is 1760. vel.x becomes 6, and .875
        // stays in carryX.
        long longX = (long) vel.x << 32;
        long longY = (long) vel.y << 32;
        longX |= carryX & 0xFFFFFFFFL;
        longY |= carryY & 0xFFFFFFFFL;
        if (longX < 0) {
            mag = -longX;
        } else {
            mag = longX;
        }
        if (longY < 0) {
            mag += -longY;
        } else {
            mag += longY;
        }
        int speed, newVel;
        // mag is |x|+|y|, and the shift by 24 keeps 8 fractional bits, so the 800 cut is 3.125
        // velocity units.
        speed = newVel = ((int) (mag >> (32 - 8)));
        newVel -= Math.min(newVel, (600 + 200));
        if (speed > 0) {
            // Scaling both components by newVel/speed keeps the direction.
            carryX = (longX * newVel) / speed;
            carryY = (longY * newVel) / speed;
            vel.x = (int) (carryX >> 32);
            vel.y = (int) (carryY >> 32);
        } else {
            vel.x = 0;
            vel.y = 0;
        }
    }

    public final void setSpinVector(int x, int y) {
        spinX = x;
        spinY = y;
    }

    /**
     * The smaller of |spinX| and |spinY| is weighted by 350/256, then the spin is shortened by 256
     * of that weighted length, or zeroed if shorter. For spin (1000, 0), prod is 744 and then 190,
     * so spinX becomes 742. One eighth of the lost spin comes off vel, here 258>>3 = 32.
     */
    public final void applySpinFriction() {
        int oldSpinX = spinX;
        int oldSpinY = spinY;
        if (spinX != 0 || spinY != 0) {
            int fr = 350;
            int absX = spinX,
            absY = spinY;
            if (absX < 0) {
               absX *= -1;
            }
            if (absY < 0) {
               absY *= -1;
            }
            if (absX < absY) {
                absX = (absX * fr) >> 8;
            } else {
                absY = (absY * fr) >> 8;
            }
            int prod;
            if ((prod = (absX + absY - 256)) < 0) {
                spinY = spinX = 0;
            } else {
                prod <<= 8;
                prod /= (absX + absY);

                spinX = (spinX * (prod) >> 8);
                spinY = (spinY * (prod) >> 8);
            }
            int diffx = oldSpinX - spinX;
            int diffy = oldSpinY - spinY;
            vel.x -= (diffx >> 3);
            vel.y -= (diffy >> 3);
        }
        if (spin != 0) {
            // Positive values below 256 stop changing, because spin>>8 is then zero.
            spin = (spin - (spin >> 8));
        }
    }

    /**
     * When the summed |vel| exceeds rad, flip toggles and both counters restart at zero, dropping
     * any excess.
     */
    public final void accumulateDistance() {
        distX += Math.abs(vel.x);
        distY += Math.abs(vel.y);

        if (distX + distY > rad) {
            flip = !flip;
            distX = distY = 0;
        }
    }

	public final void shootAtAngle(int power, int angle, int offsetX, int offsetY, int elevation) {
			shoot(power, MathTables.cos(angle), MathTables.sin(angle),
				offsetX, offsetY, elevation);
		}

    /**
     * offsetX and offsetY are offset by 3 so that -3..3 land on a row of 7, elevation picks a block
     * of 7*7 entries, and each entry holds 4 ints. For example, 0, 0, 0 gives offset 96. A nonzero
     * fourth int leaves the ball untouched.
     */
    public final void shoot(int power, int dirX, int dirY, int offsetX, int offsetY, int elevation) {
        // The direction is scaled by power/256.
        dirX =((dirX * power) >> 8);
        dirY = ((dirY * power) >> 8);
        offsetX += 3;
        offsetY += 3;
        elevation *= (7 * 7);
        offsetX += offsetY * 7;
        offsetX += elevation;
        offsetX <<= 2;
        if (MathTables.spinTable[offsetX + 3] != 0) {
            return;
        }
        int spinAcross = MathTables.spinTable[offsetX + 0];
        int spinAlong = MathTables.spinTable[offsetX + 1];
        int sideSpin = MathTables.spinTable[offsetX + 2];

        // Rotates the table spin from shot-relative to world axes. For direction (256, 0), spinX
        // is 4*spinAlong and spinY is -4*spinAcross, before the doubling below.
        spinX = ((spinAcross * dirY) + (spinAlong * dirX)) >> 6;
        spinY = ((spinAlong * dirY) - (spinAcross * dirX)) >> 6;
        spin = sideSpin >> 1;
        // Velocity and all three spin terms are doubled, and vel.z is zeroed, so earlier motion is
        // replaced.
        int velX = dirX << 1;
        int velY = dirY << 1;

        spinX = spinX << 1;
        spinY = spinY << 1;
        spin = spin << 1;
        vel.x = velX;
        vel.y = velY;
        vel.z = 0;
    }
    }
