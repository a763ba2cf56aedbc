/*
 * Holds two integer constants; KEY_OFFSET always evaluates to 0x82 plus 0x0a, which is 0x8c.
 */
package game;

public final class AppConstants {
    public static final int KEY_BASE = 0x15;
    public static final int KEY_OFFSET = 0x82 + (("Nokia").equals("Samsung") ? 0x28 : 0x0a);
}
