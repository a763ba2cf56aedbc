package anim;

import data.res.ResourcePack;
import engine.core.ui.DialogStyle;
import game.DialogScreen;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Animation player. For the actors it loads one frame of the frame table (/ani: the parts of each
 * frame, sprite sheet, tile, region, size and origin); for the game screen it steps through a
 * scripted scene (start, pause/resume, advance one step when the screen finishes a step).
 * A scene is a line of /scn/text.txt: steps parted by ';', each "opcode,arg".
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
	private int[][] steps;
	private int step;
	private boolean paused = true;
	private boolean waiting; // the step's box is open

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
		setAction(action);
		paused = false;
	}

	public void setAction(int action) {
		this.action = action;
		step = 0;
		waiting = false;
		String[] list = DialogStyle.split(new ResourcePack("scn", 0, 0).getText(action), ";");
		steps = new int[list.length][];
		for (int i = 0; i < list.length; i++) {
			String[] args = DialogStyle.split(list[i], ",");
			steps[i] = new int[args.length];
			for (int j = 0; j < args.length; j++) {
				steps[i][j] = Integer.parseInt(args[j].trim());
			}
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		waiting = false;
		run();
	}

	// the scene runs on by itself from where it stands (a box still open holds it)
	public void play() {
		paused = false;
		if (!waiting) {
			run();
		}
	}

	// the screen has shown the step's box: the next step waits till it closes
	public void advance() {
		step++;
	}

	public void onDialogEnd() {
		waiting = false;
		if (!paused) {
			run();
		}
	}

	// plays steps till one waits (a box, or a pause the screen lifts); the last one ends the scene
	private void run() {
		while (!paused) {
			if (step >= steps.length) {
				host.stopScreen();
				return;
			}
			int at = step;
			int[] s = steps[step];
			byte arg = (byte) s[1];
			switch (s[0]) {
			case 0:
				host.unlockFeature(arg);
				break;
			case 1:
				host.showGiftReceived(arg);
				break;
			case 2:
				host.showDishUnlocked(arg);
				break;
			case 3:
				host.showItemObtained(arg);
				break;
			case 4:
				host.showTaskAccepted(arg);
				break;
			case 5:
				DialogScreen.addCounterBit(arg);
				break;
			case 6:
				host.showTaskCompleted();
				break;
			case 7:
				host.showItemLost(arg);
				break;
			}
			if (step != at) {
				waiting = true;
				return;
			}
			step++;
		}
	}
}
