package unnamed;

/**
 * The headers that identify this device and build to the market.
 */
public class AppHeaders {
    public static String device;
    /**
     * versionName and versionCode stay null when the package lookup fails at startup.
     */
    public static String versionName;
    public static String versionCode;
    public static String channel;
}
