package unnamed;

/**
 * Settings of the update check.
 */
public class DebugConfig {
    /**
     * All fields are unset until assigned, so the flags start false.
     */
    public static String updateUrl;
    public static boolean logEnabled;
    public static String channel;
    public static boolean autoCheck;
}
