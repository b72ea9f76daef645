/*
 * Public entry point for the ad SDK. init unpacks the packaged game resources, validates the
 * credentials, fills GlobalConfig, requests the server resources, starts JrAdManager and sets up
 * the third-party helper. launch needs mInited, which only JrAdManager's success callback sets. It
 * then asks auth for a link and opens WebActivity with it. auth signs a request with the app
 * secret, queues an analytics event on success and passes the returned link on.
 */
package com.elvato.android;

import android.content.Context;
import android.text.TextUtils;

import com.elvato.android.constants.ElementConstants;
import com.elvato.android.constants.UrlConstants;
import com.elvato.android.constants.events.JrAdSharedPrefKey;
import com.elvato.android.network.entity.Event;
import com.elvato.android.network.entity.IadAuthRequest;
import com.elvato.android.network.entity.IadAuthResponse;
import com.elvato.android.network.http.HttpCallback;
import com.elvato.android.network.http.HttpHelper;
import com.elvato.android.thirdpart.ThirdPart;
import com.elvato.android.utils.CommonUtils;
import com.elvato.android.utils.JsonUtils;
import com.elvato.android.utils.Logger;
import com.elvato.android.utils.SPHelper;
import com.elvato.android.utils.ServerTimer;
import com.elvato.android.webview.WebActivity;
import com.norroro.iadsdk.JrAdManager;
import com.norroro.iadsdk.listener.JrInitListener;

import java.util.UUID;

/**
 * 广告SDK对外工具类
 */

public class JrAdSdkUtils {
    private String TAG = "JrIadSdkUtils";
    private boolean mInited = false;
    /**
     * Callback from the most recent launch call; getLaunchGameCallBack exposes it.
     */
    private launchGameCallBack launchGameCallBack;

    private static class SingletonHolder {
        private static final JrAdSdkUtils INSTANCE = new JrAdSdkUtils();
    }

    public static JrAdSdkUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(final Context context, String merchantId, String appId,
                     String appSecret, String channelId,
                     final InitJrIadCallBack initJrIadCallBack) {

        // Runs before validation, so packaged resources are unpacked even when init then fails
        // with code 10.
        initAssetsRes(context);

        if (context == null ||
                CommonUtils.isNullOrEmpty(merchantId) ||
                CommonUtils.isNullOrEmpty(appSecret) ||
                CommonUtils.isNullOrEmpty(appId) ||
                CommonUtils.isNullOrEmpty(channelId)) {

            if (initJrIadCallBack != null) {
                // Here, 10 means a missing context or credential; auth also reports 10 for an
                // unusable server response.
                initJrIadCallBack.onInitJrIadFail(10);
            }
            return;
        }

        // GlobalConfig has to be filled first because the resource request reads its terminal info
        // and app id.
        GlobalConfig.getInstance().init(context, merchantId, appId, appSecret, channelId);
        GameResConfig.getInstance().getGameResources(context);
        try {
            // mInited only becomes true in the success callback, so launch fails with 11 until
            // JrAdManager reports success, and again after any later failure report.
            JrAdManager.getInstance().init(context, appId, channelId, new JrInitListener() {
                @Override
                public void onInitSuccess() {
                    mInited = true;
                    if (initJrIadCallBack != null) {
                        initJrIadCallBack.onInitJrIadSuccess();
                    }
                }

                @Override
                public void onInitFailed(int error) {
                    mInited = false;
                    if (initJrIadCallBack != null) {
                        initJrIadCallBack.onInitJrIadFail(error);
                    }
                }
            });
        } catch (Exception e) {
            // An exception from starting JrAdManager is only printed, and init still goes on to
            // the third-party setup.
            e.printStackTrace();
        }
        ThirdPart.getInstance().init(context, ElementConstants.WECHAT_APP_ID);
    }

    public void initAssetsRes(Context context) {
        String assetsPath = ElementConstants.ASSETS_GAME_RES_PATH;
        // An empty assets path skips the packaged resources entirely.
        if (CommonUtils.isNullOrEmpty(assetsPath)) return;
        GameResConfig.getInstance().initGameResourcesFromAssets(context, Integer.parseInt(ElementConstants.POSITION_ID),
                ElementConstants.GAME_RES_VERSION, ElementConstants.GAME_BASE_PATH, assetsPath);

    }

    public launchGameCallBack getLaunchGameCallBack() {
        return launchGameCallBack;
    }

    public void launch(final Context context, final String positionId, launchGameCallBack launchGameCallBack) {
        // The field is replaced before the init check, so even a refused launch overwrites the
        // saved callback. The local copy keeps this launch's callback for the auth result even if
        // another launch replaces the field meanwhile.
        final launchGameCallBack callBack=this.launchGameCallBack = launchGameCallBack;
        if (!mInited) {
            this.launchGameCallBack.onLaunchFail(11);
            return;
        }

        auth(context, positionId, new AuthCallBack() {
            @Override
            public void onAuthFail(int errorCode) {
                callBack.onLaunchFail(errorCode);
            }

            @Override
            public void onAuthSuccess(String jointUrl) {
                // auth has already parsed positionId, so a non-numeric id throws there before this
                // line is reached.
                WebActivity.start(context, Integer.parseInt(positionId), jointUrl, null);
                callBack.onLaunchSuccess();
            }
        });
    }

    /**
     * Builds the request from GlobalConfig's terminal info and app id, the numeric position and a
     * persistent user id. It stamps the current time and calls calSign only after every field is
     * set.
     */
    public void auth(final Context context, final String positionId, final AuthCallBack authCallBack) {
        final IadAuthRequest authRequest = new IadAuthRequest();
        authRequest.setTerminalInfo(GlobalConfig.getInstance().getTerminalInfo());
        authRequest.setPositionId(Integer.parseInt(positionId));
        authRequest.setAppId(GlobalConfig.getInstance().getAppId());
        authRequest.setAppUserId(getUid(context));
        authRequest.setAppUserName(null);
        authRequest.setPhone(null);
        authRequest.setIconUrl(null);
        authRequest.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        authRequest.calSign(GlobalConfig.getInstance().getAppSecret());
        HttpHelper.postJson(CommonUtils.getUrl(UrlConstants.AUTH_BY_POSITION),
                JsonUtils.convertIadAuthRequest(authRequest).toString(),
                new HttpCallback.CallBackString() {
                    @Override
                    public void onResponse(String result) {
                        IadAuthResponse response = JsonUtils.parseIadAuthResponse(result);
                        // A missing response, data or link is reported as failure code 10 without
                        // logging anything.
                        if (response == null || response.getData() == null ||
                                CommonUtils.isNullOrEmpty(response.getData().getLink())) {
                            authCallBack.onAuthFail(10);
                            return;
                        }

                        Event event = new Event();
                        // Queues event 70, carrying the position id and the server time, for the
                        // next batched upload whenever a link is returned.
                        event.setE(70);
                        event.setO(Integer.parseInt(positionId));// 活动位置 id
                        event.setT(ServerTimer.getInstance().getServerTime());
                        EventLogger.getInstance().log(event);
                        // An empty extend value leaves any earlier value in GlobalConfig in place.
                        if (!CommonUtils.isNullOrEmpty(response.getData().getExtend())) {
                            GlobalConfig.getInstance().setUserExtend(response.getData().getExtend());
                        }

                        authCallBack.onAuthSuccess(response.getData().getLink());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Logger.d(TAG, "IadAuthRequest fail:" + code + "," + message);
                        // The HTTP failure code passes straight through, so launch callbacks can
                        // receive transport codes as well as 10 and 11.
                        authCallBack.onAuthFail(code);
                    }
                });
    }

    public interface InitJrIadCallBack {
        void onInitJrIadSuccess();

        void onInitJrIadFail(int errorCode);
    }

    public interface AuthCallBack {
        void onAuthSuccess(String jointUrl);

        void onAuthFail(int errorCode);
    }

    public interface launchGameCallBack {
        void onLaunchSuccess();

        void onGameExit();

        void onLaunchFail(int errorCode);
    }


    /**
     * Returns the stored user id, or a new random UUID when none is stored. The id is written back
     * on every call, so the first generated one is reused by later launches.
     */
    private static String getUid(Context context) {
        String uid = SPHelper.getString(context, JrAdSharedPrefKey.QDB_UID, null);

        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
        }
        SPHelper.putString(context, JrAdSharedPrefKey.QDB_UID, uid, true);
        return uid;
    }
}
