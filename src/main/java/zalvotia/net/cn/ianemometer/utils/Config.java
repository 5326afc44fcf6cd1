/*
 * Holds the app's shared constants (preference keys, default units and rates, update file names)
 * and two helpers: one rounds a float half-up to a given number of decimals, the other picks the
 * folder where exported and downloaded files go. The folder helper is called both by other classes
 * with a Context and here at class load with null to build the update directory.
 */
package zalvotia.net.cn.ianemometer.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 配置文件
 */

public class Config {
    /**
     * 保存设置的时间更新频率
     */
    public static final String SAMPLING_RATE = "SAMPLING_RATE";
    /**
     * 默认的时间更新频率
     */
    public static final int DEFAULT_SAMPLING_RATE = 60;
    /**
     * 保存设置的休眠时间
     */
    public static final String TIME_OFF = "TIME_OFF";
    /**
     * 默认的休眠时间
     */
    public static final int DEFAULT_TIME_OFF = 0;
    /**
     * 默认的风速单位
     */
    public static final int DEFAULT_WIND_UNIT = 4;
    /**
     * 默认的温度单位
     */
    public static final int DEFAULT_TEMP_UNIT = 1;
    /**
     * intent传值赋值
     */
    public static final String ACTIVITY_TITLE = "ACTIVITY_TITLE";
    /**
     * apk文件在sd卡上的存放文件夹
     */
    public static final String APK_UPDATE_DIRECTORY = getSDPath(null) + "update/";
    /**
     * 服务器版本名称的保存键
     */

    public static final String SERVER_VER_NAME = "SEVER_VER_NAME";

    /**
     * 将要下载的文件版本名称
     */

    public static final String DOWNLOAD_VER_NAME = "DOWNLOAD_VER_NAME";

    /**
     * 当前版本名称
     */

    public static final String LOCAL_VER_NAME = "LOCAL_VER_NAME";


    /**
     * The system property ianemometer.server points the update check at another server.
     */
    public static final String SERVER_URL = System.getProperty("ianemometer.server", "http://203.0.113.10/app/iAnemometer/app/");
    /**
     * Server-side file names; the shown code only declares them and does not show how they are
     * joined to SERVER_URL.
     */
    public static final String UPDATE_URL = "update.txt";
    public static final String APP_NAME = "iAnemometer.apk";

    public static final String APP_UPDATE_NAME = "iAnemometer";
    public static final String APP_FILE_TYPE = ".apk";
    /**
     * One minute in milliseconds: 1 * 60 * 1000 = 60000.
     */
    public static final long DEFAULT_DURATION = 1 * 60 * 1000;

    /**
     * 保留decimal位小数
     *
     * @param num     要保留小数的数
     * @param decimal 位数
     * @return 保留位数后的数
     */
    public static float keepDecimal(float num, int decimal) {
        // The float is widened to its exact binary value before rounding; for example,
        // keepDecimal(1.25f, 1) rounds 1.25 half-up to 1.3.
        return new BigDecimal(num).setScale(decimal, RoundingMode.HALF_UP)
                .floatValue();
    }

    /**
     * 获取sd卡文件路径
     *
     * @return
     */
    public static String getSDPath(Context context) {
        // Returns one of three results: the app's own Downloads folder, a folder named iAnemometer
        // under the storage root, or an empty string when storage is not mounted. Every non-empty
        // result ends with a separator, so callers can append a file name directly.
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            // From Android 11 (API 30) on, the app-specific folder is used when a Context is
            // given. A null Context, as in APK_UPDATE_DIRECTORY, falls back to the root-based
            // folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (context != null) {
                    File t = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    return t.toString() + File.separator;
                }
                sdDir = Environment.getExternalStorageDirectory();
                return sdDir.toString() + File.separator + "iAnemometer" + File.separator;
            }
            sdDir = Environment.getExternalStorageDirectory();
            return sdDir.toString() + File.separator + "iAnemometer" + File.separator;
        }
        // When storage is not mounted, callers get "", so any path they build from it is relative.
        return "";
    }
}
