/*
 * Lets the user edit the idle minutes before the anemometer powers off. The field starts with the
 * stored value. On saving, the text must be non-empty and within 0 to 999. It is then written to
 * preferences and broadcast with EXTRA_TIME, so a running MyActivity reschedules its timer without
 * rereading preferences. The BLE callbacks inherited from the base class are left empty, so this
 * screen ignores device events.
 */
package zalvotia.net.cn.ianemometer;

import zalvotia.net.cn.RippleEffect.RippleView;
import zalvotia.net.cn.ianemometer.base.BaseActivity;
import zalvotia.net.cn.ianemometer.utils.Config;
import zalvotia.net.cn.ianemometer.utils.SPUtils;
import zalvotia.net.cn.ianemometer.utils.T;
import zalvotia.net.cn.ianemometerlibrary.bleprofile.BleProfileService;
import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

public class SetTimeOffActivity extends BaseActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener {

    private EditText et_set_time_off;
    private String title;
    private int time;

    /**
     * Must match the filter MyActivity registers, since the broadcast carries only this action.
     */
    public static final String BROADCAST_TIME_CHANGED = "BROADCAST_TIME_CHANGED";
    public static final String EXTRA_TIME = "EXTRA_TIME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    private void initData() {
        title = getIntent().getStringExtra(Config.ACTIVITY_TITLE);
        time = (Integer) SPUtils.get(this, Config.TIME_OFF, Config.DEFAULT_TIME_OFF);
    }

    private void initViews() {
        setContentView(R.layout.activity_set_time_off);
        setActivityTitle(this, R.mipmap.back, title, true);
        et_set_time_off = findViewById(R.id.et_set_time_off);
        et_set_time_off.setText(String.valueOf(time));
        // Puts the cursor after the last digit, e.g. "15" places it at 2.
        et_set_time_off.setSelection(String.valueOf(time).length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_left:
                finish();
                break;
        }
    }

    @Override
    public void onComplete(RippleView view) {
        switch (view.getId()) {
            case R.id.rv_title_right://保存设置好的关机时长
                String data = et_set_time_off.getText().toString();
                if (TextUtils.isEmpty(data)) {
                    T.showShort(this, R.string.time_null);
                    return;
                }
                time = Integer.valueOf(data);
                // 0 passes this check; MyActivity schedules no power-off for 0.
                if (time < 0 || time > 999) {
                    T.showShort(this, R.string.time_error);
                    return;
                }
                // Stored before broadcasting, so a MyActivity created later reads the same value.
                SPUtils.put(this, Config.TIME_OFF, time);
                T.showShort(this, R.string.save_success);
                sendBroadCast(time);
                finish();
                break;
        }
    }

    private void sendBroadCast(int time) {
        Intent intent = new Intent(BROADCAST_TIME_CHANGED);
        intent.putExtra(EXTRA_TIME, time);
        sendBroadcast(intent);
    }

    @Override
    protected void onServiceBinded(BleProfileService.LocalBinder binder) {

    }

    @Override
    protected void onIndicationSuccess() {
    }

    @Override
    protected void onDeviceConnected() {

    }

    @Override
    protected void getAnemometerData(AnemometerData anemometerData) {

    }
}
