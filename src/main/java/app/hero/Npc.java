package app.hero;

import game.DialogScreen;

/** A villager or shopkeeper: stands, and turns to the player who talks to him (the screen then opens his talk or shop). */
public final class Npc extends Hero2 {
	public Npc(DialogScreen screen, byte kind, int x, int y, byte facing) {
		super(screen, x, y, facing);
		this.kind = kind;
		type = 3;
		faction = 3;
		interactType = kind;
		baseAnimation = 460;
	}

	public void interact() {
		Hero2 player = DialogScreen.player;
		facing = player.posX < posX ? (byte) 2 : (byte) 3;
		player.setFacing(facing == 2 ? (byte) 3 : (byte) 2);
		player.standIdle();
		standIdle();
	}

	// his talk (option 13 of his menu): it counts for the tasks that ask for it, and he says his own words (his entry of the tip pack)
	public void activate() {
		Inventory.countTalk(interactType);
		world.showText(interactType, false);
	}
}
