package app.hero;

import game.DialogScreen;
import game.GameCanvas2;

/** Screen/world coordinates, the level file tables and the stage tables (gather spots, sky stripes). */
public final class Device {
	// entries of the "md" pack for each map id: objects, collision grid, script blocks (-1: none)
	public static final int[] objectFileIds = {0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
	/**
	 * These three tables are indexed by the same map id and must keep the same length as
	 * objectFileIds.
	 */
	public static final int[] gridFileIds = {1, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
	public static final int[] blockFileIds = {2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	// two gather spots a stage (stage << 1) + spot: where the hero stands and the spot is drawn
	public static final int[][] gatherSpots = {
			{0, 0}, {0, 0},
			{120, 264}, {360, 168}, {120, 264}, {360, 168}, {120, 264}, {360, 168},
			{120, 264}, {360, 168}, {120, 264}, {360, 168}, {120, 264}, {360, 168},
			{120, 264}, {360, 168}, {120, 264}, {360, 168}, {120, 264}, {360, 168},
			{120, 264}, {360, 168}, {120, 264}, {360, 168}, {120, 264}, {360, 168},
			{120, 264}, {360, 168}, {120, 264}, {360, 168}};

	// sky stripes drawn behind the far objects of each stage, from stripeTop down
	public static final int[][] stripeColors = {
			{5959935, 8716287, 13107199},
			{4296247, 5481545, 8896865, 10015091}, {4296247, 5481545, 8896865, 10015091}, {4296247, 5481545, 8896865, 10015091},
			{5959935, 8716287, 13107199}, {5959935, 8716287, 13107199}, {5959935, 8716287, 13107199},
			{4296247, 5481545, 8896865, 10015091}, {4296247, 5481545, 8896865, 10015091}, {4296247, 5481545, 8896865, 10015091},
			{5959935, 8716287, 13107199}, {5959935, 8716287, 13107199}, {5959935, 8716287, 13107199},
			{4296247, 5481545, 8896865, 10015091}, {4296247, 5481545, 8896865, 10015091}};
	/**
	 * There is one entry per stage, indexed like stripeColors.
	 */
	public static final int[] stripeTop = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	public static int screenX(int x) {
		// World to screen: x 200 with scrollX 80 is drawn at 120.
		return x - DialogScreen.scrollX;
	}

	public static int screenY(int y) {
		return y - DialogScreen.scrollY;
	}

	// stage 0 is the village; every other stage is a field with monsters and gather spots
	public static boolean isDungeon() {
		return GameCanvas2.getSlot(1) != 0;
	}

	public static boolean useSideSlots() {
		// Side slots are used only in a field whose current node has a nonzero map flag.
		return isDungeon() && GameCanvas2.mapFlags[GameCanvas2.currentNode] != 0;
	}

	// effects and actor overlays only on handsets with memory to spare
	public static boolean isHighQuality() {
		// totalMemory is the heap the VM currently holds, in bytes; the threshold is 1,500,000
		// bytes.
		return Runtime.getRuntime().totalMemory() > 1500000;
	}
}
