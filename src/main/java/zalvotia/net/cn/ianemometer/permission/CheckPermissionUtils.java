package zalvotia.net.cn.ianemometer.permission;

import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometer.dialog.HintDataDialogFragment;
import zalvotia.net.cn.ianemometer.utils.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the missing runtime permissions of a set. A refusal shows the description with a way
 * to the app's settings page.
 */
public class CheckPermissionUtils {
    private Context mContext;
    private String[] mPermissions;
    private PermissionRequestFragment mPermissionRequestFragment;

    /**
     * The helper fragment is added to fragmentManager here, so its launcher is registered before
     * any request.
     */
    public CheckPermissionUtils(FragmentManager fragmentManager, Context context, String[] permissions, String description) {
        mContext = context;
        mPermissions = permissions;
        mPermissionRequestFragment = new PermissionRequestFragment(fragmentManager, permissions, description);
    }

    public CheckPermissionUtils(Fragment fragment, String[] permissions, String description) {
        this(fragment.getChildFragmentManager(), fragment.getContext(), permissions, description);
    }

    public CheckPermissionUtils(AppCompatActivity activity, String[] permissions, String description) {
        this(activity.getSupportFragmentManager(), activity, permissions, description);
    }

    /**
     * Calls the listener at once when all are granted, otherwise after the user grants the
     * missing ones. The listener may be null.
     */
    public void requestPermission(OnPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) listener.onPermissionsSuccess(mPermissions);
            return;
        }
        mPermissionRequestFragment.request(missing.toArray(new String[0]), listener);
    }

    /**
     * Checks the current grants only and asks for nothing.
     */
    public static boolean checkPermissionIsOk(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * View-less fragment that owns the permission request launcher.
     */
    public static class PermissionRequestFragment extends Fragment {
        private String[] mPermissions;
        private String mDescription;
        private OnPermissionListener mOnPermissionListener;
        private ActivityResultLauncher<String[]> mActivityResultLauncher;

        /**
         * Kept so the framework can recreate the fragment; the fields are then null.
         */
        public PermissionRequestFragment() {
        }

        /**
         * Adds itself and runs the transaction at once, so onCreate registers the launcher now.
         */
        public PermissionRequestFragment(FragmentManager fragmentManager, String[] permissions, String description) {
            if (!isAdded() && null != fragmentManager) {
                fragmentManager.beginTransaction().add(0, this).commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            mPermissions = permissions;
            mDescription = description;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // registerForActivityResult must be called before the fragment is started.
            mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        // An empty result means the request was interrupted (cancelled): no answer to give.
                        if (result.isEmpty()) return;
                        if (!result.containsValue(false)) {
                            if (mOnPermissionListener != null)
                                mOnPermissionListener.onPermissionsSuccess(mPermissions);
                            return;
                        }
                        showSettingsDialog();
                    });
        }

        private void request(String[] permissions, OnPermissionListener listener) {
            mOnPermissionListener = listener;
            mActivityResultLauncher.launch(permissions);
        }

        private void showSettingsDialog() {
            Context context = requireContext();
            HintDataDialogFragment.newInstance().setTitle(context.getString(R.string.dialog_request_permission_title), 0)
                    .setContent(mDescription, true)
                    .setOk(context.getString(R.string.ok_bt), 0)
                    .setCancel(context.getString(R.string.cancel_bt), 0)
                    .setOnDialogListener(new HintDataDialogFragment.onDialogListener() {
                        @Override
                        public void tvSucceedListener(View v) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", AppUtils.getPackageName(context), null));
                            startActivity(intent);
                        }

                        @Override
                        public void tvCancelListener(View v) {
                        }
                    }).show(getChildFragmentManager());
        }
    }
}
