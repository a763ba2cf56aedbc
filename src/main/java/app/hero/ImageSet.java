package app.hero;

import game.GameCanvas2;

/**
 * A thing lying on the ground of a field: coins (kind 0, id is the amount), the quest item of the last room (kind 1)
 * or an item (kind 2); id is the item. State 0 lies, 1 picked up (fades), 2 gone. Mode 1 stays over a room change.
 */
public final class ImageSet {
	public static int pulseFrame; // 0..2 and back, the glint of everything lying about
	public static boolean pulseReversed;

	public int x;
	public int y;
	public int width = 16;
	public int height = 16;
	public byte kind;
	public int id;
	public byte itemId;
	public int gold;
	public byte state;
	public byte mode;
	private int fadeTick;

	public ImageSet(int x, int y, byte kind, int id, byte flags) {
		this.x = x;
		this.y = y;
		this.kind = kind;
		this.id = id;
		this.mode = flags;
		if (kind == 0) {
			itemId = -1;
			gold = id;
		} else {
			itemId = (byte) id;
			gold = 0;
		}
	}

	public void setState(byte state) {
		this.state = state;
		fadeTick = 0;
	}

	public void update() {
		if (state == 1 && ++fadeTick > 4) {
			state = 2;
		}
	}

	// the shadow
	public void drawBack() {
		if (state == 2) {
			return;
		}
		GameCanvas2.graphics.setColor(3355443);
		GameCanvas2.graphics.fillArc(Device.screenX(x) - width / 2, Device.screenY(y) - 3, width, 6, 0, 360);
	}

	// the thing, bobbing with the glint; rising while it is picked up
	public void drawFront() {
		if (state == 2) {
			return;
		}
		int left = Device.screenX(x) - width / 2;
		int top = Device.screenY(y) - height - pulseFrame - (state == 1 ? fadeTick * 4 : 0);
		GameCanvas2.graphics.setColor(kind == 0 ? 16763904 : kind == 1 ? 16711935 : 65484);
		if (kind == 0) {
			GameCanvas2.graphics.fillArc(left, top, width, height, 0, 360);
		} else {
			GameCanvas2.graphics.fillRect(left, top, width, height);
		}
		if (Item.animPhase == 0) {
			GameCanvas2.graphics.setColor(16777215);
			GameCanvas2.graphics.fillRect(left + 3, top + 3, 3, 3);
		}
	}
}
