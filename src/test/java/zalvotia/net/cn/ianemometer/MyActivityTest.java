/*
 * Checks what MyActivity does at launch and as Bluetooth and the meter come and go. It covers the
 * home tab and crash reporting at start, the toast and finish when BLE is missing, the scan that
 * stops once the meter service connects and restarts after a loss, and the toasts when Bluetooth
 * is switched off and on. Scanning is judged by whether the shadow adapter holds any LE scan
 * callback. State changes are sent as system broadcasts followed by the host's pending work.
 */
package zalvotia.net.cn.ianemometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import zalvotia.net.cn.ianemometerlibrary.anemometer.AnemometerService;

public class MyActivityTest extends AppTestBase {

    private BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    private boolean scanning() {
        return !shadowOf(adapter()).getLeScanCallbacks().isEmpty();
    }

    private void bluetooth(int state) {
        // Sent like the system's broadcast, then the host's pending work runs so the activity has
        // reacted before the caller checks.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        host.runPending();
    }

    // The launcher opens the home tab with title bar and tab bar; crash reporting is initialised.
    @Test
    public void launcherShowsHomeTab() {
        launch();
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.tv_title_middle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_title_right).getVisibility());
        RadioGroup nav = activity.findViewById(R.id.rg_nav);
        // Three tabs, with the home tab checked at start.
        assertEquals(3, nav.getChildCount());
        assertEquals(R.id.rb_home_page, nav.getCheckedRadioButtonId());
        assertTrue(activity.findViewById(R.id.btn_start).isShown());
        // CrashReport already holds the app id, so crash reporting was set up during launch.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }

    // Without BLE support the screen toasts and closes.
    @Test
    public void noBleToastsAndFinishes() {
        // BLE support is switched off before launch, so the check made at start sees it missing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        launch();
        assertEquals(activity.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    // Scan, connect, notify on ffb2, foreground notification to MainActivity, Start enabled, rescan on loss.
    @Test
    public void findsConnectsAndRescans() {
        launch();
        assertTrue(scanning());
        assertFalse(activity.findViewById(R.id.btn_start).isEnabled());
        // An advertisement with false starts no service, and scanning goes on.
        meter.advertise(false);
        host.runPending();
        assertNull(host.getService(AnemometerService.class));
        assertTrue(scanning());

        meter.advertise(true);
        host.runPending();
        AnemometerService service = host.getService(AnemometerService.class);
        assertNotNull(service);
        // Once connected, the scan stops and notifications are on at the meter.
        assertFalse(scanning());
        assertTrue(meter.isNotifying());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.findViewById(R.id.btn_start).isEnabled());

        // When the meter leaves, the service goes away, Start is disabled and scanning stays off
        // until 1000 ms have passed.
        meter.leave();
        host.runPending();
        assertNull(host.getService(AnemometerService.class));
        assertFalse(activity.findViewById(R.id.btn_start).isEnabled() || scanning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(scanning());
    }

    // Bluetooth switched off and on shows each toast and scans again.
    @Test
    public void bluetoothOffAndOnToast() {
        launch();
        // Turning off stops the scan before the off state arrives; after STATE_ON, scanning
        // resumes within 1500 ms.
        bluetooth(BluetoothAdapter.STATE_TURNING_OFF);
        assertFalse(scanning());
        bluetooth(BluetoothAdapter.STATE_OFF);
        assertEquals(activity.getString(R.string.ble_closed), ShadowToast.getTextOfLatestToast());
        bluetooth(BluetoothAdapter.STATE_ON);
        assertEquals(activity.getString(R.string.ble_opened), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(scanning());
    }
}
