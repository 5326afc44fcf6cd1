// Small stand-in for the afinal library, written from the project's callers.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

/**
 * A running request. Its callbacks go through post, so none runs after stop().
 */
public class HttpHandler<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    /**
     * Cancels the request: the transfer ends at its next read and no further callback runs.
     */
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Runs callback on the main thread unless stop() came first.
     */
    public void post(Runnable callback) {
        mainHandler.post(() -> {
            if (!stopped) {
                callback.run();
            }
        });
    }
}
