/*
 * Drives the live readout screen. The host activity, which must implement OnFragListener, receives
 * every button press through onClick. Readings come back through onGetData and are spread over the
 * wind and temperature texts, the wind-level image, the unit and special-state radio groups, the
 * state checkboxes, the backlight button and the chart. The fields windUnit and tempUnit remember
 * the units last shown on the two chart axis labels, so those labels are rewritten only on change.
 * onDeviceConnected and onDeviceDisconnected toggle the start button, and onSaveGraph saves a
 * screenshot on a worker thread when the chart holds data.
 */
package zalvotia.net.cn.ianemometer.fragments;

import zalvotia.net.cn.ianemometer.MyActivity;
import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometer.fragments.base.MyFragment;
import zalvotia.net.cn.ianemometer.impl.OnFragListener;
import zalvotia.net.cn.ianemometer.impl.OnGetDataListener;
import zalvotia.net.cn.ianemometer.utils.Config;
import zalvotia.net.cn.ianemometer.utils.ExportExcel;
import zalvotia.net.cn.ianemometer.utils.ScreenUtils;
import zalvotia.net.cn.ianemometer.utils.T;
import zalvotia.net.cn.ianemometer.views.MultiAxisChartView;
import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;
import zalvotia.net.cn.ianemometerlibrary.utils.L;
import zalvotia.net.cn.ianemometerlibrary.utils.ParseData;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * 包名：     zalvotia.net.cn.ianemometer.fragments
 * 文件描述：  主界面
 */
public class HomePageFragment extends MyFragment implements OnGetDataListener, View.OnClickListener {
    private View view;
    private TextView tv_wind_value;
    private TextView tv_temp_value;
    private Button btn_max_min;
    private Button btn_avg;
    private Button btn_wind_unit;//风速单位
    private Button btn_temp_unit;//温度单位
    private Button btn_start;
    private Button btn_switch_light;//控制屏幕背光

    private ImageView iv_wind_level;
    private RadioGroup rg_wind_unit;
    private RadioGroup rg_special_state;
    private CheckBox cb_wind_state;
    private CheckBox cb_chill_state;
    private Button btn_reset;
    private TextView tv_left_chart_label;
    private TextView tv_right_chart_label;
    private String[] tempUnitArr;
    private String[] windUnitArr;
    private MultiAxisChartView line_chart_view;
    private static final String TAG = "HomePageFragment";
    /**
     * Set in onAttach from the host activity and used by every button action; it stays null until
     * the fragment is attached.
     */
    private OnFragListener onFragListener;
    //风速单位
    private int windUnit = Config.DEFAULT_WIND_UNIT;
    //温度单位
    private int tempUnit = Config.DEFAULT_TEMP_UNIT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached and reused. If it is still attached to an earlier container it is
        // detached, so the caller can add it again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home_page, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        initData();//初始化数据
        initViews();//初始化控件
        setEvents();//初始化事件
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        tempUnitArr = getResources().getStringArray(R.array.Temp_Unit_Arr);
        windUnitArr = getResources().getStringArray(R.array.Wind_Unit_Arr);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnFragListener, or this cast throws ClassCastException.
        this.onFragListener = (OnFragListener) activity;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        tv_wind_value = view.findViewById(R.id.tv_wind_value);
        tv_temp_value = view.findViewById(R.id.tv_temp_value);
        // Until the first reading, the temperature shows the fixed text 25.6 in the default unit.
        showTempValue(tempUnit, "25.6");
        btn_max_min = view.findViewById(R.id.btn_max_min);
        btn_avg = view.findViewById(R.id.btn_avg);
        btn_wind_unit = view.findViewById(R.id.btn_wind_unit);
        btn_temp_unit = view.findViewById(R.id.btn_temp_unit);
        btn_switch_light = view.findViewById(R.id.btn_switch_light);
        // Backlight and start-button states are read from static flags on MyActivity, so a
        // recreated view matches the state reached earlier. Readings and connection events update
        // these states afterwards.
        setBackLightBg(MyActivity.isLightOn);
        iv_wind_level = view.findViewById(R.id.iv_wind_level);
        rg_wind_unit = view.findViewById(R.id.rg_wind_unit);
        rg_special_state = view.findViewById(R.id.rg_special_state);
        cb_wind_state = view.findViewById(R.id.cb_wind_state);
        cb_chill_state = view.findViewById(R.id.cb_chill_state);
        btn_start = view.findViewById(R.id.btn_start);
        btn_start.setEnabled(MyActivity.isStart);
        btn_reset = view.findViewById(R.id.btn_reset);
        tv_left_chart_label = view.findViewById(R.id.tv_left_chart_label);
        tv_right_chart_label = view.findViewById(R.id.tv_right_chart_label);
        // Axis labels start from the default units. showLeftChartLabel and showRightChartLabel
        // later compare incoming units against these same fields.
        tv_left_chart_label.setText(String.format(getResources().getString(R.string.wind_value_chart), windUnitArr[windUnit]));
        tv_right_chart_label.setText(String.format(getResources().getString(R.string.temp_value_chart), tempUnitArr[tempUnit]));
        line_chart_view = view.findViewById(R.id.line_chart_view);
    }

    /**
     * 设置事件
     */
    private void setEvents() {
        btn_max_min.setOnClickListener(this);
        btn_avg.setOnClickListener(this);
        btn_wind_unit.setOnClickListener(this);
        btn_temp_unit.setOnClickListener(this);
        btn_switch_light.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
    }

    /**
     * 设置背光的背景
     *
     * @param isOn 背光是否开启
     */
    private void setBackLightBg(boolean isOn) {
        if (isOn) {
            btn_switch_light.setBackgroundResource(R.drawable.switch_light_on);
        } else {
            btn_switch_light.setBackgroundResource(R.drawable.switch_light_off);
        }
    }

    @Override
    protected void visible() {
    }

    @Override
    protected void inVisible() {
    }


    @Override
    public void onDeviceConnected() {
        btn_start.setEnabled(true);
    }

    @Override
    public void onGetData(AnemometerData data) {
        // Null readings are ignored. Each reading refreshes every widget; the temperature text is
        // rebuilt each time, while the axis labels change only when the unit differs from the
        // stored one.
        if (data != null) {
            tv_wind_value.setText(data.getWindValue());
            iv_wind_level.setImageLevel(data.getWindLevel());
            showWindUnit(data);
            showSpecialState(data);
            cb_wind_state.setChecked(data.isWindState());
            cb_chill_state.setChecked(data.isChillState());
            showTempValue(data.getTempUnit(), data.getTempValue());
            showLeftChartLabel(data.getWindUnit());
            showRightChartLabel(data.getTempUnit());
            line_chart_view.setValues(data);
            // The backlight icon follows the device's reported state rather than the button press,
            // so it changes only after a reading confirms the switch.
            setBackLightBg(data.isBackLight());
        }
    }

    /**
     * 显示左侧图表的单位标签
     *
     * @param windUnit 风速单位
     */
    private void showLeftChartLabel(int windUnit) {
        // Example: the stored unit is 0 and a reading carries unit 3. The field becomes 3 and the
        // label takes windUnitArr[3]; later readings in unit 3 skip the formatting.
        if (this.windUnit != windUnit) {
            this.windUnit = windUnit;
            tv_left_chart_label.setText(String.format(getResources().getString(R.string.wind_value_chart), windUnitArr[windUnit]));
        }
    }

    /**
     * 显示右侧图表的单位标签
     *
     * @param tempUnit 温度单位
     */
    private void showRightChartLabel(int tempUnit) {
        if (this.tempUnit != tempUnit) {
            this.tempUnit = tempUnit;
            tv_right_chart_label.setText(String.format(getResources().getString(R.string.temp_value_chart), tempUnitArr[tempUnit]));
        }
    }

    /**
     * 显示温度值及单位
     *
     * @param tempUnit  温度单位
     * @param tempValue 温度值
     */
    private void showTempValue(int tempUnit, String tempValue) {
        // tempUnit indexes Temp_Unit_Arr directly and must be within its range.
        String unit = tempUnitArr[tempUnit];
        String tempStr = String.format(getResources().getString(R.string.temp_value_home), tempValue, unit);
        // The formatted text must contain at least two space-separated words, and the bold,
        // 1.4x-size spans cover the second word. Example: if the first word has 4 characters and
        // the second is 25.6, the spans run from 5 to 9, skipping the space after the first word.
        String[] arr = tempStr.split(" ");
        SpannableString spannableString = new SpannableString(tempStr);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), arr[0].length() + 1, arr[0].length() + arr[1].length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.4f), arr[0].length() + 1, arr[0].length() + arr[1].length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_temp_value.setText(spannableString);
    }

    /**
     * 显示特殊状态
     *
     * @param data 实体类
     */
    private void showSpecialState(AnemometerData data) {
        int specialState = data.getWindSpecialState();
        L.e(TAG, "Wind special state: " + specialState);
        // Any value that matches none of the constants reaches default, falls through into case 0
        // and clears the selection.
        switch (specialState) {
            default:
            case 0:
                rg_special_state.clearCheck();
                break;
            case AnemometerData.WIND_VALUE_MAX:
                rg_special_state.check(R.id.rb_max);
                break;
            case AnemometerData.WIND_VALUE_MIN:
                rg_special_state.check(R.id.rb_min);
                break;
            case AnemometerData.WIND_VALUE_AVG:
                rg_special_state.check(R.id.rb_avg);
                break;

        }
    }

    /**
     * 设置风速单位
     *
     * @param data 实体类
     */
    private void showWindUnit(AnemometerData data) {
        int windUnit = data.getWindUnit();
        // Unit values other than the five listed constants leave the radio group's current check
        // unchanged.
        switch (windUnit) {
            case AnemometerData.WIND_UNIT_MPH:
                rg_wind_unit.check(R.id.rb_mph);
                break;
            case AnemometerData.WIND_UNIT_KNOTS:
                rg_wind_unit.check(R.id.rb_knots);
                break;
            case AnemometerData.WIND_UNIT_FT:
                rg_wind_unit.check(R.id.rb_ft);
                break;
            case AnemometerData.WIND_UNIT_KM:
                rg_wind_unit.check(R.id.rb_km);
                break;
            case AnemometerData.WIND_UNIT_M:
                rg_wind_unit.check(R.id.rb_m);
                break;
        }
    }

    @Override
    public void onDeviceDisconnected() {
        btn_start.setEnabled(false);
    }

    /**
     * 保存图片
     */
    @Override
    public void onSaveGraph() {
        // With no left-axis labels the chart has nothing plotted, so a notice is shown instead.
        // Otherwise the screenshot and save run on a new thread, and the result is passed to
        // sendMsg.
        if (line_chart_view.getLeftChartLabels().size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendMsg(ExportExcel.saveGraph(getActivity(), ParseData.getTxtTime(), ScreenUtils.snapShotWithoutStatusBar(getActivity())));
                }
            }).start();
        } else {
            T.showShort(getActivity(), R.string.no_data);
        }
    }

    @Override
    public void onClick(View v) {
        // Every button delegates to the host listener. Reset also clears this screen's wind text,
        // chart, special-state selection and checkboxes at once, rather than waiting for a
        // reading.
        switch (v.getId()) {
            case R.id.btn_max_min:
                onFragListener.changeMaxMin();
                break;
            case R.id.btn_avg:
                onFragListener.getAvg();
                break;
            case R.id.btn_wind_unit:
                onFragListener.changeWindUnit();
                break;
            case R.id.btn_temp_unit:
                onFragListener.changeTempUnit();
                break;
            case R.id.btn_switch_light:
                onFragListener.controlBackLight();
                break;
            case R.id.btn_start:
                onFragListener.start();
                break;
            case R.id.btn_reset:
                onFragListener.onReset();
                tv_wind_value.setText(R.string.wind_value_default);
                line_chart_view.reset();
                rg_special_state.clearCheck();
                cb_chill_state.setChecked(false);
                cb_wind_state.setChecked(false);
                break;
            default:
                break;
        }

    }
}
