package app.hero;

import game.DialogScreen;

/** The partner: walks after the player, casts the skills the player orders, points the way out of a field. */
public final class SpriteSet extends Hero2 {
	public static boolean showGuide = true; // arrows over the exits

	public SpriteSet(DialogScreen screen, int x, int y, byte facing) {
		super(screen, x, y, facing);
		faction = 1;
		type = 1;
		controlMode = 1;
		bodyWidth = 20;
		bodyHeight = 36;
		baseAnimation = 430;
	}

	// keeps about 30 pixels behind the player; further off than 200 it catches up at once
	public void think() {
		Hero2 leader = DialogScreen.player;
		if (leader == null || controlMode == 0 || state == 20) {
			return;
		}
		int targetX = leader.posX + (leader.facing == 2 ? 30 : -30);
		int dx = targetX - posX;
		int dy = leader.posY - posY;
		if (Math.abs(dx) > 200 || Math.abs(dy) > 200) {
			setPosition(targetX, leader.posY);
			return;
		}
		if (Math.abs(dx) <= 6 && Math.abs(dy) <= 6) {
			if (state == 1) {
				setState((byte) 0);
			}
			facing = leader.facing;
			return;
		}
		setAction(Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? (byte) 2 : (byte) 3) : (dy < 0 ? (byte) 0 : (byte) 1));
	}

	// the partner walks through the player's way: only the level's edges stop it
	public boolean isBlocked(int row, int col) {
		return row < 0 || col < 0 || col * 12 >= world.renderer.viewWidth || row * 12 >= world.renderer.viewHeight;
	}

	public boolean isSolidObstacle(int index) {
		return false;
	}
}
