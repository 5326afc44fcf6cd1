package zalvotia.net.cn.ianemometerlibrary.bleprofile;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Turns every manager callback into an app broadcast, with connection states sent in
 * EXTRA_CONNECTION_STATE.
 */
public abstract class BleProfileService extends Service implements BleManagerCallbacks {
	private static final String TAG = "BleProfileService";

	public static final String BROADCAST_CONNECTION_STATE = "zalvotia.net.cn.BROADCAST_CONNECTION_STATE";
	public static final String BROADCAST_SERVICES_DISCOVERED = "zalvotia.net.cn.BROADCAST_SERVICES_DISCOVERED";
	public static final String BROADCAST_ERROR = "zalvotia.net.cn.BROADCAST_ERROR";
	public static final String BROADCAST_INDICATION_SUCCESS = "zalvotia.net.cn.BROADCAST_INDICATION_SUCCESS";

	public static final String EXTRA_DEVICE_ADDRESS = "zalvotia.net.cn.EXTRA_DEVICE_ADDRESS";
	public static final String EXTRA_DEVICE_NAME = "zalvotia.net.cn.EXTRA_DEVICE_NAME";
	public static final String EXTRA_CONNECTION_STATE = "zalvotia.net.cn.EXTRA_CONNECTION_STATE";
	public static final String EXTRA_SERVICE_PRIMARY = "zalvotia.net.cn.EXTRA_SERVICE_PRIMARY";
	public static final String EXTRA_ERROR_MESSAGE = "zalvotia.net.cn.EXTRA_ERROR_MESSAGE";
	public static final String EXTRA_ERROR_CODE = "zalvotia.net.cn.EXTRA_ERROR_CODE";

	public static final int STATE_LINK_LOSS = -1;
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTED = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_DISCONNECTING = 3;

	private BleManager<BleManagerCallbacks> mBleManager;
	private String mDeviceAddress;
	private String mDeviceName;
	private boolean mConnected;

	public class LocalBinder extends Binder	{
	
		/**
		 * Disconnects from the sensor.
		 */
		public final void disconnect() {
			// With nothing connected, this takes the disconnected path directly: fields are
			// cleared, STATE_DISCONNECTED is broadcast and the service stops, all without calling
			// the manager.
			if (!mConnected) {
				onDeviceDisconnected();
				return;
			}
			// Send disconnect state to the activity (to display 'disconnecting' message to the user)
			final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
			broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_DISCONNECTING);
			sendBroadcast(broadcast);

			// Notify manager to disconnect the device
			mBleManager.disconnect();
		}

		public String getDeviceAddress()  {
			return mDeviceAddress;
		}

		public String getDeviceName() {
			return mDeviceName;
		}

		public boolean isConnected() {
			return mConnected;
		}
	}

	/**
	 * Initialize the BleManager with appropriate callback handler
	 * @return the BleManager
	 */
	protected abstract BleManager initializeManager();

	@Override
	public IBinder onBind(Intent intent) {
		return getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind, not onBind, when a client binds again
		// after all clients have unbound.
		return true;
	}

	protected LocalBinder getBinder() {
		// Each bind gets a new binder, but every binder reads this service's fields, so they all
		// see the same state.
		return new LocalBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// obtain references to the BleManager
		mBleManager = initializeManager();
		// Must run before onStartCommand calls connect, or the manager would have no callbacks to
		// report to.
		mBleManager.setGattCallbacks(this);
	}

	protected void onServiceStarted() {};

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Log.i("Nora", "service started!");

		// A start intent without EXTRA_DEVICE_ADDRESS is rejected with an exception rather than
		// ignored.
		if (intent != null && intent.hasExtra(EXTRA_DEVICE_ADDRESS)) {
			mDeviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
			//Notify activity with connection status
			final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
			broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTING);
			sendBroadcast(broadcast);

			//Initialize bluetoot adapter.
			BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			BluetoothAdapter adapter = manager.getAdapter();
			BluetoothDevice device = adapter.getRemoteDevice(mDeviceAddress);
			mDeviceName = device.getName();
			// Runs after the address and name are set and before connect.
			onServiceStarted();
				mBleManager.connect(this, device);
			}
		else {
			throw new UnsupportedOperationException("No device address at "

					+ "EXTRA_DEVICE_ADDRESS key");
		}
		// If the process is killed, the service is restarted with this same intent, so it
		// reconnects to the same address.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Notify the BleManager that it is being destroyed and should release all resources
		mBleManager.closeBluetoothGatt();

		// Nulling the manager is why onError checks it for null before disconnecting.
		mBleManager = null;
		mDeviceAddress = null;
		mDeviceName = null;
		mConnected = false;
	}

	@Override
	public void onDeviceConnected() {
		mConnected = true;
		// Notify user about changing the state to CONNECTED
		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTED);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		broadcast.putExtra(EXTRA_DEVICE_NAME, mDeviceName);
		sendBroadcast(broadcast);
	}

	@Override
	public void onDeviceDisconnected() {
		// A full disconnect clears the device fields and stops the service; link loss below keeps
		// both.
		mConnected = false;
		mDeviceName = null;
		mDeviceAddress = null;
		// Notify activity about changing the state to DISCONNECTED
		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_DISCONNECTED);
		sendBroadcast(broadcast);

		// Stop the service
		stopSelf();
	}

	@Override
	public void onLinklossOccur() {
		mConnected = false;
		// Notify activity about changing the state to LINK LOSS
		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_LINK_LOSS);
		sendBroadcast(broadcast);
	}

	@Override
	public void onServicesDiscovered()
	{
		// Notify user about service discovered
		final Intent broadcast = new Intent(BROADCAST_SERVICES_DISCOVERED);
		sendBroadcast(broadcast);
	}

	@Override
	public void onDeviceNotSupported() {
		// Notify user about servicer discovered but not supoorted
		final Intent broadcast = new Intent(BROADCAST_SERVICES_DISCOVERED);
		// Not supported reuses the discovered action and adds EXTRA_SERVICE_PRIMARY false. The
		// plain discovered broadcast carries no such extra, so receivers must default it to true.
		broadcast.putExtra(EXTRA_SERVICE_PRIMARY, false);
		sendBroadcast(broadcast);
	}

	@Override
	public void onError(String message, int errorCode) {
		// Send error state to the application Activity
		final Intent error = new Intent(BROADCAST_ERROR);
		// Sent error
		error.putExtra(EXTRA_ERROR_MESSAGE, message);
		error.putExtra(EXTRA_ERROR_CODE, errorCode);
		sendBroadcast(error);

		if (mBleManager != null) {
			// Disconnect from the device
			mBleManager.disconnect();
		}
		// Stop the service
		stopSelf();
	}
	@Override
	public void onIndicationSuccess() {
		// Notify user about indication enabled
		final Intent broadcast = new Intent(BROADCAST_INDICATION_SUCCESS);
		sendBroadcast(broadcast);
	}
}
