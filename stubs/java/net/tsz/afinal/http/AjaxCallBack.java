// Small stand-in for the afinal library, written from the project's callers.
package net.tsz.afinal.http;

/**
 * Outcome of a request, reported on the main thread. Subclasses override what they need.
 */
public abstract class AjaxCallBack<T> {

    /**
     * @param count total bytes, or -1 when the server does not say
     * @param current bytes in the target so far
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /**
     * @param errorNo the HTTP status when the server refused, else 0
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
