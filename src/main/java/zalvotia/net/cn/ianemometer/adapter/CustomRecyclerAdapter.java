/*
 * Shows a list of AnemometerData records in a RecyclerView, one data_items row per record.
 * onCreateViewHolder inflates a row and wraps it in a ViewHolder that looks up its four text views
 * once. onBindViewHolder then fills those views for a given position from the shared list.
 */
package zalvotia.net.cn.ianemometer.adapter;

import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CustomRecyclerAdapter extends RecyclerView.Adapter<CustomRecyclerAdapter.ViewHolder> {

    /**
     * The adapter keeps the caller's list rather than a copy, so the item count and each bound row
     * read whatever the list holds at that moment.
     */
    private List<AnemometerData> list;

    public CustomRecyclerAdapter(List<AnemometerData> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_items, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The number shown is the adapter position, starting at 0, not a field of the record: the
        // third row shows "2".
        holder.getTvId().setText(String.valueOf(position));
        holder.getTvTime().setText(list.get(position).getTime());
        holder.getTvWindValue().setText(list.get(position).getWindValue());
        holder.getTvTempValue().setText(list.get(position).getTempValue());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The four views are found once, when the row is created, so rebinding a recycled row does no
     * view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_id;
        private final TextView tv_time;
        private final TextView tv_wind_value;
        private final TextView tv_temp_value;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_id);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_wind_value = itemView.findViewById(R.id.tv_wind_value);
            tv_temp_value = itemView.findViewById(R.id.tv_temp_value);
        }

        public TextView getTvId() {
            return tv_id;
        }

        public TextView getTvTime() {
            return tv_time;
        }

        public TextView getTvWindValue() {
            return tv_wind_value;
        }

        public TextView getTvTempValue() {
            return tv_temp_value;
        }
    }
}
