package unnamed;

/**
 * Runs commands in the device shell.
 */
public class ShellHelper {
    public static final ShellHelper instance = new ShellHelper();

    public static ShellHelper getInstance() {
        return instance;
    }

    /** Returns the command's exit code, or -1 when it could not run. */
    public int execute(String command) {
        // Runs through sh and waits, so it blocks until the command ends.
        return ResourceUtil.runCommand("sh", true, command);
    }
}
