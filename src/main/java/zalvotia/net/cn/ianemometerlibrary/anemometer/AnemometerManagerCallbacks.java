/*
 * Adds to the generic BLE callbacks the hook through which AnemometerManager hands over each
 * parsed anemometer reading.
 */
package zalvotia.net.cn.ianemometerlibrary.anemometer;

import zalvotia.net.cn.ianemometerlibrary.bleprofile.BleManagerCallbacks;
import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;

public interface AnemometerManagerCallbacks extends BleManagerCallbacks {

	void getAnemometerData(AnemometerData data);
}
