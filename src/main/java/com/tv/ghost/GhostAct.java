/*
 * Runs a TV app-grid screen. On create it starts an update check, lays out a six-column grid,
 * registers download and package broadcast receivers, and loads the item list through DataLoader.
 * It then opens the system uninstall screen for installed removable packages listed by
 * PackageCleaner and starts a background upgrade check. RefreshTask recomputes each item's
 * installed, update and status fields off the UI thread and copies the results into pendingItems,
 * the list the adapter was built on. InstallTask reads an item's status from the data manager and
 * picks a download, resume, queue or install step; most of those steps set status 2 and post
 * message 1 so the handler redraws the grid. The inner classes, the handler and the static helpers
 * all share this activity's fields.
 */
package com.tv.ghost;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tv.ghost.application.APPGlobal;
import com.tv.ghost.ui.common.SFGridView;
import com.tv.plugin.SFProgessBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionDialog;
import unnamed.AppDownloadInfo;
import unnamed.DataLoader;
import unnamed.DataManager;
import unnamed.DebugConfig;
import unnamed.DownloadInfo;
import unnamed.DownloadQueue;
import unnamed.DownloadReceiver;
import unnamed.DownloadTask;
import unnamed.GhostActCallback;
import unnamed.GhostAdapter;
import unnamed.GridItemClickListener;
import unnamed.GridItemLongClickListener;
import unnamed.GhostMenuKeyListener;
import unnamed.InstallMode;
import unnamed.LoadingDialog;
import unnamed.PackageCleaner;
import unnamed.PackageReceiver;
import unnamed.RequestParams;
import unnamed.ResourceUtil;
import unnamed.ScreenAdapter;
import unnamed.ServiceInstallManager;
import unnamed.TaskExecutor;
import unnamed.TaskState;
import unnamed.UpdateCallback;
import unnamed.UpdateChecker;
import unnamed.UpdateRequest;
import unnamed.UpgradeCheckRunnable;
import unnamed.UpgradeHelper;
import unnamed.UpgradeStorage;

public class GhostAct extends BaseAct {
    public Context context;
    /**
     * Uptime in milliseconds of the last back press that only showed the toast. It starts at zero,
     * so a first press after more than two seconds of uptime only shows the toast.
     */
    public long backPressTime;
    public SFGridView gridView;
    public TextView statusText;
    public ProgressBar loadingBar;

    public GhostAdapter adapter;
    /**
     * Loaded items; findItemByPackage searches this list and RefreshTask reads it to build the
     * displayed list.
     */
    public List<TaskState> items;
    /**
     * The same list object the adapter was given in onCreate. RefreshTask replaces its contents in
     * place rather than the reference, so the adapter keeps showing this list.
     */
    public List<TaskState> pendingItems;
    public TaskState selectedItem;

    public ServiceInstallManager taskStore;
    public DownloadQueue downloadQueue;
    public BroadcastReceiver downloadReceiver;
    public BroadcastReceiver packageReceiver;
    public LoadingDialog progressDialog;
    public ActionDialog confirmDialog;
    /**
     * Holds the upgrade helper built at the end of onCreate and handed to the background upgrade
     * thread.
     */
    public ProgressDialog dialogHolder;

    public static final int DEFAULT_RESULT = 0;

    /**
     * Shared with ProgressDialog.createDialog, which builds the dialog and its view once and
     * returns the same instances on later calls.
     */
    public Dialog dialog = null;
    public View dialogView = null;

    /**
     * Created with no looper argument while the activity is constructed, so messages run on the
     * main thread. Message 1 redraws the grid through the adapter; message 2 shows the progress
     * dialog unless it is already up. Any exception is printed and swallowed, so the handler keeps
     * working after a failure.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                if (message.what == 1) {
                    BaseAdapter adapter = GhostAct.this.adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (message.what == 2 && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onBackPressed() {
        try {
            // Uptime is used rather than wall-clock time, so a clock change cannot shorten or
            // stretch the window. Example: a press at 10000 ms shows the toast. A press at 11500
            // ms gives 1500, which is not over 2000, so the activity exits. A press at 12500 ms
            // instead gives 2500, which shows the toast again and resets the window.
            long now = SystemClock.uptimeMillis();
            if (now - this.backPressTime > 2000L) {
                ResourceUtil.showToastWithDuration(this, getString(2131361832), 0);
                this.backPressTime = now;
                return;
            }
            // The activity is finished and the whole process is then killed, so nothing else of
            // the app keeps running after the second press.
            this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // ScreenAdapter must be initialised here before its instance is used to scale the inflated
        // layout on the next lines.
        ScreenAdapter.init(this.getApplicationContext());
        View layout = LayoutInflater.from(this).inflate(2131296295, null);
        ScreenAdapter.instance.adapt(layout);
        this.setContentView(layout);
        this.context = this;

        // 初始化版本更新
        {
            // The static DebugConfig fields are filled before the checker is built. A null update
            // URL throws before any request is built.
            DebugConfig.updateUrl = "https://updates.example/api/version/YOUR_APP_ID";
            DebugConfig.logEnabled = true;
            DebugConfig.channel = ResourceUtil.channel;
            DebugConfig.autoCheck = true;
            UpdateChecker updateChecker = new UpdateChecker(this, null);
            if (DebugConfig.updateUrl == null) {
                throw new NullPointerException("update url is null");
            }
            RequestParams requestParams = new RequestParams();
            String channel;
            try {
                // Without GET_META_DATA metaData is null and the lookup throws, which the generic
                // catch turns into a null channel.
                channel = (String) updateChecker.context.getPackageManager().getApplicationInfo(updateChecker.context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                channel = null;
            } catch (Exception e) {
                e.printStackTrace();
                channel = null;
            }
            // The channel comes from the manifest's CHANNEL metadata first, and from
            // ResourceUtil's channel through DebugConfig when that is empty. If both are empty, no
            // channel parameter is sent at all.
            if (!TextUtils.isEmpty(channel)) {
                requestParams.params.put("channel", channel);
            } else if (!TextUtils.isEmpty(DebugConfig.channel)) {
                requestParams.params.put("channel", DebugConfig.channel);
            }
            UpdateCallback updateCallback = new UpdateCallback(updateChecker);
            try {
                // The request runs through TaskExecutor with the callback. A failure to submit it
                // is printed, and onCreate carries on with the layout.
                TaskExecutor.execute(new UpdateRequest(updateCallback, requestParams));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 初始化布局
        this.gridView = (SFGridView) findViewById(2131165250);
        // These lookups need setContentView to have run first, or findViewById returns null.
        this.statusText = (TextView) findViewById(2131165249);
        this.loadingBar = (ProgressBar) findViewById(2131165258);
        View content = findViewById(2131165276);
        ScreenAdapter.instance.adapt(content);
        this.gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Sizes are given in design units and scaled by ScreenAdapter. Both spacings use the width
        // scale, while the offsets and row height use the height scale.
        this.gridView.setHorizontalSpacing(ScreenAdapter.instance.scaleWidth(30));
        this.gridView.setVerticalSpacing(ScreenAdapter.instance.scaleWidth(30));
        this.gridView.setOffset(ScreenAdapter.instance.scaleHeight(34), ScreenAdapter.instance.scaleHeight(34));
        this.gridView.setColumnWidth(ScreenAdapter.instance.scaleWidth(160));
        this.gridView.setRowHeight(ScreenAdapter.instance.scaleHeight(160));
        this.gridView.setNumColumns(6);
        // The grid shows no edge glow at its ends.
        this.gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 初始化数据
        this.taskStore = new ServiceInstallManager(this);
        // pendingItems must exist before the adapter is built, because the adapter receives that
        // list and RefreshTask later fills it.
        this.downloadQueue = new DownloadQueue();
        this.items = new ArrayList<>();
        this.pendingItems = new ArrayList<>();
        this.adapter = new GhostAdapter(this, this.downloadQueue, this.pendingItems);
        this.gridView.setAdapter(this.adapter);

        // 注册事件
        this.gridView.setOnKeyListener(new GhostMenuKeyListener(this));
        this.gridView.setOnItemClickListener(new GridItemClickListener(this));
        this.gridView.setOnItemLongClickListener(new GridItemLongClickListener(this));

        // 注册通知
        IntentFilter filter = new IntentFilter();
        // Custom actions for download progress, completion and failure all go to DownloadReceiver.
        filter.addAction("com.calvatix.ghost.download.change");
        filter.addAction("com.calvatix.ghost.download.over");
        filter.addAction("com.calvatix.ghost.download.failed");
        this.downloadReceiver = new DownloadReceiver(this);
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction("android.intent.action.PACKAGE_ADDED");
        pkgFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package added and removed broadcasts carry a package: URI, so the filter needs this data
        // scheme for them to match.
        pkgFilter.addDataScheme("package");
        this.packageReceiver = new PackageReceiver(this);
        // Both receivers are unregistered in onDestroy. Registration and unregistration must stay
        // paired, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        this.registerReceiver(this.downloadReceiver, filter);
        this.registerReceiver(this.packageReceiver, pkgFilter);

        try {
            // The item list is loaded asynchronously through the callback. A failure to start the
            // load is printed, and the grid stays empty.
            DataLoader.load(new GhostActCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 对列表中已安装的非系统应用（或已更新的系统应用）发起卸载
        {
            PackageCleaner manager = new PackageCleaner(this);
            // For each listed package, getPackageInfo throws NameNotFoundException when it is not
            // installed. That leaves info null, so the package is skipped.
            for (int i = 0; i < manager.packageNames.length; i++) {
                PackageInfo info = null;
                try {
                    info = manager.context.getPackageManager().getPackageInfo(manager.packageNames[i], 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // 未安装
                }
                boolean removable = false;
                if (info != null) {
                    int flags = info.applicationInfo.flags;
                    // Removable means not flagged as a system app (FLAG_SYSTEM) or a system app
                    // that has since been updated (FLAG_UPDATED_SYSTEM_APP). For example, flags
                    // 0x81 pass through the second test, while flags 0x1 alone give false.
                    removable = (flags & ApplicationInfo.FLAG_SYSTEM) <= 0 || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0;
                }
                if (removable) {
                    try {
                        // A DELETE intent with a package: URI opens the system uninstall
                        // confirmation. FLAG_ACTIVITY_NEW_TASK lets the start succeed even from a
                        // context that is not an activity. A failure for one package is printed
                        // and the loop moves on to the next.
                        Uri uri = Uri.parse("package:" + manager.packageNames[i]);
                        Intent intent = new Intent("android.intent.action.DELETE", uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        manager.context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The helper is an inner class, so its createDialog builds dialogs on this activity. It
        // gets the application context, package name, channel, storage and package manager, and
        // then runs UpgradeCheckRunnable on a new plain thread.
        ProgressDialog helper = new ProgressDialog();
        this.dialogHolder = helper;
        helper.context = this.getApplicationContext();
        helper.packageName = this.getPackageName();
        helper.channel = ResourceUtil.channel;
        helper.storage = new UpgradeStorage(helper.context);
        helper.packageManager = helper.context.getPackageManager();
        new Thread(new UpgradeCheckRunnable(helper)).start();
    }

    @Override
    public void onDestroy() {
        // The download queue is stopped and emptied before the receivers are dropped, so no new
        // download callbacks arrive during teardown.
        DownloadQueue queue = this.downloadQueue;
        if (queue != null) {
            try {
                queue.stop();
                queue.items.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.unregisterReceiver(this.downloadReceiver);
        this.unregisterReceiver(this.packageReceiver);
        super.onDestroy();
        // Dialogs still showing are dismissed so their windows are not leaked after the activity
        // is gone.
        if (this.confirmDialog != null && this.confirmDialog.isShowing()) this.confirmDialog.dismiss();
        if (this.progressDialog != null && this.progressDialog.isShowing()) this.progressDialog.dismiss();
        // Pending redraw and show-dialog messages are dropped, so the handler does not touch the
        // adapter or the dialog after destroy.
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
    }

    /**
     * Linear search returning the first item whose packageName equals the argument, or null when
     * none does. An item with a null packageName throws NullPointerException here.
     */
    public final TaskState findItemByPackage(String packageName) {
        for (TaskState item : this.items) {
            if (item.packageName.equals(packageName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Adds onDialogClick, which receives the clicked button and the item the menu was opened for.
     */
    public interface GhostActClickListener extends ActionDialog.ActionListener {
        void onDialogClick(View view, Object target);
    }

    /**
     * The item menu's buttons: open launches the app, download downloads and installs it, delete
     * asks the system to uninstall it.
     */
    public ActionDialog.ActionListener callback = new GhostActClickListener() {
        @Override
        public void onDialogClick(View view, Object target) {
            // The target must be a TaskState, or the cast throws. The menu is dismissed before
            // acting on any button.
            TaskState item = (TaskState) target;
            confirmDialog.dismiss();
            if (view.getId() == R.id.open) {
                appGlobal.appLauncher.launchApp(GhostAct.this, item.packageName);
            } else if (view.getId() == R.id.now_download) {
                // With installAfterDownload set, InstallTask forces the result to 5 whatever the
                // stored status is.
                item.installAfterDownload = true;
                new InstallTask(item).execute();
            } else {
                // Any button other than open and now_download leads to uninstall.
                appGlobal.appLauncher.uninstallApp(new InstallMode(GhostAct.this), GhostAct.this, item.packageName);
            }
        }
    };

    /**
     * When force is set or the remark package is installed, the app is launched instead of
     * downloaded. Otherwise the download is queued and started. The launch target is the remark,
     * or the packageName when the remark is empty. Example: remark "x.y" installed gives target
     * "x.y" and a launch. With force set, an empty remark and the package not installed, no launch
     * happens and the code falls through to queueing.
     */
    public static void queueOrInstall(GhostAct ghostAct, String packageName, AppDownloadInfo downloadInfo, boolean force) {
        boolean remarkInstalled = ghostAct.appGlobal.appLauncher.isInstalled(downloadInfo.remark);
        if (force || remarkInstalled) {
            String target = downloadInfo.remark;
            if (TextUtils.isEmpty(target)) {
                target = downloadInfo.packageName;
            }

            boolean targetInstalled = ghostAct.appGlobal.appLauncher.isInstalled(target);
            // remarkInstalled checks the raw remark while targetInstalled checks the resolved
            // target. Either one being true is enough to launch instead of downloading again.
            if (remarkInstalled || targetInstalled) {
                ghostAct.appGlobal.appLauncher.launchApp(ghostAct, target);
                return;
            }
        }

        // The toast uses the item's title only when the package is found in items. The download is
        // queued whether or not it is found.
        TaskState item = ghostAct.findItemByPackage(packageName);
        if (item != null) {
            ResourceUtil.showToast(ghostAct, ghostAct.getString(2131361831, item.title));
        }

        // The retry task is registered under packageName, and then that same key is started.
        ghostAct.taskStore.addRetryTaskFrom(packageName, downloadInfo);
        ghostAct.taskStore.startTask(packageName);
    }

    /**
     * Replaces the status text with the error string and hides the loading bar. Any exception is
     * printed and swallowed.
     */
    public static void showLoadError(GhostAct ghostAct) {
        try {
            // The loading bar is hidden once the error text replaces it.
            ghostAct.statusText.setText(ghostAct.getString(2131361833));
            if (ghostAct.loadingBar != null) {
                ghostAct.loadingBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upgrade helper whose dialog lives on the enclosing activity's dialog and dialogView fields.
     * Its view fields are set only when dialogView is first inflated.
     */
    public class ProgressDialog extends UpgradeHelper {
        public TextView titleText = null;
        public ImageView iconView;
        public TextView messageText;
        public View contentLayout;
        public View dividerView;
        public View positiveButton;
        public View negativeButton;
        public TextView subText;
        public SFProgessBar progressBar;
        public TextView percentText;

        @Override
        public Dialog createDialog() {
            // The dialog is built only once; later calls return the stored instance without
            // touching the views.
            if (GhostAct.this.dialog == null) {
                GhostAct.this.dialog = new Dialog(GhostAct.this, 2131427680);
                if (GhostAct.this.dialogView == null) {
                    GhostAct.this.dialogView = GhostAct.this.getLayoutInflater().inflate(2131296284, null);
                    this.iconView = GhostAct.this.dialogView.findViewById(2131165291);
                    this.titleText = GhostAct.this.dialogView.findViewById(2131165287);
                    this.positiveButton = GhostAct.this.dialogView.findViewById(2131165290);
                    this.negativeButton = GhostAct.this.dialogView.findViewById(2131165289);
                    this.contentLayout = GhostAct.this.dialogView.findViewById(2131165292);
                    this.dividerView = GhostAct.this.dialogView.findViewById(2131165293);
                    this.subText = GhostAct.this.dialogView.findViewById(2131165294);
                    this.messageText = GhostAct.this.dialogView.findViewById(2131165296);
                    this.progressBar = GhostAct.this.dialogView.findViewById(2131165297);
                    // The colours are packed ARGB ints.
                    this.progressBar.setColor(-14379729, Color.BLACK, 0);
                    this.percentText = GhostAct.this.dialogView.findViewById(2131165298);
                    this.titleText.setLineSpacing(ScreenAdapter.getInstance(GhostAct.this.getApplicationContext()).scaleHeight(12), 1.0F);
                    View closeButton = GhostAct.this.dialogView.findViewById(2131165288);
                    // The close button dismisses the dialog only if it is currently showing.
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (GhostAct.this.dialog != null && GhostAct.this.dialog.isShowing()) {
                                GhostAct.this.dialog.dismiss();
                            }

                        }
                    });
                }
                // The content view is set before scaling, so ScreenAdapter adapts the same view
                // tree the dialog displays.
                GhostAct.this.dialog.setContentView(GhostAct.this.dialogView);
                ScreenAdapter.instance.adapt(GhostAct.this.dialogView);
            }
            return GhostAct.this.dialog;
        }
    }

    /**
     * Rebuilds the displayed list from items. The work is done in the background, and the result
     * is published on the UI thread.
     */
    public class RefreshTask extends AsyncTask<Void, Void, Void> {
        public final List<TaskState> refreshed = new ArrayList<>();

        @Override
        public Void doInBackground(Void... params) {
            try {
                // The list is built on the background thread and handed to the adapter's
                // pendingItems on the UI thread. Each item's installed, update and status fields
                // are recomputed before the item is added.
                if (items != null && items.size() > 0) {
                    // The refreshed list is built locally rather than in pendingItems, so the list
                    // the adapter reads is never changed off the UI thread.
                    for (TaskState item : items) {
                        Log.d("DEV", item.title + "," + item.url);
                        item.installed = appGlobal.appLauncher.isInstalled(item.packageName);
                        item.updateAvailable = appGlobal.appLauncher.checkAppUpdate(item);
                        // Any pending install-after-download request is cleared on every refresh.
                        item.installAfterDownload = false;
                        if (item.installed && !item.updateAvailable) {
                            // 已安装且无更新
                            item.status = 6;
                        } else {
                            // Items that are not installed, or that have an update, take their
                            // status from the data manager instead of the fixed status 6.
                            item.status = appGlobal.dataManager.checkStatus(false, item.url, item.packageName, item.url, item.fileName, item.versionName, 0L);
                        }

                        refreshed.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            try {
                // Runs on the UI thread. pendingItems is cleared and refilled in place, then
                // redrawn through message 1. When the list is empty, the status text shows the
                // empty-list string instead.
                pendingItems.clear();
                pendingItems.addAll(refreshed);
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }

                if (pendingItems != null && pendingItems.size() > 0) {
                    statusText.setText("");
                    handler.sendEmptyMessage(1);
                } else {
                    statusText.setText(getString(2131361834));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs one item's download or install step, chosen from the status the data manager reports.
     * This happens in the background, and follow-up work happens on the UI thread.
     */
    public class InstallTask extends AsyncTask<Void, Void, Void> {
        public TaskState item;
        public int result;

        public InstallTask(TaskState item) {
            this.item = item;
        }

        /**
         * Builds a DownloadInfo from the item. When the data manager returns a task for it, any
         * stored task for the package is replaced by a fresh one. Only then is the status set to 2
         * and a redraw scheduled.
         */
        public final void installPackage(boolean cloudInstall) {
            DownloadInfo info = new DownloadInfo();
            info.packageName = this.item.packageName;
            info.uri = this.item.url;
            info.description = "";
            info.iconUri = this.item.iconUrl;
            info.name = this.item.title;
            info.fileName = this.item.fileName;
            info.versionName = this.item.versionName;

            try {
                boolean queued = false;
                if (appGlobal.dataManager.queryTask(info, 0L) != null) {
                    taskStore.removeTask(item.packageName);
                    try {
                        taskStore.addTask(info.packageName, taskStore.createTask(info, cloudInstall));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    queued = true;
                }

                if (queued) {
                    item.status = 2;
                    // Removing the pending message before posting coalesces redraws. Several calls
                    // within 50 ms end in one redraw, 50 ms after the last call.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 50L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Marks the item as status 2 and schedules a redraw only when the data manager already
         * holds a task for its package.
         */
        public final void checkDownloading() {
            try {
                boolean downloading = false;
                DownloadTask task = appGlobal.dataManager.findTask(this.item.packageName);
                if (task != null) {
                    downloading = true;
                }

                if (downloading) {
                    this.item.status = 2;
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 50L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Stores the item's archive info under its packageName, with cloud install 1 or 0, saves
         * it and shows the toast. If getArchiveInfo returns null, setting versionName throws and
         * the outer catch skips the save and the toast.
         */
        public final void queueDownload(boolean cloudInstall) {
            try {
                AppDownloadInfo info = APPGlobal.instance.appLauncher.getArchiveInfo(this.item.url, this.item.packageName, this.item.versionCode, 0L);
                info.versionName = this.item.versionName;
                info.downloadStatus = 1;
                info.apkDownUrl = this.item.packageName;
                if (cloudInstall) {
                    info.cloudInstallModle = 1;
                } else {
                    info.cloudInstallModle = 0;
                }

                try {
                    if (!TextUtils.isEmpty(info.apkDownUrl)) {
                        taskStore.taskMap.put(info.apkDownUrl, info);
                        taskStore.saveTask(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ResourceUtil.showToast(GhostAct.this, getString(2131361831, this.item.title));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Finds or creates the package's DownloadTask in the data manager's map, then starts it
         * with the shared callbacks. A failure during this step leaves task null, and nothing else
         * happens.
         */
        public final void resumeDownload(boolean cloudInstall) {
            try {
                DataManager dataManager = appGlobal.dataManager;
                String packageName = this.item.packageName;
                DownloadTask task;
                try {
                    DownloadInfo request = new DownloadInfo();
                    request.packageName = packageName;
                    DownloadTask existing = dataManager.findTask(packageName);
                    if (existing == null) {
                        existing = new DownloadTask(request, dataManager.dataStore);
                        dataManager.tasks.put(request.packageName, existing);
                    }
                    task = existing.start(dataManager.callbacks);
                } catch (Exception e) {
                    e.printStackTrace();
                    task = null;
                }

                boolean resumed = false;
                if (task != null) {
                    DownloadInfo info = task.info;
                    if (info != null) {
                        info.versionName = this.item.versionName;
                        try {
                            taskStore.addTask(info.packageName, taskStore.createTask(info, cloudInstall));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The status becomes 2 whenever a started task came back, even if its info was
                    // null and nothing was added to the store.
                    resumed = true;
                }

                if (resumed) {
                    this.item.status = 2;
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 50L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Like installPackage, but also sets autoInstall and the remark. The result is registered
         * as a retry task through AppDownloadInfo.fromTask instead of replacing a stored task.
         */
        public final void queueInstall() {
            DownloadInfo info = new DownloadInfo();
            info.packageName = this.item.packageName;
            info.uri = this.item.url;
            info.description = "";
            info.iconUri = this.item.iconUrl;
            info.name = this.item.title;
            info.fileName = this.item.fileName;
            info.versionName = this.item.versionName;
            info.autoInstall = true;
            info.remark = this.item.remark;

            try {
                boolean queued = false;
                if (appGlobal.dataManager.queryTask(info, 0L) != null) {
                    taskStore.addRetryTaskFrom(item.packageName, AppDownloadInfo.fromTask(info));
                    queued = true;
                }

                if (queued) {
                    item.status = 2;
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 50L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                if (this.item != null) {
                    // taskState is set to 1 before the status is queried. A stored result above 5
                    // marks the item as installed.
                    this.item.taskState = 1;
                    this.result = appGlobal.dataManager.checkStatus(false, this.item.url, this.item.packageName, this.item.url, this.item.fileName, this.item.versionName, 0L);
                    if (this.result > 5) {
                        this.item.installed = true;
                    } else {
                        this.item.installed = false;
                    }

                    // The override flags are checked in order, so reinstallAfterDownload wins when
                    // both are set. Example: a stored status of 7 marks the item installed, and
                    // with installAfterDownload set the switch then takes case 5.
                    if (this.item.installAfterDownload) {
                        this.result = 5;
                    }

                    if (this.item.reinstallAfterDownload) {
                        this.result = 15;
                    }

                    switch (this.result) {
                        case 1:
                            this.installPackage(false);
                            break;
                        case 2:
                            this.checkDownloading();
                            break;
                        case 3:
                            this.resumeDownload(false);
                            break;
                        case 4:
                            this.queueDownload(false);
                            break;
                        case 5:
                            // In case 5, queueInstall runs only when there is no archive info.
                            // When archive info exists, onPostExecute hands the item to
                            // queueOrInstall instead.
                            if (appGlobal.appLauncher.getArchiveInfo(this.item.url, this.item.packageName, this.item.versionCode, 0L) == null) {
                                this.queueInstall();
                            }
                            break;
                        case 6:
                        case 7:
                            // With archive info, statuses 6 and 7 queue the download. Without it,
                            // they go through installPackage.
                            if (APPGlobal.instance.appLauncher.getArchiveInfo(this.item.url, this.item.packageName, this.item.versionCode, 0L) != null) {
                                this.queueDownload(false);
                            } else {
                                this.installPackage(false);
                            }
                            break;
                        case 9:
                            this.resumeDownload(false);
                            break;
                        case 10:
                            this.queueDownload(false);
                            break;
                        // Case 14 runs installPackage and then reaches the shared break. Statuses
                        // 8, 11 to 13 and any unlisted value do nothing.
                        case 14:
                            this.installPackage(false);
                        case 8:
                        case 11:
                        case 12:
                        case 13:
                        default:
                            break;
                        // Case 15 mirrors case 5 for reinstall, and is last in the switch, so it
                        // needs no break.
                        case 15:
                            if (appGlobal.appLauncher.getArchiveInfo(this.item.url, this.item.packageName, this.item.versionCode, 0L) == null) {
                                this.queueInstall();
                            }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            try {
                int status = this.result;
                AppDownloadInfo info;
                if (status == 5) {
                    if (this.item.installAfterDownload
                            && appGlobal.appLauncher.getArchiveInfo(this.item.url, this.item.packageName, this.item.versionCode, 0L) != null) {
                        info = new AppDownloadInfo(this.item);
                        GhostAct.queueOrInstall(GhostAct.this, this.item.packageName, info, true);
                    }
                } else if (status == 15 && this.item.reinstallAfterDownload) {
                    if (appGlobal.appLauncher.getArchiveInfo(this.item.url, this.item.packageName, this.item.versionCode, 0L) != null) {
                        info = new AppDownloadInfo(this.item);
                        GhostAct.queueOrInstall(GhostAct.this, this.item.packageName, info, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
