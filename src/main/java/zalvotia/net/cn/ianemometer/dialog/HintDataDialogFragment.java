/*
 * newInstance gives an empty dialog, the chained setters fill its fields, show adds it under TAG,
 * onCreateView copies the fields onto the inflated views, and onClick closes it and reports the
 * button. The fields are not saved to a Bundle, so an instance the framework recreates shows only
 * the layout's texts and has no listener.
 */
package zalvotia.net.cn.ianemometer.dialog;

import zalvotia.net.cn.ianemometer.R;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Hint dialog with a title, a text and OK / Cancel buttons, each of which closes it. The setters
 * only store their values, which onCreateView applies; a colour of 0 keeps the layout's colour,
 * and a button whose text is never set shows ok_bt / cancel_bt.
 */
public class HintDataDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "HintDataDialogFragment";

    private String title, content, ok, cancel;
    private int titleColor, okColor, cancelColor;
    private boolean contentCenter;
    /**
     * When null, both buttons only close the dialog.
     */
    private onDialogListener listener;

    public static HintDataDialogFragment newInstance() {
        return new HintDataDialogFragment();
    }

    public HintDataDialogFragment setTitle(String title, int color) {
        this.title = title;
        this.titleColor = color;
        return this;
    }

    /**
     * @param center true centres the text, false aligns it to the start
     */
    public HintDataDialogFragment setContent(String content, boolean center) {
        this.content = content;
        this.contentCenter = center;
        return this;
    }

    public HintDataDialogFragment setOk(String ok, int color) {
        this.ok = ok;
        this.okColor = color;
        return this;
    }

    public HintDataDialogFragment setCancel(String cancel, int color) {
        this.cancel = cancel;
        this.cancelColor = color;
        return this;
    }

    public HintDataDialogFragment setOnDialogListener(onDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * commitAllowingStateLoss lets show run after the host has saved its state, where commit would
     * throw; the dialog may then be missing after a restore.
     */
    public void show(FragmentManager manager) {
        manager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the window's own title bar so only the layout's hint_title shows; theme 0 keeps
        // the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_hint_data, container, false);
        setText(view.findViewById(R.id.hint_title), title, titleColor);
        TextView tvContent = view.findViewById(R.id.hint_content);
        // The content has no colour setter, so it always keeps the layout's text colour.
        setText(tvContent, content, 0);
        // Gravity is set on every creation, so false really aligns to start instead of keeping
        // whatever the layout sets.
        tvContent.setGravity(contentCenter ? Gravity.CENTER : Gravity.START);
        TextView tvOk = view.findViewById(R.id.hint_ok);
        TextView tvCancel = view.findViewById(R.id.hint_cancel);
        setText(tvOk, ok, okColor);
        setText(tvCancel, cancel, cancelColor);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        return view;
    }

    /**
     * Null text and colour 0 each leave the inflated value; so fully transparent black (0) cannot
     * be chosen as a colour here.
     */
    private static void setText(TextView tv, String text, int color) {
        if (text != null) tv.setText(text);
        if (color != 0) tv.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on either button, with or without a listener, before any callback
        // runs.
        dismiss();
        if (listener == null) return;
        if (v.getId() == R.id.hint_ok) {
            listener.tvSucceedListener(v);
        } else {
            listener.tvCancelListener(v);
        }
    }

    public interface onDialogListener {
        void tvSucceedListener(View v);

        void tvCancelListener(View v);
    }
}
