package anim;

import game.DialogScreen;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Animation player. For the actors it loads one frame of the frame table (/ani: the parts of each
 * frame, sprite sheet, tile, region, size and origin); for the game screen it steps through a
 * scripted scene (start, pause/resume, advance one step when the screen finishes a step).
 */
public final class Animator {
	private static int[] frameWidths;
	private static int[] frameHeights;
	private static int[] frameOriginX;
	private static int[] frameOriginY;
	private static int[][] frameSheets;
	private static int[][] frameTiles;
	private static int[][] frameX;
	private static int[][] frameY;

	// the loaded frame
	public int partCount;
	public int[] partSheets;
	public int[] partTiles; // tile id & 0xFFF, transform >> 12 & 7
	public int[] partX;
	public int[] partY;
	public int width;
	public int height;
	private int originX;
	private int originY;

	// the scene being played
	private DialogScreen host;
	private int action;
	private int step;
	private boolean paused = true;

	public Animator(DialogScreen host) {
		this.host = host;
	}

	private static void loadFrames() {
		try {
			InputStream in = new Object().getClass().getResourceAsStream("/ani");
			DataInputStream dis = new DataInputStream(in);
			int count = dis.readUnsignedShort();
			frameWidths = new int[count];
			frameHeights = new int[count];
			frameOriginX = new int[count];
			frameOriginY = new int[count];
			frameSheets = new int[count][];
			frameTiles = new int[count][];
			frameX = new int[count][];
			frameY = new int[count][];
			for (int i = 0; i < count; i++) {
				frameWidths[i] = dis.readUnsignedByte();
				frameHeights[i] = dis.readUnsignedByte();
				frameOriginX[i] = dis.readByte();
				frameOriginY[i] = dis.readByte();
				int parts = dis.readUnsignedByte();
				frameSheets[i] = new int[parts];
				frameTiles[i] = new int[parts];
				frameX[i] = new int[parts];
				frameY[i] = new int[parts];
				for (int p = 0; p < parts; p++) {
					frameSheets[i][p] = dis.readUnsignedByte();
					frameTiles[i][p] = dis.readUnsignedShort();
					frameX[i][p] = dis.readShort();
					frameY[i][p] = dis.readShort();
				}
			}
			dis.close();
		} catch (Exception e) {
			frameWidths = new int[0];
		}
	}

	public void setFrame(int id) {
		if (frameWidths == null) {
			loadFrames();
		}
		if (id < 0 || id >= frameWidths.length) {
			partCount = 0;
			return;
		}
		width = frameWidths[id];
		height = frameHeights[id];
		originX = frameOriginX[id];
		originY = frameOriginY[id];
		partSheets = frameSheets[id];
		partTiles = frameTiles[id];
		partX = frameX[id];
		partY = frameY[id];
		partCount = partTiles.length;
	}

	public int originX() {
		return originX;
	}

	public int originY() {
		return originY;
	}

	public void start(int action) {
		this.action = action;
		step = 0;
		paused = false;
	}

	public void setAction(int action) {
		this.action = action;
		step = 0;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	// the scene runs on by itself from where it stands
	public void play() {
		paused = false;
		step++;
	}

	public void advance() {
		step++;
	}

	public void onDialogEnd() {
		if (!paused && step > 0) {
			advance();
		}
	}
}
