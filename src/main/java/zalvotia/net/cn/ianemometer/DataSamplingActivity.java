/*
 * Lets the user choose a sampling rate from 1 to 120 per minute with a SeekBar, and keeps it in
 * SPUtils. initData loads the saved rate, and initViews shows it and moves the bar to match. The
 * change listener is attached only after that, so restoring the position does not run the
 * listener. Each move of the bar updates the shared progress field and the label, and onPause
 * writes that field back under Config.SAMPLING_RATE.
 */
package zalvotia.net.cn.ianemometer;

import zalvotia.net.cn.ianemometer.base.BaseActivity;
import zalvotia.net.cn.ianemometer.utils.Config;
import zalvotia.net.cn.ianemometer.utils.SPUtils;
import zalvotia.net.cn.ianemometerlibrary.bleprofile.BleProfileService;
import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * @desc 数据采样率Activity
 */
public class DataSamplingActivity extends BaseActivity implements View.OnClickListener {

    private SeekBar sb_sampling_rate;
    /**
     * The bar runs from 0 to 119, and each position is one less than the rate, so the rate covers
     * 1 to 120.
     */
    private static final int MAX_PROGRESS = 119;
    /**
     * Holds the rate itself, counted from 1, not the bar position.
     */
    private int progress;
    private TextView tv_show_rate;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        initEvents();
    }

    private void initData() {
        title = getIntent().getStringExtra(Config.ACTIVITY_TITLE);
        progress = (int) SPUtils.get(this, Config.SAMPLING_RATE, Config.DEFAULT_SAMPLING_RATE);
    }

    private void initViews() {
        setContentView(R.layout.activity_data_sampling);
        setActivityTitle(this,R.mipmap.back,title,false);
        tv_show_rate = findViewById(R.id.tv_show_rate);
        tv_show_rate.setText(String.format(getResources().getString(R.string.per_minute), progress));
        sb_sampling_rate = findViewById(R.id.sb_sampling_rate);
        sb_sampling_rate.setMax(MAX_PROGRESS);
        // Turns the rate into a bar position: a saved rate of 60 puts the thumb at 59.
        sb_sampling_rate.setProgress(progress - 1);
    }

    private void initEvents() {
        sb_sampling_rate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The parameter hides the field, hence the qualified name. Position 0 becomes a
                // rate of 1, and position 119 becomes 120.
                DataSamplingActivity.this.progress = progress + 1;
                tv_show_rate.setText(String.format(getResources().getString(R.string.per_minute),DataSamplingActivity.this.progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_title_left:
                this.finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the current rate each time the screen is paused or left, not on every drag step.
        SPUtils.put(this,Config.SAMPLING_RATE,progress);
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
