/*
 * Requests the notification-posting permission for an activity or fragment host through
 * CheckPermissionUtils, using the open_notify text as its description. The static check treats
 * versions before Android 13 as granted, since POST_NOTIFICATIONS is a runtime permission only
 * from API 33.
 */
package zalvotia.net.cn.ianemometer.permission;

import zalvotia.net.cn.ianemometer.R;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class CheckNotificationPermissionUtils {
    private CheckPermissionUtils mCheckPermissionUtils;
    private static final String[] NOTIFICATION_PERMISSION = new String[]{Manifest.permission.POST_NOTIFICATIONS};
    private String mPermissionDescription = "";

    public CheckNotificationPermissionUtils(AppCompatActivity activity) {
        // Set before initPermissions so the text reaches CheckPermissionUtils.
        mPermissionDescription = activity.getString(R.string.open_notify);
        initPermissions(activity);
    }

    public CheckNotificationPermissionUtils(Fragment fragment) {
        mPermissionDescription = fragment.getString(R.string.open_notify);
        initPermissions(fragment);
    }

    private void initPermissions(Fragment fragment) {
        try {
            mCheckPermissionUtils = new CheckPermissionUtils(fragment, NOTIFICATION_PERMISSION, mPermissionDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPermissions(AppCompatActivity activity) {
        try {
            mCheckPermissionUtils = new CheckPermissionUtils(activity, NOTIFICATION_PERMISSION, mPermissionDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkPermissions(OnPermissionListener listener) {
        // Unlike checkPermissionIsOk, this makes no version check, and the request is forwarded on
        // every version.
        try {
            if (mCheckPermissionUtils != null) mCheckPermissionUtils.requestPermission(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean checkPermissionIsOk(Context context) {
        // For example, API 32 returns true without consulting CheckPermissionUtils, while on API
        // 33 the actual grant state decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
        return CheckPermissionUtils.checkPermissionIsOk(context, NOTIFICATION_PERMISSION);
    }
}
