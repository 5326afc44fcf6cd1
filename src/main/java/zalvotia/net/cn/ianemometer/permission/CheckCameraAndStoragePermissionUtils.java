/*
 * Requests camera permission together with the storage or media-read permission that fits the
 * running Android version, for an activity or a fragment host. The constructor stores the
 * description text first, then builds one CheckPermissionUtils with the chosen array.
 * checkPermissions forwards the listener to it.
 */
package zalvotia.net.cn.ianemometer.permission;

import zalvotia.net.cn.ianemometer.R;

import android.Manifest;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class CheckCameraAndStoragePermissionUtils {
    private CheckPermissionUtils mCheckPermissionUtils;
    /**
     * Below Android 10 (API 29): camera plus external storage read and write.
     */
    private String[] STORAGE_CAMERA_PERMISSION = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * API 29 to 32: the same set without write.
     */
    private String[] STORAGE_CAMERA_PERMISSION_SDK29 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * API 33 and later: READ_MEDIA_IMAGES takes the place of external storage read.
     */
    private String[] STORAGE_CAMERA_PERMISSION_SDK33 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES
    };
    private String mPermissionDescription = "";

    public CheckCameraAndStoragePermissionUtils(AppCompatActivity activity) {
        // Must be set before initPermissions, which passes it into CheckPermissionUtils.
        mPermissionDescription = activity.getString(R.string.open_camera_permission);
        initPermissions(activity);
    }

    public CheckCameraAndStoragePermissionUtils(Fragment fragment) {
        mPermissionDescription = fragment.getString(R.string.open_camera_permission);
        initPermissions(fragment);
    }

    private void initPermissions(Fragment fragment) {
        try {
            // The newest version is tested first. For example, API 30 fails the TIRAMISU test and
            // passes Q, so the SDK29 array is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mCheckPermissionUtils = new CheckPermissionUtils(fragment, STORAGE_CAMERA_PERMISSION_SDK33, mPermissionDescription);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mCheckPermissionUtils = new CheckPermissionUtils(fragment, STORAGE_CAMERA_PERMISSION_SDK29, mPermissionDescription);
            } else {
                mCheckPermissionUtils = new CheckPermissionUtils(fragment, STORAGE_CAMERA_PERMISSION, mPermissionDescription);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPermissions(AppCompatActivity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mCheckPermissionUtils = new CheckPermissionUtils(activity, STORAGE_CAMERA_PERMISSION_SDK33, mPermissionDescription);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mCheckPermissionUtils = new CheckPermissionUtils(activity, STORAGE_CAMERA_PERMISSION_SDK29, mPermissionDescription);
            } else {
                mCheckPermissionUtils = new CheckPermissionUtils(activity, STORAGE_CAMERA_PERMISSION, mPermissionDescription);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkPermissions(OnPermissionListener listener) {
        // Exceptions from the request are also swallowed and only printed, so the listener may
        // never be called.
        try {
            if (mCheckPermissionUtils != null) mCheckPermissionUtils.requestPermission(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
