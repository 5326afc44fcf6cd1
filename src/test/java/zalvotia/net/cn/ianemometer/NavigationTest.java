/*
 * Checks how MyActivity and the three settings screens are switched or left. Tab taps and pager
 * pages must stay in step, and back must be pressed twice within two seconds to leave. Each
 * settings screen must close on back, its title-bar back button or a left-to-right fling, and the
 * same fling must not close MyActivity. Back and the fling are sent as raw key and touch events,
 * so they pass through each screen's own handling.
 */
package zalvotia.net.cn.ianemometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

public class NavigationTest extends AppTestBase {

    @Test // Tab taps move the pager, pager pages check their tab; the settings tab hides the save button
    public void tabsAndPagerInStep() {
        launch();
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        RadioGroup tabs = activity.findViewById(R.id.rg_nav);
        int[] ids = {R.id.rb_home_page, R.id.rb_data, R.id.rb_setting};
        // Pages are visited out of order, so each click really moves the pager.
        for (int page : new int[]{2, 1, 0}) {
            activity.findViewById(ids[page]).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        for (int page : new int[]{1, 2, 0}) {
            pager.setCurrentItem(page);
            assertEquals(ids[page], tabs.getCheckedRadioButtonId());
            // Only page 2, the settings tab, hides the title-bar save button.
            assertEquals(page == 2 ? View.GONE : View.VISIBLE, activity.findViewById(R.id.rv_title_right).getVisibility());
        }
    }

    @Test // Back once warns and stays, twice within 2 s leaves; a single back after 2 s does not leave
    public void backTwiceWithinTwoSecondsLeaves() {
        launch();
        back(activity);
        assertEquals(activity.getString(R.string.main_back_warnning), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A back 2000 ms after the first counts as a new first press, so the screen stays. The
        // next one, 1900 ms later, is within the limit and finishes it.
        idle(2000);
        back(activity);
        assertFalse(activity.isFinishing());
        idle(1900);
        back(activity);
        assertTrue(activity.isFinishing());
        idle(2000);
    }

    @Test // Back, the title-bar back button or a left-to-right fling closes a settings screen; the fling leaves MyActivity open
    public void settingsScreensClose() {
        launch();
        fling(activity);
        assertFalse(activity.isFinishing());
        for (Class<? extends Activity> screen : List.of(SetTimeOffActivity.class, DataSamplingActivity.class, AboutUsActivity.class)) {
            assertTrue(closes(screen, NavigationTest::back));
            assertTrue(closes(screen, NavigationTest::fling));
            assertTrue(closes(screen, a -> a.findViewById(R.id.ib_title_left).performClick()));
        }
    }

    private static boolean closes(Class<? extends Activity> screen, Consumer<Activity> action) {
        // Each screen is built with an ACTIVITY_TITLE extra and fully set up before the action is
        // applied.
        Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("ACTIVITY_TITLE", "t")).setup().get();
        action.accept(a);
        return a.isFinishing();
    }

    private static void back(Activity a) {
        // Down and then up are sent, as a real key press gives.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A quick left-to-right swipe across the title text. */
    private static void fling(Activity a) {
        int[] at = new int[2];
        a.findViewById(R.id.tv_title_middle).getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Six events 10 ms apart, each 20 px further right: 100 px in 50 ms, 5 px below the
        // title's top-left corner.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, at[0] + 20 * i, at[1] + 5, 0));
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
