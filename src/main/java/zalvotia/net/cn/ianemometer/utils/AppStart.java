package zalvotia.net.cn.ianemometer.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens system settings screens.
 */
public class AppStart {

    private AppStart() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * The return arrives in the activity's onActivityResult with requestCode.
     */
    public static void startLocationActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
