package app.hero;

/** Items lying on the ground: the shared phase (0-3) of their glint. */
public final class Item {
	public static int animPhase;
}
