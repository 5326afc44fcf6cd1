/*
 * Asks an activity for fine and coarse location permissions and, once they are granted, makes sure
 * GPS or network location is on before reporting success. When both providers are off, a hint
 * dialog's confirm button opens system location settings through a headless
 * PermissionRequestFragment added to the activity. That fragment's result callback checks the
 * providers again, then either shows the hint again or calls the listener. Unlike
 * CheckBluetoothPermissionUtils, the provider check applies on every Android version.
 */
package zalvotia.net.cn.ianemometer.permission;

import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometer.dialog.HintDataDialogFragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * 申请蓝牙扫描不准确权限
 */
public class CheckLocationPermissionUtils {
    private Context mContext;
    private AppCompatActivity mActivity;
    private CheckPermissionUtils mCheckPermissionUtils;
    private PermissionRequestFragment mPermissionRequestFragment;
    /**
     * Both permissions go together to the request and to checkPermissionIsOk.
     */
    private static final String[] LOCATION_PERMISSION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Only an activity host is supported, and its support fragment manager holds both the helper
     * fragment and the hint dialog.
     */
    public CheckLocationPermissionUtils(AppCompatActivity activity) {
        mActivity = activity;
        mContext = activity;
        initPermissions();
    }

    private void initPermissions() {
        try {
            String[] perms = LOCATION_PERMISSION;
            String permissionDescription = mContext.getString(R.string.open_local_permission);
            // Creating the helper here adds it to the activity during construction, so its
            // launcher is ready when the hint dialog asks it to open settings.
            mPermissionRequestFragment = new PermissionRequestFragment(mActivity, perms);
            mCheckPermissionUtils = new CheckPermissionUtils(mActivity, perms, permissionDescription);
        } catch (Exception e) {
            // On an exception the fields may stay null, and checkPermissions then returns early or
            // never calls the listener.
            e.printStackTrace();
        }
    }

    public void checkPermissions(OnPermissionListener listener) {
        if (mCheckPermissionUtils == null) return;
        // On success the listener is handed to the helper fragment before the provider check,
        // because success after a settings round trip is reported from the fragment's callback
        // with its stored permissions.
        mCheckPermissionUtils.requestPermission(per -> {
            if (mPermissionRequestFragment != null) {
                mPermissionRequestFragment.setOnPermissionListener(listener);
                if (!mPermissionRequestFragment.isLocServiceEnable(mContext)) {
                    HintDataDialogFragment.newInstance().setTitle(mContext.getString(R.string.deactivate_tips_title), 0)
                            .setContent(mContext.getString(R.string.open_location), true)
                            .setOk(mContext.getString(R.string.ok_bt), 0)
                            .setCancel(mContext.getString(R.string.cancel_bt), 0)
                            .setOnDialogListener(new HintDataDialogFragment.onDialogListener() {
                                @Override
                                public void tvSucceedListener(View v) {
                                    mPermissionRequestFragment.startLocationActivity();
                                }

                                @Override
                                public void tvCancelListener(View v) {
                                }
                            }).show(mActivity.getSupportFragmentManager());
                    // Returning keeps success from being reported while both providers are off.
                    return;
                }
                // Providers already on: success is reported at once with the array
                // CheckPermissionUtils granted.
                if (listener != null) listener.onPermissionsSuccess(per);
            }
        });
    }

    public static boolean checkPermissionIsOk(Context context) {
        // Only the permissions are checked, not location services, so this can be true while
        // checkPermissions would still show the hint.
        return CheckPermissionUtils.checkPermissionIsOk(context, LOCATION_PERMISSION);
    }

    /**
     * 空白Fragment，用于申请蓝牙扫描不准确权限
     */
    public static class PermissionRequestFragment extends Fragment {
        private String[] mPermissions;
        private Context mContext;
        private OnPermissionListener mOnPermissionListener;
        private ActivityResultLauncher<Intent> mActivityResultLauncher;
        /**
         * Records a settings request made before onCreate so it is launched once the launcher is
         * registered.
         */
        private boolean mStartLocation = false;

        public PermissionRequestFragment() {
        }

        public PermissionRequestFragment(AppCompatActivity activity, String[] perms) {
            // Adds itself to the activity with container id 0, so it has no view, and executes the
            // transaction at once so onCreate registers the launcher right away.
            if (!isAdded() && null != activity) {
                activity.getSupportFragmentManager().beginTransaction().add(0, this).commitAllowingStateLoss();
                activity.getSupportFragmentManager().executePendingTransactions();
            }
            mPermissions = perms;
        }

        public void setOnPermissionListener(OnPermissionListener permissionListener) {
            this.mOnPermissionListener = permissionListener;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mContext = getContext();
            initLocationActivity();
        }

        private void initLocationActivity() {
            mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Back from settings with the providers still off, the hint is shown
                        // again, and cancelling it ends the flow without calling the listener.
                        if (!isLocServiceEnable(mContext)) {
                            HintDataDialogFragment.newInstance().setTitle(mContext.getString(R.string.deactivate_tips_title), 0)
                                    .setContent(mContext.getString(R.string.open_location), true)
                                    .setOnDialogListener(new HintDataDialogFragment.onDialogListener() {
                                        @Override
                                        public void tvSucceedListener(View v) {
                                            startLocationActivity();
                                        }

                                        @Override
                                        public void tvCancelListener(View v) {
                                        }
                                    }).show(getChildFragmentManager());
                            return;
                        }
                        // Success carries mPermissions, the array given at construction.
                        if (mOnPermissionListener != null)
                            mOnPermissionListener.onPermissionsSuccess(mPermissions);
                    });
            if (mStartLocation) startLocationActivity();
        }

        private void startLocationActivity() {
            mStartLocation = true;
            if (mActivityResultLauncher != null) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mActivityResultLauncher.launch(intent);
            }
        }

        /**
         * Reads the GPS and network providers on every Android version, with either enabled
         * counting as on. It is public so the outer class can call it on the instance.
         */
        public boolean isLocServiceEnable(Context context) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // gps定位
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // 网络定位
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return (gps || network);
        }
    }
}
