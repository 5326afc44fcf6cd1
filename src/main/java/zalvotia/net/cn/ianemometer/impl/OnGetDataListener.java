/*
 * Callback contract reporting device connection, disconnection, each AnemometerData reading, and a
 * graph-save request.
 */
package zalvotia.net.cn.ianemometer.impl;

import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;

public interface OnGetDataListener {
    void onDeviceConnected();

    void onDeviceDisconnected();

    void onGetData(AnemometerData data);

    void onSaveGraph();
}
