/*
 * Describes one app's download or install entry and carries it across Android Parcel boundaries.
 * Entries come from raw fields, from a TaskState (whose APK path is derived from its URL, package
 * and version), or from a DownloadInfo record through fromTask. writeToParcel and the Parcel
 * constructor share one field order, and CREATOR joins them so the framework can rebuild the
 * object.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class AppDownloadInfo implements Parcelable {
    public String packageName;
    public String updatePackageName;
    public String versionName;
    public String path;
    public int versionCode;
    public int tag;
    public int downloadEndNextInstall = 1;//下载后直接安装
    public int downloadStatus;
    public int serviceUseState = 0;
    public int cloudInstallModle = 0;
    public String apkDownUrl;
    public boolean selected;
    public String remark;

    public AppDownloadInfo() {
    }

    public AppDownloadInfo(String packageName, int version, String versionName, String path) {
        this.packageName = packageName;
        versionCode = version;
        this.path = path;
        this.versionName = versionName;
    }

    public AppDownloadInfo(TaskState info) {
        // The path is built from the download URL, package name and version code with 0L as the
        // last argument; updatePackageName, tag and the state ints keep their field defaults.
        this(info.packageName, info.versionCode, info.versionName, FilePathUtils.buildApkPath(info.apkDownUrl, info.packageName, info.versionCode, 0L));
        selected = info.selected;
        remark = info.remark;
        apkDownUrl = info.apkDownUrl;
    }

    public static AppDownloadInfo fromTask(DownloadInfo task) {
        // The record's savePath becomes the path, and apkDownUrl stays null, unlike the TaskState
        // constructor which copies the URL.
        AppDownloadInfo info = new AppDownloadInfo(task.packageName, task.versionCode, task.versionName, task.savePath);
        info.remark = task.remark;
        // Entries built from a download record always start selected, whatever the task held.
        info.selected = true;//默认都选中
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // downloadStatus, selected and remark are left out of this text, so two entries can print
        // the same yet differ.
        return TextUtils2.newBuilder(" packageName ").append(packageName)
                .append(" updatePackageName ").append(updatePackageName)
                .append(" versionName ").append(versionName)
                .append(" path ").append(path)
                .append(" versionCode ").append(versionCode)
                .append(" tag ").append(tag).append(" downloadEndNextInstall ")
                .append(downloadEndNextInstall)
                .append(" serviceUseState ")
                .append(serviceUseState)
                .append(" cloudInstallModle ")
                .append(cloudInstallModle)
                .append(" apkDownUrl ")
                .append(apkDownUrl).toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: the Parcel constructor reads the same fields in the
        // same order and types, so a new field must be added at the same position in both.
        dest.writeString(packageName);
        dest.writeString(updatePackageName);
        dest.writeString(versionName);
        dest.writeString(path);
        dest.writeInt(versionCode);
        dest.writeInt(tag);
        dest.writeInt(downloadEndNextInstall);
        dest.writeInt(downloadStatus);
        dest.writeInt(serviceUseState);
        dest.writeInt(cloudInstallModle);
        dest.writeString(apkDownUrl);
        // The boolean travels as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(remark);
    }

    public static final Parcelable.Creator<AppDownloadInfo> CREATOR = new Parcelable.Creator<AppDownloadInfo>() {
        @Override
        public AppDownloadInfo createFromParcel(Parcel source) {
            return new AppDownloadInfo(source);
        }

        @Override
        public AppDownloadInfo[] newArray(int size) {
            return new AppDownloadInfo[size];
        }
    };

    /**
     * Reads must match writeToParcel exactly; one skipped or reordered read shifts every later
     * value into the wrong field. Parcel values overwrite the field defaults, so
     * downloadEndNextInstall takes whatever was written, not 1.
     */
    public AppDownloadInfo(Parcel in) {
        packageName = in.readString();
        updatePackageName = in.readString();
        versionName = in.readString();
        path = in.readString();
        versionCode = in.readInt();
        tag = in.readInt();
        downloadEndNextInstall = in.readInt();
        downloadStatus = in.readInt();
        serviceUseState = in.readInt();
        cloudInstallModle = in.readInt();
        apkDownUrl = in.readString();
        selected = in.readByte() != 0;
        remark = in.readString();
    }
}
