/*
 * Acts as a BLE GATT client for the anemometer. connect opens GATT with the inner callback. Once
 * connected, it discovers services and takes the write (ffb1) and notify (ffb2) characteristics
 * from service ffb0. It then enables notifications by writing the 0x2902 client configuration
 * descriptor. Each notification is parsed by AnemometerBleConfig.handleBleData and forwarded to
 * mCallbacks, and commands go out through sendCMD as no-response writes. setGattCallbacks must be
 * called before connect, because every GATT callback dereferences mCallbacks. closeBluetoothGatt
 * clears the shared gatt and characteristic fields.
 */
package zalvotia.net.cn.ianemometerlibrary.anemometer;

import zalvotia.net.cn.ianemometerlibrary.bleprofile.BleManager;
import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;
import zalvotia.net.cn.ianemometerlibrary.utils.AnemometerBleConfig;
import zalvotia.net.cn.ianemometerlibrary.utils.L;
import zalvotia.net.cn.ianemometerlibrary.utils.ParseData;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.List;
import java.util.UUID;

public class AnemometerManager implements BleManager<AnemometerManagerCallbacks> {


	/**蓝牙GATT对象*/
	private BluetoothGatt  mBluetoothGatt;

	/**蓝牙回调*/
	private AnemometerManagerCallbacks 	mCallbacks;

	private Context mContext;

	/**
	 * Lazily created shared instance. The public constructor still allows separate instances, such
	 * as the one AnemometerService creates.
	 */
	private static AnemometerManager managerInstance = null;

	private final String TAG = "AnemometerManager";

	private final MyBluetoothGattCallback mGattCallback = new MyBluetoothGattCallback();

	/**服务UUID*/
	public static final String SERVICE_UUID_STR = "0000ffb0-0000-1000-8000-00805f9b34fb";
	private static final UUID ZALVOTIA_SERVICE_UUID = UUID.fromString(SERVICE_UUID_STR);
	private static final UUID ZALVOTIA_NOTIFY_CHARACTERISTIC_UUID = UUID.fromString(
			"0000ffb2-0000-1000-8000-00805f9b34fb");
	private static final UUID ZALVOTIA_WRITE_CHARACTERISTIC_UUID= UUID.fromString(
			"0000ffb1-0000-1000-8000-00805f9b34fb");
	/**
	 * The standard Client Characteristic Configuration descriptor, written to switch notifications
	 * on at the device.
	 */
	private static final UUID DESCR_TWO = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothGattCharacteristic mZalvotiaNCharacteristic;
	private BluetoothGattCharacteristic mZalvotiaWCharacteristic;

	private static final String ERROR_CONNECTION_STATE_CHANGE 	= "Error on connection state change";
	private static final String ERROR_DISCOVERY_SERVICE 		= "Error on discovering services";
	private static final String ERROR_WRITE_DESCRIPTOR 			= "Error on writing descriptor";

	public static synchronized AnemometerManager getAnemometerManager() {
		if (managerInstance == null) {
			managerInstance = new AnemometerManager();
		}
		return managerInstance;
	}

	public AnemometerManager() {
	}

	@Override
	public void setGattCallbacks(AnemometerManagerCallbacks callbacks) {
		this.mCallbacks = callbacks;
	}

	@Override
	public void connect(Context context, BluetoothDevice bluetoothDevice) {
		L.i(TAG, "AnemometerManager.connect:" + bluetoothDevice.getAddress());
		// autoConnect is false, so this is a direct connection attempt. The returned handle
		// replaces any handle held before.
		mBluetoothGatt = bluetoothDevice.connectGatt(context, false, mGattCallback);
		mContext = context;
	}

	@Override
	public void disconnect() {
		// Disconnecting keeps the handle, so closeBluetoothGatt is still needed to release it.
		L.d(TAG, "disconnect方法被调用");
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	@Override
	public void closeBluetoothGatt() {
		// Clearing both characteristics makes writeValue a no-op until discovery runs again.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			mZalvotiaWCharacteristic=null;
			mZalvotiaNCharacteristic=null;
		}


	}

	/**
	 * Requires mZalvotiaNCharacteristic to be set. Enabling takes both the local flag and a write of
	 * the 0x2902 descriptor; the result arrives in onDescriptorWrite.
	 */
	private void enableZalvotiaIndication(BluetoothGatt gatt){
		L.i(TAG,"enableZalvotiaIndication");
		gatt.setCharacteristicNotification(mZalvotiaNCharacteristic, true);
		BluetoothGattDescriptor descriptor = mZalvotiaNCharacteristic.getDescriptor(DESCR_TWO);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		boolean result = gatt.writeDescriptor(descriptor);// descriptor write operation successfully started?
		L.i(TAG,"enableZalvotiaIndication sync......................."+result);
	}

	/**
	 * True when the write characteristic was found. This one check gates both writeValue and
	 * enabling notifications.
	 */
	private boolean hasZalvotiaUUID(){
		if (mZalvotiaWCharacteristic != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes without a response are sent, and onCharacteristicWrite only logs them. When no
	 * characteristic is held, the bytes are dropped silently.
	 */
	private void writeValue(byte[] value){
		if (hasZalvotiaUUID()) {
			mZalvotiaWCharacteristic.setValue(value);
			mZalvotiaWCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mBluetoothGatt.writeCharacteristic(mZalvotiaWCharacteristic);
		}
	}

	public void sendCMD(byte cmd){
		byte[] data = AnemometerBleConfig.initCmd(cmd);
		writeValue(data);
	}

	/**
	 * A null from the parser drops the frame, so only recognised frames reach the listener.
	 */
	private void handleDatas(byte[] data){
		AnemometerData anemometerData= AnemometerBleConfig.handleBleData(data);
		if (anemometerData!=null) {
			mCallbacks.getAnemometerData(anemometerData);
		}
	}

	public class MyBluetoothGattCallback extends BluetoothGattCallback{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Any non-success status closes the connection and reports the raw status. This
			// happens whatever the new state is.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					// Discovery is requested before the listener hears of the connection. The
					// results arrive later in onServicesDiscovered.
					mBluetoothGatt.discoverServices();
					mCallbacks.onDeviceConnected();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					L.d(TAG, "Device disconnected");
					mCallbacks.onDeviceDisconnected();
				}
			} else {
				L.d(TAG, "onConnectionStateChange fail");
				closeBluetoothGatt();
				mCallbacks.onError(ERROR_CONNECTION_STATE_CHANGE, status);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				L.i(TAG, "onServicesDiscovered Success");
				L.i(TAG, "onServicesDiscovered status = " + status);
				List<BluetoothGattService>
						services =
						gatt.getServices();
				L.i(TAG, "onServicesDiscovered services = " + services.size());
				// An empty list asks for discovery again. The loop below then does nothing, and
				// this callback runs again with the new result.
				if(services.size()==0||services==null){
					gatt.discoverServices();
				}
				// Logs the whole service, characteristic and descriptor tree before picking out
				// ffb0.
				for (BluetoothGattService service : services) {
					L.i(TAG, "service = " + service.getUuid());
					List<BluetoothGattCharacteristic> gattCharacteristics =
							service.getCharacteristics();
					for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
						L.i(TAG,
								"chara uuid = " + characteristic.getUuid());
						List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
						for (BluetoothGattDescriptor d : descriptors) {
							L.i(TAG, "descr uuid = " + d.getUuid());
						}
					}
					// onServicesDiscovered is reported only when the ffb0 service is found, after its
					// characteristics are taken. Either may still be absent from it.
					if (service.getUuid().equals(ZALVOTIA_SERVICE_UUID)) {
						mZalvotiaWCharacteristic = service.getCharacteristic(ZALVOTIA_WRITE_CHARACTERISTIC_UUID);
						mZalvotiaNCharacteristic = service.getCharacteristic(ZALVOTIA_NOTIFY_CHARACTERISTIC_UUID);
						mCallbacks.onServicesDiscovered();
					}
				}
				// Notification setup starts only after the loop, so it uses the characteristics
				// from the last matching service.
				if (hasZalvotiaUUID()) {
					enableZalvotiaIndication(gatt);
				}

			} else {
				L.i(TAG, "onServicesDiscoveredy异常");
				mCallbacks.onError(ERROR_DISCOVERY_SERVICE, status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Only writes to the command characteristic are logged, as hex.
				if (characteristic.getUuid().equals(ZALVOTIA_WRITE_CHARACTERISTIC_UUID)) {
					L.i(TAG,"ZALVOTIA_WRITE_CHARACTERISTIC_UUID= "+ParseData.byte2HexStr(characteristic.getValue()));
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic) {
			// 收到通知
			byte[] data= characteristic.getValue();
			// Each notification payload is logged as hex and then parsed.
			L.i(TAG,"NOTIFY= "+ParseData.byte2HexStr(data));
			handleDatas(data);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
									  int status) {

			// A successful descriptor write means notifications are on. AnemometerService reacts
			// to this by entering foreground mode.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				L.i(TAG, "onDescriptorWrite=" +
						(gatt != null ? gatt.getDevice().getAddress() : ""));
				mCallbacks.onIndicationSuccess();
			} else {
				L.e(TAG, "Error on writing descriptor (" + status + ")");
				mCallbacks.onError(ERROR_WRITE_DESCRIPTOR, status);
			}
		}
	}
}
