/*
 * Opens MainActivity as the service notification does, by building it from the notification's
 * saved intent. It then checks that every reading sent is listed in order and that each of the
 * seven buttons writes its own frame to the meter.
 */
package zalvotia.net.cn.ianemometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import zalvotia.net.cn.ianemometerlibrary.anemometer.AnemometerService;

public class MainActivityTest extends AppTestBase {

    // Opened from the service notification, it lists every reading and its seven buttons send their frames
    @Test
    public void listsEveryReadingAndSendsTheSevenCommands() {
        launchConnected();
        Notification notification = shadowOf(host.getService(AnemometerService.class)).getLastForegroundNotification();
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent taken out of the notification, so this also checks that the intent
        // can start the screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        host.runPending();

        String[] winds = {"3.2", "4.8", "6.1"};
        for (String wind : winds) {
            meter.wind = wind;
            // Three sends 10 ms apart give exactly three rows, in the order they were sent.
            sendAndWait(10);
        }
        RecyclerView rows = main.findViewById(R.id.rlv_show_data);
        assertEquals(winds.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < winds.length; i++) {
            assertEquals(winds[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tv_wind_value)).getText().toString());
        }

        int[] buttons = {R.id.btn_power_off, R.id.btn_power_on, R.id.btn_wind_unit, R.id.btn_max_min,
                R.id.btn_back_light, R.id.btn_temp_unit, R.id.btn_avg};
        // keys[i] belongs to buttons[i]. The frame is 0xB5, the key, 0xB5 + key cut to a byte, and
        // 0xBB, so btn_power_off gives B5 06 BB BB.
        byte[] keys = {6, 7, 2, 1, 5, 4, 3};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            host.runPending();
            assertArrayEquals(new byte[]{(byte) 0xB5, keys[i], (byte) (0xB5 + keys[i]), (byte) 0xBB}, meter.getLastCommand());
        }
    }
}
