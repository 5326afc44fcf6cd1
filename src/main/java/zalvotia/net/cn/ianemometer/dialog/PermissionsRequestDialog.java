/*
 * Configures the shared confirm dialog to ask for a permission, with a fixed title,
 * caller-supplied text, and an optional cancel button. Both buttons call the
 * OnPermissionsRequestListener and pass back the request code given at construction, so one
 * listener can handle several requests.
 */
package zalvotia.net.cn.ianemometer.dialog;

import zalvotia.net.cn.ianemometer.R;

import android.content.Context;
import android.os.Bundle;

public class PermissionsRequestDialog extends SetBaseDialog {
    private OnPermissionsRequestListener listener;
    private String content;
    private int code;
    private boolean displayBtnCancel;

    public PermissionsRequestDialog(Context context, String content, OnPermissionsRequestListener listener, int code, boolean displayBtnCancel) {
        super(context);
        this.listener = listener;
        this.content = content;
        this.code = code;
        this.displayBtnCancel = displayBtnCancel;
    }

    @Override
    protected void ok() {
        listener.toSettings(code);
    }

    @Override
    protected void onCancel() {
        listener.cancel(code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setters run after super.onCreate because the dialog's views are only looked up
        // there.
        super.onCreate(savedInstanceState);
        setTvTitle(R.string.dialog_request_permission_title);
        setTvDialogTips(content);
        setBtnCancelText(R.string.cancel_bt);
        setBtnOkText(R.string.ok_bt);

        if (!displayBtnCancel)
            setBtnCancelGone();
    }

    /**
     * Works only after onCreate has run, since the text view is not found before then.
     */
    public void setContent(String content) {
        setTvDialogTips(content);
    }

    public interface OnPermissionsRequestListener {
        void toSettings(int code);
        void cancel(int code);
    }
}
