package unnamed;

/**
 * Moving disc with a position and velocity in 8-bit fixed point, so 256 means 1.0.
 */
public final class Particle
{
    public Vec4 position;
    public Vec4 velocity;
    public int velocityX;
    public int velocityY;
    public int spin;
    public int weight;
    public int radius;
    public int distX;
    public int distY;
    public int typeIndex;
    public int frame;
    public boolean toggle;
    private long carryX;
    private long carryY;
    private static Vec4 scratchA = new Vec4();
    
    private static Vec4 scratchB = new Vec4();
    
    public Particle()
    {
        position = new Vec4();
        velocity = new Vec4();
    }

    /**
     * Square test using only the other particle's radius; returns 1 or 0, not a boolean.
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
     * Square test on the summed radii; the real circle check is in resolveCollision.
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
     * Elastic push between two discs. An otherDepth of -1 also winds the other particle back to
     * the moment of contact first. Returns true when velocities were changed.
     */
    public final boolean resolveCollision(Particle other, int otherDepth)
    {
        int overlapTime = 0;
        int dx = position.x - other.position.x;
        int maxDist = radius + other.radius;
        if(dx <= maxDist && dx >= -maxDist)
        {
            int dy = position.y - other.position.y;
            if(dy <= maxDist && dy >= -maxDist)
            {
                // Squared distance in fixed point; each term is shifted separately so that
                // squaring does not overflow as quickly.
                int dist = (dx * dx >> 8) + (dy * dy >> 8);
                // Exact overlap gives no normal, so the other particle steps back along its
                // velocity relative to this one and the test runs again.
                if(otherDepth == -1 && dist == 0)
                {
                    other.velocity.subtract(velocity, scratchA);
                    scratchA.normalize();
                    other.position.subtractInPlace(scratchA);
                    return resolveCollision(other, otherDepth);
                }
                int combinedRadius = radius + other.radius;
                if(dist <= (combinedRadius * combinedRadius) >> 8)
                {
                    if(otherDepth == -1)
                    {
                        other.position.subtract(other.velocity, scratchA);
                        scratchA.subtractInPlace(position);
                        other.velocity.subtract(velocity, scratchB);
                        int dot = scratchA.dot(scratchB);
                        int velMag = ((scratchB.x * scratchB.x + scratchB.y * scratchB.y) >> 8);
                        int posMag = ((scratchA.x * scratchA.x + scratchA.y * scratchA.y) >> 8);
                        int discriminant = ((radius << 1) * (radius << 1) >> 8);
                        int interval = velMag * (posMag - discriminant) >> 8;
                        int sqrtVal = (-dot - FixedMath.sqrtFixed((dot * dot >> 8) - interval)) << 8;
                        // Contact time from the quadratic in relative position and velocity;
                        // with no relative speed it is 256 (1.0), leaving the other particle put.
                        overlapTime = velMag == 0 ? 256 : sqrtVal / velMag;
                        other.position.subtract(other.velocity, scratchA);
                        other.velocity.scaleTo(overlapTime, scratchB);
                        scratchA.addInPlace(scratchB);
                        // The rewound position is used only inside these bounds; otherwise the old
                        // position stays.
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
                    int approach = (dx * dvx >> 8) + (dy * dvy >> 8);
                    // Velocities are exchanged only while the bodies approach, unless this is the
                    // rewind case.
                    if(approach < 0 || otherDepth == -1)
                    {
                        // The +16 keeps the divisor above zero when the centres coincide.
                        int sqrtDist = FixedMath.sqrtFixed(dist) + 16;
                        int nx = (dx << 8) / sqrtDist;
                        int ny = (dy << 8) / sqrtDist;
                        int impact = (dvx * nx >> 8) + (dvy * ny >> 8);
                        int impactX = (nx * impact >> 8);
                        other.velocity.x += impactX;
                        int impactY = (ny * impact >> 8);
                        other.velocity.y += impactY;
                        velocity.x -= impactX;
                        velocity.y -= impactY;
                        if(otherDepth == -1)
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

    public final void setFromTable(int param1, int param2, int param3, int param4, int param5, int row)
    {
        // Picks a 4-short record from a 7 by 7 grid per row; param4 and param5 must lie in -3..3.
        // For example 0, 0 and row 0 give index (3 + 21) * 4 = 96.
        int idx = (param4 + 3 + (param5 + 3) * 7 + row * 49) * 4;
        
        int sp = param1 * param3;
        sp >>= 8;
        int tblSin = param2 * param1;
        tblSin >>= 8;
        // A nonzero fourth short marks a record to skip, leaving all fields unchanged.
        if(FixedMath.spinTable[idx + 3] == 0)
        {
            int vx = FixedMath.spinTable[idx];
            int vy = FixedMath.spinTable[idx + 1];
            int temp = FixedMath.spinTable[idx + 2];
            temp >>= 1;
            velocityX = vx * sp + vy * tblSin;
            velocityX >>= 6;
            velocityY = vy * sp - vx * tblSin;
            velocityY >>= 6;
            spin = temp;
            velocityX <<= 1;
            velocityY <<= 1;
            spin <<= 1;
            velocity.x = tblSin << 1;
            velocity.y = sp << 1;
            velocity.z = 0;
        }

    }

    public final void trackDistance()
    {
        distX += Math.abs(velocity.x);
        distY += Math.abs(velocity.y);
        // Flips toggle each time the Manhattan travel passes the radius, then the count starts
        // again.
        if(distX + distY > radius)
        {
            toggle = !toggle;

            distX = 0;
            distY = 0;
        }
    }

    public final void applyFriction()
    {
        int oldVx = velocityX, oldVy = velocityY;
        if(velocityX != 0 || velocityY != 0)
        {
            int adx = velocityX;
            int ady = velocityY;
            if(adx < 0)
            {
                adx = -adx;
            }
            if(ady < 0)
            {
                ady = -ady;
            }
            int armorReduction;
            // Magnitude is approximated as max + min * 350/256.
            if(adx >= ady)
            {
                armorReduction = ady * 350 >> 8;
            }
            else
            {
                armorReduction = adx * 350 >> 8;
                adx = ady;
            }
            adx += armorReduction;
            // Reduces the speed by 256 (1.0) while keeping the direction; at speeds below 1.0 it
            // stops. One eighth of the lost speed is taken from velocity.
            int factor = adx - 256;
            if(factor >= 0)
            {
                factor = (factor << 8) / adx;
                velocityX = factor * velocityX >> 8;
                velocityY = factor * velocityY >> 8;
            }
            else
            {
                velocityY = 0;
                velocityX = 0;
            }
            int deltaX = oldVx - velocityX >> 3;
            int deltaY = oldVy - velocityY >> 3;
            velocity.x -= deltaX;
            velocity.y -= deltaY;
        }
        if(spin != 0)
        {
            // Spin decays by 1/256 of itself per call; values under 256 in size never change.
            int reduction = spin >> 8;
            spin -= reduction;
        }
    }

    public final void clampSpeed()
    {
        // Velocity is widened to 32.32 fixed point; carryX/Y keep the fractional bits between
        // calls.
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
        int oldMag = (int) ((axx + ayy) >> 24);
        int maxSpeed = 800;
        // Despite the name, the speed is cut by up to 800, not capped at 800, and anything at or
        // below 800 ends at zero.
        int excessMag = oldMag - Math.min(oldMag, maxSpeed);
        if(oldMag > 0)
        {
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
            velocity.x = 0;
            velocity.y = 0;
        }
    }

    public final void setVelocity(int x, int y, int depth)
    {
        velocity.x = x;
        velocity.y = y;
        velocity.z = depth;
    }

    public final void setPosition(int x, int y, int depth)
    {
        position.x = x;
        position.y = y;
        position.z = depth;
    }

    public final void setPositionPolar(int param1, int param2, int param3, int param4, int row)
    {
        setFromTable(param1, FixedMath.sinQuarter(param2), FixedMath.cosQuarter(param2), param3, param4, row);
    }

    public final void setMotion(int vx, int vy)
    {
        velocityX = vx;
        velocityY = vy;
    }

    public final void setType(int type)
    {
        typeIndex = type;
        frame = GameSettings.BALL_COLORS[typeIndex];

    }
}
