/*
 * Hosts the main three-tab screen and links the BLE anemometer service to its fragments. Each
 * reading arrives through getAnemometerData, which tracks power, backlight, unit and special-state
 * changes. While isStart is set, a handler loop (getDataRunnable) forwards the latest reading to
 * the home and data fragments every 60000 / sampling-rate ms. Fragment commands go to the service
 * binder, and each one restarts an idle timer (timeOff) that powers the device off after the
 * configured minutes. Bluetooth permission, scanning and rescanning after a disconnect are handled
 * here, and SetTimeOffActivity changes the idle minutes by broadcast.
 */
package zalvotia.net.cn.ianemometer;

import zalvotia.net.cn.RippleEffect.RippleView;
import zalvotia.net.cn.ianemometer.adapter.TabPagerAdapter;
import zalvotia.net.cn.ianemometer.base.BaseActivity;
import zalvotia.net.cn.ianemometer.fragments.DataFragment;
import zalvotia.net.cn.ianemometer.fragments.HomePageFragment;
import zalvotia.net.cn.ianemometer.fragments.SettingFragment;
import zalvotia.net.cn.ianemometer.impl.OnDataSaveListener;
import zalvotia.net.cn.ianemometer.impl.OnFragListener;
import zalvotia.net.cn.ianemometer.impl.OnGetDataListener;
import zalvotia.net.cn.ianemometer.permission.CheckBluetoothPermissionUtils;
import zalvotia.net.cn.ianemometer.permission.CheckLocationPermissionUtils;
import zalvotia.net.cn.ianemometer.permission.CheckNotificationPermissionUtils;
import zalvotia.net.cn.ianemometer.permission.CheckStorageWritePermissionUtils;
import zalvotia.net.cn.ianemometer.permission.OnPermissionListener;
import zalvotia.net.cn.ianemometer.sevices.DownloadService;
import zalvotia.net.cn.ianemometer.update.CheckUpdateTask;
import zalvotia.net.cn.ianemometer.utils.Config;
import zalvotia.net.cn.ianemometer.utils.DensityUtils;
import zalvotia.net.cn.ianemometer.utils.SPUtils;
import zalvotia.net.cn.ianemometer.utils.T;
import zalvotia.net.cn.ianemometer.views.NoScrollViewPager;
import zalvotia.net.cn.ianemometer.views.SaveDataPopWindow;
import zalvotia.net.cn.ianemometerlibrary.anemometer.AnemometerService;
import zalvotia.net.cn.ianemometerlibrary.bleprofile.BleProfileService;
import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;
import zalvotia.net.cn.ianemometerlibrary.utils.L;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/***
 * 主界面
 */

public class MyActivity extends BaseActivity implements OnFragListener, RippleView.OnRippleCompleteListener {
    private static String TAG = MyActivity.class.getName();

    /**
     * 左右选项卡相关
     */
    // 左右选项卡
    private NoScrollViewPager main_view_pager;
    // 底部的RadioGroup
    private RadioGroup rg_nav;
    // 当前选择的项
    private int currentItem = 0;
    // 适配器
    private TabPagerAdapter adapter;
    // Fragment数组
    private List<Fragment> fragmentList = new ArrayList<>();
    // 三个Fragment
    private HomePageFragment homePageFragment;
    private DataFragment dataFragment;
    private SettingFragment settingFragment;
    // 回调接口
    private OnDataSaveListener onDataSaveListener;
    private OnGetDataListener onGetDataListener;
    // 保存数据到txt,xls文件的弹框
    private SaveDataPopWindow popWindow;
    private Context mContext;

    /**
     * 蓝牙相关
     */
    private AnemometerData anemometerData;
    /**
     * Public and static, so it outlives this instance; start() sets it, onDestroy clears it, and
     * the data loop is only posted while it is true.
     */
    public static boolean isStart = false;
    /**
     * Last backlight state reported by the device; a change makes getAnemometerData push a fresh
     * reading at once.
     */
    public static boolean isLightOn = false;
    /**
     * Delay in milliseconds before scanning after Bluetooth is switched back on.
     */
    private static final int RE_SCAN_DURATION = 1500;// ms
    private AnemometerService.AnemometerBinder binder;
    /**
     * Milliseconds between forwarded readings, recomputed from the sampling rate on every valid
     * reading; 60 only holds until the first one arrives.
     */
    private long duration = 60;
    /**
     * Interval the loop was last started with; when it differs from duration, getAnemometerData
     * knows the sampling rate changed.
     */
    private long preDuration = duration;
    /**
     * Keeps getDataRunnable from being posted a second time, which would run two loops and double
     * every update.
     */
    private boolean isPosted = false;
    /**
     * Created while the activity object is built, so both runnables run on the main looper.
     */
    private Handler mHandler = new Handler();// looper
    /**
     * Last units reported by the device; each reading is compared against these to detect a unit
     * switch.
     */
    private int windUnit = Config.DEFAULT_WIND_UNIT;// 风速单位
    private int tempUnit = Config.DEFAULT_TEMP_UNIT;// 温度单位
    /**
     * Idle minutes before auto power-off, read from preferences and updated by broadcast; 0, or
     * anything above 999, leaves no timer scheduled.
     */
    private int timeOff;// 关机时长
    /**
     * Set when a reading has an empty wind or temperature value; while true, command buttons power
     * the device on instead of sending their command.
     */
    private boolean isPowerOff = false;

    /**
     * True from indication success until disconnect or a Bluetooth state change; while false,
     * choosing the home tab starts a new scan.
     */
    private boolean mConnectSuccess = false;
    /**
     * 版本更新
     */
    private CheckUpdateTask checkUpdateTask;

    /**
     * Last special wind state from the device, kept so isSpecialStateChanged reports only
     * transitions.
     */
    private int specialState = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        mContext = this;
        L.e("Dpi = " + DensityUtils.getScaledDensity(this));
        // initData runs first so timeOff holds the stored minutes before any reading or command
        // schedules the power-off.
        initData();
        initFragments();
        initViews();
        // initEvents must follow initViews, because its listeners attach to the pager and radio
        // group found there.
        initEvents();

        // Exported so the plain action intent sent by SetTimeOffActivity reaches it; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, myBroadcast, makeIntentFilter(), ContextCompat.RECEIVER_EXPORTED);
        if (!ensureBLESupported()) {
            T.showShort(this, R.string.ble_not_supported);
            finish();
        } else {
            // For one manufacturer, location permission is requested first and BLE starts only
            // once it is granted; on all others initBLE runs directly.
            if (isMeizu()) {
                CheckLocationPermissionUtils checkLocationPermissionUtils = new CheckLocationPermissionUtils(this);
                checkLocationPermissionUtils.checkPermissions(new OnPermissionListener() {
                    @Override
                    public void onPermissionsSuccess(String[] permissions) {
                        initBLE();
                    }
                });
            } else {
                initBLE();
            }
        }

        // The update check is skipped while a download is already running; onDestroy cancels the
        // task.
        if (!DownloadService.isDownloading()) {
            checkUpdateTask = new CheckUpdateTask(this);
            checkUpdateTask.execute();
        }

        requestNotificationPermission();
    }

    private boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The request opens when the permission check fails, or when it passes but notifications are
     * switched off; the listener is null, so nothing runs after the result.
     */
    private void requestNotificationPermission() {
        if (CheckNotificationPermissionUtils.checkPermissionIsOk(this)) {
            if (!isNotificationEnabled()) {
                CheckNotificationPermissionUtils forePermission = new CheckNotificationPermissionUtils(this);
                forePermission.checkPermissions(null);
            }
        } else {
            CheckNotificationPermissionUtils forePermission = new CheckNotificationPermissionUtils(this);
            forePermission.checkPermissions(null);

        }
    }

    private boolean isNotificationEnabled() {
        boolean isChecked = false;
        try {
            // If this query throws, false is returned, which leads to a new permission request.
            isChecked = NotificationManagerCompat.from(this).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isChecked;
    }

    private void initData() {
        // The cast expects an Integer to be stored under Config.TIME_OFF, with
        // Config.DEFAULT_TIME_OFF given as the fallback.
        timeOff = (Integer) SPUtils.get(this, Config.TIME_OFF, Config.DEFAULT_TIME_OFF);
    }

    /**
     * 初始化Fragment数组
     */
    private void initFragments() {
        // List order sets the pager positions (0 home, 1 data, 2 settings), matching the indices
        // used by setNavItemAndTitle and save.
        homePageFragment = new HomePageFragment();
        dataFragment = new DataFragment();
        settingFragment = new SettingFragment();

        fragmentList.add(homePageFragment);
        fragmentList.add(dataFragment);
        fragmentList.add(settingFragment);
    }

    private void initViews() {
        rg_nav = findViewById(R.id.rg_nav);
        main_view_pager = findViewById(R.id.main_view_pager);

        adapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentList);
        main_view_pager.setAdapter(adapter);
        // A limit above the three pages keeps every fragment alive, so their listeners stay
        // attached while another tab is shown.
        main_view_pager.setOffscreenPageLimit(4);

    }

    /**
     * 初始化各个事件
     */
    private void initEvents() {
        // The two listeners keep pager and radio group in step: a swipe checks the matching
        // button, and a tap moves the pager.
        main_view_pager.setOnPageChangeListener(new MainOnPageChangeListener());
        rg_nav.setOnCheckedChangeListener(new MainOnCheckedChangeListener());
        // 默认首页
        setNavItemAndTitle(currentItem);
    }

    /**
     * 主页点击事件
     */
    @Override
    public void start() {
        // Only permits the loop; the loop itself is posted by the next valid reading in
        // getAnemometerData.
        isStart = true;
        timeOff();
        if (isPowerOff) {
            powerOn();
        }
    }

    /**
     * 设备复位
     */
    @Override
    public void onReset() {
        // Clears the data fragment's saved values; like the device commands, it restarts the idle
        // timer and wakes a device seen as off.
        if (onDataSaveListener != null) onDataSaveListener.reset();
        timeOff();
        if (isPowerOff) {
            powerOn();
        }
    }

    /**
     * 备份到文件
     */
    @Override
    public void onSaveExcel() {
        if (onDataSaveListener != null) onDataSaveListener.saveExcel();
    }

    /**
     * 备份txt文件
     */
    @Override
    public void onSaveTxt() {
        if (onDataSaveListener != null) onDataSaveListener.saveText();
    }

    /**
     * 最大值最小值反转
     */
    @Override
    public void changeMaxMin() {
        // Each device command follows the same steps: skip if no binder, restart the idle timer,
        // then either wake a device whose last reading was empty or send the command. In the
        // wake-up case the command is not sent, so it takes a second press.
        if (isBinderNotNull()) {
            timeOff();
            if (isPowerOff) {
                powerOn();
            } else {
                binder.changeMaxMin();
            }
        }
    }

    /**
     * 改变风速单位
     */
    @Override
    public void changeWindUnit() {
        if (isBinderNotNull()) {
            timeOff();
            if (isPowerOff) {
                powerOn();
            } else {
                binder.changeWindUnit();
            }
        }
    }

    /**
     * 获取平均值
     */
    @Override
    public void getAvg() {
        if (isBinderNotNull()) {
            timeOff();
            if (isPowerOff) {
                powerOn();
            } else {
                binder.getAvg();
            }
        }
    }

    /**
     * 改变温度单位
     */
    @Override
    public void changeTempUnit() {
        if (isBinderNotNull()) {
            timeOff();
            if (isPowerOff) {
                powerOn();
            } else {
                binder.changeTempUnit();
            }
        }
    }

    /**
     * 控制屏幕亮暗
     */
    @Override
    public void controlBackLight() {
        if (isBinderNotNull()) {
            timeOff();
            if (isPowerOff) {
                powerOn();
            } else {
                binder.controlBackLight();
            }
        }
    }

    @Override
    public void powerOff() {
        if (isBinderNotNull()) {
            binder.powerOff();
        }
    }

    @Override
    public void powerOn() {
        binder.powerOn();
    }


    /**
     * 导出数据到execl和txt
     *
     * @param view 点击的View
     */
    @Override
    public void onComplete(RippleView view) {
        // Only the title's right ripple button is handled. With write permission it saves for the
        // current tab; otherwise it just asks, and since the grant callback is empty, the user
        // taps again afterwards.
        switch (view.getId()) {
            case R.id.rv_title_right:// 弹出PopupWindow，用来选择执行具体的动作
                if (CheckStorageWritePermissionUtils.checkPermissionIsOk(this)) {
                    save();
                } else {
                    CheckStorageWritePermissionUtils checkStorageWritePermissionUtils = new CheckStorageWritePermissionUtils(this);
                    checkStorageWritePermissionUtils.checkPermissions(new OnPermissionListener() {
                        @Override
                        public void onPermissionsSuccess(String[] permissions) {

                        }
                    });
                }

                break;
        }
    }

    /**
     * 初始化蓝牙
     */
    private void initBLE() {
        // Scans at once when Bluetooth permission is already held, otherwise after it is granted.
        if (CheckBluetoothPermissionUtils.checkPermissionIsOk(this)) {
            startScan();
        } else {
            CheckBluetoothPermissionUtils mCheckBluetoothPermissionUtils = new CheckBluetoothPermissionUtils(this);
            mCheckBluetoothPermissionUtils.checkPermissions(new OnPermissionListener() {
                @Override
                public void onPermissionsSuccess(String[] permissions) {
                    startScan();
                }
            });
        }
    }

    // 设置样式(导航按钮和Title)
    public void setNavItemAndTitle(int currentItem) {
        // Called with the pager position; a value outside 0 to 2 falls through and changes
        // nothing.
        switch (currentItem) {
            case 0:
                rg_nav.check(R.id.rb_home_page);
                setActivityTitle(this, 0, R.string.app_name, true);
                break;
            case 1:
                rg_nav.check(R.id.rb_data);
                setActivityTitle(this, 0, R.string.app_name, true);
                break;
            case 2:
                rg_nav.check(R.id.rb_setting);
                setActivityTitle(this, 0, R.string.app_name, false);
                break;
        }
    }

    /**
     * Fragment 加载完成时调用
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Fills the two listener fields by fragment type, and the settings fragment is not kept.
        // Both stay null until attach, which is why every use checks them.
        L.e(TAG, "onAttachFragment");
        super.onAttachFragment(fragment);
        if (fragment instanceof DataFragment) {
            this.onDataSaveListener = (DataFragment) fragment;
        } else if (fragment instanceof HomePageFragment) {
            onGetDataListener = (HomePageFragment) fragment;
        }
    }

    public void save() {
        // Acts on the visible tab: 0 asks the home fragment to save its graph, 1 toggles the
        // file-type popup, and 2 does nothing.
        switch (currentItem) {
            case 0:
                if (onGetDataListener != null) {
                    onGetDataListener.onSaveGraph();
                }
                break;
            case 1:
                showPopupView();
                break;
            case 2:
                break;
        }
    }

    /**
     * 显示PopupView
     */
    private void showPopupView() {
        // The popup is built once and reused; calling this while it shows closes it.
        if (popWindow == null) {
            popWindow = new SaveDataPopWindow(this, this);
        }
        if (popWindow.isShowing()) {
            popWindow.dismiss();
        } else {
            // An x offset of screen width minus popup width puts the popup against the right edge,
            // e.g. 1080 px screen and 400 px popup gives 680, for a title bar starting at the left
            // edge.
            popWindow.showAsDropDown(findViewById(R.id.activity_title), DensityUtils.getScreenWidth(this) - popWindow.getWidth(), 0);
        }
    }

    /**
     * 初始化Binder
     */
    @Override
    protected void onServiceBinded(BleProfileService.LocalBinder bleBinder) {
        // Casting null is allowed, so binder just becomes null; the check only guards the
        // foreground-service setup.
        binder = (AnemometerService.AnemometerBinder) bleBinder;
        if (bleBinder != null) {
            binder.initForegroundService(R.mipmap.ic_launcher, getString(R.string.app_name), MainActivity.class);
        }
    }

    @Override
    protected void onIndicationSuccess() {
        // Once indications are set up, the idle timer starts, the home fragment is told the device
        // is ready, and mConnectSuccess stops the home tab from rescanning.
        timeOff();
        if (onGetDataListener != null) {
            onGetDataListener.onDeviceConnected();
        }
        L.i(TAG, "连接成功,获取服务成功");
        mConnectSuccess = true;
    }

    @Override
    protected void onDeviceConnected() {
        L.i(TAG, "连接成功");
    }

    @Override
    protected void getAnemometerData(AnemometerData anemometerData) {
        L.i(TAG, anemometerData.toString());
        // An empty wind or temperature value means the device is off. Clearing the stored reading
        // makes the loop skip forwarding, and makes the next valid reading count as the first.
        if (TextUtils.isEmpty(anemometerData.getWindValue()) || TextUtils.isEmpty(anemometerData.getTempValue())) {
            isPowerOff = true;
            this.anemometerData = null;
            return;
        }
        isPowerOff = false;

        // For the first valid reading after none, the loop is restarted so the screen fills
        // without waiting a full interval.
        if (this.anemometerData == null) {
            updateData();
        }
        this.anemometerData = anemometerData;
        // 获取采样速率
        duration = 60 * 1000 / (Integer) SPUtils.get(this, Config.SAMPLING_RATE, Config.DEFAULT_SAMPLING_RATE);

        // Each check stores the new value and restarts the loop, so a change on the device shows
        // at once instead of at the next tick; several changes in one reading just restart it
        // several times.
        if (isSpecialStateChanged(anemometerData.getWindSpecialState())) {
            updateData();
        }
        if (isLightOn != anemometerData.isBackLight()) {
            isLightOn = anemometerData.isBackLight();
            updateData();
        }
        // 判断风速单位是否发生改变
        if (windUnit != anemometerData.getWindUnit()) {
            windUnit = anemometerData.getWindUnit();
            updateData();
        }
        // 判断温度单位是否发生改变
        if (tempUnit != anemometerData.getTempUnit()) {
            tempUnit = anemometerData.getTempUnit();
            updateData();
        }

        // 判断采样速率是否发生改变
        if (isStart) {
            if (preDuration == duration) {
                if (!isPosted) {
                    mHandler.post(getDataRunnable);
                    isPosted = true;
                }
            } else {
                preDuration = duration;
                mHandler.removeCallbacks(getDataRunnable);
                mHandler.post(getDataRunnable);
                isPosted = true;
            }
        }
    }

    /**
     * Restarts the idle timer and, while started, replaces any pending loop with an immediate run;
     * removing first keeps only one loop alive.
     */
    private void updateData() {
        timeOff();
        if (isStart) {
            mHandler.removeCallbacks(getDataRunnable);
            mHandler.post(getDataRunnable);
            isPosted = true;
        }
    }

    /**
     * Returns true only on a transition, e.g. states 0 then 2 give true once, then false for every
     * further 2.
     */
    private boolean isSpecialStateChanged(int newState) {
        if (specialState == newState) {
            return false;
        }
        specialState = newState;
        return true;
    }

    /**
     * Reposts itself even with no reading, so it keeps ticking while the device is off and resumes
     * forwarding once a reading is stored; only removeCallbacks stops it.
     */
    private Runnable getDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (anemometerData != null) {
                getData(anemometerData);
            }
            mHandler.postDelayed(this, duration);
        }
    };

    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SetTimeOffActivity.BROADCAST_TIME_CHANGED);
        return intentFilter;
    }

    /**
     * Only reacts when the minutes actually change.
     */
    private BroadcastReceiver myBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A changed value also restarts the countdown from the full new number of minutes.
            if (intent.getAction().equals(SetTimeOffActivity.BROADCAST_TIME_CHANGED)) {
                int temp = intent.getIntExtra(SetTimeOffActivity.EXTRA_TIME, 0);
                if (timeOff != temp) {
                    timeOff = temp;
                    timeOff();
                }
            }
        }
    };

    /**
     * Every call cancels the pending power-off and, for 1 to 999 minutes, schedules it again, so
     * each action or state change pushes the shutdown back. For example, 5 minutes gives 5 * 1000
     * * 60 = 300000 ms, computed in long, while 0 only cancels.
     */
    private void timeOff() {
        L.e("-----------------timeOff: " + timeOff);
        mHandler.removeCallbacks(timeOffRunnable);
        if (timeOff > 0 && timeOff <= 999) {
            mHandler.postDelayed(timeOffRunnable, (long) timeOff * 1000 * 60);
        }
    }

    /**
     * 获取数据
     */
    private void getData(AnemometerData anemometerData) {
        // Both fragments get the same object; any fragment not yet attached is skipped.
        if (onGetDataListener != null) {
            onGetDataListener.onGetData(anemometerData);
        }
        if (onDataSaveListener != null) {
            onDataSaveListener.onGetData(anemometerData);
        }
    }

    private Runnable timeOffRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only after timeOff minutes pass without a restart, and does nothing while the
            // service is unbound.
            if (isBinderNotNull()) {
                binder.powerOff();
            }
        }
    };

    private class MainOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // save() uses the position stored here to pick its action.
            currentItem = position;
            setNavItemAndTitle(currentItem);
        }

    }

    private class MainOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            L.e(TAG, "onCheckedChanged-----");
            switch (checkedId) {
                // Going back to home while not connected also starts a scan, asking for Bluetooth
                // permission first if needed; the other two tabs only switch pages.
                case R.id.rb_home_page:
                    main_view_pager.setCurrentItem(0);
                    if (!mConnectSuccess) {
                        if (CheckBluetoothPermissionUtils.checkPermissionIsOk(MyActivity.this)) {
                            startScan();
                        } else {
                            CheckBluetoothPermissionUtils mCheckBluetoothPermissionUtils = new CheckBluetoothPermissionUtils(MyActivity.this);
                            mCheckBluetoothPermissionUtils.checkPermissions(new OnPermissionListener() {
                                @Override
                                public void onPermissionsSuccess(String[] permissions) {
                                    startScan();
                                }
                            });

                        }
                    }
                    break;
                case R.id.rb_data:
                    main_view_pager.setCurrentItem(1);
                    break;
                case R.id.rb_setting:
                    main_view_pager.setCurrentItem(2);
                    break;
            }
        }
    }

    /**
     * 双击退出
     */
    private static int mBackKeyPressedTimes = 0;// 判断点击次数

    // 点击两次返回键退出

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a hint and opens a 2000 ms window, and a second press inside
        // it finishes the activity; the key is consumed either way. The counter is static, so all
        // instances share it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 首次点击
            if (mBackKeyPressedTimes == 0) {
                T.showShort(this, getString(R.string.main_back_warnning));
                mBackKeyPressedTimes = 1;
                // 如果2秒中没有第二次点击, 则置零, 需要重新点击
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBackKeyPressedTimes = 0;
                    }
                }, 2000);
                // 第二次点击, 退出程序
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity are reported as not handled.
        return false;
    }

    /**
     * 点击空白处隐藏PopupWindow
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the popup shows, any touch only closes it and is consumed, so it never reaches the
        // views underneath.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkUpdateTask != null) {
            checkUpdateTask.cancel(true);
        }
        // Clearing the static flag keeps a later instance from forwarding before its own start().
        // Removing both runnables stops them from posting into a finished activity.
        isStart = false;
        mHandler.removeCallbacks(getDataRunnable);
        mHandler.removeCallbacks(timeOffRunnable);
        if (isBinderNotNull()) {
            binder.disconnect();
        }
        stopScan();
        unregisterReceiver(myBroadcast);
    }

    private boolean isBinderNotNull() {
        return binder != null;
    }

    @Override
    protected void requestBtCancel() {
        super.requestBtCancel();
        T.showLong(MyActivity.this, R.string.ble_not_open);
    }

    @Override
    protected void bluetoothStateOff() {
        super.bluetoothStateOff();
        // Clearing mConnectSuccess lets the home tab rescan once Bluetooth returns.
        mConnectSuccess = false;
        T.showLong(this, R.string.ble_closed);
    }

    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        L.i(TAG, "连接断开");
        // 初始化
        mConnectSuccess = false;
        anemometerData = null;
        mHandler.removeCallbacks(getDataRunnable);
        mHandler.removeCallbacks(timeOffRunnable);
        if (onGetDataListener != null) {
            onGetDataListener.onDeviceDisconnected();
        }
        CheckBluetoothPermissionUtils mCheckBluetoothPermissionUtils = new CheckBluetoothPermissionUtils(MyActivity.this);
        mCheckBluetoothPermissionUtils.checkPermissions(new OnPermissionListener() {
            @Override
            public void onPermissionsSuccess(String[] permissions) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScan();
                    }
                }, 1000);
            }
        });

    }

    @Override
    protected void bluetoothStateOn() {
        mConnectSuccess = false;
        T.showLong(this, R.string.ble_opened);
        // With permission already held, it waits RE_SCAN_DURATION (1500 ms) before scanning; after
        // a fresh grant it scans at once.
        if (CheckBluetoothPermissionUtils.checkPermissionIsOk(this)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScan();
                }
            }, RE_SCAN_DURATION);
        } else {
            CheckBluetoothPermissionUtils mCheckBluetoothPermissionUtils = new CheckBluetoothPermissionUtils(MyActivity.this);
            mCheckBluetoothPermissionUtils.checkPermissions(new OnPermissionListener() {
                @Override
                public void onPermissionsSuccess(String[] permissions) {
                    startScan();
                }
            });

        }
    }
}
