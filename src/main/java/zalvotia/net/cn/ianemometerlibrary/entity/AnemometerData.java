/*
 * Holds one decoded meter reading: wind level, wind value and unit, which of max/min/avg is shown,
 * the wind, chill and backlight flags, battery level, temperature value and unit, and a time
 * string. AnemometerBleConfig.handleBleData fills every field through the eleven-argument
 * constructor. The setters and the no-arg constructor let callers build or edit a reading by hand.
 * The int constants are the codes the int fields carry, and handleBleData leaves 0 in a field when
 * no matching indicator was lit.
 */
package zalvotia.net.cn.ianemometerlibrary.entity;

import java.io.Serializable;

public class AnemometerData implements Serializable {

    /**
     * Codes for windUnit. The WIND_VALUE_* and TEMP_UNIT_* codes reuse the numbers 1–3, so a code
     * only has meaning together with the field it was read from.
     */
    public static final int WIND_UNIT_MPH = 1;
    public static final int WIND_UNIT_KNOTS = 2;
    public static final int WIND_UNIT_FT = 3;
    public static final int WIND_UNIT_KM = 4;
    public static final int WIND_UNIT_M = 5;
    public static final int WIND_UNIT_BFT = 6;
    public static final int WIND_VALUE_MAX = 1;
    public static final int WIND_VALUE_MIN = 2;
    public static final int WIND_VALUE_AVG = 3;
    public static final int TEMP_UNIT_C = 1;
    public static final int TEMP_UNIT_F = 2;

    /**
     * Wind levels are stored as their plain numbers 1–12, so windLevel can be compared or shown as
     * a number directly.
     */
    public static final int WIND_LEVEL_1 = 1;
    public static final int WIND_LEVEL_2 = 2;
    public static final int WIND_LEVEL_3 = 3;
    public static final int WIND_LEVEL_4 = 4;
    public static final int WIND_LEVEL_5 = 5;
    public static final int WIND_LEVEL_6 = 6;
    public static final int WIND_LEVEL_7 = 7;
    public static final int WIND_LEVEL_8 = 8;
    public static final int WIND_LEVEL_9 = 9;
    public static final int WIND_LEVEL_10 = 10;
    public static final int WIND_LEVEL_11 = 11;
    public static final int WIND_LEVEL_12 = 12;

    /**
     * BATTERY_LEVEL_5 is produced only when the fifth battery indicator is lit and the first four
     * are all off (see getBatteryLevel).
     */
    public static final int BATTERY_LEVEL_1 = 1;
    public static final int BATTERY_LEVEL_2 = 2;
    public static final int BATTERY_LEVEL_3 = 3;
    public static final int BATTERY_LEVEL_4 = 4;
    public static final int BATTERY_LEVEL_5 = 5;

    //风速等级
    private int windLevel;
    //风速值
    private String windValue;
    //风速单位
    private int windUnit;
    //风速特殊状态
    private int windSpecialState;
    //风速状态
    private boolean windState;
    //风寒
    private boolean chillState;
    //电池电量
    private int batteryLevel;
    //温度值
    private String tempValue;
    //温度单位
    private int tempUnit;
    // 时间
    private String time;
    // 背光
    private boolean backLight;


    /**
     * All fields start at Java defaults: ints 0, which the parser also uses for "nothing lit",
     * strings null and booleans false.
     */
    public AnemometerData() {
    }

    /**
     * Argument order must match the call in handleBleData. Two ints and two booleans sit next to
     * each other here (windUnit/windSpecialState, windState/chillState), so swapping them still
     * compiles but mislabels the reading.
     */
    public AnemometerData(int windLevel, String windValue, int windUnit, int windSpecialState, boolean windState, boolean chillState, int batteryLevel, String tempValue, int tempUnit, String time, boolean backLight) {
        this.windLevel = windLevel;
        this.windValue = windValue;
        this.windUnit = windUnit;
        this.windSpecialState = windSpecialState;
        this.windState = windState;
        this.chillState = chillState;
        this.batteryLevel = batteryLevel;
        this.tempValue = tempValue;
        this.tempUnit = tempUnit;
        this.time = time;
        this.backLight = backLight;
    }

    public int getWindLevel() {
        return windLevel;
    }

    public void setWindLevel(int windLevel) {
        this.windLevel = windLevel;
    }

    public String getWindValue() {
        return windValue;
    }

    /**
     * This is display text, not a number: it may be empty, contain "L" or a '.', e.g. "1.0", so
     * callers that parse it must handle non-numeric text.
     */
    public void setWindValue(String windValue) {
        this.windValue = windValue;
    }

    public int getWindUnit() {
        return windUnit;
    }

    public void setWindUnit(int windUnit) {
        this.windUnit = windUnit;
    }

    public int getWindSpecialState() {
        return windSpecialState;
    }

    public void setWindSpecialState(int windSpecialState) {
        this.windSpecialState = windSpecialState;
    }

    public boolean isWindState() {
        return windState;
    }

    public void setWindState(boolean windState) {
        this.windState = windState;
    }

    public boolean isChillState() {
        return chillState;
    }

    public void setChillState(boolean chillState) {
        this.chillState = chillState;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getTempValue() {
        return tempValue;
    }

    /**
     * This may start with '-' when the minus indicator is lit, e.g. "-5.2". Like windValue, it may
     * also hold "L" or be empty.
     */
    public void setTempValue(String tempValue) {
        this.tempValue = tempValue;
    }

    public int getTempUnit() {
        return tempUnit;
    }

    public void setTempUnit(int tempUnit) {
        this.tempUnit = tempUnit;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isBackLight() {
        return backLight;
    }

    public void setBackLight(boolean backLight) {
        this.backLight = backLight;
    }

    @Override
    public String toString() {
        return "AnemometerData{" +
                "windLevel=" + windLevel +
                ", windValue='" + windValue + '\'' +
                ", windUnit=" + windUnit +
                ", windSpecialState=" + windSpecialState +
                ", windState=" + windState +
                ", chillState=" + chillState +
                ", batteryLevel=" + batteryLevel +
                ", tempValue='" + tempValue + '\'' +
                ", tempUnit=" + tempUnit +
                ", time='" + time + '\'' +
                ", backLight='" + backLight + '\'' +
                '}';
    }
}
