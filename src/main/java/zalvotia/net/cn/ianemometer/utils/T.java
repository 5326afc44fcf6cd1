/*
 * Shows toast messages through one shared Toast, so a new message replaces the text and duration
 * of the current one. Each overload either creates the Toast on first use or reuses the existing
 * one, then calls show.
 */
package zalvotia.net.cn.ianemometer.utils;

import android.content.Context;
import android.widget.Toast;

public class T {
    /**
     * Shared by every overload and kept for the life of the process once created; it is never
     * reset to null.
     */
    private static Toast mToast;

    /**
     * The class only has static methods. The constructor throws so that even reflection cannot
     * create an instance.
     */
    private T() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    public static void showShort(Context context, CharSequence message) {
        // The context is used only when the Toast is first created, and then only its application
        // context, which outlives any screen. Later calls ignore their context argument.
        if (mToast == null) {
            mToast = Toast.makeText(
                    context.getApplicationContext(),
                    message,
                    Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * The int overloads take a string resource ID rather than text. Toast resolves that ID itself.
     */
    public static void showShort(Context context, int message) {
        if (mToast == null) {
            mToast = Toast.makeText(
                    context.getApplicationContext(),
                    message,
                    Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * The long variants differ only in using LENGTH_LONG for both a new Toast and a reused one.
     */
    public static void showLong(Context context, CharSequence message) {
        if (mToast == null) {
            mToast = Toast.makeText(
                    context.getApplicationContext(),
                    message,
                    Toast.LENGTH_LONG);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    public static void showLong(Context context, int message) {
        if (mToast == null) {
            mToast = Toast.makeText(
                    context.getApplicationContext(),
                    message,
                    Toast.LENGTH_LONG);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    /**
     * The duration is passed straight through, so callers should use Toast.LENGTH_SHORT or
     * LENGTH_LONG.
     */
    public static void show(Context context, CharSequence message, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(
                    context.getApplicationContext(),
                    message,
                    duration);
        } else {
            mToast.setText(message);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void show(Context context, int message, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(
                    context.getApplicationContext(),
                    message,
                    duration);
        } else {
            mToast.setText(message);
            mToast.setDuration(duration);
        }
        mToast.show();
    }
}
