/*
 * Shows an about screen with the app's version name. onCreate reads the title from the launching
 * intent and the version from AppUtils, then builds the views, which use both values. The
 * Bluetooth hooks that BaseActivity requires are left empty because this screen uses no device
 * data.
 */
package zalvotia.net.cn.ianemometer;

import zalvotia.net.cn.ianemometer.base.BaseActivity;
import zalvotia.net.cn.ianemometer.utils.AppUtils;
import zalvotia.net.cn.ianemometer.utils.Config;
import zalvotia.net.cn.ianemometerlibrary.bleprofile.BleProfileService;
import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * @desc  关于我们Activity，展示版本号
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Title text passed in by the caller under Config.ACTIVITY_TITLE; it is null if the intent has
     * no such extra.
     */
    private String title;
    private String version;

    private TextView tv_show_version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDatas();
        initViews();
    }

    private void initDatas() {
        title = getIntent().getStringExtra(Config.ACTIVITY_TITLE);
        version = AppUtils.getVersionName(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_about_us);
        setActivityTitle(this, R.mipmap.back,title,false);
        tv_show_version = findViewById(R.id.tv_show_version);
        // The string resource is a format pattern that receives the version name, so initDatas
        // must run first or the text would read "null".
        tv_show_version.setText(String.format(getResources().getString(R.string.version),version));
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled, and it closes this screen.
        switch (v.getId()) {
            case R.id.ib_title_left:
                this.finish();
                break;
        }
    }

    @Override
    protected void onServiceBinded(BleProfileService.LocalBinder binder) {

    }

    @Override
    protected void getAnemometerData(AnemometerData anemometerData) {

    }

    @Override
    protected void onDeviceConnected() {

    }

    @Override
    protected void onIndicationSuccess() {

    }
}
