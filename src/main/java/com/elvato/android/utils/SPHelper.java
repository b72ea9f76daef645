/*
 * Wraps one private SharedPreferences file for storing strings, ints and longs. Each put has an
 * asynchronous form (apply) and a synchronous form (commit), chosen by submit. Getters catch read
 * errors, such as a key stored under another type, log them and delete the key, so the next read
 * gets the default.
 */
package com.elvato.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("all")
public class SPHelper {
    private final static String TAG = "SPHelper";

    public static void putString(Context context, String key, String value){
        putString(context,key,value,false);
    }

    public static void putString(Context context, String key, String value,boolean sync){
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putString(key, value);
        submit(editor, sync);
    }

    /**
     * On a failed read this returns null rather than defaultValue, after removing the key.
     */
    public static String getString(Context context, String key, String defaultValue) {
        try {
            return getSp(context).getString(key, defaultValue);
        }catch (Exception e){
            Logger.e(TAG, e);
            remove(context,key);
        }
        return null;
    }

    public static void putInt(Context context, String key, int value){
        putInt(context,key,value,false);
    }

    public static void putInt(Context context, String key, int value,boolean sync){
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putInt(key, value);
        submit(editor, sync);
    }

    public static int getInt(Context context, String key, int defaultValue){
        try {
            return getSp(context).getInt(key, defaultValue);
        }catch (Exception e){
            Logger.e(TAG, e);
            remove(context,key);
        }
        return defaultValue;
    }

    public static void putLong(Context context, String key, long value){
        putLong(context,key,value,false);
    }

    public static void putLong(Context context, String key, long value,boolean sync){
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putLong(key, value);
        submit(editor, sync);
    }

    public static long getLong(Context context, String key, long defaultValue){
        try {
            return getSp(context).getLong(key, defaultValue);
        }catch (Exception e){
            Logger.e(TAG, e);
            remove(context,key);
        }
        return defaultValue;
    }

    /**
     * Always commits synchronously, so the key is gone before the getter that called it returns.
     */
    public static void remove(Context context, String key){
        try {
            SharedPreferences.Editor editor = getSp(context).edit();
            editor.remove(key);
            submit(editor, true);
        }catch (Exception e){
            Logger.e(TAG, e);
        }
    }

    /**
     * Every helper uses this one file in private mode, so keys of all types share one namespace.
     * For example, putInt("k", 1) followed by getString("k", d) fails in the platform, and the key
     * is removed.
     */
    private static SharedPreferences getSp(Context context){
        return context.getSharedPreferences("com.elvato.android", Context.MODE_PRIVATE);
    }

    /**
     * commit blocks until the write finishes; apply updates memory at once and writes in the
     * background.
     */
    private static void submit(SharedPreferences.Editor editor,boolean sync) {
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
