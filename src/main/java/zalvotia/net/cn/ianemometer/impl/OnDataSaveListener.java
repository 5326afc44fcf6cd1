/*
 * Callback contract with four hooks: receive an AnemometerData reading, save text, save Excel,
 * reset.
 */
package zalvotia.net.cn.ianemometer.impl;

import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;

public interface OnDataSaveListener {

    void onGetData(AnemometerData data);

    void saveText();

    void saveExcel();

    void reset();

}
