package zalvotia.net.cn.ianemometer.permission;

import zalvotia.net.cn.ianemometer.R;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for what writing to Config.getSDPath(context) needs. From Android R that is the app's own
 * external files folder, which needs no permission; below it, WRITE_EXTERNAL_STORAGE.
 */
public class CheckStorageWritePermissionUtils {
    private CheckPermissionUtils mCheckPermissionUtils;
    private static final String[] STORAGE_PERMISSION = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public CheckStorageWritePermissionUtils(AppCompatActivity activity) {
        try {
            mCheckPermissionUtils = new CheckPermissionUtils(activity, getPermissions(), activity.getString(R.string.open_storage_permission));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkPermissions(OnPermissionListener listener) {
        try {
            if (mCheckPermissionUtils != null) mCheckPermissionUtils.requestPermission(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkPermissionIsOk(Context context) {
        return CheckPermissionUtils.checkPermissionIsOk(context, getPermissions());
    }

    /**
     * An empty set from Android R on, so it counts as granted and the listener is called at once.
     */
    private static String[] getPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new String[0] : STORAGE_PERMISSION;
    }
}
