/*
 * Base for the app's screens, built on the BLE service-ready activity. onCreate makes the status
 * bar translucent and sets up a gesture detector, which gets the touches no view takes and closes
 * the screen on a rightward fling. The class also fills a shared title bar, with the calling
 * activity acting as the click listener. It routes Back to finish, opens other activities, and
 * opens the system app-details page.
 */
package zalvotia.net.cn.ianemometer.base;

import zalvotia.net.cn.RippleEffect.RippleView;
import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometer.utils.AppUtils;
import zalvotia.net.cn.ianemometerlibrary.bleprofile.BleProfileServiceReadyActivity;
import zalvotia.net.cn.ianemometerlibrary.utils.L;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

// 组件Activity基类
public abstract class BaseActivity extends BleProfileServiceReadyActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Created in initData during onCreate, and onTouchEvent relies on it being non-null.
     */
    private GestureDetector gestureDetector;

    // 活动跳转
    protected void openActivity(Class<?> pClass) {
        Intent intent = new Intent(this, pClass);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 让状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
            // Translucency is applied on API 19 and above except exactly API 26: levels 25 and 27
            // both get the flag.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                L.i("8.0不设置透明");
            } else {
                L.i("设置透明");
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

        }
        // Runs after super.onCreate, so the detector exists before any touch reaches onTouchEvent.
        initData();
    }

    /**
     * Touches that no view takes go to the gesture detector, so a left-to-right fling closes the
     * screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    // 初始化数据
    private void initData() {
        // Every callback except onFling only logs and returns false, so the fling is the only
        // gesture that does anything.
        gestureDetector = new GestureDetector(this,
                new GestureDetector.OnGestureListener() {
                    // 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
                    @Override
                    public boolean onDown(MotionEvent motionEvent) {
                        L.e(TAG, "---------------> onDown");
                        return false;
                    }

                    // 用户按下触摸屏，尚未移动或松开时触发
                    @Override
                    public void onShowPress(MotionEvent motionEvent) {
                        L.e(TAG, "---------------> onShowPress");
                    }

                    // 用户抬起手指，但是onLongPress，onScroll等没有触发
                    @Override
                    public boolean onSingleTapUp(MotionEvent motionEvent) {
                        L.e(TAG, "---------------> onSingleTapUp");
                        return false;
                    }

                    // 用户按下触摸屏并拖动时触发
                    @Override
                    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                        L.e(TAG, "---------------> onScroll");
                        return false;
                    }

                    // 用户长按触摸屏时触发
                    @Override
                    public void onLongPress(MotionEvent motionEvent) {
                        L.e(TAG, "---------------> onLongPress");
                    }

                    // 用户按下触摸屏、快速移动后松开即触发这个事件
                    @Override
                    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
                        L.e(TAG, "---------------> onFling");
                        L.e(TAG, "velocityX = " + velocityX);
                        L.e(TAG, "velocityY = " + velocityY);
                        // A positive velocityX means the finger moved rightward. Any such fling
                        // closes the screen, whatever its speed or vertical part: velocityX 0.5
                        // with velocityY 3000 still finishes.
                        if (velocityX > 0) {
                            finish();
                            // The exit animation pair is applied right after finish so that it
                            // replaces the default transition for this close.
                            overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_right);
                        }
                        return false;
                    }
                });
    }

    // 设置标题栏
    protected void setActivityTitle(Activity pActivity, int pLeftImg, Object titleText, boolean isRightBtnShow) {
        // The layout must contain these three ids. The activity must also implement
        // RippleView.OnRippleCompleteListener when the right button is shown, and
        // View.OnClickListener when pLeftImg is non-zero, or the casts below throw
        // ClassCastException.
        ImageButton ibTitleLeft = pActivity.findViewById(R.id.ib_title_left);
        TextView tvTitleMiddle = pActivity.findViewById(R.id.tv_title_middle);
        RippleView rvTitleRight = pActivity.findViewById(R.id.rv_title_right);

        if (isRightBtnShow) {
            rvTitleRight.setVisibility(View.VISIBLE);
            rvTitleRight.setOnRippleCompleteListener((RippleView.OnRippleCompleteListener) pActivity);
        } else {
            rvTitleRight.setVisibility(View.GONE);
        }

        // A zero resource id hides the left button instead of setting an image.
        if (pLeftImg != 0) {
            ibTitleLeft.setImageResource(pLeftImg);
            ibTitleLeft.setOnClickListener((View.OnClickListener) pActivity);
        } else {
            ibTitleLeft.setVisibility(View.GONE);
        }

        // titleText may be a String or an Integer string resource id. Null, 0 or any other type
        // leaves the title unchanged.
        if (titleText != null) {
            if (titleText instanceof String) {
                tvTitleMiddle.setText((String) titleText);
            } else if (titleText instanceof Integer) {
                int stringId = (int) titleText;
                if (stringId != 0) {
                    tvTitleMiddle.setText(stringId);
                }
            }
        }
    }

    @Override
    protected void bluetoothStateOn() {

    }

    @Override
    protected void requestBtCancel() {

    }

    // 事件处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly, and returning true keeps the superclass from handling
        // it too. All other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // 跳到设置界面
    protected void startApplicationDetailsActivity() {
        // Opens the system details page for this app's own package, where the user can change its
        // settings such as permissions.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", AppUtils.getPackageName(this), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
