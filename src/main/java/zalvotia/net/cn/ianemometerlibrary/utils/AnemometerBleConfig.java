/*
 * Builds four-byte command frames for the meter and decodes its fourteen-byte status frames into
 * AnemometerData. In a status frame, each of bytes 1–11 is turned into a bit string by
 * ParseData.byteToBit. Each set bit is mapped through a PIN_* table to the name of a display
 * element, either a seven-segment piece such as "A5" or an indicator such as "MAX". handleBleData
 * validates length and checksum, gathers all the names into one list and runs readers over it. The
 * digit readers match seven-segment patterns and remove the matched names from that shared list.
 * Readers return 0 or an empty string when nothing relevant is lit.
 */
package zalvotia.net.cn.ianemometerlibrary.utils;

import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;

import java.util.ArrayList;
import java.util.List;

public class AnemometerBleConfig {


    public static final String DEVICE_NAME_1 = "HP-866B"; //风速仪


    /**
     * Command frame layout: [0] start flag, [1] command key, [2] checksum, [3] end flag (see
     * initCmd).
     */
    private static final byte TO_BLE_START_FLAG = (byte) 0xB5;
    public static final byte GET_AVG = (byte) 0x03; //获取平均值
    public static final byte CHANGE_MAX_MIN = (byte) 0x01; // 切换最大值最小值
    public static final byte CHANGE_WIND_UNIT = (byte) 0x02; //切换单位
    public static final byte CHANGE_TEMP_UNIT = (byte) 0x04;//切换温度单位摄氏度和华氏度
    public static final byte CONTROL_BACK_LIGHT= (byte) 0x05;
    public static final byte POWER_OFF= (byte) 0x06;//关机
    public static final byte POWER_ON= (byte) 0x07;//开机

    private static final byte TO_BLE_END_FLAG = (byte) 0xBB;

    /**
     * Status frame layout: [0] start flag, [1]..[11] display bits, [12] checksum, [13] end flag.
     */
    private static final byte TO_APP_START_FLAG = (byte) 0xA5;
    private static final byte TO_APP_END_FLAG = (byte) 0xAA;

    private static final int TO_BLE_CMD_LENGTH = 4;
    private static final int TO_APP_CMD_LENGTH = 14;


    /**
     * Glyph ids passed to getNumberList. NUMBER_L (10) is an extra "L" glyph, and getNumber
     * returns it as NUMBER_STR_L rather than as a digit.
     */
    private static final int NUMBER_0 = 0;
    private static final int NUMBER_1 = 1;
    private static final int NUMBER_2 = 2;
    private static final int NUMBER_3 = 3;
    private static final int NUMBER_4 = 4;
    private static final int NUMBER_5 = 5;
    private static final int NUMBER_6 = 6;
    private static final int NUMBER_7 = 7;
    private static final int NUMBER_8 = 8;
    private static final int NUMBER_9 = 9;
    private static final int NUMBER_L = 10;
    private static final String NUMBER_STR_L = "L";
    //风速等级
    private static final String T12 = "T12";
    private static final String T11 = "T11";
    private static final String T10 = "T10";
    private static final String T9 = "T9";
    private static final String T8 = "T8";
    private static final String T7 = "T7";
    private static final String T6 = "T6";
    private static final String T5 = "T5";
    private static final String T4 = "T4";
    private static final String T3 = "T3";
    private static final String T2 = "T2";
    private static final String T1 = "T1";
    //电池电量
    private static final String S1 = "S1";
    private static final String S2 = "S2";
    private static final String S3 = "S3";
    private static final String S4 = "S4";
    private static final String S5 = "S5";
    //单位风速
    private static final String H1 = "H1";
    private static final String H2 = "H2";
    private static final String H3 = "H3";
    private static final String H4 = "H4";
    private static final String H5 = "H5";
    private static final String H6 = "H6";
    //特殊状态
    private static final String MAX = "MAX";
    private static final String MIN = "MIN";
    private static final String AVG = "AVG";
    private static final String DP = "DP";
    /**
     * C and F are the temperature-unit indicators. Inside getNumberList, local variables with the
     * same names hide these constants.
     */
    private static final String C = "C";
    private static final String F = "F";
    private static final String WIND = "WIND";
    private static final String CHILL = "CHILL";
    private static final String BACKLIGHT = "BACKLIGHT";
    private static final String P1 = "P1";

    //风速值

    //整数 百
    private static final String WIND_HUNDREDS = "5";
    private static final String WIND_DECADE = "6";
    private static final String WIND_UNITS = "7";
    private static final String WIND_DECIMAL = "8";
    //温度值

    private static final String TEMP_HUNDREDS = "1";
    private static final String TEMP_DECADE = "2";
    private static final String TEMP_UNITS = "3";
    private static final String TEMP_DECIMAL = "4";

    //分段
    private static final String A5 = "A5";
    private static final String F5 = "F5";
    private static final String E5 = "E5";

    private static final String B5 = "B5";
    private static final String G5 = "G5";
    private static final String C5 = "C5";
    private static final String D5 = "D5";
    private static final String A6 = "A6";
    private static final String F6 = "F6";
    private static final String E6 = "E6";
    private static final String B6 = "B6";
    private static final String G6 = "G6";
    private static final String C6 = "C6";
    private static final String D6 = "D6";

    private static final String A7 = "A7";
    private static final String F7 = "F7";
    private static final String E7 = "E7";

    private static final String B7 = "B7";
    private static final String G7 = "G7";
    private static final String C7 = "C7";
    private static final String D7 = "D7";
    private static final String A8 = "A8";
    private static final String F8 = "F8";
    private static final String E8 = "E8";

    private static final String B8 = "B8";
    private static final String G8 = "G8";
    private static final String C8 = "C8";
    private static final String D8 = "D8";

    private static final String A2 = "A2";
    private static final String F2 = "F2";
    private static final String E2 = "E2";
    private static final String G1 = "G1";
    private static final String B2 = "B2";
    private static final String G2 = "G2";
    private static final String C2 = "C2";
    private static final String D2 = "D2";
    private static final String A3 = "A3";
    private static final String F3 = "F3";
    private static final String E3 = "E3";

    private static final String B3 = "B3";
    private static final String G3 = "G3";
    private static final String C3 = "C3";
    private static final String D3 = "D3";
    private static final String A4 = "A4";
    private static final String F4 = "F4";
    private static final String E4 = "E4";
    private static final String B4 = "B4";
    private static final String G4 = "G4";
    private static final String C4 = "C4";
    private static final String D4 = "D4";
    /**
     * Position 1 has only B1, C1 and G1 in the PIN tables. The temperature hundreds place can
     * therefore only read "1" or nothing, and G1 is read separately as the minus sign.
     */
    private static final String B1 = "B1";

    private static final String C1 = "C1";



    
    /**
     * Each PIN_n names the elements of one frame byte, with index i matching character i of that
     * byte's bit string. getAllPin feeds byte 11 to PIN_1, down to byte 1 to PIN_11. Empty entries
     * mark bits that no reader uses.
     */
    private static final String[] PIN_1 = {T12, T11, T10, T9, T4, T3, T2, T1};
    private static final String[] PIN_2 = {T5, T6, T7, T8, S1, S2, S3, S4};
    private static final String[] PIN_3 = {A5, F5, E5, MAX, AVG, G1, MIN, S5};
    private static final String[] PIN_4 = {B5, G5, C5, D5, B1, "", C1, ""};
    private static final String[] PIN_5 = {A6, F6, E6, WIND, A2, F2, E2, ""};
    private static final String[] PIN_6 = {B6, G6, C6, D6, B2, G2, C2, D2};
    private static final String[] PIN_7 = {A7, F7, E7, CHILL, A3, F3, E3, BACKLIGHT};
    private static final String[] PIN_8 = {B7, G7, C7, D7, B3, G3, C3, D3};
    private static final String[] PIN_9 = {A8, F8, E8, DP, A4, F4, E4, P1};
    private static final String[] PIN_10 = {B8, G8, C8, D8, B4, G4, C4, D4};
    private static final String[] PIN_11 = {H6, H5, H4, H3, H2, H1, C, F};


    /***
     * @param key 需要设置的功能
     */
    public static byte[] initCmd(byte key) {
        // Example: GET_AVG gives {B5, 03, B8, BB}, because 0xB5 + 0x03 = 0xB8. Any byte is
        // accepted as key; it is not checked against the command constants.
        byte[] bytes = new byte[TO_BLE_CMD_LENGTH];
        bytes[0] = TO_BLE_START_FLAG;
        bytes[1] = key;
        // The end flag must be written before the checksum. getCheckSum checks bytes[0] and
        // bytes[3], and returns 0xFF instead of a sum if either flag is absent.
        bytes[3] = TO_BLE_END_FLAG;
        bytes[2] = getCheckSum(true, bytes);
        return bytes;
    }

    /***
     * 获取校验和
     *
     * @param isTo  true to ble ；false to app
     */
    private static byte getCheckSum(boolean isTo, byte[] data) {
        // The sum covers index 0 up to length-2 (exclusive), i.e. every byte before the checksum
        // slot: bytes 0–1 of a command or bytes 0–11 of a status frame. A buffer of the wrong
        // length or missing either flag gets 0xFF.
        if (isTo) {
            if (data.length == TO_BLE_CMD_LENGTH && data[0] == TO_BLE_START_FLAG && data[3] == TO_BLE_END_FLAG) {
                return getByteSum(data, NUMBER_0, data.length - 2);
            }
        } else {
            if (data.length == TO_APP_CMD_LENGTH && data[0] == TO_APP_START_FLAG && data[13] == TO_APP_END_FLAG) {
                return getByteSum(data, NUMBER_0, data.length - 2);
            }
        }
        return (byte) 0xff;
    }

    /**
     * Adds the bytes in [start, end) into a byte, so the total wraps modulo 256. For example, 0xA5
     * + 0x80 = 0x125, of which only 0x25 is kept. An empty range gives 0.
     */
    private static byte getByteSum(byte[] data, int start, int end) {
        byte sum = 0x00;
        for (int i = start; i < end; i++) {
            sum += data[i];
        }
        return sum;
    }


    /**
     * Passes only a 14-byte array whose byte 12 equals getCheckSum(false, data). A null array
     * throws NullPointerException when its length is read.
     */
    private static boolean checkData(byte[] data) {

        if (data.length == TO_APP_CMD_LENGTH && data[12] == getCheckSum(false, data)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the frame fails checkData, so callers must check for null before using the
     * result.
     */
    public static AnemometerData handleBleData(byte[] bledata) {
        if (checkData(bledata)) {
            List<String> pinList = getAllPin(bledata);
            // getWindValue and getTempValue remove matched digit segments from pinList. Any reader
            // added later that needs those segment names must therefore run before them.
            int windLevel = getWindLevel(pinList);
            String windValue = getWindValue(pinList);
            int windUnit = getWindUnit(pinList);
            // The local windState is the max/min/avg code and windStableState is the WIND flag.
            // They fill the constructor's windSpecialState and windState parameters respectively.
            int windState = getWindSpecialState(pinList);
            boolean windStableState = getWindState(pinList);
            boolean chillState = getChillState(pinList);
            int batteryLevel = getBatteryLevel(pinList);
            String tempValue = getTempValue(pinList);
            int tempUnit = getTempUnit(pinList);
            // The time is not read from any frame byte; it comes from ParseData.getTime with the
            // pattern HH:mm:ss.
            String time = ParseData.getTime("HH:mm:ss");
            boolean backLight=getBackLightState(pinList);
            return new AnemometerData(windLevel, windValue, windUnit, windState, windStableState, chillState, batteryLevel, tempValue, tempUnit, time,backLight);
        }
        return null;
    }


    /**
     * Bytes are read in reverse table order, and bytes 0, 12 and 13 (flags and checksum) add
     * nothing. A new ArrayList is built on each call, and getNumber later shrinks it.
     */
    private static List<String> getAllPin(byte[] bledata) {
        List<String> result = new ArrayList<>();
        List<String> pin1 = getPin(ParseData.byteToBit(bledata[11]), PIN_1);
        List<String> pin2 = getPin(ParseData.byteToBit(bledata[10]), PIN_2);
        List<String> pin3 = getPin(ParseData.byteToBit(bledata[9]), PIN_3);
        List<String> pin4 = getPin(ParseData.byteToBit(bledata[8]), PIN_4);
        List<String> pin5 = getPin(ParseData.byteToBit(bledata[7]), PIN_5);
        List<String> pin6 = getPin(ParseData.byteToBit(bledata[6]), PIN_6);
        List<String> pin7 = getPin(ParseData.byteToBit(bledata[5]), PIN_7);
        List<String> pin8 = getPin(ParseData.byteToBit(bledata[4]), PIN_8);
        List<String> pin9 = getPin(ParseData.byteToBit(bledata[3]), PIN_9);
        List<String> pin10 = getPin(ParseData.byteToBit(bledata[2]), PIN_10);
        List<String> pin11 = getPin(ParseData.byteToBit(bledata[1]), PIN_11);
        result.addAll(pin1);
        result.addAll(pin2);
        result.addAll(pin3);
        result.addAll(pin4);
        result.addAll(pin5);
        result.addAll(pin6);
        result.addAll(pin7);
        result.addAll(pin8);
        result.addAll(pin9);
        result.addAll(pin10);
        result.addAll(pin11);
        return result;
    }

    /**
     * Character i of key adds pins[i] when it is '1'; any other character skips that slot. If
     * key's length differs from pins (8), nothing is added for that byte and no exception is
     * thrown.
     */
    private static List<String> getPin(String key, String[] pins) {
        List<String> result = new ArrayList<>();
        if (key.length() == pins.length) {
            for (int i = 0; i < pins.length; i++) {
                if (key.charAt(i) == '1') {
                    result.add(pins[i]);
                }
            }
        }
        return result;
    }

    /**
     * Checks T12 down to T1 and returns the first one lit, so the highest lit bar wins. For
     * example, with T3 and T5 lit the level is 5. With none lit it returns 0.
     */
    private static int getWindLevel(List<String> pinList) {
        if (pinList.contains(T12)) {
            return AnemometerData.WIND_LEVEL_12;
        } else if (pinList.contains(T11)) {
            return AnemometerData.WIND_LEVEL_11;
        } else if (pinList.contains(T10)) {
            return AnemometerData.WIND_LEVEL_10;
        } else if (pinList.contains(T9)) {
            return AnemometerData.WIND_LEVEL_9;
        } else if (pinList.contains(T8)) {
            return AnemometerData.WIND_LEVEL_8;
        } else if (pinList.contains(T7)) {
            return AnemometerData.WIND_LEVEL_7;
        } else if (pinList.contains(T6)) {
            return AnemometerData.WIND_LEVEL_6;
        } else if (pinList.contains(T5)) {
            return AnemometerData.WIND_LEVEL_5;
        } else if (pinList.contains(T4)) {
            return AnemometerData.WIND_LEVEL_4;
        } else if (pinList.contains(T3)) {
            return AnemometerData.WIND_LEVEL_3;
        } else if (pinList.contains(T2)) {
            return AnemometerData.WIND_LEVEL_2;
        } else if (pinList.contains(T1)) {
            return AnemometerData.WIND_LEVEL_1;
        }
        return 0;
    }

    /**
     * Joins hundreds, tens, units, a '.' when DP is lit, and the decimal digit; unlit positions
     * add "". For example, B7, C7, DP and A8–F8 lit give "1.0" (units 1, decimal 0).
     */
    private static String getWindValue(List<String> pinList) {
        String hundred = getNumber(WIND_HUNDREDS, pinList);
        String decade = getNumber(WIND_DECADE, pinList);
        String units = getNumber(WIND_UNITS, pinList);
        String decimal = getNumber(WIND_DECIMAL, pinList);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(hundred).append(decade).append(units).append(pinList.contains(DP) ? "." : "").append(decimal);
        return stringBuffer.toString();
    }

    /**
     * Returns the code of the first lit indicator from H1 to H6, giving WIND_UNIT_MPH through
     * WIND_UNIT_BFT in that order, or 0 if none is lit.
     */
    private static int getWindUnit(List<String> pinList) {
        if (pinList.contains(H1)) {
            return AnemometerData.WIND_UNIT_MPH;
        } else if (pinList.contains(H2)) {
            return AnemometerData.WIND_UNIT_KNOTS;
        } else if (pinList.contains(H3)) {
            return AnemometerData.WIND_UNIT_FT;
        } else if (pinList.contains(H4)) {
            return AnemometerData.WIND_UNIT_KM;
        } else if (pinList.contains(H5)) {
            return AnemometerData.WIND_UNIT_M;
        } else if (pinList.contains(H6)) {
            return AnemometerData.WIND_UNIT_BFT;
        }
        return 0;
    }

    /**
     * MAX wins over MIN, and MIN over AVG. A result of 0 means none of the three is lit.
     */
    private static int getWindSpecialState(List<String> pinList) {
        if (pinList.contains(MAX)) {
            return AnemometerData.WIND_VALUE_MAX;
        } else if (pinList.contains(MIN)) {
            return AnemometerData.WIND_VALUE_MIN;
        } else if (pinList.contains(AVG)) {
            return AnemometerData.WIND_VALUE_AVG;
        }
        return 0;
    }

    /**
     * This reader and the next two only report whether their indicator name (WIND, CHILL or
     * BACKLIGHT) is in the list.
     */
    private static boolean getWindState(List<String> pinList) {
        if (pinList.contains(WIND)) {
            return true;
        }
        return false;
    }

    private static boolean getChillState(List<String> pinList) {
        if (pinList.contains(CHILL)) {
            return true;
        }
        return false;
    }

    private static boolean getBackLightState(List<String> pinList) {
        if (pinList.contains(BACKLIGHT)) {
            return true;
        }
        return false;
    }

    /**
     * S4 is tested first and S5 last, so level 5 is reported only when S1–S4 are all off. For
     * example, S2 and S5 both lit gives 2.
     */
    private static int getBatteryLevel(List<String> pinList) {
        if (pinList.contains(S4)) {
            return AnemometerData.BATTERY_LEVEL_4;
        } else if (pinList.contains(S3)) {
            return AnemometerData.BATTERY_LEVEL_3;
        } else if (pinList.contains(S2)) {
            return AnemometerData.BATTERY_LEVEL_2;
        } else if (pinList.contains(S1)) {
            return AnemometerData.BATTERY_LEVEL_1;
        } else if (pinList.contains(S5)) {
            return AnemometerData.BATTERY_LEVEL_5;
        }
        return 0;
    }

    /**
     * Uses the same layout as getWindValue with positions 1–4, P1 as the decimal point, and a
     * leading '-' when G1 is lit. getNumber never removes G1, because the only pattern that can
     * match at position 1 is "1" (B1, C1). The minus check therefore still sees G1 after the
     * digits are read.
     */
    private static String getTempValue(List<String> pinList) {
        String hundred = getNumber(TEMP_HUNDREDS, pinList);
        String decade = getNumber(TEMP_DECADE, pinList);
        String units = getNumber(TEMP_UNITS, pinList);
        String decimal = getNumber(TEMP_DECIMAL, pinList);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(pinList.contains(G1) ? "-" : "").append(hundred).append(decade).append(units).append(pinList.contains(P1) ? "." : "").append(decimal);
        return stringBuffer.toString();
    }

    /**
     * C wins if both C and F are lit; the result is 0 if neither is.
     */
    private static int getTempUnit(List<String> pinList) {
        if (pinList.contains(C)) {
            return AnemometerData.TEMP_UNIT_C;
        } else if (pinList.contains(F)) {
            return AnemometerData.TEMP_UNIT_F;
        }
        return 0;
    }

    /**
     * Tries glyphs in the order 8, 0, 6, 9, 2, 3, 5, 4, 7, L, 1 and takes the first whose segments
     * are all present. containsAll ignores extra lit segments, so each glyph whose segments
     * include another glyph's is tried before that glyph. For example, lit A, B, C, D, G fails 8,
     * 0, 6, 9 and 2, then matches 3 rather than 7 or 1. A match removes that glyph's segments from
     * the caller's list; if nothing matches, the result is "".
     */
    private static String getNumber(String position, List<String> pinList) {
        if (pinList.containsAll(getNumberList(position, NUMBER_8))) {
            pinList.removeAll(getNumberList(position, NUMBER_8));
            return String.valueOf(NUMBER_8);
        } else if (pinList.containsAll(getNumberList(position, NUMBER_0))) {
            pinList.removeAll(getNumberList(position, NUMBER_0));
            return String.valueOf(NUMBER_0);
        } else if (pinList.containsAll(getNumberList(position, NUMBER_6))) {
            pinList.removeAll(getNumberList(position, NUMBER_6));
            return String.valueOf(NUMBER_6);
        } else if (pinList.containsAll(getNumberList(position, NUMBER_9))) {
            pinList.removeAll(getNumberList(position, NUMBER_9));
            return String.valueOf(NUMBER_9);
        } else if (pinList.containsAll(getNumberList(position, NUMBER_2))) {
            pinList.removeAll(getNumberList(position, NUMBER_2));
            return String.valueOf(NUMBER_2);
        } else if (pinList.containsAll(getNumberList(position, NUMBER_3))) {
            pinList.removeAll(getNumberList(position, NUMBER_3));
            return String.valueOf(NUMBER_3);
        } else if (pinList.containsAll(getNumberList(position, NUMBER_5))) {
            pinList.removeAll(getNumberList(position, NUMBER_5));
            return String.valueOf(NUMBER_5);
        } else if (pinList.containsAll(getNumberList(position, NUMBER_4))) {
            pinList.removeAll(getNumberList(position, NUMBER_4));
            return String.valueOf(NUMBER_4);
        } else if (pinList.containsAll(getNumberList(position, NUMBER_7))) {
            pinList.removeAll(getNumberList(position, NUMBER_7));
            return String.valueOf(NUMBER_7);
        } else if (pinList.containsAll(getNumberList(position, NUMBER_L))) {
            pinList.removeAll(getNumberList(position, NUMBER_L));
            return NUMBER_STR_L;
        } else if (pinList.containsAll(getNumberList(position, NUMBER_1))) {
            pinList.removeAll(getNumberList(position, NUMBER_1));
            return String.valueOf(NUMBER_1);
        }
        return "";
    }

    /**
     * Returns the segment names of one glyph at one position; for example, position "7" with 4
     * gives [B7, C7, F7, G7]. The sets follow the usual seven-segment lettering: A at the top, B
     * to F clockwise, G in the middle. A value outside the eleven cases gives an empty list.
     */
    private static List<String> getNumberList(String position, int value) {
        List<String> result = new ArrayList<>();
        String A = new StringBuffer().append("A").append(position).toString();
        String B = new StringBuffer().append("B").append(position).toString();
        // The locals C and F hide the class constants of the same names for the rest of this
        // method.
        String C = new StringBuffer().append("C").append(position).toString();
        String D = new StringBuffer().append("D").append(position).toString();
        String E = new StringBuffer().append("E").append(position).toString();
        String F = new StringBuffer().append("F").append(position).toString();
        String G = new StringBuffer().append("G").append(position).toString();
        switch (value) {
            case NUMBER_0:
                result.add(A);
                result.add(B);
                result.add(C);
                result.add(D);
                result.add(E);
                result.add(F);
                break;
            case NUMBER_1:
                result.add(B);
                result.add(C);
                break;
            case NUMBER_2:
                result.add(A);
                result.add(B);
                result.add(D);
                result.add(E);
                result.add(G);
                break;
            case NUMBER_3:
                result.add(A);
                result.add(B);
                result.add(C);
                result.add(D);
                result.add(G);
                break;
            case NUMBER_4:
                result.add(B);
                result.add(C);
                result.add(F);
                result.add(G);
                break;
            case NUMBER_5:
                result.add(A);
                result.add(C);
                result.add(D);
                result.add(F);
                result.add(G);
                break;
            case NUMBER_6:
                result.add(A);
                result.add(C);
                result.add(D);
                result.add(E);
                result.add(F);
                result.add(G);
                break;
            case NUMBER_7:
                result.add(A);
                result.add(B);
                result.add(C);
                break;
            case NUMBER_8:
                result.add(A);
                result.add(B);
                result.add(C);
                result.add(D);
                result.add(E);
                result.add(F);
                result.add(G);
                break;
            case NUMBER_9:
                result.add(A);
                result.add(B);
                result.add(C);
                result.add(D);
                result.add(F);
                result.add(G);
                break;
            case NUMBER_L:
                result.add(D);
                result.add(E);
                result.add(F);
                break;
        }
        return result;
    }


}
