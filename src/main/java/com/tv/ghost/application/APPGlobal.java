/*
 * Sets up process-wide state once at startup. It stores itself as the static instance, picks the
 * download directories and fills the static request headers and channel from the package's own
 * info and manifest meta-data. It then builds the launcher and download manager. Other code
 * reaches all of these through the static instance, so they exist only after onCreate has run.
 */
package com.tv.ghost.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import unnamed.AppHeaders;
import unnamed.AppLauncher;
import unnamed.DataManager;
import unnamed.DownloadConfig;
import unnamed.ResourceUtil;

/**
 * The application: the installer and download manager shared by all screens, and the headers and
 * channel the market requests carry.
 */
public class APPGlobal extends Application {
    public static APPGlobal instance;
    public static boolean sdCardAvailable;
    public AppLauncher appLauncher;
    public DataManager dataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sdCardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // With external storage mounted, finished APKs go under the external files directory,
        // otherwise under internal files; unfinished files stay in the cache directory either way.
        File root = sdCardAvailable ? getExternalFilesDir(null) : getFilesDir();
        DownloadConfig.tempDir = getCacheDir() + "/download/";
        DownloadConfig.saveDir = root + "/apk/";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data leaves the channel null instead of throwing.
            ResourceUtil.channel = app.metaData == null ? null : app.metaData.getString("CHANNEL");
            AppHeaders.versionName = info.versionName;
            AppHeaders.versionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            // If a lookup fails, the version fields stay unset and startup goes on.
            e.printStackTrace();
        }
        AppHeaders.device = Build.MODEL;
        AppHeaders.channel = ResourceUtil.channel;
        // These are created only after the paths and headers above are set.
        appLauncher = new AppLauncher(this);
        dataManager = new DataManager(this);
    }
}
