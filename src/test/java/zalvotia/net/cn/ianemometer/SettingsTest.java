/*
 * Robolectric tests of three settings screens opened from the main activity's settings list: the
 * power-off timer, the sampling rate and the about page. open() taps a list row, checks that the
 * started intent names the expected screen class, builds that screen from the intent and checks
 * that its title matches the row's entry in Settings_Arr. save() presses the title bar's right
 * button and compares the latest toast. Main-looper time is moved on only by idle(), so the
 * countdown and the delivery interval can be tested to the exact millisecond.
 */
package zalvotia.net.cn.ianemometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import zalvotia.net.cn.ianemometer.utils.SPUtils;

public class SettingsTest extends AppTestBase {

    @Test // Minutes are saved and reach MyActivity, whose countdown powers the meter off; bad input is refused
    public void timeOffSavedAndSent() {
        launchConnected();
        // Row 0 of the settings list opens the timer screen.
        SetTimeOffActivity screen = open(0, SetTimeOffActivity.class).get();
        EditText minutes = screen.findViewById(R.id.et_set_time_off);
        minutes.setText("");
        save(screen, R.string.time_null);
        // A four-digit value and an eleven-digit one are both refused with the same error toast.
        for (String tooLong : new String[]{"1000", "12345678901"}) {
            minutes.setText(tooLong);
            save(screen, R.string.time_error);
        }
        assertFalse(screen.isFinishing());
        // Refused input leaves the stored value absent, so reading it with a default of -1 returns
        // that default.
        assertEquals(-1, SPUtils.get(screen, "TIME_OFF", -1));
        minutes.setText("5");
        save(screen, R.string.save_success);
        assertTrue(screen.isFinishing());
        // Lets the saved minutes reach the main activity before the clock moves.
        host.runPending();
        // Five minutes is 300000 ms; stopping one second short must leave the meter without any
        // command.
        idle(5 * 60_000 - 1_000);
        assertNull(meter.getLastCommand());
        idle(1_000);
        // The frame follows the layout checked in AnemometerBleConfigTest: start B5, key 06, sum
        // 0xB5 + 0x06 = 0xBB, end BB.
        assertArrayEquals(new byte[]{(byte) 0xB5, 0x06, (byte) 0xBB, (byte) 0xBB}, meter.getLastCommand());
    }

    @Test // The seek bar shows 1-120 per minute as it is dragged, the rate is kept on leaving and sets the delivery interval
    public void samplingRateShownSavedAndUsed() {
        launchConnected();
        ActivityController<DataSamplingActivity> screen = open(1, DataSamplingActivity.class);
        SeekBar bar = screen.get().findViewById(R.id.sb_sampling_rate);
        TextView rate = screen.get().findViewById(R.id.tv_show_rate);
        // Before any drag the screen shows 60 per minute.
        assertEquals(activity.getString(R.string.per_minute, 60), rate.getText().toString());
        long t = SystemClock.uptimeMillis();
        int y = bar.getHeight() / 2;
        // Press in the middle of the bar, then drag past its left edge: the value is clamped to
        // the minimum of 1.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, -10, y, 0));
        assertEquals(activity.getString(R.string.per_minute, 1), rate.getText().toString());
        // Dragging past the right edge clamps to the maximum of 120.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth() + 10, y, 0));
        assertEquals(activity.getString(R.string.per_minute, 120), rate.getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, bar.getWidth() + 10, y, 0));
        // Leaving the screen is what saves the rate, so it is torn down before the main activity
        // is checked.
        screen.pause().stop().destroy();

        activity.findViewById(R.id.rb_home_page).performClick();
        activity.findViewById(R.id.btn_start).performClick();
        TextView wind = activity.findViewById(R.id.tv_wind_value);
        sendAndWait(0);
        String first = wind.getText().toString();
        meter.wind = "20.0";
        // At 120 per minute the interval is 60000 / 120 = 500 ms, so after 400 ms the new reading
        // must still be held back.
        sendAndWait(400);
        assertEquals(first, wind.getText().toString());
        // 400 + 100 reaches the 500 ms interval, and the new wind value appears.
        idle(100);
        assertEquals("20.0", wind.getText().toString());
    }

    @Test // About shows the manifest's version name
    public void aboutShowsVersion() throws Exception {
        launch();
        AboutUsActivity screen = open(2, AboutUsActivity.class).get();
        String version = screen.getPackageManager().getPackageInfo(screen.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals(screen.getString(R.string.version, version),
                ((TextView) screen.findViewById(R.id.tv_show_version)).getText().toString());
    }

    /** Taps settings row `row` and builds the screen it starts, checking its class and title. */
    private <A extends Activity> ActivityController<A> open(int row, Class<A> screen) {
        activity.findViewById(R.id.rb_setting).performClick();
        // Runs tasks already queued so the settings list is populated before a row is tapped.
        idle(0);
        ListView rows = activity.findViewById(R.id.lv_settings);
        rows.getChildAt(row).performClick();
        // Gives the row's click time to start the next screen before it is fetched.
        idle(300);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // setup() runs the screen through create, start and resume so its views exist.
        ActivityController<A> controller = Robolectric.buildActivity(screen, started).setup();
        assertEquals(activity.getResources().getStringArray(R.array.Settings_Arr)[row],
                ((TextView) controller.get().findViewById(R.id.tv_title_middle)).getText().toString());
        return controller;
    }

    private void save(Activity screen, int toast) {
        screen.findViewById(R.id.rv_title_right).performClick();
        idle(300);
        assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private static void idle(long ms) {
        // Advances the paused main looper by the given time, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
