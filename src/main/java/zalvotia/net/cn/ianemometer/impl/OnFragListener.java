/*
 * Callback contract of eleven no-argument hooks, named for unit changes, backlight, averaging,
 * power, reset, start and saving.
 */
package zalvotia.net.cn.ianemometer.impl;

public interface OnFragListener {
    void changeWindUnit();

    void changeTempUnit();

    void controlBackLight();

    void getAvg();

    void changeMaxMin();

    void powerOn();

    void powerOff();

    void onReset();

    void start();

    void onSaveTxt();

    void onSaveExcel();
}
