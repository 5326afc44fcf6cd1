// The start: runs the app in Robolectric as a user would, with the meter and host stand-ins; not a test of its own.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import zalvotia.net.cn.ianemometer.MyActivity;
import zalvotia.net.cn.ianemometer.R;

/**
 * Launches MyActivity from the launcher, lets the meter connect, presses Start, lets a few
 * readings arrive and writes a picture of the screen to target/start/home.png. Run with
 * mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Time between readings at the default sampling rate of 60 a minute. */
    private static final long SAMPLING_INTERVAL_MS = 60 * 1000 / 60;

    @Test
    public void start() throws Exception {
        AndroidHost host = new AndroidHost();
        Meter meter = new Meter();
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MyActivity.class.getName());
        MyActivity activity = Robolectric.buildActivity(MyActivity.class, launcher).setup().get();
        host.runPending();

        meter.advertise(true);
        host.runPending();
        activity.findViewById(R.id.btn_start).performClick();

        String[] winds = {"3.2", "4.8", "6.1", "5.5", "7.0"};
        String[] temps = {"25.6", "25.4", "25.1", "24.9", "25.0"};
        for (int i = 0; i < winds.length; i++) {
            meter.wind = winds[i];
            meter.temp = temps[i];
            meter.send();
            host.runPending();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SAMPLING_INTERVAL_MS));
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/home.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png);
    }
}
