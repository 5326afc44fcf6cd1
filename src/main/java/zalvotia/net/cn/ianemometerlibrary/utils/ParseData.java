/*
 * Static helpers that turn raw Bluetooth bytes into readable values: unsigned hex and bit strings,
 * big-endian 16-bit readings, a dated firmware version, a colon-separated address and hex dumps.
 * Most converters build on byteToBit and binaryToHex. subBytes signals a bad range by returning
 * null, which getVersion and getBroadAddress pass on to their callers. No state is kept; the time
 * helpers format the current clock.
 */
package zalvotia.net.cn.ianemometerlibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据解析工具
 *
 */
public class ParseData {
    /**
     * byte转十六进制字符串
     *
     * @param b 待转换字节
     * @return 转换后的结果
     */
    public static String binaryToHex(byte b) {
        // byteToBit gives the eight bits with no sign, so parsing base 2 yields 0..255; for
        // example (byte)0xF3 becomes "11110011", then 243, then "F3". There is no leading zero:
        // 0x05 gives "5".
        int b1 = Integer.parseInt(byteToBit(b), 2);
        return Integer.toHexString(b1).toUpperCase();
    }

    /**
     * 转为二进制
     */
    public static String byteToBit(byte b) {
        // Bits are taken most significant first and each is masked to 0 or 1, so the string always
        // has eight characters, even for negative bytes.
        return "" + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
                + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
                + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
                + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
    }

    public static double getData(int highIndex, int lowIndex, byte[] value) {
        // The two bytes form an unsigned big-endian value; for example high 0x01 and low 0x2C give
        // 300.
        double data = ((value[highIndex] & 0xff) << 8) + (value[lowIndex] & 0xff);
        L.e("ParseData", "data = " + (data));
        // Dividing by ten gives one decimal place, so 300 is returned as 30.0.
        return data / 10;
    }


    /**
     * 二进制转十进制
     *
     * @param b 待转换字节
     * @return 转换后的结果
     */
    public static int binaryToDecimal(byte b) {
        return Integer.parseInt(byteToBit(b), 2);
    }

    /**
     * 截取字节数组 左闭右开
     *
     * @param value 目标字节数组
     * @param start 开始下标
     * @param end   结束下标
     * @return 子数组
     */
    public static byte[] subBytes(byte[] value, int start, int end) {
        // Returns null when the array is shorter than the span end - start or ends before end. The
        // span is half-open, [start, end).
        if (value.length < end - start || value.length < end) {
            return null;
        } else {
            // If start is greater than end, the size is negative and creating the array throws.
            byte[] result = new byte[end - start];
            for (int i = start; i < end; i++) {
                result[i - start] = value[i];
            }
            return result;
        }
    }

    /**
     * 补0
     *
     * @param str str
     * @return String
     */
    public static String addZero(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        // Only one-character strings are padded; empty or longer strings come back unchanged.
        if (str.length() == 1) {
            stringBuffer.append("0").append(str);
            return stringBuffer.toString();
        } else {
            return str;
        }
    }

    /**
     * 获取固件版本
     *
     * @param value 蓝牙原始数据
     * @return 固件版本 yyyy-MM-dd-X
     */
    public static String getVersion(byte[] value, int start, int end) {
        StringBuffer stringBuffer = new StringBuffer();
        byte[] result = subBytes(value, start, end);
        if (result == null) {
            return null;
        }
        String hex = addZero(binaryToHex(result[0]));
        // The first byte holds the year offset in its high nibble and the month in its low nibble.
        // For example, 0x9C becomes "9C", so the year is 9 + 2015 = 2024 and the month is 12.
        String year = String.valueOf(Integer.valueOf(hex.substring(0, 1), 16) + 2015);
        stringBuffer.append(year).append("-");
        String month = String.valueOf(Integer.valueOf(hex.substring(1, hex.length()), 16));
        // The second byte is the day in decimal and the third is an unpadded hex suffix. A slice
        // shorter than three bytes throws here.
        stringBuffer.append(addZero(month)).append("-").append(addZero(String.valueOf(binaryToDecimal(result[1])))).append("-").append(binaryToHex(result[2]));
        return stringBuffer.toString();
    }

    /**
     * 获取广播地址
     *
     * @param broadAddress 蓝牙广播地址
     * @return 地址
     */
    public static String getBroadAddress(byte[] broadAddress) {
        // This takes the last six bytes. An array shorter than six fails the subBytes length
        // check, so the method returns null.
        byte[] result = subBytes(broadAddress, broadAddress.length - 6, broadAddress.length);
        if (result == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        // The bytes are walked in reverse, so 11 22 33 44 55 66 produce "66:55:44:33:22:11".
        for (int i = result.length - 1; i >= 0; i--) {
            stringBuffer.append(addZero(binaryToHex(result[i])));
            if (i > 0) {
                stringBuffer.append(":");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 获取当前时间
     *
     * @param pattern 时间格式
     * @return 当前时间
     */
    public static String getTime(String pattern) {
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前时间
     *
     * @return 当前时间
     */
    public static String getTxtTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取广播数据信息
     *
     * @param broadInfo 广播原始信息
     * @return 16进制字符串
     */
    public static String getBroadInfo(byte[] broadInfo) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[");
        for (int i = 0; i < broadInfo.length; i++) {
            if (i != 0) {
                stringBuffer.append(", ");
            }
            // Elements are unpadded, so 0x0A prints as "A".
            stringBuffer.append(binaryToHex(broadInfo[i]));
        }
        stringBuffer.append("]");
        return stringBuffer.toString();
    }

    public static String convertHexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        // Stopping at length - 1 drops a trailing odd character. Each pair becomes the char with
        // that code.
        for (int i = 0; i < hex.length() - 1; i += 2) {
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char) decimal);
        }
        return sb.toString();
    }

    public static String getManuData(byte[] manuData) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < manuData.length; i++) {
            // Bytes below 0x10 give a one-character hex string, which the pair loop skips. Other
            // bytes become their char, for example 0x41 becomes "A".
            stringBuffer.append(convertHexToString(binaryToHex(manuData[i])));
        }
        return stringBuffer.toString();
    }

    public static String byte2HexStr(byte[] b) {
        if (b == null) {
            return "";
        }
        String stmp;
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            // Each byte becomes two lowercase digits followed by a space, so {0x0A, (byte)0xFF}
            // gives "0a ff ".
            stmp = Integer.toHexString(b[n] & 0xFF);//& 0xFF有符号转为无符号
            sb.append((stmp.length() == 1) ? ("0" + stmp) : stmp);
            sb.append(" ");
        }
        return sb.toString();
    }

    public static int getData(byte high, byte low) {

        // This is the same unsigned big-endian join as getData above, but unscaled: 0..65535.
        return ((high & 0xff) << 8) + (low & 0xff);
    }
}
