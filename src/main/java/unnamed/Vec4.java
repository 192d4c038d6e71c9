/*
 * Integer 3D vector in fixed point with 8 fractional bits, so 256 stands for 1.0, as the shifts by
 * 8 in dot and scale show. The w field is carried only by the constructor, add and subtract; set,
 * dot, the in-place operations and scaling ignore it.
 */
package unnamed;

public final class Vec4
{
	public int x;
	public int y;
	public int z;
	public int w;
	
	public Vec4()
	{}
	
	public Vec4(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = 0;
	}
	
	public final void set(Vec4 other)
	{
		x = other.x;
		y = other.y;
		z = other.z;
	}
	
	public final int dot(Vec4 other)
	{
		return ((x * other.x) + (y * other.y) + (z * other.z)) >> 0x8;
	}
	
	public final void add(Vec4 other, Vec4 result)
	{
		result.x = x + other.x;
		result.y = y + other.y;
		result.z = z + other.z;
		result.w = w + other.w;
	}
	
	public final void addInPlace(Vec4 other)
	{		
		x += other.x;
		y += other.y;
		z += other.z;
	}
	
	public final void subtractInPlace(Vec4 other)
	{	
		x -= other.x;
		y -= other.y;
		z -= other.z;
	}
	
	public final void subtract(Vec4 other, Vec4 result)
	{
		result.x = x - other.x;
		result.y = y - other.y;
		result.z = z - other.z;
		result.w = w - other.w;
	}
	
	public final void scale(int scale)
	{	
		// For example scale 128 halves each part: x 1000 becomes 500.
		x = (x * scale) >> 0x8;
		y = (y * scale) >> 0x8;
		z = (z * scale) >> 0x8;
	}
	
	public final void scaleTo(int scale, Vec4 result)
	{
		result.x = (x * scale) >> 0x8;
		result.y = (y * scale) >> 0x8;
		result.z = (z * scale) >> 0x8;
	}
	
	public final void normalize()
	{
		// Large components are shifted down by 4 first so that the squares below stay inside int
		// range; the same shift on every part keeps the direction.
		if(x > 8192 || x < -8192 || y > 8192 || y < -8192 || z > 8192 || z < -8192)
		{
			x = x >> 4;
			y = y >> 4;
			z = z >> 4;
		}
		
		int val = (x * x + y * y + z * z) >> 0x8;
		
		// A length of zero or less is forced to 1 so that the divisions below never divide by
		// zero.
		if((val = FixedMath.sqrtFixed(val)) <= 0)
			val = 1;

		x = (x << 8) / val;
		y = (y << 8) / val;
		z = (z << 8) / val;
	}
}
