/*
 * Holds one saved game in static fields and moves it to and from BitStream. captureState copies
 * live values in and commits, writeState writes every field, and readState reads them back in the
 * same order. resetState restores defaults while summing the record size into byteCount. readState
 * and writeState must keep the same field order and widths, or each later field is read from the
 * wrong place.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

final public class SaveState {

	// data.
	public static int byteCount = 11;
	public static int score = 0;
	public static int lives = 0;
	public static int credits = 0;
	public static int[] highScores = new int[2];
	public static int[] positions = new int[2];
	public static int speedLevel = 2;

	// flags.
	public static boolean paused = false;
	public static int timer = 0;

	// positions.
	public static int[] spriteX = new int[17];
	public static int[] spriteY = new int[17];
	public static boolean[] spriteVisible = new boolean[17];

	/**
	 * Every construction wipes the shared static state, replacing the initial byteCount of 11 with
	 * the computed size.
	 */
	public SaveState() {
		resetState();
	}

	public final void readState() {
		score = BitStream.readInt();
		lives = BitStream.readByte();
		credits = BitStream.readByte();
		highScores[0] = BitStream.readInt();
		highScores[1] = BitStream.readInt();
		positions[0] = BitStream.readInt();
		positions[1] = BitStream.readInt();
		paused = BitStream.readBoolean();
		speedLevel = BitStream.readInt();
		timer = BitStream.readInt();
		for (int index = 0; index < 17; ++index) {
			spriteX[index] = BitStream.readInt();
			spriteY[index] = BitStream.readInt();
			spriteVisible[index] = BitStream.readBoolean();
		}

		// When WSC20082D.firstRun is set and gameMode is 0, the values just read are replaced by
		// defaults.
		if (WSC20082D.firstRun && WSC20082D.gameMode == 0) {
			resetState();
		}
	}

	public static void writeState() {
		BitStream.writeInt(score, false);
		// The byte casts keep only the low 8 bits of lives and credits, so 300 is written as 44.
		BitStream.writeByte((byte) lives, false);
		BitStream.writeByte((byte) credits, false);
		BitStream.writeInt(highScores[0], false);
		BitStream.writeInt(highScores[1], false);
		BitStream.writeInt(positions[0], false);
		BitStream.writeInt(positions[1], false);
		BitStream.writeBoolean(paused, false);
		BitStream.writeInt(speedLevel, false);
		BitStream.writeInt(timer, false);
		for (int index = 0; index < 17; ++index) {
			BitStream.writeInt(spriteX[index], false);
			BitStream.writeInt(spriteY[index], false);
			BitStream.writeBoolean(spriteVisible[index], false);
		}
	}

	public static void captureState(Sprite[] sprites, int lives, int[] highScores,
			int[] positions, boolean paused, int speedLevel, int timer,
			int score) {
		// Nothing is captured while GameCanvas.busy is non-zero, and credits is never taken from
		// the caller.
		if (GameCanvas.busy != 0)
			return;
		boolean visible = false;
		for (int index = 0; index < 17; ++index) {
			// A sprite counts as visible only when its z is above -768; the flag is cleared after
			// each sprite so one result does not carry to the next.
			if (sprites[index].position.z > -768) {
				visible = true;
			}
			spriteX[index] = sprites[index].position.x;
			spriteY[index] = sprites[index].position.y;
			spriteVisible[index] = visible;
			visible = false;
		}
		SaveState.highScores[0] = highScores[0];
		SaveState.highScores[1] = highScores[1];
		SaveState.positions[0] = positions[0];
		SaveState.positions[1] = positions[1];
		SaveState.score = score;
		SaveState.lives = lives;
		SaveState.paused = paused;
		SaveState.speedLevel = speedLevel;
		SaveState.timer = timer;
		BitStream.commit();
	}

	/**
	 * Returns the record size: 9 per sprite times 17 is 153, plus 31 for the other fields, 184 in
	 * all, counting 4 per int and 1 per byte or boolean as in the writeState calls; defaults leave
	 * paused true and every sprite visible.
	 */
	public static int resetState() {
		byteCount = 0;
		for (int index = 0; index < 17; ++index) {
			spriteX[index] = 0;
			byteCount += 4;
			spriteY[index] = 0;
			byteCount += 4;
			spriteVisible[index] = true;
			++byteCount;
		}

		score = 0;
		byteCount += 4;
		lives = 0;
		++byteCount;
		credits = 0;
		++byteCount;
		highScores[0] = 0;
		byteCount += 4;
		highScores[1] = 0;
		byteCount += 4;
		positions[0] = 0;
		byteCount += 4;
		positions[1] = 0;
		byteCount += 4;
		paused = true;
		++byteCount;
		speedLevel = 2;
		byteCount += 4;
		timer = 0;
		byteCount += 4;
		return byteCount;
	}

}
