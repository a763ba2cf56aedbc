package script;

/** The public variables of the scripts (GameCanvas2.getVar/setVar): 1 the map id, 2 the layout of the level to load, 7 maps unlocked. */
public final class Script {
	public static int[] pub = new int[16];
}
