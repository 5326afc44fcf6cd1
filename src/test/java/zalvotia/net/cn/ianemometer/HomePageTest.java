package zalvotia.net.cn.ianemometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import zalvotia.net.cn.ianemometer.utils.SPUtils;
import zalvotia.net.cn.ianemometer.views.MultiAxisChartView;

/**
 * Native graphics mode makes Robolectric draw with the real graphics library, so the screen image
 * saved below is really rendered.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest extends AppTestBase {

    /**
     * isLightOn is static and outlives any one activity, so it is cleared both before and after
     * each test.
     */
    @Before
    @After
    public void lightOff() {
        MyActivity.isLightOn = false;
    }

    /**
     * Runs the host's pending work after the click, so any written command reaches the meter
     * before it is checked.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        host.runPending();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int checked(int id) {
        return ((RadioGroup) activity.findViewById(id)).getCheckedRadioButtonId();
    }

    private boolean box(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MultiAxisChartView chart() {
        return activity.findViewById(R.id.line_chart_view);
    }

    // The chart stand-in has no getter for its plotted values.
    @SuppressWarnings("unchecked")
    private List<Double> points(String axis) throws Exception {
        // Reads the private list named leftAxis or rightAxis by reflection.
        Field f = MultiAxisChartView.class.getDeclaredField(axis);
        f.setAccessible(true);
        return (List<Double>) f.get(chart());
    }

    /**
     * A frame is 0xB5, the key, their sum cut to one byte, and 0xBB; key 7 gives B5 07 BC BB.
     */
    private void assertCommand(int key) {
        assertArrayEquals(new byte[]{(byte) 0xB5, (byte) key, (byte) (0xB5 + key), (byte) 0xBB}, meter.getLastCommand());
    }

    // Decoded frames reach every home-tab view at the sampling rate; an empty frame marks the meter off.
    @Test
    public void readingsShownAtSamplingRate() throws Exception {
        // Set before launch; with this value the tested refresh below comes every 2000 ms.
        SPUtils.put(RuntimeEnvironment.getApplication(), "SAMPLING_RATE", 30);
        launchConnected();
        click(R.id.btn_start);
        // Wind unit 5 checks rb_m and mark 1 checks rb_max. Level 7 becomes the wind-level
        // drawable's level, and temperature unit 2 shows °F.
        meter.windUnit = 5;
        meter.mark = 1;
        meter.chill = true;
        meter.level = 7;
        meter.temp = "-3.5";
        meter.tempUnit = 2;
        meter.backlight = true;
        sendAndWait(0);
        assertEquals("12.5", text(R.id.tv_wind_value));
        assertEquals(7, ((ImageView) activity.findViewById(R.id.iv_wind_level)).getDrawable().getLevel());
        assertEquals(R.id.rb_m, checked(R.id.rg_wind_unit));
        assertEquals(R.id.rb_max, checked(R.id.rg_special_state));
        assertTrue(box(R.id.cb_wind_state) && box(R.id.cb_chill_state));
        TextView temp = activity.findViewById(R.id.tv_temp_value);
        assertEquals("Temp -3.5 °F", temp.getText().toString());
        Spanned spanned = (Spanned) temp.getText();
        // Only the number inside the temperature text is bold: the first StyleSpan covers just
        // -3.5.
        StyleSpan bold = spanned.getSpans(0, spanned.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("-3.5", spanned.subSequence(spanned.getSpanStart(bold), spanned.getSpanEnd(bold)).toString());
        assertEquals("Wind (m/s)", text(R.id.tv_left_chart_label));
        assertEquals("Temp (°F)", text(R.id.tv_right_chart_label));
        // The drawables are compared by the resource they were created from: the light-on
        // background chosen by the backlight flag.
        assertEquals(shadowOf(activity.getDrawable(R.drawable.switch_light_on)).getCreatedFromResId(),
                shadowOf(activity.findViewById(R.id.btn_switch_light).getBackground()).getCreatedFromResId());

        meter.wind = "8.0";
        // At 1999 ms the screen still shows 12.5. One more millisecond brings the 2000 ms refresh
        // and 8.0, and the chart then holds two points on each axis.
        sendAndWait(1999);
        assertEquals("12.5", text(R.id.tv_wind_value));
        idle(1);
        assertEquals("8.0", text(R.id.tv_wind_value));
        assertEquals(2, chart().getLeftChartLabels().size());
        assertEquals(Arrays.asList(12.5, 8.0), points("leftAxis"));
        assertEquals(Arrays.asList(-3.5, -3.5), points("rightAxis"));

        // With the meter off, the next frame is empty and adds no chart point. The max/min button
        // then writes key 7 instead of the 1 it writes below.
        meter.on = false;
        sendAndWait(2000);
        assertEquals(2, chart().getLeftChartLabels().size());
        click(R.id.btn_max_min);
        assertCommand(7);
    }

    // Each home-tab button writes its frame; each restarts the auto power-off countdown.
    @Test
    public void buttonsWriteCommandsAndPowerOffFollows() {
        // Rate 1 here. Power-off time 1 arrives by broadcast and, as the checks show, fires 60 s
        // after the last click.
        SPUtils.put(RuntimeEnvironment.getApplication(), "SAMPLING_RATE", 1);
        launchConnected();
        click(R.id.btn_start);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(SetTimeOffActivity.BROADCAST_TIME_CHANGED).putExtra(SetTimeOffActivity.EXTRA_TIME, 1));
        host.runPending();
        click(R.id.btn_wind_unit);
        assertCommand(2);
        sendAndWait(1000);
        assertEquals(R.id.rb_m, checked(R.id.rg_wind_unit));
        assertEquals("Wind (m/s)", text(R.id.tv_left_chart_label));
        // Each pair is a button and its key. After each 58 s gap the previous frame is still the
        // last one, so no power-off fired, though the gaps add up far past 60 s.
        int[][] buttons = {{R.id.btn_max_min, 1}, {R.id.btn_avg, 3}, {R.id.btn_temp_unit, 4}, {R.id.btn_switch_light, 5}};
        int last = 2;
        for (int[] b : buttons) {
            idle(58_000);
            assertCommand(last);
            click(b[0]);
            assertCommand(last = b[1]);
        }
        // 59 s after the last click (key 5) nothing new is written; at 60 s the power-off key 6
        // goes out.
        idle(59_000);
        assertCommand(5);
        idle(1_000);
        assertCommand(6);
    }

    // Reset clears the data list, the chart, the special state and both boxes.
    @Test
    public void resetClearsReadings() throws Exception {
        launchConnected();
        click(R.id.btn_start);
        // Mark 3 checks rb_avg, and two sends one second apart put rows into the list.
        meter.mark = 3;
        meter.chill = true;
        sendAndWait(1000);
        sendAndWait(1000);
        RecyclerView list = activity.findViewById(R.id.rlv_show_data);
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertEquals(R.id.rb_avg, checked(R.id.rg_special_state));
        // After reset the list and both chart lists are empty, no special state is checked and the
        // wind text reads 0.0.
        click(R.id.btn_reset);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(chart().getLeftChartLabels().isEmpty() && points("leftAxis").isEmpty());
        assertEquals(-1, checked(R.id.rg_special_state));
        assertFalse(box(R.id.cb_wind_state) || box(R.id.cb_chill_state));
        assertEquals("0.0", text(R.id.tv_wind_value));
    }

    // The title-bar button saves a PNG of the screen and shares it; with no readings it toasts no_data.
    @Test
    public void saveGraphSharesPng() throws Exception {
        launchConnected();
        // With no readings yet, the title-bar button only toasts no_data.
        click(R.id.rv_title_right);
        idle(300);
        assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());

        click(R.id.btn_start);
        sendAndWait(1000);
        click(R.id.rv_title_right);
        idle(300);
        Intent chooser = null;
        // The image is saved off the main thread, so this polls up to 400 times at 25 ms, running
        // main-looper work each time: about ten seconds.
        for (int i = 0; i < 400 && chooser == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("image/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", uri.getScheme());
        // The saved file is found in the app's external Downloads folder under the URI's last
        // segment.
        File png = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), uri.getLastPathSegment());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        // A PNG file starts with the byte 0x89 and the letters PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }
}
