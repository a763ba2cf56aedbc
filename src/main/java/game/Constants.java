/*
 * Holds build-time constants: a vendor flag fixed at false and a null text.
 */
package game;

public final class Constants {
    public static final boolean isSamsung = "Nokia".equals("Samsung");
    public static final String nullText = null;
}
