package unnamed;

public final class Ball {
    public int dx = 0, dy = 0;
    public boolean flip = false;
    public Vec3 pos = new Vec3();
    public Vec3 vel = new Vec3();
    private static Vec3 VEC_TEMP_0 = new Vec3();
    private static Vec3 VEC_TEMP_1 = new Vec3();
    public int flag = 0;
    public int rad, spriteIndx, spriteFrame;
    public int sx, sy;
    public int s = 0;
    private long xl;
    private long yl;

    public Ball() {
        sy = 0;
        sx = 0;
    }

    public final void setPos(int _x, int _y, int _z) {
        pos.x = _x;
        pos.y = _y;
        pos.z = _z;
    }

    public final void setVel(int _x, int _y, int _z) {
        vel.x = _x;
        vel.y = _y;
        vel.z = _z;
    }

    public final void setSprite(int sprite) {
        spriteIndx = sprite;
        spriteFrame = GameState.ballColors[sprite];
    }

    public final int overlaps(Ball other) {
        int dx;
        if ((dx = pos.x - other.pos.x) <= (rad + other.rad) && dx >= -(rad + other.rad)) {
            int dx2;
            if ((dx2 = pos.y - other.pos.y) <= (rad + other.rad) && dx2 >= -(rad + other.rad)) {
                return 1;
            }
        }

        return 0;
    }

    public final int overlapsRadius(Ball other) {
        int dx;
        if ((dx = pos.x - other.pos.x) <= other.rad && dx >= -other.rad) {
            int dx2;
            if ((dx2 = pos.y - other.pos.y) <= other.rad && dx2 >= -other.rad) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Resolves a contact between two balls in 24.8 fixed point, where each product is shifted
     * right by 8. For example, a dx of 512 (2.0) gives dx*dx>>8 of 1024 (4.0). With mode -1 the
     * other ball is first moved back to the moment of contact, and the response is applied even
     * when the balls are separating. Any other mode reacts only to approaching balls. Returns true
     * when velocities were changed.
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
                    // Takes the smaller root of the contact quadratic, i.e. the earlier of the two
                    // touching times.
                    time = (-angD - MathTables.sqrt(delta)) << 8;

                    // With no relative speed the time is 256 (1.0), leaving the other ball put.
                    time = vSq == 0 ? 256 : time / vSq;

                    other.pos.subtractInto(other.vel, VEC_TEMP_0);
                    other.vel.scaleInto(time, VEC_TEMP_1);

                    VEC_TEMP_0.add(VEC_TEMP_1);

                    // The moved position is kept only inside these fixed bounds. Otherwise the
                    // other ball stays put, but the normal below is still recomputed from where it
                    // is.
                    if (VEC_TEMP_0.x > -11376 && VEC_TEMP_0.x < 11376 && VEC_TEMP_0.y > -23929 && VEC_TEMP_0.y < 23929) {
                        other.pos.set(VEC_TEMP_0);
                    }

                    dx = pos.x - other.pos.x;
                    dy = pos.y - other.pos.y;

                    dd = (((dx * dx) >> 8) + ((dy * dy) >> 8));
                }

                int rvx = vel.x - other.vel.x,
                    rvy = vel.y - other.vel.y;
                int dot = ((dx * rvx) >> 8) + ((dy * rvy) >> 8);

                if (dot >= 0 && mode != -1) {
                    return false;
                }

                // Adding 16 keeps the divisor above zero for coinciding centres and makes the
                // normal slightly shorter than one unit. For example, a dd of 0 gives an iDist of
                // 16.
                int iDist = MathTables.sqrt(dd) + 16;
                int nx = (dx << 8) / iDist;
                int ny = (dy << 8) / iDist;
                // Relative speed along the normal. Moving it from this ball to the other swaps
                // their normal components.
                int v1d = ((rvx * nx) >> 8) + ((rvy * ny) >> 8);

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

    /** Velocity is kept in 32.32 fixed point (fractions in xl/yl); each call removes up to 800 of speed. */
    public final void clampSpeed() {
        long mag;
        // Joins the integer velocity in the high word with the fraction kept from the last call,
        // so repeated small reductions are not lost to truncation.
        long log = (long) vel.x << 32;
        long lag = (long) vel.y << 32;
        log |= xl & 0xFFFFFFFFL;
        lag |= yl & 0xFFFFFFFFL;
        if (log < 0) {
            mag = -log;
        } else {
            mag = log;
        }
        if (lag < 0) {
            mag += -lag;
        } else {
            mag += lag;
        }
        int speed, newVel;
        // Speed is |x|+|y| in 24.8. For example, velocity (1000, -500) gives 384000, which is
        // reduced to 383200. Both axes are scaled by the same ratio so the direction holds, and a
        // speed of zero zeroes the velocity.
        speed = newVel = ((int) (mag >> (32 - 8)));
        newVel -= Math.min(newVel, (600 + 200));
        if (speed > 0) {
            xl = (log * newVel) / speed;
            yl = (lag * newVel) / speed;
            vel.x = (int) (xl >> 32);
            vel.y = (int) (yl >> 32);
        } else {
            vel.x = 0;
            vel.y = 0;
        }
    }

    public final void setSpinVector(int _x, int _y) {
        sx = _x;
        sy = _y;
    }

    /**
     * Scales the smaller spin axis by 350/256, then cuts about 256 from the weighted spin size per
     * call, and moves one eighth of the lost spin into velocity. For example, spin (1000, 0)
     * becomes (742, 0) and vel.x drops by 32. A weighted size under 256 clears the spin.
     */
    public final void applyFriction() {
        int osx = sx;
        int osy = sy;
        if (sx != 0 || sy != 0) {
            int fr = 350;
            int sumsx = sx,
            sumsy = sy;
            if (sumsx < 0) {
               sumsx *= -1;
            }
            if (sumsy < 0) {
               sumsy *= -1;
            }
            if (sumsx < sumsy) {
                sumsx = (sumsx * fr) >> 8;
            } else {
                sumsy = (sumsy * fr) >> 8;
            }
            int prod;
            if ((prod = (sumsx + sumsy - 256)) < 0) {
                sy = sx = 0;
            } else {
                prod <<= 8;
                prod /= (sumsx + sumsy);

                sx = (sx * (prod) >> 8);
                sy = (sy * (prod) >> 8);
            }
            int diffx = osx - sx;
            int diffy = osy - sy;
            vel.x -= (diffx >> 3);
            vel.y -= (diffy >> 3);
        }
        if (s != 0) {
            // Positive values below 256 stop changing, because s>>8 is then zero.
            s = (s - (s >> 8));
        }
    }

    public final void accumulateDistance() {
        dx += Math.abs(vel.x);
        dy += Math.abs(vel.y);

        // flip toggles each time the travelled |x|+|y| passes the radius.
        if (dx + dy > rad) {
            flip = !flip;
            dx = dy = 0;
        }
    }

	public final void initFromAngle(int power, int angle, int dxi, int dyi, int sctI) {
			initFromIndex(power, MathTables.cos(angle), MathTables.sin(angle),
				dxi, dyi, sctI);
		}

    /**
     * dxi and dyi are offset by 3 so that -3..3 land on a row of 7, sctI picks a block of 7*7
     * entries, and each entry holds 4 ints. For example, 0, 0, 0 gives offset 96. A nonzero fourth
     * int leaves the ball untouched.
     */
    public final void initFromIndex(int power, int cosT, int sinT, int dxi, int dyi, int sctI) {
        cosT =((cosT * power) >> 8);
        sinT = ((sinT * power) >> 8);
        dxi += 3;
        dyi += 3;
        sctI *= (7 * 7);
        dxi += dyi * 7;
        dxi += sctI;
        dxi <<= 2;
        if (MathTables.spinTable[dxi + 3] != 0) {
            return;
        }
        int cosO = MathTables.spinTable[dxi + 0];
        int sinO = MathTables.spinTable[dxi + 1];
        int spinO = MathTables.spinTable[dxi + 2];

        // Rotates the table spin into the shot direction, then shifts right by 6 and later left by
        // 1.
        sx = ((cosO * sinT) + (sinO * cosT)) >> 6;
        sy = ((sinO * sinT) - (cosO * cosT)) >> 6;
        s = spinO >> 1;
        int cosT_vel = (int) (cosT << 1);
        int sinT_vel = (int) (sinT << 1);

        sx = (int) (sx << 1);
        sy = (int) (sy << 1);
        s = (int) (s << 1);
        vel.x = cosT_vel;
        vel.y = sinT_vel;
        vel.z = 0;
    }
    }
