/*
 * Abstract base fragment that turns visibility hints into visible()/inVisible() calls, opens
 * activities with a title extra, and shares a saved file. A subclass calls sendMsg with a file
 * path from any thread. The main-looper handler then either shows a save-failed toast for an empty
 * path, or builds an ACTION_SEND intent for the file and shows a chooser.
 */
package zalvotia.net.cn.ianemometer.fragments.base;

import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometer.utils.Config;
import zalvotia.net.cn.ianemometer.utils.FileProvider7;
import zalvotia.net.cn.ianemometer.utils.T;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.File;

public abstract class MyFragment extends Fragment {
    private final static String TAG = "MyFragment";
    private static final String FILE_PATH = "FILE_PATH";

    /**
     * The framework calls this when the fragment's visibility hint changes, and each call maps to
     * exactly one of visible() or inVisible().
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visible();
        } else {
            inVisible();
        }
    }

    /**
     * 当前fragment可见
     */
    protected abstract void visible();

    /**
     * 当前fragment不可见
     */
    protected abstract void inVisible();

    /**
     * 打开新的activity
     */
    protected void openActivity(Class<?> mClass, String activityName) {
        Intent mIntent = new Intent(getActivity(), mClass);
        // The title travels under Config.ACTIVITY_TITLE for the started activity to read.
        mIntent.putExtra(Config.ACTIVITY_TITLE, activityName);
        startActivity(mIntent);
    }

    /**
     * Bound to the main looper so the share chooser is started on the UI thread, whatever thread
     * called sendMsg.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String filePath = bundle.getString(FILE_PATH);
            // A null or empty path means saving failed, so no share is attempted.
            if (TextUtils.isEmpty(filePath)) {
                T.showShort(getActivity(), R.string.save_failed);
                return;
            }
            String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
            String typeDir = "*";
            if (suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("jpg")) {
                typeDir = "image";
            }
            File file = new File(filePath);
            // requireContext throws if the fragment is no longer attached when the message is
            // handled.
            Uri uriForFile = FileProvider7.getUriForFile(requireContext(), file);
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share_intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            share_intent.setType(typeDir + "/*");
            share_intent.putExtra(Intent.EXTRA_TEXT, requireContext().getString(R.string.measure_record));
            requireContext().startActivity(Intent.createChooser(share_intent, requireContext().getString(R.string.measure_record)));
        }
    };

    protected void sendMsg(String path) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(FILE_PATH, path);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
