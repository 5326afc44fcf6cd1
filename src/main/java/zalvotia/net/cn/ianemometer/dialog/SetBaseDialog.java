/*
 * Base for two-button dialogs on the dialog_set layout. onCreate sets the layout, finds the title,
 * tips and button views, and makes the dialog the click listener for both buttons. Clicks are
 * routed by view id to the abstract ok and onCancel methods. The protected setters change the
 * found views, so subclasses may call them only after super.onCreate.
 */
package zalvotia.net.cn.ianemometer.dialog;

import zalvotia.net.cn.ianemometer.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public abstract class SetBaseDialog extends BaseDialog implements View.OnClickListener {
    protected Context context;
    private TextView tvTitle, tvDialogTips;
    private Button btnCancel, btnOk;

    public SetBaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, because findViewById searches this
        // layout.
        setContentView(R.layout.dialog_set);

        initViews();

        setEvents();
    }

    private void setEvents() {
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        tvDialogTips = findViewById(R.id.tv_dialog_tips);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOk = findViewById(R.id.btn_ok);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the two button ids are handled; any other view that uses this listener does
        // nothing.
        if (id == R.id.btn_cancel) {
            onCancel();
        } else if (id == R.id.btn_ok) {
            ok();
        }
    }

    // 两个抽象方法，子类去实现点击事件的内容
    protected abstract void ok();
    protected abstract void onCancel();

    protected void setTvTitleGone() {
        tvTitle.setVisibility(View.GONE);
    }

    protected void setTvTitle(int title) {
        tvTitle.setText(title);
    }

    protected void setTvDialogTips(String content) {
        tvDialogTips.setText(content);
    }

    protected void setTvDialogTips(SpannableString content) {
        tvDialogTips.setText(content);
    }

    protected void setBtnCancelText(int cancel) {
        btnCancel.setText(cancel);
    }

    protected void setBtnOkText(int ok) {
        btnOk.setText(ok);
    }

    /**
     * With only the OK button left, its background is swapped for the dialog_set_btn_bg drawable,
     * loaded from the context passed in.
     */
    protected void setBtnCancelGone() {
        btnCancel.setVisibility(View.GONE);
        Drawable drawable = context.getResources().getDrawable(R.drawable.dialog_set_btn_bg);
        btnOk.setBackground(drawable);
    }
}
