/*
 * Rebuilds a PluginInfo from a Parcel by reading eleven values in a fixed sequence of strings and
 * two ints. Whatever wrote the parcel must have used exactly this order and these types, or the
 * values land in the wrong fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class PluginInfoCreator implements Parcelable.Creator<PluginInfo> {
    @Override
    public final PluginInfo createFromParcel(Parcel source) {
        PluginInfo info = new PluginInfo();
        info.packageName = source.readString();
        info.title = source.readString();
        info.versionName = source.readString();
        info.versionCode = source.readInt();
        info.iconUrl = source.readString();
        info.downloadUrl = source.readString();
        info.summary = source.readString();
        info.checksum = source.readString();
        info.entryClass = source.readString();
        // fileSize is read as a 32-bit int, so it matches only a writer that also wrote an int
        // here.
        info.fileSize = source.readInt();
        info.extra = source.readString();
        return info;
    }

    @Override
    public final PluginInfo[] newArray(int size) {
        return new PluginInfo[size];
    }
}
