/*
 * Single entry point for the WeChat SDK: init builds and registers one shared IWXAPI, and login,
 * share and logout route by platform id to the WeChat strategies. WXLogin reads that IWXAPI back
 * through getWXApi. Results come back later through the SDK: onWxHandleIntent hands an incoming
 * intent and a handler to the SDK, and onWxResp passes each response to the share and login
 * singletons. init must run before any call that touches mWXApi.
 */
package com.elvato.android.thirdpart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvato.android.thirdpart.callback.IThirdPartLoginCallback;
import com.elvato.android.thirdpart.callback.IThirdPartShareCallBack;
import com.elvato.android.thirdpart.login.ThirdPartLogin;
import com.elvato.android.thirdpart.login.wx.WXLogin;
import com.elvato.android.thirdpart.share.ThirdPartShare;
import com.elvato.android.thirdpart.share.wx.WXShare;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ThirdPart {

    private static final String TAG = "ThirdPart";

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private final static ThirdPart INSTANCE = new ThirdPart();
    }

    private ThirdPart() {

    }

    public void onWxHandleIntent(Intent intent, IWXAPIEventHandler handler) {
        getWXApi().handleIntent(intent, handler);
    }

    /**
     * The share singleton sees the response first, then the login one; WXLogin acts only on auth
     * responses and clears its pending callback afterwards.
     */
    public void onWxResp(BaseResp baseResp) {
        WXShare.getInstance().onResp(baseResp);
        WXLogin.getInstance().onResp(baseResp);
    }

    public static ThirdPart getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Null until init runs; getWXApi returns it as is and checkWXAppInstalled dereferences it.
     */
    private IWXAPI mWXApi;

    /**
     * Builds the long-lived IWXAPI from the application context rather than from the caller's
     * possibly short-lived context.
     */
    public void init(Context context, String wxAppId) {
        // 创建IWXAPI实例
        mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), wxAppId, true);
        // 将应用的appId注册到微信
        mWXApi.registerApp(wxAppId);
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * Any platformId other than 1 falls to the default branch, so the callback is never invoked.
     */
    public void login(Activity context, int platformId, IThirdPartLoginCallback loginCallback) {
        switch (platformId) {
            // WeChat
            case 1: {
                ThirdPartLogin.login(WXLogin.getInstance(), context, loginCallback);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Unknown platform ids are ignored without calling the callback; message goes to the strategy
     * unchanged.
     */
    public void share(Activity activity, int platformId, String message, IThirdPartShareCallBack iThirdPartShareCallBack) {
        switch (platformId) {
            // WeChat
            case 1: {
                ThirdPartShare.share(WXShare.getInstance(), activity, message, iThirdPartShareCallBack);
                break;
            }
            default:
                break;
        }
    }

    public void logout() {
        ThirdPartLogin.logout();
    }

    /**
     * Both conditions must hold: the app is installed and its API level is high enough. Throws
     * NullPointerException if init has not run.
     */
    public boolean checkWXAppInstalled() {
        // minimum supported WeChat SDK API level
        return mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() >= 570425345;
    }
}
