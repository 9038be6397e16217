/*
 * Checks for a newer build of this app and, when one exists, offers it in the helper's dialog;
 * accepting downloads it and hands it to the app launcher to install. run asks the upgrade URL
 * with the installed version and posts show to the main thread only when the JSON answer has
 * upgrade set. show fills the dialog's texts and wires its buttons, and the positive button moves
 * download onto TaskExecutor. download posts progress to the bar and percent text, installs the
 * file, and then posts the dialog's dismissal.
 */
package unnamed;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import com.tv.ghost.GhostAct;
import com.tv.ghost.application.APPGlobal;

import org.json.JSONObject;

import java.io.File;

/**
 * Asks the market for a newer build of this app; when there is one, the screen's dialog offers it,
 * and accepting downloads it with the bar moving, then installs it.
 */
public class UpgradeCheckRunnable implements Runnable {
    /**
     * The query adds package, versionCode and, when set, channel to this address.
     */
    public static final String UPGRADE_URL = "http://app.market.example/api/upgrade";
    /**
     * Holds the package details, storage and dialog views that every step here reads and writes.
     */
    public final GhostAct.ProgressDialog helper;

    public UpgradeCheckRunnable(GhostAct.ProgressDialog helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            // Any failure from here on, such as a missing package, an unreachable market or an
            // answer that is not JSON, ends in the catch and no dialog is shown.
            int installed = helper.packageManager.getPackageInfo(helper.packageName, 0).versionCode;
            // With versionCode 12 installed, the query becomes ?package=<name>&versionCode=12,
            // with &channel= added only for a non-null channel.
            Uri.Builder url = Uri.parse(UPGRADE_URL).buildUpon().appendQueryParameter("package", helper.packageName)
                    .appendQueryParameter("versionCode", String.valueOf(installed));
            if (helper.channel != null) {
                url.appendQueryParameter("channel", helper.channel);
            }
            final JSONObject answer = new JSONObject(NetworkLib.get(url.toString(), "GET", null));
            // optBoolean yields false when the key is absent, so an answer without upgrade offers
            // nothing.
            if (answer.optBoolean("upgrade")) {
                // show touches views, so it runs on the main thread rather than on the thread that
                // fetched the answer.
                NetworkLib.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(answer);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread; empty strings stand in for missing notes or versionName, and the
     * bar and percent are reset before each showing.
     */
    public void show(final JSONObject answer) {
        final Dialog dialog = helper.createDialog();
        helper.messageText.setText(answer.optString("notes"));
        helper.subText.setText(answer.optString("versionName"));
        helper.percentText.setText("");
        helper.progressBar.setProgress(0);
        helper.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first keeps a second press from starting another download while one is
                // running.
                helper.positiveButton.setEnabled(false);
                // The download blocks, so it runs on TaskExecutor rather than in the click
                // handler.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        download(dialog, answer);
                    }
                });
            }
        });
        helper.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs off the main thread; a missing versionName, url or versionCode throws, skips the
     * install and still dismisses the dialog.
     */
    public void download(final Dialog dialog, JSONObject answer) {
        try {
            String versionName = answer.getString("versionName");
            // The file's location comes from helper.storage, keyed by versionName, and the
            // returned File is the one passed on to the installer.
            File apk = NetworkLib.download(answer.getString("url"), helper.storage.apkFile(versionName), new NetworkLib.ProgressListener() {
                @Override
                public void onProgress(final int percent) {
                    // Progress arrives on the download's thread, so the bar and text are updated
                    // through the main handler.
                    NetworkLib.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            helper.progressBar.setProgress(percent);
                            helper.percentText.setText(percent + "%");
                        }
                    });
                }
            });
            APPGlobal.instance.appLauncher.install(null, new AppDownloadInfo(helper.packageName, answer.getInt("versionCode"), versionName, apk.getPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted after the try, so the dialog closes whether the install was reached or an
        // exception was caught.
        NetworkLib.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }
}
