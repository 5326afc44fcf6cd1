/*
 * Stores the application object in a static field for getInstance and starts crash reporting when
 * the process starts.
 */
package zalvotia.net.cn.ianemometer;

import zalvotia.net.cn.ianemometerlibrary.utils.L;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {


    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        L.i("MyApplication", "MyApplication.onCreate");
        instance = this;
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID",
                false);
    }

    public static MyApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }
}
