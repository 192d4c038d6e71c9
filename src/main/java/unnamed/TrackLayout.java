/*
 * Places the balls for one of several fixed layouts and records a short list of segment records
 * for that layout in static arrays shared by every instance. The constructor resets the counters
 * and allocates the arrays. apply calls configure with the last track and mode, and configure
 * calls buildTrack to fill positions, ballTypes and segments before copying positions into the
 * given PhysicsBody array. Because all state is static, a later build overwrites the arrays for
 * every user.
 */
package unnamed;

public final class TrackLayout
{
	/**
	 * Only modes 1 and 3 are accepted by configure; both build the track the same way.
	 */
	private static int layoutMode;
	private static Vec4[] positions;
	private static int[] ballTypes;
	private static int ballCount;
	private static int trackId;
	private static int[] segments;
	
	public TrackLayout()
	{
		ballCount = 0;
		trackId = 0;
		layoutMode = 1;
		createArrays();
	}
	
	/**
	 * 15 ball slots and 16 segments of 6 ints each; the largest track writes 11 positions.
	 */
	private static void createArrays()
	{
		ballTypes = new int[15];
		positions = new Vec4[15];
		segments = new int[96];
	}
	
	/**
	 * Any other mode returns false before any ball is touched. balls must hold at least ballCount
	 * entries.
	 */
	private boolean configure(PhysicsBody[] balls, int track, int mode)
	{
		if(segments == null)
			createArrays();
		
		trackId = track;
		layoutMode = mode;
		
		switch(layoutMode)
		{
			case 1:
			{
				buildTrack(trackId);
			}break;

			case 3:
			{	
				buildTrack(trackId);
			}break;

			default:
				return false;
		}
		
		// Ball 0 keeps its default type, because the loop sets types only for i != 0.
		ballTypes[0] = 0;
		for(int i = 0; i < ballCount; i++)
		{
			// z is the negative of the radius set below.
			balls[i].setPosition(positions[i].x, positions[i].y, -768);
			balls[i].setVelocity(0, 0, 0);
			balls[i].setSpinVector(0, 0);
			balls[i].radius = 768;
			balls[i].flags = 0;
			
			if(i != 0)
				balls[i].setType(ballTypes[i]);
		}
		return true;
	}
	
	/**
	 * Reuses the stored trackId and layoutMode; after the constructor these are 0 and 1, so track
	 * 0 is built.
	 */
	public final void apply(PhysicsBody[] balls)
	{
		configure(balls, trackId, layoutMode);
		Game.pendingIndex = 0;
	}
	
	// each segment takes six slots; the last one is always -1
	private static void setSegment(int id, int type, int side, int fromNode, int toNode, int start)
	{	
		// Ids 16 and above would run past the 96-slot array, so they are dropped.
		if(id >= 16 )
			return;
		
		// The stored order differs from the parameter order: setSegment(0, 1, 0, 0, 1, 1) writes
		// type 1, start 1, fromNode 0, toNode 1, side 0 and then -1 into slots 0 to 5.
		int offset = id * 6;
		segments[offset + 0] = type;
		segments[offset + 1] = start;
		segments[offset + 2] = fromNode;
		segments[offset + 3] = toNode;
		segments[offset + 4] = side;
		segments[offset + 5] = -1;
	}
	
	private final void buildTrack(int trackId)
	{
		// idx counts the positions written, which becomes ballCount: 3, 8, 4, 11, 5, 9 and 3 for
		// tracks 0 to 6, and 2 for any other id.
		int idx = 0;
		switch(trackId)
		{	
			case 0:
			{
				positions[idx++] = new Vec4(-5416, -11644, 0);
				positions[idx++] = new Vec4(9296, 0, 0);
				positions[idx++] = new Vec4(10064, 22521, 0);
				
				setSegment(0, 1, 0, 0, 1, 1);
				setSegment(1, 3, 0, 1, 4, 1);
				setSegment(2, 1, 0, 0, 2, 1);
				setSegment(3, 3, 0, 2, 5, 1);
				
				// Types are set from index 1 up; index 0 is set by configure.
				ballTypes[1] = 2;
				ballTypes[2] = 7;
			}break;
			
			case 1:
			{
				positions[idx++] = new Vec4(-9296, 11644, 0);
				positions[idx++] = new Vec4(-9296, 21753, 0);
				positions[idx++] = new Vec4(-7760, 20217, 0);
				positions[idx++] = new Vec4(-6224, 18681, 0);
				positions[idx++] = new Vec4(-4688, 17145, 0);
				positions[idx++] = new Vec4(-3152, 15609, 0);
				positions[idx++] = new Vec4(-1616, 14073, 0);
				positions[idx++] = new Vec4(-80, 12537, 0);
				
				setSegment(0, 1, 0, 0, 7, 1);
				setSegment(1, 3, 0, 1, 2, 1);
				setSegment(2, 1, -1, 0, 2, -1);
				setSegment(3, 1, -1, 0, 3, -1);
				setSegment(4, 1, -1, 0, 4, -1);
				setSegment(5, 1, -1, 0, 5, -1);
				setSegment(6, 1, -1, 0, 6, -1);
				setSegment(7, 3, -1, 0, -1, -1);
				
				ballTypes[1] = 1;
				ballTypes[2] = 2;
				ballTypes[3] = 3;
				ballTypes[4] = 4;
				ballTypes[5] = 5;
				ballTypes[6] = 6;
				ballTypes[7] = 7;
			}break;
			
			case 2:
			{
				positions[idx++] = new Vec4(0, 17467, 0);
				positions[idx++] = new Vec4(1536, 17467, 0);
				positions[idx++] = new Vec4(10064, 17467, 0);
				positions[idx++] = new Vec4(10064, 15931, 0);
				
				setSegment(0, 3, 0, 2, 5, -1);
				
				ballTypes[1] = 7;
				ballTypes[2] = 5;
				ballTypes[3] = 1;
			}break;
			
			case 3:
			{
				positions[idx++] = new Vec4(-9296, -768, 0);
				positions[idx++] = new Vec4(0, 768, 0);
				positions[idx++] = new Vec4(-8124, 768, 0);
				positions[idx++] = new Vec4(-5416, 768, 0);
				positions[idx++] = new Vec4(-2708, 768, 0);
				positions[idx++] = new Vec4(-10064, 768, 0);
				positions[idx++] = new Vec4(0, 11644, 0);
				positions[idx++] = new Vec4(-8124, 11644, 0);
				positions[idx++] = new Vec4(-5416, 11644, 0);
				positions[idx++] = new Vec4(-2708, 11644, 0);
				positions[idx++] = new Vec4(-10064, 11644, 0);

				setSegment(0, 1, -1, 0, -1, -1);
				setSegment(1, 4, 0, 0, 4, 1);
				setSegment(2, 3, -1, 0, -1, -1);

				ballTypes[1] = 1;
				ballTypes[2] = 1;
				ballTypes[3] = 1;
				ballTypes[4] = 1;
				ballTypes[5] = 1;
				ballTypes[6] = 1;
				ballTypes[7] = 1;
				ballTypes[8] = 1;
				ballTypes[9] = 1;
				ballTypes[10] = 1;
			}break;
			
			case 4:
			{
				positions[idx++] = new Vec4(-10064, 22521, 0);
				positions[idx++] = new Vec4(-10064, -22521, 0);
				positions[idx++] = new Vec4(-6912, 0, 0);
				positions[idx++] = new Vec4(-8448, 0, 0);
				positions[idx++] = new Vec4(-9984, 0, 0);
				
				setSegment(0, 1, 0, 0, 1, 1);
				setSegment(1, 3, 0, 1, 0, 1);
				setSegment(2, 1, -1, 0, 2, -1);
				setSegment(3, 1, -1, 0, 3, -1);
				setSegment(4, 1, -1, 0, 4, -1);
				setSegment(5, 2, -1, 0, 1, -1);
				setSegment(6, 2, -1, 0, 2, -1);
				
				ballTypes[1] = 1;
				ballTypes[2] = 7;
				ballTypes[3] = 7;
				ballTypes[4] = 7;
			}break;
			
			case 5:
			{
				positions[idx++] = new Vec4(10064, 0, 0);
				positions[idx++] = new Vec4(-9296, 0, 0);
				positions[idx++] = new Vec4(-7760, 0, 0);
				positions[idx++] = new Vec4(-6224, 0, 0);
				positions[idx++] = new Vec4(-4688, 0, 0);
				positions[idx++] = new Vec4(-3152, 0, 0);
				positions[idx++] = new Vec4(-1616, 0, 0);
				positions[idx++] = new Vec4(-10064, 22521, 0);
				positions[idx++] = new Vec4(-10064, -22521, 0);

				setSegment(0, 3, 0, 7, -1, -1);
				setSegment(1, 3, 0, 8, -1, -1);
				setSegment(2, 3, -1, 1, -1, -1);
				setSegment(3, 3, -1, 2, -1, -1);
				setSegment(4, 3, -1, 3, -1, -1);
				setSegment(5, 3, -1, 4, -1, -1);
				setSegment(6, 3, -1, 5, -1, -1);
				setSegment(7, 3, -1, 6, -1, -1);
				setSegment(8, 3, -1, 0, -1, -1);

				ballTypes[1] = 7;
				ballTypes[2] = 7;
				ballTypes[3] = 7;
				ballTypes[4] = 7;
				ballTypes[5] = 7;
				ballTypes[6] = 7;
				ballTypes[7] = 1;
				ballTypes[8] = 1;
			}break;
			
			case 6:
			{
				positions[idx++] = new Vec4(0, 0, 0);
				positions[idx++] = new Vec4(9296, 0, 0);
				positions[idx++] = new Vec4(-9296, 1536, 0);
				
				setSegment(0, 3, 0, 1, -1, -1);
				setSegment(1, 3, 0, 2, -1, -1);
				setSegment(2, 3, -1, 0, -1, -1);

				ballTypes[1] = 3;
				ballTypes[2] = 5;
			}break;
			
			default:
			{
				positions[idx++] = new Vec4(0, 0, 0);
				positions[idx++] = new Vec4(-10064, 0, 0);
				
				setSegment(0, 2, 0, 0, -1, 1);
				setSegment(1, 1, 0, 0, 1, 1);
				
				ballTypes[1] = 7;
			}break;
		}
		
		// ballCount is the number of positions written in this call. Segment and type entries
		// from a larger earlier track are not cleared.
		ballCount = idx;
	}
}
