package unnamed;

public final class PhysicsBody
{

    public int x;

    public int y;

    public boolean flipped;

    public Vec4 position;
    public Vec4 velocity;
    private static Vec4 scratch = new Vec4();
    private static Vec4 scratch2 = new Vec4();

    public int frame;

    public int radius;

    public int animIndex;

    public int angle;

    public int turnSpeed;

    public int speed;

    public int spin;

    private long fracX;

    private long fracY;

    public PhysicsBody()
    {
        x = 0;
        y = 0;
        flipped = false;

        position = new Vec4();
        velocity = new Vec4();

        frame = 0;
        spin = 0;

        speed = 0;
        turnSpeed = 0;
    }

    public final void setPosition(int i, int j, int k)
    {
        position.x = i;
        position.y = j;
        position.z = k;
    }

    public final void setVelocity(int i, int j, int k)
    {
        velocity.x = i;
        velocity.y = j;
        velocity.z = k;
    }

    public final void setAngle(int angleIndex)
    {
        animIndex = angleIndex;
        angle = Game.angleTable[angleIndex];
    }

    /**
     * Square test: returns 1 when both axis distances are within the sum of the radii, not a true
     * circle test.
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
     * Uses only the other body's radius, so this is a stricter test than collidesWith.
     */
    public final int overlapX(PhysicsBody other)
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

    /**
     * Values are 24.8 fixed point, which is why products are shifted right by 8. Returns true when
     * an impulse was applied.
     */
    public final boolean bounce(PhysicsBody object2, int spinDir)
    {
        int dx = position.x - object2.position.x;
        int combinedRadius = radius + object2.radius;
        int spinMag = 0;

        if (dx > combinedRadius || dx < -combinedRadius)
        {
            return false;
        }

        int dy = position.y - object2.position.y;

        if (dy > combinedRadius || dy < -combinedRadius)
        {
            return false;
        }

        int normalSq = (dx * dx >> 8) + (dy * dy >> 8);

        // Bodies that sit exactly on top of each other have no normal, so the other body is backed
        // off along its velocity relative to this one and the test repeats.
        if (spinDir == -1 && normalSq == 0)
        {
            object2.velocity.subtract(velocity, scratch);
            scratch.normalize();
            object2.position.subtract(scratch);

            return bounce(object2, spinDir);
        }

        if (normalSq > (radius + object2.radius) * (radius + object2.radius) >> 8)
        {
            return false;
        }

        // With spinDir -1 the other body is first moved to the point of contact
        if (spinDir == -1)
        {
            object2.position.subtractInto(object2.velocity, this.scratch);
            this.scratch.subtract(position);
            object2.velocity.subtractInto(velocity, this.scratch2);

            int dotContact = scratch.dot(scratch2);
            int dotSq = dotContact * dotContact >> 8;
            int lenSq1 = scratch2.x * scratch2.x + scratch2.y * scratch2.y >> 8;
            int lenSq2 = scratch.x * scratch.x + scratch.y * scratch.y >> 8;
            int radSq = (radius << 1) * (radius << 1) >> 8;
            // Solves for the time of contact along the relative path; sqrtFixed is applied to the
            // discriminant.
            spinMag = -dotContact - FixedMath.sqrtFixed(dotSq - (lenSq1 * (lenSq2 - radSq) >> 8)) << 8;

            // With no relative speed the time is 256 (1.0), leaving the other body put.
            spinMag = lenSq1 == 0 ? 256 : spinMag / lenSq1;

            object2.position.subtractInto(object2.velocity, this.scratch);
            object2.velocity.scaleInto(spinMag, this.scratch2);
            this.scratch.add(scratch2);

            // The corrected position is used only when it stays within these fixed bounds.
            if (scratch.x > -0x2a50 && scratch.x < 0x2a50 && scratch.y > -0x5af9 && scratch.y < 0x5af9)
            {
                object2.position.set(scratch);
            }

            dx = position.x - object2.position.x;
            dy = position.y - object2.position.y;

            normalSq = (dx * dx >> 8) + (dy * dy >> 8);
        }

        int relVx = velocity.x - object2.velocity.x;
        int relVy = velocity.y - object2.velocity.y;
        int dotProduct = (dx * relVx >> 8) + (dy * relVy >> 8);

        // Bodies already moving apart are left alone unless spinDir is -1.
        if (dotProduct >= 0 && spinDir != -1)
        {
            return false;
        }

        // Adding 16 keeps the divisor above zero when the centres coincide.
        int dist = FixedMath.sqrtFixed(normalSq) + 16;
        int nx = (dx << 8) / dist;
        int ny = (dy << 8) / dist;
        int impulse = (relVx * nx >> 8) + (relVy * ny >> 8);

        int impX = nx * impulse >> 8;
        int impY = ny * impulse >> 8;

        object2.velocity.x += impX;
        object2.velocity.y += impY;
        velocity.x -= impX;
        velocity.y -= impY;

        if (spinDir == -1)
        {
            object2.velocity.scaleInto(spinMag, scratch);
        }

        return true;
    }

    public final void applyFriction()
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

        // The sum of the absolute components is reduced to 8 fractional bits and capped at 800
        // before scaling.
        int totalLen = (int)((lenX + lenY) >> 24);
        int maxSpeed = Math.min(totalLen, 800);
        int overSpeed = totalLen - maxSpeed;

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

    public final void setSpeed(int forward, int strafe)
    {
        turnSpeed = forward;
        speed = strafe;
    }

    /**
     * Scales the drive inputs down by a diagonal weight of 350/256 and pushes the removed part
     * into velocity; a total below 256 stops them.
     */
    public final void updateSteering()
    {
        int fwd = turnSpeed;
        int side = speed;

        if (turnSpeed != 0  || speed != 0)
        {
            int absFwd = turnSpeed;
            int absSide = speed;

            if (turnSpeed < 0)
            {
                absFwd = -absFwd;
            }

            if (speed < 0)
            {
                absSide = -absSide;
            }

            if (absFwd < absSide)
            {
                absFwd = absFwd * 350 >> 8;
            }
            else
            {
                absSide = absSide * 350 >> 8;
            }

            int totalAbs = absFwd + absSide;
            int overshoot = totalAbs - 256;

            if (overshoot < 0)
            {
                speed = 0;
                turnSpeed = 0;
            }
            else
            {
                int reduce = overshoot << 8;
                reduce /= totalAbs;

                turnSpeed = turnSpeed * reduce >> 8;
                speed = speed * reduce >> 8;
            }

            fwd -= turnSpeed;
            side -= speed;

            velocity.x -= fwd >> 3;
            velocity.y -= side >> 3;
        }

        if (spin != 0)
        {
            // Spin decays by 1/256 per call, so values under 256 never reach zero.
            spin -= spin >> 8;
        }
    }

    public final void checkBounds()
    {
        x += Math.abs(velocity.x);
        y += Math.abs(velocity.y);

        if ((x + y) > radius)
        {
            flipped = !flipped;
            x = 0;
            y = 0;
        }
    }

    public final void drawSprite(int size, int angle, int col, int row, int palette)
    {
        int sinVal = FixedMath.sinQuarter(angle);
        int cosVal = FixedMath.cosQuarter(angle);

        setFrame(size, sinVal, cosVal, col, row, palette);
    }

    public final void setFrame(int scale, int sinVal, int cosVal, int col, int row, int palette)
    {
        int sin = sinVal * scale >> 8;
        int cos = cosVal * scale >> 8;

        col += 3;
        row += 3;

        // Column and row are shifted by 3 into a 7x7 grid per palette, with four shorts per entry;
        // a nonzero fourth value skips the entry.
        int index = (col + row * 7 + palette * 49) * 4;

        if (FixedMath.spinTable[index + 3] != 0)
        {
            return;
        }

        short v0 = FixedMath.spinTable[index + 0];
        short v1 = FixedMath.spinTable[index + 1];
        short v2 = FixedMath.spinTable[index + 2];

        turnSpeed = (v0 * cos + v1 * sin) >> 6;
        speed = (v1 * cos - v0 * sin) >> 6;
        spin = v2 >> 1;

        int doubledSin = sin << 1;
        int doubledCos = cos << 1;

        turnSpeed <<= 1;
        speed <<= 1;
        spin <<= 1;

        velocity.x = doubledSin;
        velocity.y = doubledCos;
        velocity.z = 0;
    }
}
