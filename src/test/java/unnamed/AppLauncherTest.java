/*
 * Drives AppLauncher against Robolectric's package manager and two real unsigned APK files.
 * checkAppUpdate compares a pending task's version, signatures and channel with the installed
 * package and sets a state code. compareWithArchive and getArchiveInfo read package name and
 * version from an archive, and launch and uninstall work by starting activity intents. install and
 * InstallChecker validate an archive, then report through an InstallListener or end in the system
 * install request. Helpers register fake packages with chosen versions, signatures and channel
 * metadata, build pending TaskState objects and add activities with MAIN filters. Install work
 * leaves the test thread, so those tests poll the main looper with await before reading started
 * activities or toasts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/** AppLauncher's checks, launch, uninstall and install. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {
    /**
     * The two package names match the manifests of the two APK files, which the compareWithArchive
     * test relies on.
     */
    private static final String W = "com.example.weather", N = "com.example.notes";
    // real aapt-made (unsigned) APKs: weather 12/"1.2", notes 7/"3.0.1"
    private static final String W_APK = new File("target/market/weather.apk").getAbsolutePath();
    private static final String N_APK = new File("target/market/notes.apk").getAbsolutePath();
    /**
     * A path that never exists, used for every failure case that needs a missing archive.
     */
    private static final String MISSING = "/nonexistent/gone.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Packages and activities are registered through this shadow, and the launcher is built on the
     * same application, so it sees them.
     */
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());
    private final AppLauncher launcher = new AppLauncher(app);
    private final Signature sigA = new Signature("0a0b"), sigB = new Signature("0c0d");
    /**
     * The expected signature string is both signatures' char strings joined in the order sigA then
     * sigB; the reversed join counts as a mismatch (state 6 below).
     */
    private final String sha = sigA.toCharsString() + sigB.toCharsString();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The channel goes into meta-data under UMENG_CHANNEL only when given, so null yields a
     * package with no meta-data bundle at all.
     */
    private void install(String pkg, int code, String name, String channel, Signature... sigs) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionCode = code;
        p.versionName = name;
        p.signatures = sigs;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        if (channel != null) {
            p.applicationInfo.metaData = new Bundle();
            p.applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
        }
        pm.installPackage(p);
    }

    /**
     * Tasks start pending, because checkAppUpdate ignores a task whose pending flag is false, as
     * the no-update test shows.
     */
    private static TaskState task(String pkg, int code, String name, String sha, String channel) {
        TaskState t = new TaskState();
        t.packageName = pkg;
        t.versionCode = code;
        t.versionName = name;
        t.sha = sha;
        t.channel = channel;
        t.pending = true;
        return t;
    }

    /**
     * Registers the activity and a MAIN filter with the given category, so a test can offer a
     * launcher entry point, a home one, or none.
     */
    private void addActivity(String pkg, String cls, String category) {
        ComponentName cn = new ComponentName(pkg, cls);
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        pm.addIntentFilterForActivity(cn, filter);
    }

    private boolean launch(String pkg) { // GhostAct launches from itself
        return launcher.launchApp(Robolectric.buildActivity(Activity.class).setup().get(), pkg);
    }

    /** Runs the main looper until the value shows: installs start on another thread. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // 250 rounds with a 20 ms sleep bound the wait to about five seconds; a null return means
        // the value never appeared, and the caller's assertions then fail.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Turns each callback into a short string so a test can compare the whole sequence, including
     * which callbacks never fired.
     */
    private static class Recorder implements InstallListener {
        final List<String> events = new ArrayList<>();
        public void onInstalled(AppDownloadInfo i) { events.add("installed " + i.packageName); }
        public void onInstallFailed(AppDownloadInfo i, boolean damaged) { events.add("failed " + i.packageName + " " + damaged); }
        public void onInstallStarted(AppDownloadInfo i) { events.add("started " + i.packageName); }
        public void onPermissionChecked(boolean permitted) { events.add("permission"); }
        public void onInstallCanceled(AppDownloadInfo i) { events.add("canceled"); }
    }

    @Test
    public void isInstalledTellsInstalledFromMissing() {
        install(W, 12, "1.2", null, sigA);
        assertTrue(launcher.isInstalled(W));
        assertFalse(launcher.isInstalled(N));
    }

    @Test
    public void checkAppUpdateSetsTheStateOfEachMismatch() {
        install(W, 12, "1.2", "tv", sigA, sigB);
        // Installed weather is code 12, "1.2", channel tv, signed sigA then sigB. Each row changes
        // one thing: reversed signatures give 6, a higher code 2, another name 5, another channel
        // 3. An older code and name return false with state 1.
        Object[][] cases = { // task, returns, state
                {task(W, 12, "1.2", sigB.toCharsString() + sigA.toCharsString(), "tv"), true, 6}, // order counts
                {task(W, 13, "1.2", sha, "tv"), true, 2},
                {task(W, 12, "1.3", sha, "tv"), true, 5},
                {task(W, 12, "1.2", sha, "box"), true, 3},
                {task(W, 11, "1.1", sha, "tv"), false, 1},
        };
        for (Object[] c : cases) {
            TaskState t = (TaskState) c[0];
            // The message carries the expected state, so a failing row can be told apart.
            assertEquals("state " + c[2], c[1], launcher.checkAppUpdate(t));
            assertEquals(c[2], t.state);
        }
    }

    @Test
    public void checkAppUpdateIsFalseAndKeepsTheStateWhenThereIsNothingToUpdate() {
        install(W, 12, "1.2", "tv", sigA, sigB);
        install(N, 7, "3.0.1", null, sigA);
        // Every field differs from the installed app, yet with pending false the task must still
        // return false and keep state 0.
        TaskState notPending = task(W, 13, "1.3", "ffff", "box");
        notPending.pending = false;
        // Four no-update cases: not pending, not installed, all fields equal, and an installed app
        // lacking the channel meta-data; each must return false and leave state at 0.
        for (TaskState t : Arrays.asList(notPending,
                task("com.example.radio", 1, "1.0", null, null), // not installed
                task(W, 12, "1.2", sha, "tv"), // everything matches
                task(N, 7, "3.0.1", null, "box"))) { // installed app has no UMENG_CHANNEL
            assertFalse(t.packageName, launcher.checkAppUpdate(t));
            assertEquals(0, t.state);
        }
    }

    @Test
    public void compareWithArchiveMatchesPackageVersionCodeAndName() {
        // Three record types holding the same package, code and name must all match the archive,
        // while a plain String never does.
        AppDownloadInfo weather = new AppDownloadInfo(W, 12, "1.2", null);
        DownloadInfo record = new DownloadInfo();
        record.packageName = W;
        record.versionCode = 12;
        record.versionName = "1.2";
        assertTrue(launcher.compareWithArchive(W_APK, weather));
        assertTrue(launcher.compareWithArchive(W_APK, record));
        assertTrue(launcher.compareWithArchive(W_APK, task(W, 12, "1.2", null, null)));
        assertTrue(launcher.compareWithArchive(N_APK, new AppDownloadInfo(N, 7, "3.0.1", null)));
        // A wrong package, version code or version name each make the comparison fail.
        assertFalse(launcher.compareWithArchive(N_APK, weather));
        assertFalse(launcher.compareWithArchive(W_APK, new AppDownloadInfo(W, 13, "1.2", null)));
        assertFalse(launcher.compareWithArchive(W_APK, new AppDownloadInfo(W, 12, "1.3", null)));
        assertFalse(launcher.compareWithArchive(W_APK, W)); // another type
    }

    @Test
    public void compareWithArchiveIsFalseWithoutAnArchive() {
        AppDownloadInfo weather = new AppDownloadInfo(W, 12, "1.2", null);
        assertFalse(launcher.compareWithArchive(MISSING, weather));
        // An empty path and a null record both give false instead of an exception.
        assertFalse(launcher.compareWithArchive("", weather));
        assertFalse(launcher.compareWithArchive(W_APK, null));
    }

    @Test
    public void getArchiveInfoReadsTheApkAtTheBuiltPath() throws Exception {
        String url = "http://app.market.example/apk/notes.apk";
        // The notes APK is copied to the path built from the same URL, package and zero arguments,
        // so getArchiveInfo finds it. The weather package maps to a path with no file and gives
        // null, and so does a null package name.
        File apk = new File(FilePathUtils.buildApkPath(url, N, 0, 0L));
        apk.getParentFile().mkdirs();
        Files.copy(new File(N_APK).toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AppDownloadInfo info = launcher.getArchiveInfo(url, N, 0, 0L);
        assertEquals(apk.getAbsolutePath(), info.path);
        assertEquals(N, info.packageName);
        assertEquals(7, info.versionCode);
        assertEquals("3.0.1", info.versionName);
        assertNull(launcher.getArchiveInfo(url, W, 0, 0L)); // no file at weather's path
        assertNull(launcher.getArchiveInfo(url, null, 0, 0L));
    }

    @Test
    public void launchAppStartsTheLauncherActivity() {
        // With a LAUNCHER activity present, the started intent targets exactly that component.
        addActivity(W, W + ".Main", Intent.CATEGORY_LAUNCHER);
        assertTrue(launch(W));
        assertEquals(new ComponentName(W, W + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void launchAppFallsBackToAHomeActivityAsAnExplicitLauncherIntent() {
        // Only a HOME activity exists; the launcher still starts it, but through an explicit
        // intent carrying MAIN and the LAUNCHER category.
        addActivity(N, N + ".Home", Intent.CATEGORY_HOME);
        assertTrue(launch(N));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(new ComponentName(N, N + ".Home"), started.getComponent());
    }

    @Test
    public void launchAppWithoutALaunchableActivityStartsNothing() {
        // The radio package has no activities, and another package's home activity must not be
        // picked, so the launch returns false and starts nothing.
        install("com.example.radio", 1, "1.0", null, sigA);
        addActivity(N, N + ".Home", Intent.CATEGORY_HOME); // another package's
        assertFalse(launch("com.example.radio"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void uninstallAppAsksTheSystemToDeleteThePackage() {
        // The expected request is a DELETE intent with a package: URI and FLAG_ACTIVITY_NEW_TASK,
        // which a start from the application context rather than an activity needs.
        launcher.uninstallApp(new InstallMode(app), app, W);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals(Uri.parse("package:" + W), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void installWithTheDefaultListenerEndsInTheSystemInstallRequest() throws Exception {
        // A null listener selects the default one; the expected end is a VIEW intent on the APK's
        // file URI with the package-archive MIME type.
        launcher.install(null, new AppDownloadInfo(W, 12, "1.2", W_APK));
        Intent started = await(shadowOf(app)::getNextStartedActivity);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(new File(W_APK)), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    @Test
    public void installWithTheDefaultListenerToastsAFailure() throws Exception {
        // With a missing file, the default listener shows a toast of the package name followed by
        // "install failed".
        launcher.install(null, new AppDownloadInfo("com.example.gone", 1, "1.0", MISSING));
        assertEquals("com.example.gone install failed", await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void installCheckerReportsAMissingFileAsDamaged() {
        Recorder recorder = new Recorder();
        // The checker runs on the test thread and posts its callback to the main handler, so
        // idling delivers it; a missing file is reported as damaged.
        launcher.new InstallChecker(main, recorder, new AppDownloadInfo("com.example.gone", 1, "1.0", MISSING)).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed com.example.gone true"), recorder.events);
    }

    @Test
    public void installCheckerRefusesAnOlderOrOtherwiseSignedArchiveAsNotDamaged() {
        // Weather is installed at a newer code with no signatures, so the 12 archive is older.
        // Notes has the same version, but the installed copy is signed while the APK is not. Both
        // must fail as not damaged, in that order.
        install(W, 13, "1.3", null, (Signature[]) null); // newer, no signatures to compare
        install(N, 7, "3.0.1", null, sigA); // signed, while the APKs are not
        Recorder recorder = new Recorder();
        launcher.new InstallChecker(main, recorder, new AppDownloadInfo(W, 12, "1.2", W_APK)).run();
        launcher.new InstallChecker(main, recorder, new AppDownloadInfo(N, 7, "3.0.1", N_APK)).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed " + W + " false", "failed " + N + " false"), recorder.events);
    }

    @Test
    public void installCheckerHandsAGoodApkToInstall() throws Exception {
        Recorder recorder = new Recorder();
        // With nothing installed, a good APK makes the checker keep the recorder as the launcher's
        // listener, report only started, and open the install request for that file.
        launcher.new InstallChecker(main, recorder, new AppDownloadInfo(W, 12, "1.2", W_APK)).run();
        Intent started = await(shadowOf(app)::getNextStartedActivity);
        assertSame(recorder, launcher.listener);
        assertEquals(Arrays.asList("started " + W), recorder.events);
        assertEquals(Uri.fromFile(new File(W_APK)), started.getData());
    }
}
