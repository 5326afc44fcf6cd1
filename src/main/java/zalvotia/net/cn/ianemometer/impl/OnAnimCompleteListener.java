package zalvotia.net.cn.ianemometer.impl;

/**
 * Callback for a finished animation, passing a count.
 */
public interface OnAnimCompleteListener {
    void OnAnimComplete(int count);
}
