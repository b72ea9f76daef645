/*
 * Chooses which ad networks back banner, reward video and splash ads. init starts GlobalConfig and
 * applies any platform config cached under LAST_CONFIG, then posts /hj/getPlatformConfig; a
 * parsable answer is cached, and it is applied at once only when no cache existed. applyConfig
 * stores the modes and the platform list and starts the Tencent or ByteDance SDK for each entry.
 * The create methods later wrap that same list into new per-network adapters and hand them to each
 * ad object, so ads created before any config is applied get an empty adapter list.
 */
package com.norroro.iadsdk;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.norroro.iadsdk.ad.JrAdBanner;
import com.norroro.iadsdk.ad.JrAdRewardVideo;
import com.norroro.iadsdk.ad.JrAdSplash;
import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.ad.platform.AdPlatform;
import com.norroro.iadsdk.ad.platform.ByteDancePlatform;
import com.norroro.iadsdk.ad.platform.TencentPlatform;
import com.norroro.iadsdk.listener.JrInitListener;
import com.norroro.iadsdk.network.entity.AdEvent;
import com.norroro.iadsdk.network.entity.PlatformConfig;
import com.norroro.iadsdk.network.entity.PlatformInfo;
import com.norroro.iadsdk.network.entity.PlatformConfigRequest;
import com.norroro.iadsdk.network.http.HttpCallback;
import com.norroro.iadsdk.utils.EventTracker;
import com.qq.e.comm.managers.GDTADManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JrAdManager {
    /**
     * Set just before the config request is posted and never cleared by init, so even a failed
     * request blocks a second init until setPerformInit(false) is called.
     */
    public boolean performInit = false;
    /**
     * Replaced wholesale by applyConfig; it may become null if a config carries no list, which
     * createPlatforms treats as empty.
     */
    public List<PlatformInfo> platforms = new ArrayList<>();
    /**
     * Copied from config.timeout and passed unchanged to each new ad object; it is 0 until a
     * config is applied.
     */
    public int loadingMode;
    /**
     * Copied from config.retries and passed to each new ad object; it is 0 until a config is
     * applied.
     */
    public int selectMode;

    /**
     * Returns the instance held by SingletonHolder, which is created when the holder class is
     * first used.
     */
    public static JrAdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 创建广告实例
     */
    public JrAdBanner createBanner(int placeId) {
        // The overloads that take only placeId use 0 for both positionId and gameAppId.
        return createBanner(0, 0, placeId);
    }

    public JrAdBanner createBanner(int positionId, int gameAppId, int placeId) {
        // Each ad gets new adapters and the mode values current at this moment, so a later
        // applyConfig does not change ads that already exist.
        List<AdPlatform> adPlatforms = createPlatforms(positionId, gameAppId);
        return new JrAdBanner(adPlatforms, positionId, gameAppId, placeId, loadingMode, selectMode);
    }

    public JrAdRewardVideo createRewardVideo(int placeId) {
        return createRewardVideo(0, 0, placeId);
    }

    public JrAdRewardVideo createRewardVideo(int positionId, int gameAppId, int placeId) {
        List<AdPlatform> adPlatforms = createPlatforms(positionId, gameAppId);
        return new JrAdRewardVideo(adPlatforms, positionId, gameAppId, placeId, loadingMode, selectMode);
    }

    public JrAdSplash createSplash(int placeId) {
        return createSplash(0, 0, placeId);
    }

    public JrAdSplash createSplash(int positionId, int gameAppId, int placeId) {
        List<AdPlatform> adPlatforms = createPlatforms(positionId, gameAppId);
        return new JrAdSplash(adPlatforms, positionId, gameAppId, placeId, loadingMode, selectMode);
    }

    public void init(final Context context, final String iadId, final String channel) {
        // Same as the four-argument init with no listener, so the result is only logged.
        init(context, iadId, channel, null);
    }

    public void init(final Context context, final String iadId, final String channel, final JrInitListener initListener) {
        try {
            // A repeat call throws here, and the catch below rethrows this checked Exception to
            // the caller unwrapped.
            if (performInit) {
                throw new Exception(" JrAdManager can not many times init");
            }
            // If JrIadSdk has already initialized GlobalConfig, this returns at once; called
            // alone, it stores iadId as GlobalConfig.appId and leaves signSecret null.
            GlobalConfig.getInstance().init(context, null, iadId, null, channel);
            // A cached config is applied before the network answer, so ads can be created right
            // away from the last known platforms.
            String lastConfig = AdLog.getPreference(context, "LAST_CONFIG", null);
            boolean configIsEmpty = false;
            if (AdLog.isEmpty(lastConfig)) {
                configIsEmpty = true;
            } else {
                PlatformConfig config = AdLog.parsePlatformConfig(lastConfig);
                applyConfig(context, config);
            }

            // True only when there is no cache. In that case the fetched config is applied when it
            // arrives; otherwise it is only cached and takes effect on a later init.
            final boolean applyNow = configIsEmpty;
            PlatformConfigRequest request = new PlatformConfigRequest();
            request.terminalInfo = GlobalConfig.getInstance().getTerminalInfo();
            request.appId = iadId;
            performInit = true;
            String url = AdLog.buildUrl("/hj/getPlatformConfig");
            JSONObject configParamJson = new JSONObject();
            // If building the body fails, the error is logged and the request is still posted with
            // whatever fields were added.
            try {
                configParamJson.put("appId", request.appId)
                        .putOpt("terminalInfo", AdLog.terminalInfoToJson(request.terminalInfo));
            } catch (JSONException e) {
                AdLog.logError("JsonUtils", null, e);
            }
            AdLog.post(url, configParamJson.toString(), new HttpCallback.StringCallback() {
                @Override
                public void onSuccess(Object obj) {
                    String result = (String) obj;
                    PlatformConfig config = AdLog.parsePlatformConfig(result);
                    // An unparsable body keeps the previous cache and fails init with 10, the
                    // code of an unusable answer.
                    if (config == null) {
                        onError(10, result);
                        return;
                    }
                    // Only a body that parses replaces the cache.
                    AdLog.saveEditor(context.getSharedPreferences("com.norroro.iadsdk", Context.MODE_PRIVATE).edit().putString("LAST_CONFIG", result),true);
                    // The playlet from the fresh config is stored even when the config itself is
                    // not applied now.
                    EventTracker.SingletonHolder.INSTANCE.setPlaylet(config.playlet);
                    if (applyNow) {
                        applyConfig(context, config);
                    }
                    if (initListener != null) {
                        initListener.onInitSuccess();
                    }
                    AdLog.log(Log.DEBUG, "JrAdManager", " init success");
                }

                @Override
                public void onError(int code, String message) {
                    AdLog.log(Log.ERROR, "JrAdManager", "init failed: " + code + ", message: " + message);
                    if (initListener != null) {
                        initListener.onInitFailed(code);
                    }
                }
            });
            // Event 10 is queued right after the request is sent, without waiting for the answer,
            // and carries whatever playlet EventTracker holds at this moment.
            AdEvent event=new AdEvent();
            event.eventId=10;
            event.playlet=EventTracker.SingletonHolder.INSTANCE.getPlaylet();
            EventUploader.SingletonHolder.instance.addEvent(event);
        } catch (Throwable t) {
            // Checked and unchecked failures alike reach the caller unchanged.
            throw sneakyThrow(t);
        }
    }

    /**
     * Replaces the loading mode, select mode and platform list wholesale; a null config leaves
     * the old values in place.
     */
    public final void applyConfig(Context context, PlatformConfig config) {
        if (config != null) {
            this.loadingMode = config.timeout;
            this.selectMode = config.retries;
            this.platforms = config.platforms;
            // Vendor SDKs are started once per entry each time a config is applied; types other
            // than 1 and 2 are skipped here, as they are in createPlatforms.
            if (this.platforms != null && !this.platforms.isEmpty()) {
                for (PlatformInfo platform : this.platforms) {
                    switch (platform.type) {
                        case 1:// tencent
                            AdLog.log(Log.DEBUG, "AdPlatformUtils", "Init Tencent AD SDK begin");
                            GDTADManager.getInstance().initWith(context, platform.appId);
                            AdLog.log(Log.DEBUG, "AdPlatformUtils", "Init Tencent AD SDK finished");
                            break;
                        case 2:// bytedance
                            AdLog.log(Log.DEBUG, "AdPlatformUtils", "Init Bytedance AD SDK begin");
                            // ByteDance debug output follows GlobalConfig.logEnabled, which only
                            // the "l" flag of the debug file turns on.
                            TTAdSdk.init(context, new TTAdConfig.Builder()
                                    .appId(platform.appId)
                                    .useTextureView(false)
                                    .appName(platform.appName)
                                    .titleBarTheme(1)
                                    .allowShowNotify(true)
                                    .debug(GlobalConfig.getInstance().logEnabled)
                                    .directDownloadNetworkType(4)
                                    .supportMultiProcess(false)
                                    .asyncInit(true)
                                    .build());
                            AdLog.log(Log.DEBUG, "AdPlatformUtils", "Init Bytedance AD SDK finished");
                            break;
                    }
                }
            }
        }
    }

    /**
     * The only way to clear the init guard so that init can run again.
     */
    public void setPerformInit(boolean performInit) {
        this.performInit = performInit;
    }

    /**
     * Builds new adapters in list order, one for each entry of type 1 or 2, and drops any other
     * type; a null or empty list gives an empty result. For example, types [2, 5, 1] give
     * [ByteDancePlatform, TencentPlatform].
     */
    public final List<AdPlatform> createPlatforms(int positionId, int gameAppId) {
        List<AdPlatform> adPlatforms = new ArrayList<>();
        if (this.platforms != null && !this.platforms.isEmpty()) {
            for (PlatformInfo platform : this.platforms) {
                switch (platform.type) {
                    case 1:// tencent
                        adPlatforms.add(new TencentPlatform(positionId, gameAppId, platform));
                        break;
                    case 2:// bytedance
                        adPlatforms.add(new ByteDancePlatform(positionId, gameAppId, platform));
                        break;
                }
            }
        }
        return adPlatforms;
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as it is; the declared
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Holds the single instance, created when this nested class is first used.
     */
    public static class SingletonHolder {
        public static final JrAdManager INSTANCE = new JrAdManager();
    }
}
