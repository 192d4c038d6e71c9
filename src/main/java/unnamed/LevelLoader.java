/*
 * Builds a puzzle stage from hard-coded layouts and judges a player's segments against it, keeping
 * all state in static fields shared by every instance. initStage picks by difficulty. Difficulty 1
 * calls loadLevel to fill points, ballTypes and the six-int records, then places one sprite per
 * point. Difficulty 3 calls configureSprites, which positions sprites, writes GameCanvas settings
 * directly and zeroes both counts. resolveSegments stamps records in the order input triples fit
 * them, then scores the stamps as 0, 1 or 2, and restart replays initStage after clearing the
 * match and tick counters.
 */
package unnamed;

final public class LevelLoader {
	// configuration
	private static int segmentCount;
	/**
	 * Board positions by point index; only the first pointCount entries belong to the current
	 * stage, and later ones keep values from earlier stages.
	 */
	private static Point3[] points;
	/**
	 * Frame passed to setFrame for each point's sprite, indexed like points.
	 */
	private static int[] ballTypes;
	/**
	 * Number of points the current stage uses; configureSprites sets it to 0, so difficulty-3
	 * stages place no point sprites in initStage.
	 */
	private static int pointCount;
	/**
	 * Calls to resolveSegments since the last initStage, compared with maxTicks to end a round
	 * that is still incomplete.
	 */
	private static int tickCount;
	private static int level;
	/**
	 * Sprite array from the last initStage; configureSprites writes indices 0 to 16, so it needs
	 * at least 17 entries.
	 */
	private static Sprite[] sprites;
	// segments
	private static int[] records;
	/**
	 * Next stamp matchRecord writes; it keeps counting across resolveSegments calls and initStage,
	 * and only the constructors and restart set it back to 0.
	 */
	private static int matchCount;
	/**
	 * Number of resolveSegments calls allowed while records are still unmatched; with 1, the first
	 * incomplete result already returns 0.
	 */
	private static int maxTicks;
	private static int stage;

	/**
	 * Every field is static, so each new instance resets the counters and replaces the arrays for
	 * all users of the class; this form starts at difficulty 1.
	 */
	public LevelLoader() {
		this.segmentCount = 0;
		this.maxTicks = 1;
		this.pointCount = 0;
		this.tickCount = 0;
		this.stage = 0;
		this.level = 1;
		this.matchCount = 0;
		this.allocate();
	}

	/**
	 * Same as the no-argument constructor but with the given difficulty; initStage only succeeds
	 * for 1 or 3.
	 */
	public LevelLoader(int lev) {
		this.segmentCount = 0;
		this.maxTicks = 1;
		this.pointCount = 0;
		this.tickCount = 0;
		this.stage = 0;
		this.level = lev;
		this.matchCount = 0;
		this.allocate();

	}

	/**
	 * These sizes set the limits: at most 15 points and ball types, and setRecord and matchRecord
	 * ignore record indices of 16 or more.
	 */
	private static void allocate() {
		ballTypes = new int[15];
		points = new Point3[15];
		// 16 records of 6 ints each
		records = new int[96];
	}

	public final static int getPointCount() {
		return pointCount;
	}

	/**
	 * Returns false for any difficulty other than 1 or 3 and leaves the previous layout in place;
	 * sprs needs at least pointCount entries, up to 11 for the layouts here.
	 */
	public final boolean initStage(Sprite[] sprs, int stg, int difficulty) {
		// Covers the static arrays being absent when no constructor has run yet.
		if (LevelLoader.records == null) {
			LevelLoader.allocate();
		}

		this.stage = stg;
		LevelLoader.level = difficulty;
		this.tickCount = 0;
		LevelLoader.sprites = sprs;

		switch (this.level) {
		case 1:
			loadLevel(this.stage);

			this.maxTicks = 1;
			break;
		case 3:
			configureSprites(this.stage);
			break;
		default:
			return false;
		}
		// Point 0 never reads its type, since setFrame is skipped for index 0.
		ballTypes[0] = 0;
		// For difficulty 3, pointCount is 0 here, so this loop leaves the sprites as
		// configureSprites set them.
		for (int index = 0; index < pointCount; ++index) {
			final Sprite sprite = sprs[index];
			sprite.place(points[index].x, points[index].y, -768);
			sprite.setRotation(0, 0, 0);
			sprite.setOffset(0, 0);
			sprite.scale = 768;
			sprite.mode = 0;
			if (index != 0)
				sprite.setFrame(ballTypes[index]);
		}
		return true;
	}

	/**
	 * Clearing matchCount first makes stamps restart at 0; for difficulty 1, initStage then
	 * rebuilds the records with every stamp back at -1.
	 */
	public final void restart(Sprite[] sprs) {
		this.matchCount = 0;
		this.tickCount = 0;
		this.initStage(sprs, this.stage, this.level);
		GameCanvas.pendingAction = 0;
	}

	/**
	 * Scores input triples (type, end, end) against the records. It returns 2 when every required
	 * record is stamped and no order rule is broken, 1 when a record with a state other than -1 is
	 * still unmatched and calls remain, and 0 otherwise. The parameter segmentCount counts triples
	 * and hides the static record count, which the record loops reach through
	 * LevelLoader.segmentCount. segmentData needs 3 * segmentCount ints.
	 */
	public final int resolveSegments(int segmentCount, int[] segmentData) {
		int status;

		status = 2;

		int stateA;
		int stateB;

		int baseA;

		// outer loop: walk the input triples
		for (int outer = 0; outer < segmentCount; ++outer) {

			baseA = outer * 3;
			int type = segmentData[baseA++];
			int a = segmentData[baseA++];
			int b = segmentData[baseA++];

			// inner loop: find unassigned segment
			for (int inner = 0; inner < LevelLoader.segmentCount; ++inner) {

				// Each triple stamps only the first record it fits, using the running matchCount;
				// a triple that fits none is ignored and does not advance the count. Example: on
				// stage 0, triples (1,0,1) then (3,1,4) stamp records 0 and 1 with 0 and 1.
				if (matchRecord(inner, matchCount, type, a, b)) {
					++matchCount;
					break;
				}
			}
		}

		// check the order of matched records
		int lastState = -2;

		// Locked records with state 0 must carry rising stamps, with -2 marking that none has been
		// seen yet. Once one is unmatched (-1), any later matched one returns 0 at once, and
		// lastState stays -1. Example: stamps 0, 1 pass; 1, 0 fail; 0, -1, 2 fail.
		for (int i = 0; i < LevelLoader.segmentCount; i++) {
			int base = i * 6;

			if (records[base + 4] != 0) {
				continue;
			}

			if (records[base + 1] != 1) {
				continue;
			}

			int state = records[base + 5];

			if (lastState != -2) {

				if (lastState == -1) {
					if (state > lastState)
						return 0;
					continue;
				} else {
					if (state < lastState && state != -1)
						return 0;
				}
			}
			lastState = state;
		}

		// look for a record with a state that is still unmatched
		for (int index = 0; index < LevelLoader.segmentCount; ++index) {
			// A record with a state other than -1 that no triple stamped makes the round
			// incomplete (status 1); the locked flag is not consulted, so unlocked records with
			// state 0 count too.
			baseA = index * 6;
			stateA = records[baseA + 4];
			stateB = records[baseA + 5];
			if (stateA == -1 || stateB != -1) {
				continue;
			}

			status = 1;
			break;
		}

		// records matched out of order fail the check

		for (int code = 0; code < LevelLoader.segmentCount; ++code) {
			baseA = code * 6;
			int flagA = records[baseA + 1];
			int nextA = records[baseA + 4];
			int stateC = records[baseA + 5];

			if (flagA != -1) {

				// records[baseA + 11] is the next record's stamp; when it is set and this stamp is
				// not below it, the result is 0. Example: stamps 3 then 2, or 2 then 2.
				if (stateC >= records[baseA + 11]
						&& records[baseA + 11] != -1
						&& code < LevelLoader.segmentCount - 1) {

					status = 0;
				} else if (nextA == -1) {
					if (stateC != -1) {

						// upValue becomes the stamp of the nearest earlier locked record whose
						// state is not -1, skipping ones still stamped -1. downValue becomes that
						// of the nearest later such record that is stamped. When none exists, -1
						// and Integer.MAX_VALUE remain.
						int upValue = -1;
						int downValue = 2147483647;

						for (int i = code - 1; i >= 0
								&& upValue == -1; --i) {

							int baseB = i * 6;

							if (records[baseB + 1] != 1
									|| records[baseB + 4] == -1)
								continue;

							upValue = records[baseB + 5];
						}

						for (int i = code + 1; i < LevelLoader.segmentCount
								&& downValue == 2147483647; ++i) {

							int baseB = i * 6;

							if (records[baseB + 1] != 1
									|| records[baseB + 4] == -1
									|| records[baseB + 5] == -1)
								continue;

							downValue = records[baseB + 5];
						}

						// Example: upValue 0, downValue 3 and stamp 2 give 0, while stamp 4
						// passes.
						if (stateC > upValue && stateC < downValue) {
							status = 0;
						}
					}
				}
			} else if (nextA == -1) {
				if (stateC != -1) {
					status = 0;
				}
			}
		}

		// Counted even when the result is 0 or 2.
		++tickCount;

		if (status == 1) {
			// Example: with maxTicks 1, the first call makes tickCount 1, and 1 - 1 < 1, so an
			// incomplete round returns 0 at once; maxTicks 3 would allow two results of 1 before
			// returning 0.
			if (maxTicks - tickCount < 1) {
				return 0;
			}

			return 1;
		} else {
			return status;
		}
	}

	/**
	 * Stamps the record with stamp only if it is unmatched, has the same type and its ends
	 * fit. Type 1 accepts its two ends in either order; other types need arg to equal field 2 and
	 * arg1 to equal field 3. A field 3 of -1 accepts any value in the other position. Example:
	 * type 1 with ends 0,1 accepts (0,1) and (1,0); type 3 with ends 1,4 accepts only (1,4).
	 */
	private static boolean matchRecord(int index, int stamp, int type,
			int arg, int arg1) {
		if (index >= 16)
			return false;

		int base = index * 6;
		int recordType = records[base + 0];
		int endA = records[base + 2];
		int endB = records[base + 3];
		int current = records[base + 5];

		// A record already stamped by an earlier triple or call is never stamped again.
		if (current != -1) {
			return false;
		}

		if (type != recordType)
			return false;

		if (endA == -1) {
			if (endB != arg && endB != arg1)
				return false;
		} else {
			if (endB == -1 && endA != arg && endA != arg1)
				return false;
		}

		// Example: a type 1 record with ends 0 and -1 against (3, 0) passes the check above
		// because arg1 is 0. Here arg differs from endA, but the reversed test is skipped since
		// endB is -1, so the record is stamped.
		if (arg != endA) {
			if (recordType != 1)
				return false;
			if (endB != -1 && (arg != endB || arg1 != endA))
				return false;
		}

		if (endB != -1 && arg1 != endB) {
			if (type != 1)
				return false;
			if (arg1 != endA || arg != endB)
				return false;
		}

		records[base + 5] = stamp;

		return true;
	}

	/**
	 * Lays out record index as six ints: 0 type, 1 locked flag, 2 and 3 ends, 4 state, 5 stamp.
	 * Setting the stamp to -1 marks the record unmatched, and an index of 16 or more is dropped
	 * without error.
	 */
	private static void setRecord(int index, int type, int state, int endA,
			int endB, int locked) {
		if (index >= 16)
			return;
		int base = index * 6;
		records[base + 0] = type;
		records[base + 4] = state;
		records[base + 2] = endA;
		records[base + 3] = endB;
		records[base + 1] = locked;
		records[base + 5] = -1;
	}

	/**
	 * Fills points, ballTypes and records for a difficulty-1 stage; unknown modes use the last
	 * layout. Every layout sets a type for each point but 0, since ballTypes is never cleared
	 * between stages. Counts are built in locals and published at the end.
	 */
	private final void loadLevel(int mode) {
		int pointCount = 0;
		int segmentCount = 0;

		switch (mode) {
		case 0:
			points[pointCount++] = new Point3(-5416, -11644, 0);
			points[pointCount++] = new Point3(9296, 0, 0);
			points[pointCount++] = new Point3(10064, 22521, 0);
			// All four records are locked with state 0, so resolveSegments needs all four stamped,
			// with stamps rising in record order, to return 2.
			setRecord(segmentCount++, 1, 0, 0, 1, 1);
			setRecord(segmentCount++, 3, 0, 1, 4, 1);
			setRecord(segmentCount++, 1, 0, 0, 2, 1);
			setRecord(segmentCount++, 3, 0, 2, 5, 1);
			ballTypes[1] = 2;
			ballTypes[2] = 7;
			break;
		case 1:
			points[pointCount++] = new Point3(-9296, 11644, 0);
			points[pointCount++] = new Point3(-9296, 21753, 0);
			points[pointCount++] = new Point3(-7760, 20217, 0);
			points[pointCount++] = new Point3(-6224, 18681, 0);
			points[pointCount++] = new Point3(-4688, 17145, 0);
			points[pointCount++] = new Point3(-3152, 15609, 0);
			points[pointCount++] = new Point3(-1616, 14073, 0);
			points[pointCount++] = new Point3(-80, 12537, 0);
			setRecord(segmentCount++, 1, 0, 0, 7, 1);
			setRecord(segmentCount++, 3, 0, 1, 2, 1);
			// These six records have state -1 and locked -1, so stamping any of them makes
			// resolveSegments return 0; for example, a type 1 triple (2, 0) fits this one.
			setRecord(segmentCount++, 1, -1, 0, 2, -1);
			setRecord(segmentCount++, 1, -1, 0, 3, -1);
			setRecord(segmentCount++, 1, -1, 0, 4, -1);
			setRecord(segmentCount++, 1, -1, 0, 5, -1);
			setRecord(segmentCount++, 1, -1, 0, 6, -1);
			setRecord(segmentCount++, 3, -1, 0, -1, -1);
			ballTypes[1] = 1;
			ballTypes[2] = 2;
			ballTypes[3] = 3;
			ballTypes[4] = 4;
			ballTypes[5] = 5;
			ballTypes[6] = 6;
			ballTypes[7] = 7;
			break;
		case 2:
			points[pointCount++] = new Point3(0, 17467, 0);
			points[pointCount++] = new Point3(1536, 17467, 0);
			points[pointCount++] = new Point3(10064, 17467, 0);
			points[pointCount++] = new Point3(10064, 15931, 0);
			// With locked -1 and state 0, this record must be stamped for a result of 2, while the
			// order checks, which need locked 1 or state -1, pass over it.
			setRecord(segmentCount++, 3, 0, 2, 5, -1);
			ballTypes[1] = 7;
			ballTypes[2] = 5;
			ballTypes[3] = 1;
			break;
		case 3:
			points[pointCount++] = new Point3(-9296, -768, 0);
			points[pointCount++] = new Point3(0, 768, 0);
			points[pointCount++] = new Point3(-8124, 768, 0);
			points[pointCount++] = new Point3(-5416, 768, 0);
			points[pointCount++] = new Point3(-2708, 768, 0);
			points[pointCount++] = new Point3(-10064, 768, 0);
			points[pointCount++] = new Point3(0, 11644, 0);
			points[pointCount++] = new Point3(-8124, 11644, 0);
			points[pointCount++] = new Point3(-5416, 11644, 0);
			points[pointCount++] = new Point3(-2708, 11644, 0);
			points[pointCount++] = new Point3(-10064, 11644, 0);
			setRecord(segmentCount++, 1, -1, 0, -1, -1);
			setRecord(segmentCount++, 4, 0, 0, 4, 1);
			setRecord(segmentCount++, 3, -1, 0, -1, -1);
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
			break;
		case 4:
			points[pointCount++] = new Point3(-10064, 22521, 0);
			points[pointCount++] = new Point3(-10064, -22521, 0);
			points[pointCount++] = new Point3(-6912, 0, 0);
			points[pointCount++] = new Point3(-8448, 0, 0);
			points[pointCount++] = new Point3(-9984, 0, 0);
			setRecord(segmentCount++, 1, 0, 0, 1, 1);
			setRecord(segmentCount++, 3, 0, 1, 0, 1);
			setRecord(segmentCount++, 1, -1, 0, 2, -1);
			setRecord(segmentCount++, 1, -1, 0, 3, -1);
			setRecord(segmentCount++, 1, -1, 0, 4, -1);
			setRecord(segmentCount++, 2, -1, 0, 1, -1);
			setRecord(segmentCount++, 2, -1, 0, 2, -1);
			ballTypes[1] = 1;
			ballTypes[2] = 7;
			ballTypes[3] = 7;
			ballTypes[4] = 7;
			break;
		case 5:
			points[pointCount++] = new Point3(10064, 0, 0);
			points[pointCount++] = new Point3(-9296, 0, 0);
			points[pointCount++] = new Point3(-7760, 0, 0);
			points[pointCount++] = new Point3(-6224, 0, 0);
			points[pointCount++] = new Point3(-4688, 0, 0);
			points[pointCount++] = new Point3(-3152, 0, 0);
			points[pointCount++] = new Point3(-1616, 0, 0);
			points[pointCount++] = new Point3(-10064, 22521, 0);
			points[pointCount++] = new Point3(-10064, -22521, 0);
			// The first two records are required and the seven after them forbidden; a type 3
			// triple starting at 7 or 8 fits the first two whatever its second end.
			setRecord(segmentCount++, 3, 0, 7, -1, -1);
			setRecord(segmentCount++, 3, 0, 8, -1, -1);
			setRecord(segmentCount++, 3, -1, 1, -1, -1);
			setRecord(segmentCount++, 3, -1, 2, -1, -1);
			setRecord(segmentCount++, 3, -1, 3, -1, -1);
			setRecord(segmentCount++, 3, -1, 4, -1, -1);
			setRecord(segmentCount++, 3, -1, 5, -1, -1);
			setRecord(segmentCount++, 3, -1, 6, -1, -1);
			setRecord(segmentCount++, 3, -1, 0, -1, -1);
			ballTypes[1] = 7;
			ballTypes[2] = 7;
			ballTypes[3] = 7;
			ballTypes[4] = 7;
			ballTypes[5] = 7;
			ballTypes[6] = 7;
			ballTypes[7] = 1;
			ballTypes[8] = 1;
			break;
		case 6:
			points[pointCount++] = new Point3(0, 0, 0);
			points[pointCount++] = new Point3(9296, 0, 0);
			points[pointCount++] = new Point3(-9296, 1536, 0);
			setRecord(segmentCount++, 3, 0, 1, -1, -1);
			setRecord(segmentCount++, 3, 0, 2, -1, -1);
			setRecord(segmentCount++, 3, -1, 0, -1, -1);
			ballTypes[1] = 3;
			ballTypes[2] = 5;
			break;
		default:
			final Point3[] points = LevelLoader.points;
			int index = pointCount++;
			points[index] = new Point3(0, 0, 0);
			index = pointCount++;
			points[index] = new Point3(-10064, 0, 0);
			index = segmentCount++;
			setRecord(index, 2, 0, 0, -1, 1);
			index = segmentCount++;
			setRecord(index, 1, 0, 0, 1, 1);
			LevelLoader.ballTypes[1] = 7;
			break;
		}

		LevelLoader.pointCount = pointCount;
		LevelLoader.segmentCount = segmentCount;
	}

	/**
	 * For difficulty-3 stages, moves sprite 0 and a few high-index sprites to fixed positions and
	 * sets GameCanvas.limits, mask and anchor. It also gives sprites 1 up to a per-stage bound
	 * mode 2 and z 3840. Unknown ids change nothing but still zero the counts.
	 */
	private static void configureSprites(int id) {
		switch (id) {

		case 0:
			sprites[0].position = new Point3(-5416, 22521,
					-768);
			sprites[16].position = new Point3(-8124, 5822,
					-768);

			GameCanvas.limits[0] = 30;
			GameCanvas.limits[1] = 30;

			GameCanvas.mask = 268500992;

			GameCanvas.anchor[0] = 24;
			GameCanvas.anchor[1] = 7;

			for (int index = 1; index < 16; ++index) {
				sprites[index].mode = 2;
				sprites[index].position.z = 3840;
			}
			break;
		case 1:
			sprites[0].position = new Point3(-10064, -21753,
					-768);
			sprites[14].position = new Point3(-5416, -5822,
					-768);
			sprites[15].position = new Point3(0, 11644,
					-768);
			sprites[16].position = new Point3(-9296, 21753,
					-768);
			GameCanvas.limits[0] = 35;
			GameCanvas.limits[1] = 35;

			GameCanvas.mask = 268451840;

			GameCanvas.anchor[0] = 7;
			GameCanvas.anchor[1] = 24;

			for (int index = 1; index < 14; ++index) {
				sprites[index].mode = 2;
				sprites[index].position.z = 3840;
			}
			break;
		case 2:
			sprites[0].position = new Point3(-7760, -21753,
					-768);
			sprites[13].position = new Point3(3072, -21753,
					-768);
			sprites[14].position = new Point3(9296, -18681,
					-768);
			sprites[16].position = new Point3(3072, 5822,
					-768);
			GameCanvas.limits[0] = 48;
			GameCanvas.limits[1] = 31;

			GameCanvas.mask = 268443648;

			GameCanvas.anchor[0] = 2;
			GameCanvas.anchor[1] = 9;

			for (int index = 1; index < 13; ++index) {
				sprites[index].mode = 2;
				sprites[index].position.z = 3840;
			}
			break;
		case 3:
			sprites[0].position = new Point3(1536, -768,
					-768);
			sprites[12].position = new Point3(7760, 20217,
					-768);
			sprites[13].position = new Point3(5416, -21753,
					-768);
			sprites[14].position = new Point3(8124, -20217,
					-768);
			sprites[15].position = new Point3(-5416, 11644,
					-768);
			GameCanvas.limits[0] = 16;
			GameCanvas.limits[1] = 40;

			GameCanvas.mask = 268439552;

			GameCanvas.anchor[0] = 4;
			GameCanvas.anchor[1] = 16;

			for (int index = 1; index < 12; ++index) {
				sprites[index].mode = 2;
				sprites[index].position.z = 3840;
			}
			break;
		case 4:
			sprites[0].position = new Point3(0, 21711,
					-768);
			sprites[13].position = new Point3(9296, -21753,
					-768);
			sprites[14].position = new Point3(5416, 11644,
					-768);
			sprites[15].position = new Point3(5416, -11644,
					-768);
			sprites[16].position = new Point3(0, 19407,
					-768);
			GameCanvas.limits[0] = 26;
			GameCanvas.limits[1] = 35;

			GameCanvas.mask = 268443648;

			GameCanvas.anchor[0] = 20;
			GameCanvas.anchor[1] = 8;

			for (int index = 1; index < 13; ++index) {
				sprites[index].mode = 2;
				sprites[index].position.z = 3840;
			}
			break;
		case 5:
			sprites[0].position = new Point3(10064, 21753,
					-768);
			sprites[15].position = new Point3(10064, 19449,
					-768);
			sprites[13].position = new Point3(-9296, -17466,
					-768);
			sprites[10].position = new Point3(10064, 17913,
					-768);
			sprites[16].position = new Point3(0, 17145,
					-768);
			GameCanvas.limits[0] = 40;
			GameCanvas.limits[1] = 35;

			GameCanvas.mask = 536872958;

			GameCanvas.anchor[0] = 4;
			GameCanvas.anchor[1] = 1;

			for (int index = 1; index < 10; ++index) {
				sprites[index].mode = 2;
				sprites[index].position.z = 3840;
			}
			break;
		case 6:
			sprites[0].position = new Point3(-5416, 11644,
					-768);
			GameCanvas.limits[0] = 44;
			GameCanvas.limits[1] = 58;

			GameCanvas.mask = 268468224;

			GameCanvas.anchor[0] = 10;
			GameCanvas.anchor[1] = 0;

			for (int index = 1; index < 15; ++index) {
				sprites[index].mode = 2;
				sprites[index].position.z = 3840;
			}
		}

		// Zeroing both counts leaves initStage's point loop and every record loop in
		// resolveSegments empty; with no records, resolveSegments returns 2, since nothing can be
		// unmatched.
		pointCount = 0;
		segmentCount = 0;
	}

}
