/*
 * A market plugin entry that Android can carry inside Parcels and Intents. The eleven fields are
 * written in declaration order, so a new field has to go in at the same place on both the write
 * and the read side.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plugin offered by the market. writeToParcel writes the fields in the order PluginInfoCreator
 * reads them back.
 */
public class PluginInfo implements Parcelable {
    /**
     * Android finds the unmarshalling factory through a static field with exactly this name.
     */
    public static final PluginInfoCreator CREATOR = new PluginInfoCreator();

    public String packageName;
    public String title;
    public String versionName;
    public int versionCode;
    public String iconUrl;
    public String downloadUrl;
    public String summary;
    public String checksum;
    public String entryClass;
    public int fileSize;
    public String extra;

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(iconUrl);
        dest.writeString(downloadUrl);
        dest.writeString(summary);
        dest.writeString(checksum);
        dest.writeString(entryClass);
        dest.writeInt(fileSize);
        dest.writeString(extra);
    }
}
