/*
 * Starts install and activity reporting for the app. init reads a channel through Walle and stops
 * if none is found. It then finds the current process's name and saves the first name it sees as
 * the main process. Only in that process does it start OAID retrieval and launch a ReportThread on
 * the shared OaidClient singleton. The event type depends on whether a uid is stored under
 * "JR_PT_UID", and onEventReported writes null to that key once an "_active_" record is reported.
 */
package com.elvato.ptsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.elvato.ptsdk.network.EventRecord;
import com.elvato.ptsdk.network.http.HttpUtils;
import com.elvato.ptsdk.utils.ClassUtils;
import com.elvato.ptsdk.utils.OaidCallbackAdapter;
import com.meituan.android.walle.WalleChannelReader;

import java.util.List;

public class JrPtManager {

    /**
     * The JVM runs the holder's static initializer only once, on the first getInstance call, so
     * every caller shares one lazily created manager.
     */
    public static class SingletonHolder {
        public static final JrPtManager INSTANCE = new JrPtManager();
    }

    public static JrPtManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //激活事件上报后重置保存的uid
    public static void onEventReported(JrPtManager manager, EventRecord record, Context context) {
        // Only "_active_" records change storage; records of other types leave "JR_PT_UID" as it
        // is.
        if (record.data.eventType.equals("_active_")) {
            HttpUtils.putString(context, "JR_PT_UID", null, true);
        }
    }

    public void init(Context context, String appId) {
        String channel = "";
        // Walle is read only when its class is present at runtime; otherwise channel stays "" and
        // init returns at the empty check below.
        if (ClassUtils.isClassExist("com.meituan.android.walle.WalleChannelReader")) {
            channel = WalleChannelReader.getChannel(context.getApplicationContext());
            HttpUtils.log(Log.DEBUG, "JrPtManager", "channelFromWalle: " + channel);
        }

        //美团渠道检测
        // With no channel, nothing is reported. Init stops before reading process info or touching
        // OAID.
        if (HttpUtils.isEmpty(channel)) {
            HttpUtils.log(Log.ERROR, "JrPtManager", "channel from Walle  is  empty ");
            return;
        }

        //判断是不是主进程
        String currentProcessName = null;
        // The running-process list is scanned for this pid. If the list is null or has no match,
        // currentProcessName stays null, the main-process check below fails, and nothing is
        // reported.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();
        if (runningAppProcessInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
                if (appProcess.pid == android.os.Process.myPid()) {
                    currentProcessName = appProcess.processName;
                    break;
                }
            }
        }
        //保存程序名
        if (HttpUtils.getString(context, "JR_CURRENT_PROCESS_NAME", null) == null) {
            HttpUtils.putString(context, "JR_CURRENT_PROCESS_NAME", currentProcessName, false);
        }
        String mainProcessName = HttpUtils.getString(context, "JR_CURRENT_PROCESS_NAME", null);

        HttpUtils.log(Log.DEBUG, "JrPtManager", "mainProcessName " + mainProcessName + "   currentProcessName " + currentProcessName);
        //主进程才可以获取oaid设备信息和上报
        if (currentProcessName != null && currentProcessName.equals(mainProcessName)) {

            OaidClient oaidClient = OaidClient.getInstance();
            //不覆写任何回调方法
            OaidClient.OaidCallback oaidCallback = new OaidClient.OaidCallback() {
            };

            // The SDK hands its result to OaidResultHandler through the adapter. The returned code
            // is only logged, so the report thread starts whatever the code is.
            if (ClassUtils.isClassExist("com.bun.miitmdid.core.MdidSdkHelper")) {
                OaidCallbackAdapter callbackAdapter = new OaidCallbackAdapter(new OaidResultHandler(oaidClient, context));
                int code = MdidSdkHelper.InitSdk(context, true, callbackAdapter);
                if (code == 1008612) {
                    Log.w("OAIdHelper", "device not supported");
                } else if (code == 1008613) {
                    Log.w("OAIdHelper", "failed to load config file");
                } else if (code == 1008611) {
                    Log.w("OAIdHelper", "manufacturer not supported");
                } else if (code == 1008614) {
                    Log.i("OAIdHelper", "result delay (async)");
                } else {
                    Log.w("OAIdHelper", "getDeviceIds: unknown code: " + code);
                }
            }

            // These fields are set before the thread starts because ReportThread receives this
            // same client. Its retry count and delay are read from the client's current values.
            oaidClient.appId = appId;
            oaidClient.channel = channel;
            oaidClient.callback = oaidCallback;
            //uid为空时上报激活，否则上报活跃
            oaidClient.eventType = TextUtils.isEmpty(HttpUtils.getString(context, "JR_PT_UID", null)) ? "_active_"
                    : "_live_";
            (oaidClient.reportThread = new ReportThread(oaidClient, oaidClient.retryCount, oaidClient.retryDelay, context)).start();
        }

    }


}
