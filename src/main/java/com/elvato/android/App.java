/*
 * Application entry point that keeps itself in a static field and then starts the ad SDK with the
 * channel read from the installed package. A failed SDK start is shown to the user as a long
 * toast; a successful one does nothing further.
 */
package com.elvato.android;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.elvato.android.constants.ElementConstants;
import com.elvato.android.utils.CommonUtils;
import com.meituan.android.walle.WalleChannelReader;

public class App extends Application {
    private static App mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before SDK init so getInstance already returns this object while init and its
        // callbacks run.
        mInstance = this;
        JrAdSdkUtils.getInstance().init(mInstance, "YOUR_MERCHANT_ID", ElementConstants.appId, ElementConstants.appSecret, getChannel(mInstance), new JrAdSdkUtils.InitJrIadCallBack() {
            @Override
            public void onInitJrIadSuccess() {

            }

            @Override
            public void onInitJrIadFail(int errorCode) {
                Toast.makeText(App.this, "初始化失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    public static App getInstance() {
        return mInstance;
    }

    /**
     * A null or empty packaged channel falls back to ElementConstants.channel, which is what lets
     * the SDK's non-empty channel check pass in that case.
     */
    public static String getChannel(Context context) {
        String channel = WalleChannelReader.getChannel(context);
        if (CommonUtils.isNullOrEmpty(channel)) {
            channel = ElementConstants.channel;
        }
        return channel;
    }
}
