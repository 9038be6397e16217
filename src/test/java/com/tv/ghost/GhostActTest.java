/*
 * Runs GhostAct under Robolectric as the user would, with a market that MarketStandIn serves from
 * tab-separated lines written to a temp file. Each test serves its lines, starts the activity,
 * waits for the first load, and then sends keys, clicks or broadcasts. Checks go through the grid
 * cells' texts, the intents the app starts and the dialogs it shows. Background downloads run on
 * real threads, so await alternates advancing the main looper with real sleeps until a condition
 * holds or eight seconds pass.
 */
package com.tv.ghost;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatix.update.view.UpdateView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.MarketStandIn;
import unnamed.ActionDialog;
import unnamed.DownloadConfig;
import unnamed.TaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GhostAct as the user runs it, against the market stand-in: the list, downloads and installs, the
 * item menu, the checks at start and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class GhostActTest {
    /**
     * Market lines are tab-separated: kind, title, package, versionName, versionCode, icon and APK
     * file name.
     */
    static final String WEATHER = "app\tWeather\tcom.example.weather\t1.2\t12\tweather.png\tweather.apk";
    /**
     * NOTES carries an eighth field, 400, and the tests expect its first download to fail and a
     * second OK to resume it.
     */
    static final String NOTES = "app\tNotes\tcom.example.notes\t3.0.1\t7\tnotes.png\tnotes.apk\t400";
    /**
     * The tests expect RADIO's download to end in the failed state.
     */
    static final String RADIO = "app\tRadio\tcom.example.radio\t2.4\t24\tradio.png\tradio.apk";

    /**
     * Robolectric's package manager shadow lets tests add and remove packages without real
     * installs.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    MarketStandIn market;
    ActivityController<GhostAct> controller;
    GhostAct act;

    /**
     * build(2, false) gives a build line for com.tv.ghost with versionCode 2, versionName 1.2, not
     * forced, serving ghost.apk with the notes the tests compare against.
     */
    static String build(int versionCode, boolean force) {
        return "build\tcom.tv.ghost\tYOUR_APP_ID\ttv\t" + versionCode + "\t1." + versionCode + "\t" + force + "\tghost.apk\tFaster downloads.";
    }

    /**
     * Keeps the server in market so that stopMarket shuts it down after the test.
     */
    void serve(String... lines) throws Exception {
        File data = File.createTempFile("market", ".txt");
        Files.write(data.toPath(), Arrays.asList(lines));
        market = MarketStandIn.start(data, new File("target/market"));
    }

    @After
    public void stopMarket() {
        // Tests that never serve, or that stop the market themselves and clear the field, leave it
        // null.
        if (market != null) market.stop();
    }

    GhostAct start() {
        // setup takes the activity through create, start and resume; the hidden loading bar marks
        // the end of the first load.
        controller = Robolectric.buildActivity(GhostAct.class).setup();
        act = controller.get();
        await(() -> act.loadingBar.getVisibility() == View.GONE);
        return act;
    }

    static void await(BooleanSupplier done) {
        // Each turn advances the main looper by 20 ms of virtual time and sleeps 20 ms of real
        // time, so both posted work and download threads move on.
        for (long end = System.currentTimeMillis() + 8000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(20);
        }
        // A frame for the screen to lay out what changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void press(View target, int keyCode) {
        long now = SystemClock.uptimeMillis();
        // The down and up events are 50 ms apart, and idle runs whatever the key handling posted.
        target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        target.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, keyCode, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OK on the grid's item at that position. */
    void ok(int position) {
        // Selecting first makes the centre key act on that position.
        act.gridView.setSelection(position);
        press(act.gridView, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    String cellText(int position) {
        // Child indexes count visible cells, so they match positions only while the grid shows its
        // first item at the top; children 1 and 2 give texts such as Weather Download.
        ViewGroup cell = (ViewGroup) act.gridView.getChildAt(position);
        return ((TextView) cell.getChildAt(1)).getText() + " " + ((TextView) cell.getChildAt(2)).getText();
    }

    void install(String packageName, String versionName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        // flags such as FLAG_SYSTEM decide whether the app counts as a system package.
        packages.installPackage(info);
    }

    void installLaunchable(String packageName, String versionName) {
        install(packageName, versionName, 0);
        // A Main activity with a MAIN and LAUNCHER filter lets the app's launch intent resolve, so
        // opening it starts com.example.weather.Main.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    /** The activities started since the last call. */
    List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // Each call drains the shadow's queue, so an intent is returned only once.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) intents.add(i);
        return intents;
    }

    Intent awaitStarted(String action) {
        List<Intent> seen = new ArrayList<>();
        // Collected across turns because every started() call drains the queue, and an intent seen
        // early would otherwise be lost.
        await(() -> {
            seen.addAll(started());
            return seen.stream().anyMatch(i -> action.equals(i.getAction()));
        });
        return seen.stream().filter(i -> action.equals(i.getAction())).findFirst().get();
    }

    UpdateView updateView() {
        // Returns the content of a showing dialog whose root view is an UpdateView, or null when
        // there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View content = ((ViewGroup) d.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
            if (d.isShowing() && content instanceof UpdateView) return (UpdateView) content;
        }
        return null;
    }

    // The list, with an installed app marked installed.

    @Test
    public void startShowsTheMarketAppsWithTheirStatus() throws Exception {
        serve(WEATHER, NOTES, RADIO);
        install("com.example.notes", "3.0.1", 0);
        start();
        // Notes is installed at its market version, so its cell reads Installed while the other
        // two offer Download.
        assertEquals(3, act.adapter.getCount());
        assertEquals("Weather Download", cellText(0));
        assertEquals("Notes Installed", cellText(1));
        assertEquals(6, act.items.get(1).status);
        assertEquals("", act.statusText.getText().toString());

        // A refresh builds its list in the background; the grid's list changes on the UI thread.
        act.items.add(act.items.get(0));
        GhostAct.RefreshTask refresh = act.new RefreshTask();
        // Calling doInBackground directly lets the test inspect pendingItems between the halves:
        // first the 3 market apps, then 4 after onPostExecute, the size of the grid's list with
        // the added copy.
        refresh.doInBackground();
        assertEquals(3, act.pendingItems.size());
        refresh.onPostExecute(null);
        assertEquals(4, act.pendingItems.size());
    }

    @Test
    public void anEmptyListShowsTheEmptyText() throws Exception {
        // No lines served means an empty list, so the status text shows the empty-list string
        // instead of staying blank.
        serve();
        start();
        assertEquals(act.getString(0x7f0a002a), act.statusText.getText().toString());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndNoUpdateDialog() {
        // Nothing is served, so the load fails; neither the update view nor the upgrade dialog
        // appears.
        start();
        assertEquals(act.getString(0x7f0a0029), act.statusText.getText().toString());
        assertNull(updateView());
        assertNull(act.dialog);
    }

    // Packages added and removed.

    @Test
    public void installedAndRemovedPackagesRefreshTheGrid() throws Exception {
        serve(WEATHER);
        start();
        // OK first so the APK is on disk; after removal the cell falls back to Downloaded rather
        // than Download.
        ok(0);
        awaitStarted(Intent.ACTION_VIEW);
        install("com.example.weather", "1.2", 0);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
        await(() -> cellText(0).equals("Weather Installed"));
        packages.removePackage("com.example.weather");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.weather")));
        await(() -> cellText(0).equals("Weather Downloaded"));
    }

    // What the downloads report reaches the grid.

    @Test
    public void downloadProgressShowsInTheGrid() throws Exception {
        serve(WEATHER);
        start();
        // The download-change broadcast carries the package and a percent, which the cell shows as
        // Downloading 40%.
        app.sendBroadcast(new Intent("com.calvatix.ghost.download.change").putExtra("package", "com.example.weather").putExtra("progress", 40));
        await(() -> cellText(0).equals("Weather Downloading 40%"));
    }

    // Back twice to leave; leaving cleanly.

    @Test
    public void backTwiceLeaves() {
        start();
        // The device has been up for a while.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The first back only shows a toast; the second within the window finishes the activity
        // and kills the process.
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(act.getString(0x7f0a0028), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void destroyStopsTheQueueAndUnregisters() {
        start();
        // Queues an entry so the test can check that destroy empties the queue, not just stops it.
        act.downloadQueue.put("com.example.weather", 40);
        controller.pause().stop().destroy();
        assertTrue(act.downloadQueue.stopped);
        assertTrue(act.downloadQueue.items.isEmpty());
        // Each receiver still registered must be neither of the activity's two receivers.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver == act.downloadReceiver || w.broadcastReceiver == act.packageReceiver);
        }
    }

    // OK downloads, installs, resumes, fails, opens.

    @Test
    public void okDownloadsTheAppAndInstallsIt() throws Exception {
        serve(WEATHER);
        start();
        ok(0);
        // The install intent's data path points at the downloaded APK, whose package the archive
        // check reads.
        Intent install = awaitStarted(Intent.ACTION_VIEW);
        File apk = new File(install.getData().getPath());
        assertEquals("com.example.weather", app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName);
        await(() -> cellText(0).equals("Weather Downloaded"));
        // Without an SD card the APK is made readable for the installer, not writable by others.
        SystemClock.sleep(200);
        assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        // The APK is there now: OK installs it again without the market.
        market.stop();
        market = null;
        ok(0);
        assertEquals(apk.getPath(), awaitStarted(Intent.ACTION_VIEW).getData().getPath());
    }

    @Test
    public void aBrokenDownloadFailsAndOkResumesIt() throws Exception {
        serve(NOTES);
        start();
        ok(0);
        // The failed first attempt starts no install.
        await(() -> cellText(0).equals("Notes Failed"));
        assertTrue(started().isEmpty());
        ok(0);
        File apk = new File(awaitStarted(Intent.ACTION_VIEW).getData().getPath());
        assertEquals("3.0.1", app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionName);
    }

    /**
     * Counts the download-failed broadcasts sent for one package.
     */
    long failures(String packageName) {
        // Download threads add to this synchronized list, so it is read under its lock.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        synchronized (broadcasts) {
            return broadcasts.stream().filter(i -> "com.calvatix.ghost.download.failed".equals(i.getAction())
                    && packageName.equals(i.getStringExtra("package"))).count();
        }
    }

    @Test
    public void downloadsThatCannotWriteTheirFilesFail() throws Exception {
        serve(WEATHER, NOTES);
        start();
        // A path under /dev/null cannot become a directory, so each copy to the install path
        // fails.
        DownloadConfig.saveDir = "/dev/null/apk/";
        // A full download that can't be copied to its install path.
        ok(0);
        await(() -> cellText(0).equals("Weather Failed"));
        ok(1);
        await(() -> failures("com.example.notes") == 1);
        // A resume that can't open its temp file, then one that can't copy it.
        File temp = new File(DownloadConfig.tempDir + "notes.apk");
        // Replacing the temp file with a directory both proves a partial download was left and
        // makes opening it fail; removing that directory lets the next resume start and fail at
        // the copy.
        assertTrue(temp.delete() && temp.mkdir());
        ok(1);
        await(() -> failures("com.example.notes") == 2);
        assertTrue(temp.delete());
        ok(1);
        await(() -> failures("com.example.notes") == 3);
        // No attempt reaches the installer.
        assertTrue(started().isEmpty());
    }

    @Test
    public void aMissingApkShowsTheFailedState() throws Exception {
        serve(RADIO);
        start();
        ok(0);
        await(() -> cellText(0).equals("Radio Failed"));
    }

    @Test
    public void okOnAnInstalledAppOpensIt() throws Exception {
        serve(WEATHER);
        installLaunchable("com.example.weather", "1.2");
        start();
        ok(0);
        // OK on an installed app launches it instead of downloading.
        assertEquals("com.example.weather.Main", awaitStarted(Intent.ACTION_MAIN).getComponent().getClassName());
    }

    // The item menu.

    ActionDialog menu() {
        act.gridView.setSelection(0);
        // The menu key on position 0 opens the item menu for Weather.
        press(act.gridView, KeyEvent.KEYCODE_MENU);
        assertTrue(act.confirmDialog.isShowing());
        assertEquals("Weather", act.selectedItem.title);
        return act.confirmDialog;
    }

    @Test
    public void menuShowsTheItemMenuAndOpenLaunches() throws Exception {
        serve(WEATHER);
        installLaunchable("com.example.weather", "1.2");
        start();
        ActionDialog dialog = menu();
        // With the app installed, open takes focus and delete is offered; clicking open closes the
        // menu before the launch.
        assertTrue(dialog.openButton.isFocused());
        assertEquals(View.VISIBLE, dialog.deleteButton.getVisibility());
        dialog.openButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("com.example.weather.Main", awaitStarted(Intent.ACTION_MAIN).getComponent().getClassName());
    }

    @Test
    public void menuDownloadDownloadsAndInstalls() throws Exception {
        serve(WEATHER);
        start();
        menu().downloadButton.performClick();
        // The menu's download path ends at the same install intent as OK.
        assertTrue(awaitStarted(Intent.ACTION_VIEW).getData().getPath().endsWith("weather.apk"));
    }

    @Test
    public void longPressDeleteAsksToUninstall() throws Exception {
        serve(WEATHER);
        install("com.example.weather", "1.2", 0);
        start();
        // A long click opens the same menu, and delete asks the system to uninstall by package
        // URI.
        act.gridView.dispatchItemLongClick(act.gridView.getChildAt(0), 0, 0);
        act.confirmDialog.deleteButton.performClick();
        assertEquals("package:com.example.weather", awaitStarted(Intent.ACTION_DELETE).getDataString());
    }

    // The update check.

    @Test
    public void aNewerVersionIsOfferedAndConfirmInstallsIt() throws Exception {
        serve(build(2, false));
        start();
        // build(2) is newer than the running app, so the update view appears; not forced, it keeps
        // its cancel button.
        await(() -> updateView() != null);
        UpdateView view = updateView();
        assertEquals("Faster downloads.", view.contentView.getText().toString());
        assertEquals(View.VISIBLE, view.cancelButton.getVisibility());
        view.confirmButton.performClick();
        Intent install = awaitStarted(Intent.ACTION_VIEW);
        // By the time the install starts, the bar has reached 100.
        assertEquals(100, view.progressBar.getProgress());
        assertEquals(2, app.getPackageManager().getPackageArchiveInfo(install.getData().getPath(), 0).versionCode);
    }

    @Test
    public void aForcedUpdateHasNoCancel() throws Exception {
        serve(build(2, true));
        start();
        await(() -> updateView() != null);
        // A forced build hides cancel.
        assertEquals(View.GONE, updateView().cancelButton.getVisibility());
    }

    @Test
    public void noDialogWhenTheOfferIsNotNewer() throws Exception {
        // build(1) is not newer, so neither the update view nor the upgrade dialog appears.
        serve(WEATHER, build(1, false));
        start();
        assertNull(updateView());
        assertNull(act.dialog);
    }

    // Cleaning listed packages, the self-upgrade.

    @Test
    public void listedRemovablePackagesAreAskedToBeRemoved() {
        install("com.tv.ghost.legacy", "1", 0);
        // Only the non-system package gets a delete request; the system-flagged one is left alone.
        install("com.tv.ghost.helper", "1", ApplicationInfo.FLAG_SYSTEM);
        start();
        List<Intent> deletes = new ArrayList<>();
        for (Intent i : started()) if (Intent.ACTION_DELETE.equals(i.getAction())) deletes.add(i);
        assertEquals(1, deletes.size());
        assertEquals("package:com.tv.ghost.legacy", deletes.get(0).getDataString());
    }

    @Test
    public void anUpgradeIsOfferedAndAcceptingInstallsIt() throws Exception {
        serve(build(2, false));
        start();
        // The same build line also drives the upgrade dialog held in act.dialog and
        // act.dialogHolder.
        await(() -> act.dialog != null && act.dialog.isShowing());
        GhostAct.ProgressDialog upgrade = act.dialogHolder;
        assertEquals("Faster downloads.", upgrade.messageText.getText().toString());
        upgrade.positiveButton.performClick();
        Intent install = awaitStarted(Intent.ACTION_VIEW);
        // The dialog closes after the install is started, with the percent text showing 100%.
        await(() -> !act.dialog.isShowing());
        assertEquals("100%", upgrade.percentText.getText().toString());
        assertEquals(2, app.getPackageManager().getPackageArchiveInfo(install.getData().getPath(), 0).versionCode);
    }

    @Test
    public void decliningTheUpgradeClosesIt() throws Exception {
        serve(build(2, false));
        start();
        await(() -> act.dialog != null && act.dialog.isShowing());
        // Declining closes the dialog at once and starts nothing.
        act.dialogHolder.negativeButton.performClick();
        assertFalse(act.dialog.isShowing());
        assertTrue(started().isEmpty());
    }
}
