/*
 * Models a round body whose position and velocity are Vec4 values in fixed point, where 256 stands
 * for 1.0 as the bounce comments state. collidesWith and isWithinRadiusOf are cheap overlap tests.
 * bounce exchanges velocity along the contact normal, and with mode -1 it first moves the other
 * body back to the point of contact. applyRollingFriction and applySpinFriction slow the body on
 * each call, trackDistance flips a flag as it travels, and shoot sets the starting velocity and
 * spin from FixedMath.spinTable. The two scratch vectors are static, so every instance shares
 * them.
 */
package unnamed;

public final class PhysicsBody
{

    /**
     * distX and distY add up the absolute per-call speed until trackDistance resets them.
     */
    public int distX;

    public int distY;

    public boolean flipped;

    public Vec4 position;
    public Vec4 velocity;
    private static Vec4 scratch = new Vec4();
    private static Vec4 scratch2 = new Vec4();

    public int flags;

    public int radius;

    public int typeIndex;

    public int color;

    public int spinX;

    public int spinY;

    public int spin;

    /**
     * fracX and fracY hold the low 32 bits of velocity between friction calls, so small slowdowns
     * build up instead of being truncated away.
     */
    private long fracX;

    private long fracY;

    public PhysicsBody()
    {
        distX = 0;
        distY = 0;
        flipped = false;

        position = new Vec4();
        velocity = new Vec4();

        flags = 0;
        spin = 0;

        spinY = 0;
        spinX = 0;
    }

    public final void setPosition(int x, int y, int z)
    {
        position.x = x;
        position.y = y;
        position.z = z;
    }

    public final void setVelocity(int x, int y, int z)
    {
        velocity.x = x;
        velocity.y = y;
        velocity.z = z;
    }

    public final void setType(int type)
    {
        typeIndex = type;
        // type must be a valid index into Game.angleTable.
        color = Game.angleTable[type];
    }

    /**
     * Tests a square box, not a circle, and the edges count: with radii 10 and 12, dx 22 collides
     * and 23 does not.
     */
    public final int collidesWith(PhysicsBody other)
    {
        int dx = position.x - other.position.x;
        int minDist = radius + other.radius;

        if (dx > minDist || dx < -minDist)
        {
            return 0;
        }

        int dy = position.y - other.position.y;

        if (dy > minDist || dy < -minDist)
        {
            return 0;
        }

        return 1;
    }

    /**
     * Uses only the other body's radius, so this body's size is ignored.
     */
    public final int isWithinRadiusOf(PhysicsBody other)
    {
        int dx = position.x - other.position.x;

        if (dx > other.radius || dx < -other.radius)
        {
            return 0;
        }

        int dy = position.y - other.position.y;

        if (dy > other.radius || dy < -other.radius)
        {
            return 0;
        }

        return 1;
    }

    public final boolean bounce(PhysicsBody other, int mode)
    {
        int dx = position.x - other.position.x;
        int combinedRadius = radius + other.radius;
        int contactTime = 0;

        if (dx > combinedRadius || dx < -combinedRadius)
        {
            return false;
        }

        int dy = position.y - other.position.y;

        if (dy > combinedRadius || dy < -combinedRadius)
        {
            return false;
        }

        // Each square is shifted back to 8 fractional bits; dx 512 (2.0) gives 1024 (4.0).
        int normalSq = (dx * dx >> 8) + (dy * dy >> 8);

        // Bodies that sit exactly on top of each other have no normal, so the other body is backed
        // off along its velocity relative to this one and the test repeats.
        if (mode == -1 && normalSq == 0)
        {
            other.velocity.subtract(velocity, scratch);
            scratch.normalize();
            other.position.subtract(scratch);

            return bounce(other, mode);
        }

        // Passing the box test is not enough; here the squared distance must also be within the
        // squared combined radius.
        if (normalSq > (radius + other.radius) * (radius + other.radius) >> 8)
        {
            return false;
        }

        // With mode -1 the other body is first moved to the point of contact
        if (mode == -1)
        {
            // scratch is the other body's previous position relative to this one, and scratch2 is
            // the relative velocity.
            other.position.subtractInto(other.velocity, this.scratch);
            this.scratch.subtract(position);
            other.velocity.subtractInto(velocity, this.scratch2);

            int dotContact = scratch.dot(scratch2);
            int dotSq = dotContact * dotContact >> 8;
            int lenSq1 = scratch2.x * scratch2.x + scratch2.y * scratch2.y >> 8;
            int lenSq2 = scratch.x * scratch.x + scratch.y * scratch.y >> 8;
            int radSq = (radius << 1) * (radius << 1) >> 8;
            // Solves for the time of contact along the relative path; sqrtFixed is applied to the
            // discriminant.
            contactTime = -dotContact - FixedMath.sqrtFixed(dotSq - (lenSq1 * (lenSq2 - radSq) >> 8)) << 8;

            // With no relative speed the time is 256 (1.0), leaving the other body put.
            contactTime = lenSq1 == 0 ? 256 : contactTime / lenSq1;

            other.position.subtractInto(other.velocity, this.scratch);
            other.velocity.scaleInto(contactTime, this.scratch2);
            this.scratch.add(scratch2);

            // The contact position is only kept inside this fixed window; outside it the body
            // stays where it was.
            if (scratch.x > -0x2a50 && scratch.x < 0x2a50 && scratch.y > -0x5af9 && scratch.y < 0x5af9)
            {
                other.position.set(scratch);
            }

            // The normal is recomputed from the moved position before the impulse is worked out.
            dx = position.x - other.position.x;
            dy = position.y - other.position.y;

            normalSq = (dx * dx >> 8) + (dy * dy >> 8);
        }

        int relVx = velocity.x - other.velocity.x;
        int relVy = velocity.y - other.velocity.y;
        int dotProduct = (dx * relVx >> 8) + (dy * relVy >> 8);

        // Bodies already moving apart are left alone unless mode is -1.
        if (dotProduct >= 0 && mode != -1)
        {
            return false;
        }

        // The 16 keeps the divisor nonzero when the square root is 0.
        int dist = FixedMath.sqrtFixed(normalSq) + 16;
        int nx = (dx << 8) / dist;
        int ny = (dy << 8) / dist;
        // Projects the relative velocity onto the unit normal.
        int impulse = (relVx * nx >> 8) + (relVy * ny >> 8);

        int impX = nx * impulse >> 8;
        int impY = ny * impulse >> 8;

        // Equal and opposite changes, so the sum of the two velocities is unchanged.
        other.velocity.x += impX;
        other.velocity.y += impY;
        velocity.x -= impX;
        velocity.y -= impY;

        if (mode == -1)
        {
            other.velocity.scaleInto(contactTime, scratch);
        }

        return true;
    }

    public final void applyRollingFriction()
    {
        // Velocity is handled as 32.32 fixed point, the low halves kept in fracX/fracY
        long vxFull = ((long)velocity.x << 32 | fracX & 0xffffffffL);
        long vyFull = ((long)velocity.y << 32 | fracY & 0xffffffffL);

        long lenX = vxFull;
        if (lenX < 0)
        {
            lenX = -lenX;
        }

        long lenY = vyFull;
        if (lenY < 0)
        {
            lenY = -lenY;
        }

        // The sum of the absolute components is reduced to 8 fractional bits, and up to 800 of it
        // is taken off before scaling.
        int totalLen = (int)((lenX + lenY) >> 24);
        // Each call removes 800/256 = 3.125 units of speed. For example, velocity (2048, 0) gives
        // totalLen 524288 and is scaled by 523488/524288, leaving 2044 in velocity.x and .875 in
        // fracX. A totalLen of 800 or less scales to zero.
        int speedLoss = Math.min(totalLen, 800);
        int overSpeed = totalLen - speedLoss;

        if (totalLen > 0)
        {
            vxFull = vxFull * overSpeed / totalLen;
            vyFull = vyFull * overSpeed / totalLen;

            velocity.x = (int)(vxFull >>32);
            velocity.y = (int)(vyFull >>32);
            fracX = vxFull;
            fracY = vyFull;
        }
        else
        {
            velocity.x = 0;
            velocity.y = 0;
        }
    }

    public final void setSpinVector(int x, int y)
    {
        spinX = x;
        spinY = y;
    }

    /**
     * Scales the spin vector down by a diagonal weight of 350/256 and pushes the removed part
     * into velocity; a total below 256 stops them.
     */
    public final void applySpinFriction()
    {
        int oldSpinX = spinX;
        int oldSpinY = spinY;

        if (spinX != 0  || spinY != 0)
        {
            int absX = spinX;
            int absY = spinY;

            if (spinX < 0)
            {
                absX = -absX;
            }

            if (spinY < 0)
            {
                absY = -absY;
            }

            if (absX < absY)
            {
                absX = absX * 350 >> 8;
            }
            else
            {
                absY = absY * 350 >> 8;
            }

            int total = absX + absY;
            int overshoot = total - 256;

            // Worked example: spin (1024, 0) gives total 1024 and overshoot 768, so reduce is 192
            // and spinX becomes 768. The 256 removed is shifted right by 3 and taken from
            // velocity.x, which drops by 32.
            if (overshoot < 0)
            {
                spinY = 0;
                spinX = 0;
            }
            else
            {
                int reduce = overshoot << 8;
                reduce /= total;

                spinX = spinX * reduce >> 8;
                spinY = spinY * reduce >> 8;
            }

            oldSpinX -= spinX;
            oldSpinY -= spinY;

            velocity.x -= oldSpinX >> 3;
            velocity.y -= oldSpinY >> 3;
        }

        if (spin != 0)
        {
            // Decays spin by 1/256 per call. Positive values below 256 give a step of 0 and stay
            // as they are, while the arithmetic shift moves small negative values up by 1.
            spin -= spin >> 8;
        }
    }

    public final void trackDistance()
    {
        distX += Math.abs(velocity.x);
        distY += Math.abs(velocity.y);

        // When the distance travelled passes the radius, flipped toggles and the count starts
        // again; a radius of 512 at speed 200 on one axis flips every third call.
        if ((distX + distY) > radius)
        {
            flipped = !flipped;
            distX = 0;
            distY = 0;
        }
    }

    public final void shootAtAngle(int power, int angle, int offsetX, int offsetY, int elevation)
    {
        // The sine becomes the x direction and the cosine the y direction.
        int sinVal = FixedMath.sinQuarter(angle);
        int cosVal = FixedMath.cosQuarter(angle);

        shoot(power, sinVal, cosVal, offsetX, offsetY, elevation);
    }

    public final void shoot(int power, int dirX, int dirY, int offsetX, int offsetY, int elevation)
    {
        int powerX = dirX * power >> 8;
        int powerY = dirY * power >> 8;

        // offsetX and offsetY must lie in -3..3 so they map to 0..6 in the grid; offsets (0, 0) at
        // elevation 0 give index (3 + 21) * 4 = 96.
        offsetX += 3;
        offsetY += 3;

        // The offsets are shifted by 3 into a 7x7 grid per elevation, with four shorts per entry; a
        // nonzero fourth value skips the entry.
        int index = (offsetX + offsetY * 7 + elevation * 49) * 4;

        if (FixedMath.spinTable[index + 3] != 0)
        {
            return;
        }

        short spinAcross = FixedMath.spinTable[index + 0];
        short spinAlong = FixedMath.spinTable[index + 1];
        short sideSpin = FixedMath.spinTable[index + 2];

        // Rotates the table's across and along spin values into the shot direction, then scales
        // them by 1/64.
        spinX = (spinAcross * powerY + spinAlong * powerX) >> 6;
        spinY = (spinAlong * powerY - spinAcross * powerX) >> 6;
        spin = sideSpin >> 1;

        int doubledX = powerX << 1;
        int doubledY = powerY << 1;

        // Velocity, spinX, spinY and spin are all doubled, and vertical velocity is cleared.
        spinX <<= 1;
        spinY <<= 1;
        spin <<= 1;

        velocity.x = doubledX;
        velocity.y = doubledY;
        velocity.z = 0;
    }
}
