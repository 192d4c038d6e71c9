/*
 * Moves and collides disc-shaped particles in fixed point, where 256 stands for 1.0. shoot sets
 * velocity and spin from power, direction and a table record. applySpinFriction,
 * applyRollingFriction and trackDistance then wear motion down, while overlapsRadius and
 * resolveCollision test and settle contact between pairs. Two static scratch vectors are shared by
 * every instance, so collision calls must not overlap across threads. Rolling friction keeps a
 * 32-bit fraction of each velocity component between calls.
 */
package unnamed;

public final class Particle
{
    public Vec4 position;
    public Vec4 velocity;
    /**
     * Set by shoot and setSpinVector and worn down by applySpinFriction, which passes an eighth of
     * each loss into velocity.
     */
    public int spinX;
    public int spinY;
    public int spin;
    public int flags;
    public int radius;
    /**
     * Running sums of absolute velocity since toggle last flipped, reset once their total passes
     * radius.
     */
    public int distX;
    public int distY;
    public int typeIndex;
    public int color;
    public boolean toggle;
    /**
     * Only the low 32 bits are read back, as the fraction of the velocity component left by the
     * last rolling-friction step.
     */
    private long carryX;
    private long carryY;
    /**
     * Temporaries for resolveCollision; the recursive call reuses them only after the caller is
     * done with their values.
     */
    private static Vec4 scratchA = new Vec4();
    
    private static Vec4 scratchB = new Vec4();
    
    public Particle()
    {
        position = new Vec4();
        velocity = new Vec4();
    }

    /**
     * Square test, not circular: gives 1 when both axis offsets lie within the other particle's
     * radius, ignoring this radius.
     */
    public final int isWithinRadiusOf(Particle other)
    {
        int dx = position.x - other.position.x;
        if(dx <= other.radius && dx >= -other.radius)
        {
            int dy = position.y - other.position.y;
            if(dy <= other.radius && dy >= -other.radius)
            {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Square test on the summed radii; for radii 10 and 12, offsets within -22..22 on both axes
     * give 1.
     */
    public final int overlapsRadius(Particle other)
    {
        int dx = position.x - other.position.x;
        int maxDist = radius + other.radius;
        if(dx <= maxDist && dx >= -maxDist)
        {
            int dy = position.y - other.position.y;
            if(dy <= maxDist && dy >= -maxDist)
            {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Elastic push between two discs. A mode of -1 also winds the other particle back to
     * the moment of contact first. Returns true when velocities were changed.
     */
    public final boolean resolveCollision(Particle other, int mode)
    {
        int overlapTime = 0;
        int dx = position.x - other.position.x;
        int maxDist = radius + other.radius;
        if(dx <= maxDist && dx >= -maxDist)
        {
            int dy = position.y - other.position.y;
            if(dy <= maxDist && dy >= -maxDist)
            {
                int dist = (dx * dx >> 8) + (dy * dy >> 8);
                // Exact overlap gives no normal, so the other particle steps back along its
                // velocity relative to this one and the test runs again.
                if(mode == -1 && dist == 0)
                {
                    other.velocity.subtract(velocity, scratchA);
                    scratchA.normalize();
                    other.position.subtractInPlace(scratchA);
                    return resolveCollision(other, mode);
                }
                int combinedRadius = radius + other.radius;
                if(dist <= (combinedRadius * combinedRadius) >> 8)
                {
                    if(mode == -1)
                    {
                        // scratchA becomes the other particle's previous position relative to this
                        // one, and scratchB the relative velocity.
                        other.position.subtract(other.velocity, scratchA);
                        scratchA.subtractInPlace(position);
                        other.velocity.subtract(velocity, scratchB);
                        int dot = scratchA.dot(scratchB);
                        int velMag = ((scratchB.x * scratchB.x + scratchB.y * scratchB.y) >> 8);
                        int posMag = ((scratchA.x * scratchA.x + scratchA.y * scratchA.y) >> 8);
                        // Contact distance here is twice this particle's radius, not the sum of
                        // both radii.
                        int contactDistSq = ((radius << 1) * (radius << 1) >> 8);
                        int interval = velMag * (posMag - contactDistSq) >> 8;
                        // Smaller root, so the earliest touch along the last step; shifting left
                        // by 8 before the divide keeps the time in fixed point.
                        int numerator = (-dot - FixedMath.sqrtFixed((dot * dot >> 8) - interval)) << 8;
                        // Contact time from the quadratic in relative position and velocity;
                        // with no relative speed it is 256 (1.0), leaving the other particle put.
                        overlapTime = velMag == 0 ? 256 : numerator / velMag;
                        other.position.subtract(other.velocity, scratchA);
                        other.velocity.scaleTo(overlapTime, scratchB);
                        scratchA.addInPlace(scratchB);
                        // The rewound position is kept only inside fixed bounds, but distances are
                        // recomputed either way.
                        if(scratchA.x > -10832 && scratchA.x < 10832 && scratchA.y > -23289 && scratchA.y < 23289)
                        {
                            other.position.set(scratchA);
                        }
                        dx = position.x - other.position.x;
                        dy = position.y - other.position.y;
                        dist = (dx * dx >> 8) + (dy * dy >> 8);
                    }
                    int dvx = velocity.x - other.velocity.x;
                    int dvy = velocity.y - other.velocity.y;
                    // d points from other to this and dv is this velocity minus the other, so a
                    // negative dot means the discs are closing; mode -1 pushes regardless.
                    int approach = (dx * dvx >> 8) + (dy * dvy >> 8);
                    if(approach < 0 || mode == -1)
                    {
                        // Adding 16 keeps the divisor nonzero when the centres coincide, so nx and
                        // ny stay a rough unit normal.
                        int sqrtDist = FixedMath.sqrtFixed(dist) + 16;
                        int nx = (dx << 8) / sqrtDist;
                        int ny = (dy << 8) / sqrtDist;
                        // The normal part of relative velocity moves from this particle to the
                        // other, swapping normal components as in an equal-mass elastic hit while
                        // tangential parts stay.
                        int impact = (dvx * nx >> 8) + (dvy * ny >> 8);
                        int impactX = (nx * impact >> 8);
                        other.velocity.x += impactX;
                        int impactY = (ny * impact >> 8);
                        other.velocity.y += impactY;
                        velocity.x -= impactX;
                        velocity.y -= impactY;
                        if(mode == -1)
                        {
                            other.velocity.scaleTo(overlapTime, scratchA);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void shoot(int power, int dirX, int dirY, int offsetX, int offsetY, int elevation)
    {
        // Picks a 4-short record from a 7 by 7 grid per elevation; offsetX and offsetY must lie in
        // -3..3.
        // For example 0, 0 and elevation 0 give index (3 + 21) * 4 = 96.
        int idx = (offsetX + 3 + (offsetY + 3) * 7 + elevation * 49) * 4;
        
        // Power is scaled by each direction component over 256, so power 1000 with dirY 256 gives
        // powerY 1000.
        int powerY = power * dirY;
        powerY >>= 8;
        int powerX = dirX * power;
        powerX >>= 8;
        // A record whose fourth entry is nonzero leaves spin and velocity unchanged.
        if(FixedMath.spinTable[idx + 3] == 0)
        {
            int spinAcross = FixedMath.spinTable[idx];
            int spinAlong = FixedMath.spinTable[idx + 1];
            int sideSpin = FixedMath.spinTable[idx + 2];
            sideSpin >>= 1;
            // The record's across and along values are rotated into world axes by the shot
            // direction; the shift right by 6 then left by 1 divides by 32 with the lowest bit
            // cleared.
            spinX = spinAcross * powerY + spinAlong * powerX;
            spinX >>= 6;
            spinY = spinAlong * powerY - spinAcross * powerX;
            spinY >>= 6;
            spin = sideSpin;
            spinX <<= 1;
            spinY <<= 1;
            spin <<= 1;
            // Velocity becomes twice the scaled power on each axis, and z is cleared.
            velocity.x = powerX << 1;
            velocity.y = powerY << 1;
            velocity.z = 0;
        }

    }

    /**
     * With radius 100 and velocity (30, -40), the sums reach 70 then 140, so the second call flips
     * toggle and zeroes both.
     */
    public final void trackDistance()
    {
        distX += Math.abs(velocity.x);
        distY += Math.abs(velocity.y);
        if(distX + distY > radius)
        {
            toggle = !toggle;

            distX = 0;
            distY = 0;
        }
    }

    public final void applySpinFriction()
    {
        int oldSpinX = spinX, oldSpinY = spinY;
        if(spinX != 0 || spinY != 0)
        {
            int adx = spinX;
            int ady = spinY;
            if(adx < 0)
            {
                adx = -adx;
            }
            if(ady < 0)
            {
                ady = -ady;
            }
            // The spin size estimate is the larger component plus 350/256 of the smaller.
            int minorPart;
            if(adx >= ady)
            {
                minorPart = ady * 350 >> 8;
            }
            else
            {
                minorPart = adx * 350 >> 8;
                adx = ady;
            }
            adx += minorPart;
            // The estimate drops by 256 per call and both components scale by one ratio, keeping
            // direction: spin (1024, 0) gives ratio 192/256 and ends at 768.
            int factor = adx - 256;
            if(factor >= 0)
            {
                factor = (factor << 8) / adx;
                spinX = factor * spinX >> 8;
                spinY = factor * spinY >> 8;
            }
            else
            {
                // An estimate below 256 stops spin outright.
                spinY = 0;
                spinX = 0;
            }
            // The subtraction happens before the shift; in the example velocity.x loses (1024 -
            // 768) >> 3 = 32.
            int deltaX = oldSpinX - spinX >> 3;
            int deltaY = oldSpinY - spinY >> 3;
            velocity.x -= deltaX;
            velocity.y -= deltaY;
        }
        if(spin != 0)
        {
            // The arithmetic shift rounds down, so positive spin under 256 stays put while
            // negative spin still moves one step toward zero.
            int reduction = spin >> 8;
            spin -= reduction;
        }
    }

    public final void applyRollingFriction()
    {
        // The integer velocity goes in the high half and the stored fraction in the low half.
        long lvx = (long) velocity.x << 32;
        long lvy = (long) velocity.y << 32;
        lvx |= carryX & 0xffffffffL;
        lvy |= carryY & 0xffffffffL;
        long axx = lvx;
        long ayy = lvy;
        if(axx < 0)
        {
            axx = -axx;
        }
        if(ayy < 0)
        {
            ayy = -ayy;
        }
        // Sum of absolute components with 8 fractional bits, so (1000, 0) with no fraction gives
        // 256000.
        int oldMag = (int) ((axx + ayy) >> 24);
        int speedLoss = 800;
        // The speed is cut by up to 800, not capped at 800, and anything at or below 800 ends at
        // zero.
        int excessMag = oldMag - Math.min(oldMag, speedLoss);
        if(oldMag > 0)
        {
            // Both axes share one ratio, keeping direction: 256000 becomes 255200, x becomes
            // 996.875, velocity.x is 996 and 0.875 stays in carryX.
            lvx *= excessMag;
            lvx /= oldMag;
            velocity.x = (int) (lvx >> 32);

            lvy *= excessMag;
            lvy /= oldMag;
            velocity.y = (int) (lvy >> 32);
            carryX = lvx;
            carryY = lvy;
        }
        else
        {
            // With zero magnitude the carries are left as they were.
            velocity.x = 0;
            velocity.y = 0;
        }
    }

    public final void setVelocity(int x, int y, int z)
    {
        velocity.x = x;
        velocity.y = y;
        velocity.z = z;
    }

    public final void setPosition(int x, int y, int z)
    {
        position.x = x;
        position.y = y;
        position.z = z;
    }

    public final void shootAtAngle(int power, int angle, int offsetX, int offsetY, int elevation)
    {
        // sinQuarter feeds dirX and cosQuarter feeds dirY.
        shoot(power, FixedMath.sinQuarter(angle), FixedMath.cosQuarter(angle), offsetX, offsetY, elevation);
    }

    public final void setSpinVector(int x, int y)
    {
        spinX = x;
        spinY = y;
    }

    public final void setType(int type)
    {
        typeIndex = type;
        // type must be a valid index into BALL_COLORS.
        color = GameSettings.BALL_COLORS[typeIndex];

    }
}
