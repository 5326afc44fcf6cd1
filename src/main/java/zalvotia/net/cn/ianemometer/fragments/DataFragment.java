/*
 * Keeps a running table of anemometer readings and exports it. Readings arrive through onGetData
 * and are appended to one list shared with the RecyclerView adapter, and the view then scrolls to
 * the newest row. A change in either wind or temperature unit first empties the list and rewrites
 * the matching column header, so all stored rows share the units shown in the headers. saveExcel
 * and saveText export a snapshot of that list on a worker thread, and reset empties it.
 * onCreateView must run before onGetData, since the header views and RecyclerView are bound there.
 */
package zalvotia.net.cn.ianemometer.fragments;

import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometer.adapter.CustomRecyclerAdapter;
import zalvotia.net.cn.ianemometer.adapter.MyItemDecoration;
import zalvotia.net.cn.ianemometer.fragments.base.MyFragment;
import zalvotia.net.cn.ianemometer.impl.OnDataSaveListener;
import zalvotia.net.cn.ianemometer.utils.Config;
import zalvotia.net.cn.ianemometer.utils.ExportExcel;
import zalvotia.net.cn.ianemometer.utils.T;
import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;
import zalvotia.net.cn.ianemometerlibrary.utils.ParseData;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 包名：     zalvotia.net.cn.ianemometer.fragments
 * 文件描述：  用于显示保存的数据的界面
 */
public class DataFragment extends MyFragment implements OnDataSaveListener {
    private View view;
    /**
     * Backing list for the adapter. The same instance outlives view recreation, so rows survive
     * while the fragment lives; onGetData and reset change it, each followed by
     * notifyDataSetChanged.
     */
    private List<AnemometerData> list = new ArrayList<>();
    private RecyclerView rlv_show_data;
    private MyItemDecoration itemDecoration;
    private RecyclerView.LayoutManager layoutManager;
    private CustomRecyclerAdapter mAdapter;
    private String[] tempUnitArr;
    private String[] windUnitArr;
    private static final String TAG = "DataFragment";
    private TextView tv_temp_title;
    private TextView tv_wind_title;
    //风速单位
    private int windUnit = Config.DEFAULT_WIND_UNIT;
    //温度单位
    private int tempUnit = Config.DEFAULT_TEMP_UNIT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused on later calls. A reused view may still sit in
        // its previous container, so it is detached there and the caller can attach it again
        // without breaking the one-parent rule.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_data, container, false);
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

    /**
     * 初始化数据
     */
    private void initDatas() {
        tempUnitArr = getResources().getStringArray(R.array.Temp_Unit_Arr);
        windUnitArr = getResources().getStringArray(R.array.Wind_Unit_Arr);
        itemDecoration = new MyItemDecoration(0);
        itemDecoration.setColor(Color.parseColor("#FFFFFF"));
        itemDecoration.setSize(1);
        // A new adapter is built on each view creation but wraps the same list, so stored rows
        // appear again.
        mAdapter = new CustomRecyclerAdapter(list);
        layoutManager = new LinearLayoutManager(getActivity());
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        tv_wind_title = view.findViewById(R.id.tv_wind_title);
        tv_temp_title = view.findViewById(R.id.tv_temp_title);
        setWindUnitTitle(windUnit);
        setTempUnitTitle(tempUnit);
        rlv_show_data = view.findViewById(R.id.rlv_show_data);
        // The cached RecyclerView keeps its decorations across recreations, and adding one only
        // when none is present stops dividers from stacking.
        if (rlv_show_data.getItemDecorationCount() == 0) {
            rlv_show_data.addItemDecoration(itemDecoration);
        }
        rlv_show_data.setLayoutManager(layoutManager);
        rlv_show_data.setAdapter(mAdapter);
    }

    /**
     * 设置风速单位标题
     *
     * @param position 风速单位
     */
    private void setWindUnitTitle(int position) {
        // position indexes Wind_Unit_Arr directly, so a unit value must lie within that array; the
        // entry fills the placeholder in the wind_value format.
        tv_wind_title.setText(String.format(getResources().getString(R.string.wind_value), windUnitArr[position]));
    }

    /**
     * 设置温度单位标题
     *
     * @param position 温度单位
     */
    private void setTempUnitTitle(int position) {
        tv_temp_title.setText(String.format(getResources().getString(R.string.temp_value), tempUnitArr[position]));
    }


    /**
     * 初始化 界面事件
     */
    private void initEvents() {

    }

    @Override
    protected void visible() {

    }

    @Override
    protected void inVisible() {

    }

    @Override
    public void saveExcel() {
        // An empty list shows a notice instead of writing a file. Otherwise a copy of the rows is
        // exported on a new thread, as readings keep changing the list, and the result is passed
        // to sendMsg.
        if (list.size() != 0) {
            final List<AnemometerData> rows = new ArrayList<>(list);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendMsg(ExportExcel.saveExcel(rows, getActivity(), ParseData.getTxtTime(), windUnitArr, tempUnitArr));
                }
            }).start();
        } else {
            T.showShort(getActivity(), R.string.no_data);
        }
    }

    @Override
    public void saveText() {
        if (list.size() != 0) {
            // Same flow as saveExcel but through ExportExcel.saveText. The copy is taken on the
            // calling thread before the worker starts, so readings added later do not reach the
            // export.
            final List<AnemometerData> rows = new ArrayList<>(list);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendMsg(ExportExcel.saveText(rows, getActivity(), ParseData.getTxtTime(), windUnitArr, tempUnitArr));
                }
            }).start();
        } else {
            T.showShort(getActivity(), R.string.no_data);
        }
    }

    @Override
    public void onGetData(AnemometerData data) {
        if (data != null) {
            int windUnit = data.getWindUnit();
            int tempUnit = data.getTempUnit();
            // Example: ten rows are stored in wind unit 0 and a reading in unit 2 arrives. The
            // field becomes 2, the ten rows are dropped and the header is rewritten, and after the
            // add the list holds one row, so the scroll below targets position 0.
            if (this.windUnit != windUnit) {
                this.windUnit = windUnit;
                list.clear();
                setWindUnitTitle(windUnit);
            }
            if (this.tempUnit != tempUnit) {
                this.tempUnit = tempUnit;
                list.clear();
                setTempUnitTitle(tempUnit);
            }
            list.add(data);
            mAdapter.notifyDataSetChanged();
            // Size is at least one here because of the add above.
            rlv_show_data.scrollToPosition(list.size() - 1);
        }
    }

    @Override
    public void reset() {
        // Unit fields and headers stay as they are, so the next reading is compared with the last
        // units seen.
        list.clear();
        mAdapter.notifyDataSetChanged();
    }
}
