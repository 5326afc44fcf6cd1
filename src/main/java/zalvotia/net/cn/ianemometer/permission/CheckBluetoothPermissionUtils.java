/*
 * Requests the runtime permissions needed for Bluetooth, choosing the set by Android version, and
 * below Android 12 (S) also makes sure location services are on. From S on it asks for the three
 * Bluetooth scan, advertise and connect permissions. Earlier it asks for fine location and, once
 * that is granted, checks the GPS and network providers. If both are off, a dialog sends the user
 * to system location settings through a headless PermissionRequestFragment, whose result callback
 * checks again before reporting success. Static helpers check the current state and ask the system
 * to switch Bluetooth on.
 */
package zalvotia.net.cn.ianemometer.permission;

import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometer.dialog.HintDataDialogFragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class CheckBluetoothPermissionUtils {
    private Context mContext;
    private CheckPermissionUtils mCheckPermissionUtils;
    private FragmentManager mFragmentManager;
    private PermissionRequestFragment mPermissionRequestFragment;
    /**
     * Used below S in place of BLUETOOTH_PERMISSION.
     */
    private static final String[] LOCATION_PERMISSION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] BLUETOOTH_PERMISSION = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Request code passed to startActivityForResult by requestBluetooth, so the calling activity
     * can match the result in onActivityResult.
     */
    public static final int REQUEST_BLUETOOTH = 1500;

    public CheckBluetoothPermissionUtils(AppCompatActivity activity) {
        mContext = activity;
        initPermissions(activity.getSupportFragmentManager(), mContext);
    }

    /**
     * The fragment must be attached so getContext() is non-null. Otherwise getString in
     * initPermissions throws, the catch swallows it, and checkPermissions later returns without
     * doing anything.
     */
    public CheckBluetoothPermissionUtils(Fragment fragment) {
        mContext = fragment.getContext();
        initPermissions(fragment.getChildFragmentManager(), mContext);
    }

    private void initPermissions(FragmentManager fm, Context context) {
        try {
            mFragmentManager = fm;
            String[] perms;
            String permissionDescription;
            // The helper fragment is created only below S, so mPermissionRequestFragment stays
            // null from S on, where checkPermissions never uses it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                perms = BLUETOOTH_PERMISSION;
                permissionDescription = mContext.getString(R.string.request_permission_bluetooth);
            } else {
                permissionDescription = mContext.getString(R.string.open_local_permission);
                perms = LOCATION_PERMISSION;
                // Its constructor adds it to fm at once, so the helper exists before
                // checkPermissions can ask it to open settings.
                mPermissionRequestFragment = new PermissionRequestFragment(fm, perms);
            }
            mCheckPermissionUtils = new CheckPermissionUtils(fm, context, perms, permissionDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the permission request and reports success to listener. Below S, success is reported
     * only once location services are on. That happens either straight away, or after a settings
     * round trip, when the fragment's callback passes its stored permissions rather than the
     * granted array.
     */
    public void checkPermissions(OnPermissionListener listener) {
        if (mCheckPermissionUtils == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mCheckPermissionUtils.requestPermission(listener);
        } else {
            mCheckPermissionUtils.requestPermission(new OnPermissionListener() {
                @Override
                public void onPermissionsSuccess(String[] per) {
                    // If the helper fragment is null, the listener is never called on this path.
                    if (mPermissionRequestFragment != null) {
                        // The listener is handed to the fragment before any dialog because, after
                        // a settings round trip, success is reported from the fragment rather than
                        // from here.
                        mPermissionRequestFragment.setOnPermissionListener(listener);
                        // 安卓12以前版本
                        if (!isLocServiceEnable(mContext)) {
                            HintDataDialogFragment.newInstance().setTitle(mContext.getString(R.string.deactivate_tips_title), 0)
                                    .setContent(mContext.getString(R.string.open_location), true)
                                    .setOk(mContext.getString(R.string.ok_bt), 0)
                                    .setCancel(mContext.getString(R.string.cancel_bt), 0)
                                    .setOnDialogListener(new HintDataDialogFragment.onDialogListener() {
                                        @Override
                                        public void tvSucceedListener(View v) {
                                            // Opens system location settings, and the fragment's
                                            // launcher callback handles the return.
                                            mPermissionRequestFragment.startLocationActivity();
                                        }

                                        @Override
                                        public void tvCancelListener(View v) {
                                        }
                                    }).show(mFragmentManager);
                            // Returning here keeps success from being reported while location
                            // services are still off.
                            return;
                        }
                        if (listener != null) listener.onPermissionsSuccess(per);
                    }
                }
            });
        }
    }

    /**
     * Checks state without prompting. A null context gives false. From S on, the three Bluetooth
     * permissions decide. Earlier, fine location must be granted and GPS or network location must
     * be on.
     */
    public static boolean checkPermissionIsOk(Context context) {
        if (context == null) return false;
        boolean isPermissionOk;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isPermissionOk = CheckPermissionUtils.checkPermissionIsOk(context, BLUETOOTH_PERMISSION);
        } else {
            isPermissionOk = CheckPermissionUtils.checkPermissionIsOk(context, LOCATION_PERMISSION) && isLocServiceEnable(context);
        }
        return isPermissionOk;
    }

    /**
     * 安卓12已内置
     */
    @SuppressLint("MissingPermission")
    public static boolean isLocServiceEnable(Context context) {
        // From S on this returns true without querying LocationManager, matching checkPermissions,
        // which skips the service check there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return true;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // gps定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 网络定位
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider enabled counts as on, and only both off gives false.
        return gps || network;
    }

    public static boolean hasBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Reports whether the default adapter is currently switched on, not merely present.
        return bluetoothAdapter.isEnabled();
    }

    public static void requestBluetooth(Activity activity) {
        Intent bleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Shows the system prompt to turn Bluetooth on, and the answer arrives in the activity's
        // onActivityResult with REQUEST_BLUETOOTH.
        activity.startActivityForResult(bleIntent, REQUEST_BLUETOOTH);
    }

    /**
     * 空白Fragment，用于申请蓝牙扫描不准确权限
     */
    public static class PermissionRequestFragment extends Fragment {
        private Context mContext;
        private OnPermissionListener mOnPermissionListener;
        /**
         * Registered in onCreate and null before then, so startLocationActivity cannot launch
         * earlier.
         */
        private ActivityResultLauncher<Intent> mActivityResultLauncher;
        /**
         * Set by startLocationActivity so that a request made before onCreate is launched once the
         * launcher is registered.
         */
        private boolean mStartLocation = false;
        private String[] mPermissions;

        /**
         * No-argument constructor for framework recreation, and it leaves mPermissions null.
         */
        public PermissionRequestFragment() {
        }

        public PermissionRequestFragment(FragmentManager fragmentManager, String[] permissions) {
            // Adds itself with container id 0, so it has no view, and executes the transaction at
            // once so the fragment is brought up to its host's state, running onCreate and
            // registering the launcher before it is needed.
            if (!isAdded() && null != fragmentManager) {
                // commitAllowingStateLoss does not throw if the host has already saved its state,
                // but then the add is not kept across a restore.
                fragmentManager.beginTransaction().add(0, this).commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            mPermissions = permissions;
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
            // registerForActivityResult must be called before the fragment is started, which is
            // why this runs from onCreate.
            mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Back from settings with location still off, the hint is shown again and
                        // its confirm button reopens settings. This repeats until the user enables
                        // a provider or cancels, and cancelling never calls the listener.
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
                        // Success carries mPermissions, the array given to the constructor.
                        if (mOnPermissionListener != null)
                            mOnPermissionListener.onPermissionsSuccess(mPermissions);
                    });
            // Launches a settings request that was made before the launcher existed.
            if (mStartLocation) startLocationActivity();
        }

        private void startLocationActivity() {
            mStartLocation = true;
            // Without a launcher only the flag is set, and onCreate then performs the launch.
            if (mActivityResultLauncher != null) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mActivityResultLauncher.launch(intent);
            }
        }
    }
}
