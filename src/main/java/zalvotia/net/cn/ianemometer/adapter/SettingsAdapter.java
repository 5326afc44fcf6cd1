/*
 * Feeds a settings list view, pairing each entry of a caller-supplied string array with an icon
 * and a RippleView. Rows are recycled through a ViewHolder kept in each row's tag. Taps are
 * reported to an OnAnimCompleteListener by position, only once the ripple animation has finished.
 */
package zalvotia.net.cn.ianemometer.adapter;

import zalvotia.net.cn.RippleEffect.RippleView;
import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometer.impl.OnAnimCompleteListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SettingsAdapter extends BaseAdapter {
    private OnAnimCompleteListener listener;
    private String[] strArr;
    /**
     * Position indexes this array and strArr together, so strArr may hold no more than the three
     * icons listed here.
     */
    private int[] imgArr;
    private Context context;

    public SettingsAdapter(Context context, String[] strArr, OnAnimCompleteListener listener) {
        this.context = context;
        this.strArr = strArr;
        this.listener = listener;
        initDatas();
    }

    // 搜集图片数据
    private void initDatas() {
        imgArr = new int[]{
                R.mipmap.time_out,
                R.mipmap.data_sampling,
                R.mipmap.about_us
        };
    }

    @Override
    public int getCount() {
        return strArr.length;
    }

    @Override
    public Object getItem(int position) {
        return strArr[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered, and its holder is stored as
        // the tag so later reuse skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.settings_item,
                    null);
            viewHolder.iv_setting_icon = convertView.findViewById(R.id.iv_setting_icon);
            viewHolder.tv_setting_text = convertView.findViewById(R.id.tv_setting_text);
            viewHolder.rv_setting_item = convertView.findViewById(R.id.rv_setting_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // This runs for new and reused rows alike, so a recycled row gets its icon, text and
        // ripple listener replaced with those of its current position.
        setValues(viewHolder, position);
        return convertView;
    }

    private class ViewHolder {
        private ImageView iv_setting_icon;
        private TextView tv_setting_text;
        private RippleView rv_setting_item;
    }

    private void setValues(ViewHolder viewHolder, final int position) {
        viewHolder.iv_setting_icon.setImageResource(imgArr[position]);
        viewHolder.tv_setting_text.setText(strArr[position]);

        // 设置水波纹的点击事件
        viewHolder.rv_setting_item.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Fires when the ripple animation completes, not at touch-down, and passes the
                // row's position, e.g. 1 for the second entry.
                listener.OnAnimComplete(position);
            }
        });
    }
}
