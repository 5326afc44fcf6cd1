/*
 * Shows the settings list and opens the screen chosen in it. The labels from Settings_Arr feed a
 * SettingsAdapter, which receives this fragment as its listener. When a row's click animation
 * ends, the adapter calls OnAnimComplete with that row's position, and the matching activity is
 * opened.
 */
package zalvotia.net.cn.ianemometer.fragments;

import zalvotia.net.cn.ianemometer.AboutUsActivity;
import zalvotia.net.cn.ianemometer.DataSamplingActivity;
import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometer.SetTimeOffActivity;
import zalvotia.net.cn.ianemometer.adapter.SettingsAdapter;
import zalvotia.net.cn.ianemometer.fragments.base.MyFragment;
import zalvotia.net.cn.ianemometer.impl.OnAnimCompleteListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 包名：     zalvotia.net.cn.ianemometer.fragments
 * 文件描述：  主设置界面
 */
public class SettingFragment extends MyFragment implements OnAnimCompleteListener, View.OnClickListener {
    private ListView lv_settings;
    private View view;
    private String[] strArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is reused and detached from any earlier parent before it is returned.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settting, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        initDatas();
        initViews();
        initEvents();
        return view;
    }

    private void initDatas() {
        // strArr supplies both the list labels and the titles passed to the opened screens, so its
        // order must match the positions handled in OnAnimComplete.
        strArr = getActivity().getResources().getStringArray(R.array.Settings_Arr);
    }

    private void initViews() {
        lv_settings = view.findViewById(R.id.lv_settings);
        lv_settings.setAdapter(new SettingsAdapter(getActivity(), strArr, this));
    }


    private void initEvents() {

    }

    @Override
    protected void visible() {

    }

    @Override
    protected void inVisible() {

    }

    /**
     * 点击列表的动画监听，在动画结束后进行跳转
     *
     * @param position position值
     */
    @Override
    public void OnAnimComplete(int position) {
        // Position 0 opens SetTimeOffActivity, 1 opens DataSamplingActivity and 2 opens
        // AboutUsActivity, each given its row label; any other position does nothing.
        switch (position) {
            case 0:
                openActivity(SetTimeOffActivity.class, strArr[position]);
                break;
            case 1:
                openActivity(DataSamplingActivity.class, strArr[position]);
                break;
            case 2:
                openActivity(AboutUsActivity.class, strArr[position]);
                break;

        }
    }

    /**
     * Row selection arrives through OnAnimComplete rather than here.
     */
    @Override
    public void onClick(View v) {
    }

}
