/*
 * Holds mutable static device and operator settings, plus the sound and demo flags, which any code
 * can read or change.
 */
package game;

public final class DeviceInfo {
    // Mobile device info
    public static boolean soundEnabled = false;
    public static String modelCode = "64";
    public static String firmwareCode = "031";
    public static String modelName = "Z600";
    public static String operatorCode = "10086";
    public static boolean demoMode = false;
}
