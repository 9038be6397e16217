/*
 * Builds an UpdateView dialog for one offered version. Confirm swaps the buttons for the progress
 * bar, then downloads the APK into the cache folder on TaskExecutor's worker. It reports the
 * percent through setProgressAsync and hands the file to the app launcher's install for this app's
 * own package. The dialog is dismissed on the main thread whether the download worked or failed,
 * and failures are only printed. Each call replaces dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.calvatix.update.view.UpdateView;
import com.tv.ghost.application.APPGlobal;

import java.io.File;

/**
 * Shows an offered update; confirm downloads it with the view's progress and installs it.
 */
public class UpdateChecker {
    public final Context context;
    public final Object listener;
    public Dialog dialog;

    public UpdateChecker(Context context, Object listener) {
        this.context = context;
        this.listener = listener;
    }

    public void showUpdate(final int versionCode, final String versionName, String notes, boolean force, final String url) {
        final UpdateView view = new UpdateView(context);
        view.setContent(notes);
        view.setIsForce(force);
        dialog = new Dialog(context);
        // A forced update can't be closed with the back key.
        dialog.setCancelable(!force);
        view.setOnCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.setOnConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.buttonsLayout.setVisibility(View.GONE);
                view.progressLayout.setVisibility(View.VISIBLE);
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Example: versionName 2.1 saves to update-2.1.apk in the cache
                            // folder, and a second try of the same version overwrites it.
                            File apk = NetworkLib.download(url, new File(context.getCacheDir(), "update-" + versionName + ".apk"), new NetworkLib.ProgressListener() {
                                @Override
                                public void onProgress(int percent) {
                                    view.setProgressAsync(percent);
                                }
                            });
                            APPGlobal.instance.appLauncher.install(null, new AppDownloadInfo(context.getPackageName(), versionCode, versionName, apk.getPath()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after success and failure alike; the dismissal is posted because
                        // the dialog must be dismissed on the main thread.
                        NetworkLib.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
