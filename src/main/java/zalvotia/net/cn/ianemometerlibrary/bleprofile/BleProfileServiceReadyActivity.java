/*
 * Base activity that finds an anemometer over BLE and talks to its connection service through
 * broadcasts and a binder. startScan runs a legacy LE scan; its callback accepts the first advert
 * that has manufacturer data and lists the anemometer service UUID, stops scanning, and calls
 * startConnectService, which starts and binds AnemometerService. One receiver, registered in
 * onCreate and removed in onDestroy, turns the service's connection, error, indication and data
 * broadcasts, and the adapter's state changes, into hook calls for subclasses. The stored binder
 * is the shared state: it is set on bind and cleared on unbind or service loss, and
 * isDeviceConnected only tests it.
 */
package zalvotia.net.cn.ianemometerlibrary.bleprofile;

import zalvotia.net.cn.ianemometerlibrary.anemometer.AnemometerManager;
import zalvotia.net.cn.ianemometerlibrary.anemometer.AnemometerService;
import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;
import zalvotia.net.cn.ianemometerlibrary.scandecoder.ScanRecord;
import zalvotia.net.cn.ianemometerlibrary.utils.L;
import zalvotia.net.cn.ianemometerlibrary.utils.ParseData;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Abstract activity that wraps most important actions that makes communication with BLE profiles easier.
  * <p>
 * The important method that must be implemented in derived class is
 * {@link #onServiceBinded(BleProfileService.LocalBinder)}.
 */
public abstract class BleProfileServiceReadyActivity extends AppCompatActivity {
	private static String TAG = "zalvotia.net.cn.ianemometerlibrary.bleprofile.BleProfileServiceReadyActivity";
	/** Request code for external activity to enable Bt adapter. */
	protected static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Non-null only between onServiceConnected and an unbind or service loss; it is the whole
	 * basis of isDeviceConnected.
	 */
	private BleProfileService.LocalBinder mLocalBinder;
	/**
	 * Makes startScan start at most one scan and lets stopScan do nothing when no scan runs.
	 */
	private boolean mIsScanning = false;
	private BluetoothManager bluetoothManager = null;
	private BluetoothAdapter adapter = null;
	/**
	 * Receiver, connection and scan callback are each single instances, because unregister, unbind
	 * and stopLeScan must get the same object that was registered, bound or passed to startLeScan.
	 */
	private final ConnectStateReceiver mCommonBroadcastReceiver = new ConnectStateReceiver();
	private final ProfileServiceConnection mServiceConnection = new ProfileServiceConnection();
	private final BleScanCallback mLEScanCallback = new BleScanCallback();

	public void setLocalBinder(BleProfileService.LocalBinder binder) {
		mLocalBinder = binder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onInitialize();

		// Registered on the application context, so it must be removed by hand in onDestroy. Not
		// exported, so it gets this app's broadcasts plus system broadcasts such as the adapter
		// state change.
		ContextCompat.registerReceiver(getApplicationContext(), mCommonBroadcastReceiver, makeIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
		// With flags 0 the service is not created here, so this binds only if AnemometerService is
		// already running, for example when the activity is reopened during a live connection.
		bindService(new Intent(BleProfileServiceReadyActivity.this, AnemometerService.class),mServiceConnection, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unbindService throws IllegalArgumentException when nothing is bound, for example after
		// onDeviceDisconnected has already unbound, so the exception is swallowed.
		try {
			unbindService(mServiceConnection);
			mLocalBinder = null;
		} catch (IllegalArgumentException e) {
		}
		// Without this the application-level registration would outlive the activity and keep
		// calling its hooks.
		getApplication().unregisterReceiver(mCommonBroadcastReceiver);
	}

	/**
	 * @return the intent filter with actions to listen from the service
	 */
	private static IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BleProfileService.BROADCAST_CONNECTION_STATE);
		intentFilter.addAction(BleProfileService.BROADCAST_SERVICES_DISCOVERED);
		intentFilter.addAction(BleProfileService.BROADCAST_ERROR);
		intentFilter.addAction(BleProfileService.BROADCAST_INDICATION_SUCCESS);
		// Carries AnemometerData under AnemometerService.EXTRA_RESULT.
		intentFilter.addAction(AnemometerService.RESULT);
		// System broadcast that drives the bluetoothState and bluetoothTurning hooks.
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;
	}

	/**
	 * Runs before the receiver is registered. A subclass that overrides it without calling super
	 * leaves adapter null, so isBLEEnabled returns false and startScan always shows the enable
	 * dialog.
	 */
	protected void onInitialize() {
		// obtain reference to BluetoothAdapter
		bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();
	}

	/**
	 * Start AnemometerService to connect to certain ble device
	 * @param device the device to connect to
	 */
	public void startConnectService(BluetoothDevice device) {
		// The address extra is required: onStartCommand throws when it is missing.
		final Intent service = new Intent(BleProfileServiceReadyActivity.this, AnemometerService.class);
		service.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, device.getAddress());
		// Start comes before bind so the service outlives the binding, and so the flag-0 bind
		// below has a running service to attach to.
		startService(service);
		bindService(service, mServiceConnection, 0);
	}

	/**
	 * This methods is called whenever something when wrong and connection must be terminated.
	 * 断开连接，如果有需要，需要调用该方法
	 */
	public void onDeviceDisconnected() {
		// The service sends STATE_DISCONNECTED and then stops itself; here the activity drops its
		// binding, so isDeviceConnected turns false.
		try{
			unbindService(mServiceConnection);
			mLocalBinder = null;
		}catch(IllegalArgumentException e){

		}
	}

	public void onError(String message, int errorCode) {
		// By the time this broadcast arrives the service has already asked its manager to
		// disconnect and has stopped itself; the activity only logs the error and unbinds.
		L.i("ble-error", message + " (" + errorCode + ")");
		onDeviceDisconnected();
	}

	/** 绑定服务后为true， 断开连接时，为false */
	protected boolean isDeviceConnected() {
		// True as soon as the service is bound, even before the GATT link is up; the binder's
		// isConnected gives the real link state.
		return mLocalBinder != null;
	}

	protected boolean ensureBLESupported() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	protected boolean isBLEEnabled() {
		// False when the device has no adapter or Bluetooth is off.
		return adapter != null && adapter.isEnabled();
	}

	protected void showBLEDialog() {
		final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// The result comes back in onActivityResult, where only a cancel is handled. If the user
		// turns Bluetooth on, the state-change broadcast calls bluetoothStateOn instead.
		startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	}

	protected void startScan() {
		if (isBLEEnabled()) {
			L.i(TAG, "开始扫描");
			// A second call while a scan runs does nothing, so the callback is never registered
			// twice.
			if (!mIsScanning) {
				adapter.startLeScan(mLEScanCallback);
				mIsScanning = true;
			}
		} else {
			showBLEDialog();
		}
	}

	protected void stopScan() {
		L.i(TAG, "停止扫描");
		if (mIsScanning) {
			if (adapter != null)
				adapter.stopLeScan(mLEScanCallback);
			// The flag is reset even when adapter is null, so a later startScan can run again.
			mIsScanning = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// user declined to enable Bluetooth
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
			requestBtCancel();
		}
	}

	private boolean isListEmpty(final List<ParcelUuid> list) {
		return (list == null || list.size() == 0);
	}

	// invoke in adapter action state on
	protected abstract void bluetoothStateOn();

	// invoke in adapter action state off
	protected void bluetoothStateOff() {
	}

	// invoke in adapter action state turning off
	protected void bluetoothTurningOff() {
		// The link is dropped and scanning stopped while the adapter is still turning off, before
		// it goes fully off.
		if (mLocalBinder != null) {
			// Disconnect from the device
			mLocalBinder.disconnect();
		}
		stopScan();
	}

	// invoke in adapter action state turning on
	protected void bluetoothTurningOn() {
	}

	/** Device Connected */
	protected abstract void onDeviceConnected();

	protected abstract void onIndicationSuccess();

	/** Device Link Loss */
	public void onLinklossOccur() {
	}

	protected abstract void requestBtCancel();

	/**
	 * Receives the object sent with the RESULT broadcast; it is null if that broadcast lacks the
	 * extra.
	 */
	protected abstract void getAnemometerData(AnemometerData mAnemometerData);

	/**
	 * Called on every bind, before the check that replays onDeviceConnected.
	 */
	protected abstract void onServiceBinded(final BleProfileService.LocalBinder binder);

	/**
	 * 接收连接状态
	 * @see BleProfileService#BROADCAST_CONNECTION_STATE
	 * @see BleProfileService#BROADCAST_ERROR
	 * @see BleProfileService#BROADCAST_INDICATION_SUCCESS
	 */
	public class ConnectStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (BleProfileService.BROADCAST_CONNECTION_STATE.equals(action)) {
				// A missing state counts as disconnected. CONNECTING and DISCONNECTING match no
				// case and are ignored.
				final int state = intent.getIntExtra(BleProfileService.EXTRA_CONNECTION_STATE, BleProfileService.STATE_DISCONNECTED);
				switch (state) {
					case BleProfileService.STATE_CONNECTED:
						onDeviceConnected();
						break;
					case BleProfileService.STATE_DISCONNECTED:
						onDeviceDisconnected();
						break;
					case BleProfileService.STATE_LINK_LOSS:
						onLinklossOccur();
						break;
				}
			} else if (BleProfileService.BROADCAST_ERROR.equals(action)) {
				final String message = intent.getStringExtra(BleProfileService.EXTRA_ERROR_MESSAGE);
				// A missing code becomes 0.
				final int errorCode = intent.getIntExtra(BleProfileService.EXTRA_ERROR_CODE, 0);
				onError(message, errorCode);
			}  else if (BleProfileService.BROADCAST_INDICATION_SUCCESS.equals(action)) {
				onIndicationSuccess();
			} else if (action.equals(AnemometerService.RESULT)) {
				// Deserialized from the RESULT broadcast's extra and passed on as is.
				AnemometerData data = (AnemometerData) intent.getSerializableExtra(AnemometerService.EXTRA_RESULT);
				getAnemometerData(data);
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// The default of -1 matches no case, so a missing state is ignored.
				final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (bluetoothState) {
					case BluetoothAdapter.STATE_ON: // 蓝牙已打开
						bluetoothStateOn();
						break;
					case BluetoothAdapter.STATE_TURNING_ON:
						bluetoothTurningOn();
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						bluetoothTurningOff();
						break;
					case BluetoothAdapter.STATE_OFF: // 蓝牙已关闭
						bluetoothStateOff();
						break;
				}
			}
		}
	};

	/**
	 * Callback handler for ServiceConnection
	 */
	public class ProfileServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			// The cast holds because the bound service's onBind returns a LocalBinder.
			final BleProfileService.LocalBinder bleService = (BleProfileService.LocalBinder) service;
			setLocalBinder(bleService);
			// finally call the abstract method
			onServiceBinded(bleService);
			// and notify user if device is connected 如果设备已经连接了，直接走连接的回调
			if (bleService.isConnected()) {
				onDeviceConnected();
			}
		}
		@Override
		public void onServiceDisconnected(final ComponentName name) {
			// Called when the service's process dies; no onServiceDisconnected-style hook reaches
			// the subclass.
			setLocalBinder(null);
		}
	}

	public class BleScanCallback implements BluetoothAdapter.LeScanCallback {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			L.e("------------------------" + "mLEScanCallback " + device.getAddress());
			if (device != null) {
				L.e(ParseData.getBroadInfo(scanRecord));
				final ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
				if (record != null) {
					byte[] datas = record.getManufacturerSpecificData();
					// Adverts without manufacturer data are ignored, whatever services they list.
					if (datas != null && datas.length != 0) {
						L.e(ParseData.getBroadInfo(datas));
						String manuData = ParseData.getManuData(datas);
						L.e("厂商自定义值：" + manuData);
						List<ParcelUuid> uuids = record.getServiceUuids();
						boolean isContainsUUID = false;
						if (!isListEmpty(uuids)) {
							// Matches the service UUID string defined by AnemometerManager.
							isContainsUUID =uuids.contains(ParcelUuid.fromString(AnemometerManager.SERVICE_UUID_STR));
						}
						L.e("isContainsUUID = " + isContainsUUID);
						// Both tests must pass, non-empty manufacturer value and the service UUID;
						// an advert with the UUID but an empty parsed value is skipped.
						if (!TextUtils.isEmpty(manuData)&&isContainsUUID) { // 厂商自定义值 & uuid
							// The scan is stopped before starting the service, so only the first
							// matching device starts a connection.
							stopScan();
							startConnectService(device);

						}
					}
				}
			}
		}
	}
}
