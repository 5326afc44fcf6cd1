/*
 * Shows a growing list of anemometer readings and sends device commands from seven buttons.
 * onCreate first checks Bluetooth permissions and starts scanning, either at once or after the
 * permission request succeeds. The base activity then hands over the service binder through
 * onServiceBinded and each reading through getAnemometerData. Buttons reach the device only after
 * the binder has arrived. A trip to location settings returns through onActivityResult, which runs
 * the permission check again. onDestroy stops scanning and disconnects.
 */
package zalvotia.net.cn.ianemometer;

import zalvotia.net.cn.ianemometer.adapter.CustomRecyclerAdapter;
import zalvotia.net.cn.ianemometer.adapter.MyItemDecoration;
import zalvotia.net.cn.ianemometer.dialog.PermissionsRequestDialog;
import zalvotia.net.cn.ianemometer.permission.CheckBluetoothPermissionUtils;
import zalvotia.net.cn.ianemometer.permission.OnPermissionListener;
import zalvotia.net.cn.ianemometer.utils.AppStart;
import zalvotia.net.cn.ianemometerlibrary.anemometer.AnemometerService;
import zalvotia.net.cn.ianemometerlibrary.bleprofile.BleProfileService;
import zalvotia.net.cn.ianemometerlibrary.bleprofile.BleProfileServiceReadyActivity;
import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;
import zalvotia.net.cn.ianemometerlibrary.utils.L;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc  首界面Activity，展示风速仪数据
 */
public class MainActivity extends BleProfileServiceReadyActivity implements View.OnClickListener{


	private static String TAG = "zalvotia.net.cn.ianemometer.MainActivity";

	private RecyclerView rlv_show_data;//展示数据的RecycleView


	/**
	 * This is the same list instance the adapter is built with, so appending here and then
	 * notifying the adapter makes new rows appear.
	 */
	private List<AnemometerData> list = new ArrayList<>();

	private RecyclerView.LayoutManager layoutManager;//RecycleView的布局管理器
	private MyItemDecoration itemDecoration;//RecycleView的分割线
	private PermissionsRequestDialog dialog;
	private CustomRecyclerAdapter mAdapter;

	/**
	 * Stays null until onServiceBinded runs, and every device command checks it first.
	 */
	private AnemometerService.AnemometerBinder binder;//风速仪服务Binder

	private Button btn_power_off;
	private Button btn_wind_unit;
	private Button btn_max_min;
	private Button btn_back_light;
	private Button btn_temp_unit;
	private Button btn_avg;
	private Button btn_power_on;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs before the views are built. It either starts scanning right away or starts the
		// permission request flow.
		initBLE();
		initDatas();
        initViews();
        initEvents();
    }

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// Sets a white divider of size 1 between rows.
		itemDecoration = new MyItemDecoration(0);
		itemDecoration.setColor(Color.parseColor("#FFFFFF"));
		itemDecoration.setSize(1);

		mAdapter = new CustomRecyclerAdapter(list);
		layoutManager = new LinearLayoutManager(this);
	}

	/**
	 * 初始化View
	 */
    private void initViews() {
		btn_power_off = findViewById(R.id.btn_power_off);
		btn_wind_unit = findViewById(R.id.btn_wind_unit);
		btn_max_min = findViewById(R.id.btn_max_min);
		btn_back_light = findViewById(R.id.btn_back_light);
		btn_temp_unit = findViewById(R.id.btn_temp_unit);
		btn_avg = findViewById(R.id.btn_avg);
		btn_power_on = findViewById(R.id.btn_power_on);

		rlv_show_data = findViewById(R.id.rlv_show_data);
		rlv_show_data.addItemDecoration(itemDecoration);
		rlv_show_data.setLayoutManager(layoutManager);
		rlv_show_data.setAdapter(mAdapter);
    }

	/**
	 * 控件事件设置
	 */
	private void initEvents() {
		btn_power_off.setOnClickListener(this);
		btn_wind_unit.setOnClickListener(this);
		btn_max_min.setOnClickListener(this);
		btn_back_light.setOnClickListener(this);
		btn_temp_unit.setOnClickListener(this);
		btn_avg.setOnClickListener(this);
		btn_power_on.setOnClickListener(this);

	}

	@Override
	protected void onServiceBinded(BleProfileService.LocalBinder binder) {
		// The cast assumes the bound service hands out an AnemometerBinder; any other binder type
		// would throw ClassCastException here.
		this.binder = (AnemometerService.AnemometerBinder) binder;

	}

	@Override
	protected void getAnemometerData(AnemometerData anemometerData) {
		L.e(anemometerData.toString());
		// Each reading is appended, the whole list is refreshed, and the view scrolls to the
		// newest row. For example, after the third reading the size is 3, so it scrolls to index
		// 2.
		list.add(anemometerData);
		mAdapter.notifyDataSetChanged();
		rlv_show_data.scrollToPosition(list.size()-1);
	}

	@Override
	protected void onDeviceConnected() {

	}

	@Override
	protected void onIndicationSuccess() {

	}

	@Override
	protected void requestBtCancel() {

	}

	@Override
	protected void bluetoothStateOn() {
	}

	@Override
	public void onClick(View v) {
		// Clicks that come before the service binds do nothing.
		if (isBinderNotNull()) {
			switch (v.getId()) {

				case R.id.btn_avg:
					binder.getAvg();
					break;
				case R.id.btn_back_light:
					binder.controlBackLight();
					break;
				case R.id.btn_max_min:
					binder.changeMaxMin();
					break;
				case R.id.btn_power_off:
					binder.powerOff();
					break;
				case R.id.btn_power_on:
					binder.powerOn();
					break;
				case R.id.btn_temp_unit:
					binder.changeTempUnit();
					break;
				case R.id.btn_wind_unit:
					binder.changeWindUnit();
					break;
			}
		}

	}

	/**
	 * 判断Binder对象是否为空
	 */
	private boolean isBinderNotNull() {
		return binder != null;
	}


	private final int REQUEST_GPS_CODE = 2;

	/**
	 * 展示权限对话框
	 *
	 * @param content 权限解释
	 * @param request 请求码，2：定位
	 */
	protected void showPermissionDialog(String content, final int request, boolean cancelable) {
		// When the dialog already exists, only its text changes. The request code and cancelable
		// flag from its first creation stay until hidePermissionDialog clears it.
		if (dialog == null) {
			dialog = new PermissionsRequestDialog(this, content, new PermissionsRequestDialog.OnPermissionsRequestListener() {
				@Override
				public void toSettings(int request) {
					// Both callbacks dismiss and drop the dialog first, so the next call builds a
					// new one with fresh arguments.
					hidePermissionDialog();
					if (request == REQUEST_GPS_CODE) {
						// Opens location settings with request code 2. The result comes back in
						// onActivityResult, which runs initBLE again.
						AppStart.startLocationActivity(MainActivity.this, request);
					}
				}

				@Override
				public void cancel(int request) {
					hidePermissionDialog();
				}
			}, request, cancelable);
		} else {
			dialog.setContent(content);
		}
		dialog.show();
	}

	/**
	 * 隐藏权限对话框
	 */
	protected void hidePermissionDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 判断是否赋予蓝牙权限，未赋予则进行相关权限请求，赋予则直接开启扫描
	 */
	private void initBLE() {
		// This method starts a scan in only two cases: the permissions are already granted, or the
		// permission request reports success.
		if (CheckBluetoothPermissionUtils.checkPermissionIsOk(this)) {
			startScan();
		}else {
			CheckBluetoothPermissionUtils utils = new CheckBluetoothPermissionUtils(MainActivity.this);
			utils.checkPermissions(new OnPermissionListener() {
				@Override
				public void onPermissionsSuccess(String[] permissions) {
					startScan();

				}
			});
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			//蓝牙搜索权限加定位权限
			case REQUEST_GPS_CODE :
				// Coming back from location settings checks the permissions again, so scanning
				// starts if the user granted them there.
				initBLE();//重新验证权限
				break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the scan and, if a binder was received, disconnects the device, so neither goes on
		// after the screen is destroyed.
		this.stopScan();
		if (isBinderNotNull()) {
			binder.disconnect();
		}
	}
}
