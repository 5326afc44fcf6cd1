/*
 * Robolectric tests of how the main screen asks for runtime permissions: the three Bluetooth
 * permissions, notifications and, for one manufacturer's builds, fine location. Each test denies
 * permissions on the shadow application, launches the activity and reads the prompt the activity
 * started for result through prompt(). It answers that prompt with answer(), which builds the
 * result intent the system would return and lets pending work run. Scanning is judged by
 * scanning(), which only checks whether the Bluetooth adapter's shadow holds any LE scan callback.
 */
package zalvotia.net.cn.ianemometer;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_ADVERTISE;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class PermissionTest extends AppTestBase {
    /**
     * Order matters: assertArrayEquals compares the prompt's names with this array position by
     * position.
     */
    private static final String[] BLUETOOTH = {BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT};
    private final Application app = RuntimeEnvironment.getApplication();

    @Test // Granted Bluetooth permissions start the scan at once; a missing notification permission is asked for
    public void grantedGoOnMissingAsked() {
        // Bluetooth stays granted here, so the scan must not wait for the notification answer.
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        launch();
        assertTrue(scanning());
        assertArrayEquals(new String[]{POST_NOTIFICATIONS}, prompt().getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
    }

    @Test // Missing Bluetooth permissions are asked for; a refusal explains and leads to the app's settings; a grant scans
    public void refusalLeadsToSettingsGrantScans() {
        shadowOf(app).denyPermissions(BLUETOOTH);
        launch();
        assertFalse(scanning());
        Intent prompt = prompt();
        assertArrayEquals(BLUETOOTH, prompt.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Kept so the assertion below can tell a dialog opened by the refusal from one shown
        // earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        answer(prompt, PackageManager.PERMISSION_DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.request_permission_bluetooth),
                ((TextView) dialog.findViewById(R.id.hint_content)).getText().toString());
        dialog.findViewById(R.id.hint_ok).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own details page through a package: Uri.
        assertEquals("package:zalvotia.net.cn.ianemometer", settings.getDataString());
        assertFalse(scanning());

        // Switching to another tab and back to the home page makes the activity ask again, which
        // is why prompt() below finds a new request.
        activity.findViewById(R.id.rb_data).performClick();
        activity.findViewById(R.id.rb_home_page).performClick();
        shadowOf(app).grantPermissions(BLUETOOTH);
        answer(prompt(), PackageManager.PERMISSION_GRANTED);
        assertTrue(scanning());
    }

    @Test // On a first start only the Bluetooth prompt shows; the notification request it interrupts explains nothing
    public void firstStartAsksBluetoothOnly() {
        shadowOf(app).denyPermissions(BLUETOOTH);
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        launch();
        Intent prompt = prompt();
        assertArrayEquals(BLUETOOTH, prompt.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either no dialog was ever made or the latest one is hidden; the notification request cut
        // short by the Bluetooth prompt must not show its explanation.
        assertTrue(dialog == null || !dialog.isShowing());
        shadowOf(app).grantPermissions(BLUETOOTH);
        answer(prompt, PackageManager.PERMISSION_GRANTED);
        assertTrue(scanning());
        // Once the meter advertises and pending work runs, it should report that notifications are
        // on, proving the connection followed the grant.
        meter.advertise(true);
        host.runPending();
        assertTrue(meter.isNotifying());
    }

    @Test // On Meizu the location permission is asked for
    public void meizuAsksForLocation() {
        // Only the manufacturer changes; the location request then comes on its own, with no other
        // names in the prompt.
        ShadowBuild.setManufacturer("Meizu");
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        launch();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, prompt().getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
    }

    /** The system's next permission prompt. */
    private Intent prompt() {
        // Takes the next activity started for result, so each call consumes one prompt; calling it
        // with none pending would fail on a null result.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The user answers the prompt; the system hands the result back to the activity. */
    private void answer(Intent prompt, int result) {
        // Every requested name gets the same result, so a test cannot grant some and refuse others
        // in one answer.
        String[] names = prompt.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK,
                new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Results are delivered through posted work, so nothing reacts until pending tasks run.
        host.runPending();
    }

    private boolean scanning() {
        // Asks the shadow adapter for its registered LE scan callbacks; any callback at all counts
        // as scanning.
        return !shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).getLeScanCallbacks().isEmpty();
    }
}
