package zalvotia.net.cn.ianemometer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import standin.AndroidHost;
import standin.Meter;

/**
 * Runs the app as a user does: the host stand-in plays the phone, the meter stand-in the device,
 * and MyActivity starts from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AndroidHost host;
    protected Meter meter;
    protected MyActivity activity;
    private ActivityController<MyActivity> controller;

    @Before
    public void setUpPhone() throws Exception {
        host = new AndroidHost();
        meter = new Meter();
        // FileProvider keeps its roots in a static cache, but each test gets new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void closeApp() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts MyActivity from the launcher. */
    protected MyActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MyActivity.class.getName());
        controller = Robolectric.buildActivity(MyActivity.class, launcher).setup();
        activity = controller.get();
        host.runPending();
        return activity;
    }

    /** Destroys MyActivity and builds it again from its saved state, as a rotation does. */
    protected void recreate() {
        controller.recreate();
        activity = controller.get();
        host.runPending();
    }

    /** Starts MyActivity and lets it find and connect to the meter. */
    protected MyActivity launchConnected() {
        launch();
        meter.advertise(true);
        host.runPending();
        return activity;
    }

    /** The meter sends its reading, and the clock moves on by ms. */
    protected void sendAndWait(long ms) {
        meter.send();
        host.runPending();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
