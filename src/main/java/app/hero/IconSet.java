/*
 * Keeps eleven parallel tables, all indexed by the same gadget number, so index 6 reads price
 * 1500, mana 10, a cooldown and duration of 10, and the only true instant flag. The final arrays
 * are fixed tables. buffLevels and cooldowns are left mutable as shared state, and clear zeroes
 * only the cooldowns.
 */
package app.hero;

/**
 * Doraemon's gadgets, which the partner uses for the player: names, texts, unlock prices, mana, cooldowns and
 * durations (seconds; ticks are eight a second), gadget levels.
 */
public final class IconSet {
	/**
	 * Every table here has eleven entries. Adding a gadget means extending each one, because an
	 * index valid in one table is used to read the others.
	 */
	public static final String[] names = {"\u7af9\u873b\u8713", "\u4efb\u610f\u95e8", "\u7a7a\u6c14\u70ae", "\u9632\u62a4\u7f69", "\u94dc\u9523\u70e7", "\u65f6\u5149\u5305\u88b1\u76ae", "\u8bb0\u5fc6\u9762\u5305", "\u7f29\u5c0f\u706f", "\u653e\u5927\u706f", "\u5982\u610f\u7535\u8bdd\u4ead", "\u590d\u5236\u955c"};
	public static final String[] labels = {"\u4e00\u6bb5\u65f6\u95f4\u5185\u5927\u96c4\u8d70\u5f97\u66f4\u5feb", "\u6062\u590d\u5927\u96c4\u7684\u751f\u547d", "\u4e00\u6bb5\u65f6\u95f4\u5185\u5927\u96c4\u653b\u51fb\u63d0\u5347", "\u4e00\u6bb5\u65f6\u95f4\u5185\u5927\u96c4\u9632\u5fa1\u63d0\u5347", "\u6062\u590d\u5927\u96c4\u7684\u751f\u547d", "\u6062\u590d\u5927\u96c4\u7684\u751f\u547d", "\u6062\u590d\u5927\u96c4\u7684\u751f\u547d", "\u6062\u590d\u5927\u96c4\u7684\u751f\u547d", "\u6062\u590d\u5927\u96c4\u7684\u751f\u547d", "\u6062\u590d\u5927\u96c4\u7684\u751f\u547d", "\u6062\u590d\u5927\u96c4\u7684\u751f\u547d"};
	public static final int[] prices = {500, 800, 800, 1000, 1200, 1500, 1500, 2000, 2000, 2000, 3000};
	public static final int[] manaCost = {5, 8, 8, 8, 10, 15, 10, 12, 12, 12, 20};
	public static final int[] cooldownBase = {6, 20, 20, 20, 15, 12, 10, 8, 8, 8, 30};
	public static final int[] durations = {6, 20, 20, 20, 15, 12, 10, 8, 8, 8, 30};
	/**
	 * Only entry 6 is true.
	 */
	public static final boolean[] instant = {false, false, false, false, false, false, true, false, false, false, false};
	/**
	 * Holds 1 or 0 as a flag per gadget, kept as bytes rather than booleans.
	 */
	public static final byte[] endsWithAnimation = {1, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0};
	public static byte[] buffLevels = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	/**
	 * Every slot starts at zero, which is the same state clear leaves them in.
	 */
	public static int[] cooldowns = new int[11];

	/**
	 * Loops to cooldowns.length, so it follows the array size. buffLevels keep their values.
	 */
	public static void clear() {
		for (int i = 0; i < cooldowns.length; i++) {
			cooldowns[i] = 0;
		}
	}
}
