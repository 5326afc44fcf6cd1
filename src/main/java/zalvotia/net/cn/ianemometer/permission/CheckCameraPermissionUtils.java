/*
 * Requests the camera permission for an activity or fragment host through CheckPermissionUtils,
 * and offers a static check of whether it is already granted.
 */
package zalvotia.net.cn.ianemometer.permission;

import zalvotia.net.cn.ianemometer.R;

import android.Manifest;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class CheckCameraPermissionUtils {
    private CheckPermissionUtils mCheckPermissionUtils;
    private static final String[] CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA};
    private String mPermissionDescription = "";

    public CheckCameraPermissionUtils(AppCompatActivity activity) {
        // Set before initPermissions because it is passed into CheckPermissionUtils there.
        mPermissionDescription = activity.getString(R.string.open_camera_permission);
        initPermissions(activity);
    }

    public CheckCameraPermissionUtils(Fragment fragment) {
        mPermissionDescription = fragment.getString(R.string.open_camera_permission);
        initPermissions(fragment);
    }

    private void initPermissions(Fragment fragment) {
        try {
            mCheckPermissionUtils = new CheckPermissionUtils(fragment, CAMERA_PERMISSION, mPermissionDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPermissions(AppCompatActivity activity) {
        try {
            mCheckPermissionUtils = new CheckPermissionUtils(activity, CAMERA_PERMISSION, mPermissionDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkPermissions(OnPermissionListener listener) {
        // The listener is reached only through CheckPermissionUtils, and exceptions are printed
        // and swallowed.
        try {
            if (mCheckPermissionUtils != null) mCheckPermissionUtils.requestPermission(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean checkPermissionIsOk(Context context) {
        // Checks without prompting, using the same one-permission array as the request.
        return CheckPermissionUtils.checkPermissionIsOk(context, CAMERA_PERMISSION);
    }
}
