package unnamed;

public final class TrackLayout
{
	private static int layoutMode;
	private static Vec4[] VecArray;
	private static int[] angles;
	private static int bodyCount;
	private static int trackId;
	private static int[] segments;
	
	public TrackLayout()
	{
		bodyCount = 0;
		trackId = 0;
		layoutMode = 1;
		createArrays();
	}
	
	private static void createArrays()
	{
		angles = new int[15];
		// Both arrays have 15 slots, which caps a track at 15 bodies; the largest layout below
		// uses 11.
		VecArray = new Vec4[15];
		segments = new int[96];
	}
	
	private boolean configure(PhysicsBody[] json, int track, int mode)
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
		
		// Body 0 keeps its default angle, because the loop sets angles only for i != 0.
		angles[0] = 0;
		for(int i = 0; i < bodyCount; i++)
		{
			// Every body starts at z -768 with radius 768 and zero velocity.
			json[i].setPosition(VecArray[i].x, VecArray[i].y, -768);
			json[i].setVelocity(0, 0, 0);
			json[i].setSpeed(0, 0);
			json[i].radius = 768;
			json[i].frame = 0;
			
			if(i != 0)
				json[i].setAngle(angles[i]);
		}
		return true;
	}
	
	public final void apply(PhysicsBody[] json)
	{
		// Re-runs the layout with the stored track and mode. With a mode other than 1 or 3, bodies
		// are left unchanged.
		configure(json, trackId, layoutMode);
		Game.pendingIndex = 0;
	}
	
	// each segment takes six slots; the last one is always -1
	private static void setSegment(int id, int type, int side, int fromNode, int toNode, int start)
	{	
		if(id >= 16 )
			return;
		
		int offset = id * 6;
		segments[offset + 0] = type;
		// The stored order is type, start, fromNode, toNode, side, then -1, which differs from the
		// parameter order.
		segments[offset + 1] = start;
		segments[offset + 2] = fromNode;
		segments[offset + 3] = toNode;
		segments[offset + 4] = side;
		segments[offset + 5] = -1;
	}
	
	private final void buildTrack(int trackId)
	{
		int idx = 0;
		switch(trackId)
		{	
			case 0:
			{
				VecArray[idx++] = new Vec4(-5416, -11644, 0);
				VecArray[idx++] = new Vec4(9296, 0, 0);
				VecArray[idx++] = new Vec4(10064, 22521, 0);
				
				setSegment(0, 1, 0, 0, 1, 1);
				setSegment(1, 3, 0, 1, 4, 1);
				setSegment(2, 1, 0, 0, 2, 1);
				setSegment(3, 3, 0, 2, 5, 1);
				
				angles[1] = 2;
				angles[2] = 7;
			}break;
			
			case 1:
			{
				VecArray[idx++] = new Vec4(-9296, 11644, 0);
				VecArray[idx++] = new Vec4(-9296, 21753, 0);
				VecArray[idx++] = new Vec4(-7760, 20217, 0);
				VecArray[idx++] = new Vec4(-6224, 18681, 0);
				VecArray[idx++] = new Vec4(-4688, 17145, 0);
				VecArray[idx++] = new Vec4(-3152, 15609, 0);
				VecArray[idx++] = new Vec4(-1616, 14073, 0);
				VecArray[idx++] = new Vec4(-80, 12537, 0);
				
				setSegment(0, 1, 0, 0, 7, 1);
				setSegment(1, 3, 0, 1, 2, 1);
				setSegment(2, 1, -1, 0, 2, -1);
				setSegment(3, 1, -1, 0, 3, -1);
				setSegment(4, 1, -1, 0, 4, -1);
				setSegment(5, 1, -1, 0, 5, -1);
				setSegment(6, 1, -1, 0, 6, -1);
				setSegment(7, 3, -1, 0, -1, -1);
				
				angles[1] = 1;
				angles[2] = 2;
				angles[3] = 3;
				angles[4] = 4;
				angles[5] = 5;
				angles[6] = 6;
				angles[7] = 7;
			}break;
			
			case 2:
			{
				VecArray[idx++] = new Vec4(0, 17467, 0);
				VecArray[idx++] = new Vec4(1536, 17467, 0);
				VecArray[idx++] = new Vec4(10064, 17467, 0);
				VecArray[idx++] = new Vec4(10064, 15931, 0);
				
				setSegment(0, 3, 0, 2, 5, -1);
				
				angles[1] = 7;
				angles[2] = 5;
				angles[3] = 1;
			}break;
			
			case 3:
			{
				VecArray[idx++] = new Vec4(-9296, -768, 0);
				VecArray[idx++] = new Vec4(0, 768, 0);
				VecArray[idx++] = new Vec4(-8124, 768, 0);
				VecArray[idx++] = new Vec4(-5416, 768, 0);
				VecArray[idx++] = new Vec4(-2708, 768, 0);
				VecArray[idx++] = new Vec4(-10064, 768, 0);
				VecArray[idx++] = new Vec4(0, 11644, 0);
				VecArray[idx++] = new Vec4(-8124, 11644, 0);
				VecArray[idx++] = new Vec4(-5416, 11644, 0);
				VecArray[idx++] = new Vec4(-2708, 11644, 0);
				VecArray[idx++] = new Vec4(-10064, 11644, 0);

				setSegment(0, 1, -1, 0, -1, -1);
				setSegment(1, 4, 0, 0, 4, 1);
				setSegment(2, 3, -1, 0, -1, -1);

				angles[1] = 1;
				angles[2] = 1;
				angles[3] = 1;
				angles[4] = 1;
				angles[5] = 1;
				angles[6] = 1;
				angles[7] = 1;
				angles[8] = 1;
				angles[9] = 1;
				angles[10] = 1;
			}break;
			
			case 4:
			{
				VecArray[idx++] = new Vec4(-10064, 22521, 0);
				VecArray[idx++] = new Vec4(-10064, -22521, 0);
				VecArray[idx++] = new Vec4(-6912, 0, 0);
				VecArray[idx++] = new Vec4(-8448, 0, 0);
				VecArray[idx++] = new Vec4(-9984, 0, 0);
				
				setSegment(0, 1, 0, 0, 1, 1);
				setSegment(1, 3, 0, 1, 0, 1);
				setSegment(2, 1, -1, 0, 2, -1);
				setSegment(3, 1, -1, 0, 3, -1);
				setSegment(4, 1, -1, 0, 4, -1);
				setSegment(5, 2, -1, 0, 1, -1);
				setSegment(6, 2, -1, 0, 2, -1);
				
				angles[1] = 1;
				angles[2] = 7;
				angles[3] = 7;
				angles[4] = 7;
			}break;
			
			case 5:
			{
				VecArray[idx++] = new Vec4(10064, 0, 0);
				VecArray[idx++] = new Vec4(-9296, 0, 0);
				VecArray[idx++] = new Vec4(-7760, 0, 0);
				VecArray[idx++] = new Vec4(-6224, 0, 0);
				VecArray[idx++] = new Vec4(-4688, 0, 0);
				VecArray[idx++] = new Vec4(-3152, 0, 0);
				VecArray[idx++] = new Vec4(-1616, 0, 0);
				VecArray[idx++] = new Vec4(-10064, 22521, 0);
				VecArray[idx++] = new Vec4(-10064, -22521, 0);

				setSegment(0, 3, 0, 7, -1, -1);
				setSegment(1, 3, 0, 8, -1, -1);
				setSegment(2, 3, -1, 1, -1, -1);
				setSegment(3, 3, -1, 2, -1, -1);
				setSegment(4, 3, -1, 3, -1, -1);
				setSegment(5, 3, -1, 4, -1, -1);
				setSegment(6, 3, -1, 5, -1, -1);
				setSegment(7, 3, -1, 6, -1, -1);
				setSegment(8, 3, -1, 0, -1, -1);

				angles[1] = 7;
				angles[2] = 7;
				angles[3] = 7;
				angles[4] = 7;
				angles[5] = 7;
				angles[6] = 7;
				angles[7] = 1;
				angles[8] = 1;
			}break;
			
			case 6:
			{
				VecArray[idx++] = new Vec4(0, 0, 0);
				VecArray[idx++] = new Vec4(9296, 0, 0);
				VecArray[idx++] = new Vec4(-9296, 1536, 0);
				
				setSegment(0, 3, 0, 1, -1, -1);
				setSegment(1, 3, 0, 2, -1, -1);
				setSegment(2, 3, -1, 0, -1, -1);

				angles[1] = 3;
				angles[2] = 5;
			}break;
			
			default:
			{
				VecArray[idx++] = new Vec4(0, 0, 0);
				VecArray[idx++] = new Vec4(-10064, 0, 0);
				
				setSegment(0, 2, 0, 0, -1, 1);
				setSegment(1, 1, 0, 0, 1, 1);
				
				angles[1] = 7;
			}break;
		}
		
		// bodyCount is the number of positions written in this call. Segment and angle entries
		// from a larger earlier track are not cleared.
		bodyCount = idx;
	}
}
