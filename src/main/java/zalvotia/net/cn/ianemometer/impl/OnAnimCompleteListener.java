package zalvotia.net.cn.ianemometer.impl;

/**
 * Callback for a finished animation, passing the position of the animated row.
 */
public interface OnAnimCompleteListener {
    void OnAnimComplete(int position);
}
