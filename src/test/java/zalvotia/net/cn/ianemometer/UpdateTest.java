/*
 * Robolectric tests of the app's update check and download, run against a local UpdateServer that
 * serves a version string and a fixed body. setUp points shared storage at the directory Config
 * uses, gives the installed package the signature OURS and sends every AsyncTask to a real thread
 * counted in tasks. check() restarts the main activity and waits until no task runs, returning the
 * update dialog if a new one shows. download() presses the dialog's button, pumps the main looper
 * until DownloadService stops itself and collects notification titles. put() and archive() decide
 * what the package manager reports for a file already at the update path.
 */
package zalvotia.net.cn.ianemometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.UpdateServer;
import zalvotia.net.cn.ianemometer.sevices.DownloadService;
import zalvotia.net.cn.ianemometer.utils.Config;

public class UpdateTest extends AppTestBase {
    /**
     * Arbitrary signature bytes: only equality with the installed package's signature matters.
     */
    private static final Signature OURS = new Signature(new byte[]{1, 2, 3});
    private static final Signature FOREIGN = new Signature(new byte[]{9, 9});
    /**
     * The served body; assertInstaller later reads the installed file back and compares it with
     * this array.
     */
    private static final byte[] BODY = new byte[20000];
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts AsyncTask bodies still running, so check() can tell when the update check is done.
     */
    private final AtomicInteger tasks = new AtomicInteger();
    private String path;
    private UpdateServer server;
    private DownloadService service;

    @Before
    public void setUp() {
        path = Config.APK_UPDATE_DIRECTORY + Config.APP_NAME;
        // Config keeps the shared storage of the first test that loaded it; a phone has only one.
        ShadowEnvironment.setExternalStorageDirectory(new File(path).getParentFile().getParentFile().getParentFile().toPath());
        // Removes a file left by an earlier test, since every test starts with nothing downloaded.
        new File(path).delete();
        // Downloaded archives are compared with this signature, so OURS matches the app and
        // FOREIGN does not.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{OURS};
        // Each task runs on its own thread; the counter is raised before the thread starts and
        // lowered in finally, so a throwing task still brings it back to zero.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            tasks.incrementAndGet();
            new Thread(() -> {
                try {
                    r.run();
                } finally {
                    tasks.decrementAndGet();
                }
            }).start();
        });
    }

    @After
    public void stopServer() {
        if (server != null) server.close();
        // Also deletes the file after each test, so a download cannot leak into the next one.
        new File(path).delete();
    }

    // A newer server version -> dialog -> Download -> progress notifications -> install offered
    @Test
    public void downloadsSignedUpdateAndOffersInstall() throws Exception {
        List<String> titles = download(OURS);
        // The titles must include the notification for 100 percent, so progress ran to the end.
        assertTrue(titles.toString(), titles.contains(app.getString(R.string.is_downloading, 100)));
        assertInstaller(nextView());
        // Reads the service's private pendingIntent field by reflection to check how the install
        // notification was built.
        PendingIntent install = (PendingIntent) field(service, "pendingIntent");
        assertTrue(shadowOf(install).isImmutable());
        assertInstaller(shadowOf(install).getSavedIntent());
        // All notifications are gone once the install is offered.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    // A download not signed like this app is deleted and reported as failed
    @Test
    public void deletesForeignDownloadAndReportsFailure() throws Exception {
        List<String> titles = download(FOREIGN);
        // Only the last title is checked; the progress titles before it may vary.
        assertEquals(app.getString(R.string.download_failed), titles.get(titles.size() - 1));
        assertFalse(new File(path).exists());
        assertNull(nextView());
    }

    // CheckVersionTask rules: what a downloaded file leads to; no dialog unless the server is newer
    @Test
    public void downloadedFileDecidesTheOffer() throws Exception {
        String download = app.getString(R.string.download_update), now = app.getString(R.string.update_now);
        // With no file on disk the dialog offers a download.
        assertEquals(download, positive(check("1.0.1")));
        // A file newer than the server's version is installed as it is, so the dialog offers to
        // update now.
        put("1.0.2", OURS);
        assertEquals(now, positive(check("1.0.1")));
        // A file of the same version counts too, and pressing the button opens the installer.
        put("1.0.1", OURS);
        AlertDialog same = check("1.0.1");
        assertEquals(now, positive(same));
        same.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runPending();
        assertInstaller(nextView());
        // As strings "1.0.10" sorts before "1.0.9", so this only passes if each part is compared
        // as a number.
        put("1.0.10", OURS); // versions compare as numbers
        assertEquals(now, positive(check("1.0.9")));
        assertTrue(new File(path).exists());
        // An older file is deleted and a fresh download is offered.
        put("1.0.0", OURS);
        assertEquals(download, positive(check("1.0.1")));
        assertFalse(new File(path).exists());
        // A file signed with FOREIGN is deleted even though its version is newer.
        put("1.0.2", FOREIGN);
        assertEquals(download, positive(check("1.0.1")));
        assertFalse(new File(path).exists());
        // No dialog appears when the server is not newer than the installed app.
        assertNull(check("1.0.0"));
        assertNull(check("0.9.9"));
        // Raising the installed version to 1.0.9 shows that 1.0.10 on the server is still seen as
        // newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.9";
        assertEquals(download, positive(check("1.0.10")));
    }

    private List<String> download(Signature signature) throws Exception {
        // Registered before the check, so the file the service writes parses as version 1.0.1 with
        // the given signature.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, archive("1.0.1", signature));
        AlertDialog dialog = check("1.0.1");
        assertEquals(app.getString(R.string.download_update), positive(dialog));
        synchronized (server) { // the APK waits until the service is in hand, or it may be done and gone
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.runPending();
            service = host.getService(DownloadService.class);
        }
        assertNotNull(service);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> titles = new ArrayList<>();
        // Up to 1000 rounds: run one main-looper task, or sleep 10 ms while the download thread
        // has nothing posted, until the service stops itself.
        for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
            if (looper.isIdle()) Thread.sleep(10);
            else looper.runOneTask();
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                String title = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
                assertNotNull(nm.getNotificationChannel(n.getChannelId()));
                // Records a title only when it differs from the last one recorded, so repeated
                // progress updates count once.
                if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(title)) titles.add(title);
            }
        }
        host.runPending();
        // After pending work runs, the stopped service must no longer be held by the host.
        assertNull(host.getService(DownloadService.class));
        return titles;
    }

    /** Serves serverVer, starts MyActivity and returns the update dialog it shows, or null. */
    private AlertDialog check(String serverVer) throws Exception {
        // A new server per call, so each check sees only the version given here.
        if (server != null) server.close();
        server = new UpdateServer(serverVer, BODY);
        // Closing the app first lets launch() run a fresh check.
        closeApp();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        launch();
        for (int i = 0; ; i++) {
            // quiet is read before runPending, so a task that pending work starts is waited for;
            // the loop ends only when no task ran before or after, and fails after 1000 rounds of
            // 10 ms.
            boolean quiet = tasks.get() == 0;
            host.runPending();
            if (quiet && tasks.get() == 0) break;
            if (i == 1000) fail("update check did not finish");
            Thread.sleep(10);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no new dialog appeared or the latest one is hidden.
        return dialog == before || !dialog.isShowing() ? null : dialog;
    }

    private static String positive(AlertDialog dialog) {
        return dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString();
    }

    private void put(String version, Signature signature) throws Exception {
        // Creates the directory first, since Files.write does not create parent directories.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), BODY);
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, archive(version, signature));
    }

    private PackageInfo archive(String version, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.versionName = version;
        // Copies the app's ApplicationInfo so the archive reads as the same application with only
        // the version and signature changed.
        info.applicationInfo = new ApplicationInfo(app.getApplicationInfo());
        info.signatures = new Signature[]{signature};
        return info;
    }

    /** The intent opens the downloaded APK through a readable content Uri. */
    private void assertInstaller(Intent view) throws Exception {
        assertEquals("content", view.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content Uri must resolve through the app's resolver to bytes equal to BODY.
        assertArrayEquals(BODY, app.getContentResolver().openInputStream(view.getData()).readAllBytes());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private Intent nextView() {
        // Drains started activities, skipping any that are not ACTION_VIEW, and returns null once
        // none are left.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        return null;
    }
}
