/*
 * Wraps android.util.Log, and each method logs only while the static isDebug flag is true. The
 * overloads choose the tag: the fixed library TAG, a class's full name, or a string from the
 * caller.
 */
package zalvotia.net.cn.ianemometerlibrary.utils;

import android.util.Log;

public class L
{
    private static final String TAG = "AnemometerLibrary";

    /**
     * This flag is public, mutable and true by default. Setting it to false silences every method
     * at once, because each one checks it on every call.
     */
    public static boolean isDebug = true;

    public static void i(String msg)
    {
        if(isDebug) {
            Log.i(TAG, msg);
        }
    }

    /**
     * The TAG parameter hides the class constant, so the caller's tag is used. This behaves the
     * same as i(String tag, String msg).
     */
    public static void iAndTag(String TAG, String msg)
    {
        if(isDebug) {
            Log.i(TAG, msg);
        }
    }
    
    public static void d(String msg)
    {
        if(isDebug) {
            Log.d(TAG, msg);
        }
    }
    
    public static void e(String msg)
    {
        if(isDebug) {
            Log.e(TAG, msg);
        }
    }
    
    public static void w(String msg){
        if(isDebug) {
            Log.w(TAG, msg);
        }
    }
    
    public static void v(String msg)
    {
        if(isDebug) {
            Log.v(TAG, msg);
        }
    }

    /**
     * Uses clazz.getName(), the fully qualified name, as the tag. A null clazz throws
     * NullPointerException only while isDebug is true.
     */
    public static void i(Class<?> clazz, String msg)
    {
        if(isDebug) {
            Log.i(clazz.getName(), msg);
        }
    }
    
    public static void d(Class<?> clazz, String msg)
    {
        if(isDebug) {
            Log.d(clazz.getName(), msg);
        }
    }
    
    public static void e(Class<?> clazz, String msg)
    {
        if(isDebug) {
            Log.e(clazz.getName(), msg);
        }
    }
    
    public static void w(Class<?> clazz, String msg){
        if(isDebug) {
            Log.w(clazz.getName(), msg);
        }
    }
    
    public static void v(Class<?> clazz, String msg)
    {
        if(isDebug) {
            Log.v(clazz.getName(), msg);
        }
    }
    
    public static void i(String tag, String msg)
    {
        if(isDebug) {
            Log.i(tag, msg);
        }
    }
    
    public static void d(String tag, String msg)
    {
        if(isDebug) {
            Log.d(tag, msg);
        }
    }
    
    public static void e(String tag, String msg)
    {
        if(isDebug) {
            Log.e(tag, msg);
        }
    }
    
    public static void v(String tag, String msg)
    {
        if(isDebug) {
            Log.v(tag, msg);
        }
    }
    
    public static void w(String tag, String msg)
    {
        if(isDebug) {
            Log.w(tag, msg);
        }
    }
    
}
