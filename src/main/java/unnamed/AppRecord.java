package unnamed;

/**
 * One row of the use_status table: an action on an app, when it happened and how long it lasted.
 */
public class AppRecord {
    /**
     * Every field is 0, false or null until it is filled from a row.
     */
    public long id;
    public int action;
    public long actionTime;
    public long during;
    public boolean system;
    public String label;
    public String packageName;
    public int versionCode;
    public String versionName;
}
