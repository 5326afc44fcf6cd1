/*
 * Contract for a BLE link: connect to a device, disconnect, close the GATT, and report events to
 * callbacks of type E.
 */
package zalvotia.net.cn.ianemometerlibrary.bleprofile;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public interface BleManager<E extends BleManagerCallbacks> {

	public void connect(Context context, BluetoothDevice device);

	public void disconnect();

	public void setGattCallbacks(E callbacks);

	public void closeBluetoothGatt();

}
