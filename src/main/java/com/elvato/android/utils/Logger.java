/*
 * Writes log lines to Android's Log under one fixed tag, gated by GlobalConfig's show-log flag.
 * Every public level method funnels into log(priority, tag, msg). That method prefixes
 * "[tag.method]" using the first stack frame outside this class, splits the text into pieces of at
 * most LOG_MAX_LENGTH, and hands each piece to the level switch. Throwables are turned into their
 * full stack-trace text first.
 */
package com.elvato.android.utils;

import android.util.Log;

import com.elvato.android.GlobalConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 描述: 日志打印类
 **/
@SuppressWarnings("All")
public class Logger {
    /**
     * Every line goes out under this tag; the caller's tag appears only inside the bracketed
     * prefix.
     */
    private static final String TAG = "JrSDK";
    private static final int LOG_MAX_LENGTH = 2000;

    public static void v(String tag, String content) {
        log(Log.VERBOSE, tag, content);
    }

    public static void d(String tag, String content) {
        log(Log.DEBUG, tag, content);
    }

    public static void d(String tag, Object content) {
        if(!GlobalConfig.getInstance().isShowLog()) {
            return;
        }
        log(Log.DEBUG, tag, String.valueOf(content));
    }

    public static void e(String tag, Object content) {
        if(!GlobalConfig.getInstance().isShowLog()) {
            return;
        }
        log(Log.ERROR, tag, String.valueOf(content));
    }


    public static void i(String tag, String content) {
        log(Log.INFO, tag, content);
    }

    public static void w(String tag, String content) {
        log(Log.WARN, tag, content);
    }

    public static void e(String tag, String content) {
        log(Log.ERROR, tag, content);
    }

    /**
     * An Exception argument resolves to this overload rather than e(String, Object), being the
     * more specific one. msg is null here, so the logged line begins with the text "null".
     */
    public static void e(String tag, Throwable throwable) {
        e(tag, null, throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            log(Log.ERROR, tag, msg + " " + sw.toString());
        } catch (Exception e) {
            // If building the trace fails, the throwable's short form is logged at ASSERT, which
            // the switch sends to Log.wtf.
            log(Log.ASSERT, TAG, throwable.toString());
        }
    }

    @SuppressWarnings("ALL")
    private static void log(int priority, String tag, String msg) {
        // Checked here as well, so the String overloads of v, d, i, w and e are gated even though
        // they do not test the flag themselves.
        if(!GlobalConfig.getInstance().isShowLog()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(tag);
        try {
            //无法获取的时候无法打印调试信息，没有必要中断应用
            // The caller is the first frame outside this class, whichever overloads it went through.
            StackTraceElement stackTrace = null;
            for (StackTraceElement element : new Exception().getStackTrace()) {
                if (!Logger.class.getName().equals(element.getClassName())) {
                    stackTrace = element;
                    break;
                }
            }
            String methodName = stackTrace.getMethodName();
            sb.append(".");
            sb.append(methodName);
        } catch (Exception e) {
            log(Log.ASSERT, TAG, e.toString());
        } finally {
            sb.append("]").append(" ").append(msg);
        }

        msg = sb.toString();
        int strLength = msg.length();
        // Example: a 4,500-character line is sent as characters 0 to 2000, 2000 to 4000 and the
        // last 500, each as a separate call at the same priority.
        for (int start = 0; start < strLength; start += LOG_MAX_LENGTH) {
            int end = start + LOG_MAX_LENGTH;
            // 剩余的字符串如果小于最大长度，则直接打印
            log(priority, strLength <= end ? msg.substring(start) : msg.substring(start, end));
        }
    }

    private static void log(int priority, String msg) {
        switch (priority) {
            case Log.VERBOSE:
                Log.v(TAG, msg);
                break;
            case Log.INFO:
                Log.i(TAG, msg);
                break;
            case Log.DEBUG:
                Log.d(TAG, msg);
                break;
            case Log.WARN:
                Log.w(TAG, msg);
                break;
            case Log.ERROR:
                Log.e(TAG, msg);
                break;
            default:
                Log.wtf(TAG, msg);
                break;
        }
    }
}
