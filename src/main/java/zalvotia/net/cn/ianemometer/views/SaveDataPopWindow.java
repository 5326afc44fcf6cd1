/*
 * Shows a small popup with two ripple buttons for saving data as a spreadsheet or as text. The
 * constructor computes a screen scale, inflates and sizes the layout, then attaches itself as the
 * ripple listener. When a ripple animation finishes, it closes the popup and calls the matching
 * method on the OnFragListener.
 */
package zalvotia.net.cn.ianemometer.views;

import zalvotia.net.cn.RippleEffect.RippleView;
import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometer.impl.OnFragListener;
import zalvotia.net.cn.ianemometer.utils.DensityUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class SaveDataPopWindow extends PopupWindow implements RippleView.OnRippleCompleteListener {
    /**
     * Reference screen size, in pixels, that the popup dimensions are designed for.
     */
    private static final int DEFAULT_HEIGHT = 1800;
    private static final int DEFAULT_WIDTH = 1080;
    private OnFragListener listener;
    private Context context;

    private RippleView rv_save_excel, rv_save_txt;
    private float ratio;

    public SaveDataPopWindow(Context context, OnFragListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // initData must come first, because initViews sizes the window from ratio.
        initData();
        initViews();
        initEvents();
    }

    private void initData() {
        // Uses the smaller of the two axis scales so the popup keeps its proportions. On a
        // 720x1280 screen the scales are 0.667 and 0.711, giving 0.667 and a 200x160 popup.
        ratio = Math.min((float) DensityUtils.getScreenWidth(context) / (float) DEFAULT_WIDTH,
                (float) DensityUtils.getScreenHeight(context) / (float) DEFAULT_HEIGHT);
    }

    private void initViews() {
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.popup_save_datas, null);
        setContentView(v);
        this.setWidth((int) (ratio * 300));
        this.setHeight((int) (ratio * 240));
        this.setBackgroundDrawable(null);
        rv_save_excel = v.findViewById(R.id.rv_save_excel);
        rv_save_txt = v.findViewById(R.id.rv_save_txt);
    }

    private void initEvents() {
        rv_save_excel.setOnRippleCompleteListener(this);
        rv_save_txt.setOnRippleCompleteListener(this);
    }


    @Override
    public void onComplete(RippleView rippleView) {
        // The popup closes before the listener runs. IDs other than the two buttons only close it.
        this.dismiss();
        switch (rippleView.getId()) {
            case R.id.rv_save_excel:
                listener.onSaveExcel();
                break;
            case R.id.rv_save_txt:
                listener.onSaveTxt();
                break;
        }
    }
}
