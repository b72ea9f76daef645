/*
 * Entry point for the host app. init validates its arguments, fills GlobalConfig, clears and
 * refetches game resources, starts JrAdManager and applies TBS settings, and the ad manager's
 * result decides whether games may launch. launchGame signs the launch fields with the configured
 * secret using MD5 and posts them to /game/auth/linkByPosition. When the answer carries a link, it
 * queues a launch event and opens WebActivity on that link. Listeners get 10 for bad init input or
 * an answer without a link, 11 for a launch before init succeeded, and otherwise a code from the
 * HTTP layer or the ad manager.
 */
package com.norroro.iadsdk;

import android.content.Context;
import android.util.Log;

import com.norroro.iadsdk.listener.JrGameListener;
import com.norroro.iadsdk.listener.JrInitListener;
import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.network.entity.AdEvent;
import com.norroro.iadsdk.network.entity.AuthResponse;
import com.norroro.iadsdk.network.entity.GameAuthRequest;
import com.norroro.iadsdk.network.entity.GameResourceRequest;
import com.norroro.iadsdk.network.entity.LinkData;
import com.norroro.iadsdk.network.http.HttpCallback;
import com.norroro.iadsdk.utils.EventTracker;
import com.norroro.iadsdk.webview.WebActivity;
import com.tencent.smtt.sdk.QbSdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class JrIadSdk {

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    public static JrIadSdk instance;
    /**
     * Reflects only the latest ad manager init result, and launchGame refuses to run while it is
     * false.
     */
    public boolean initialized = false;
    /**
     * Replaced by every launchGame call, even one that fails, so it holds the most recent caller's
     * listener.
     */
    public JrGameListener gameListener;

    public static JrIadSdk getInstance(){
        if (instance == null) {
            instance = new JrIadSdk();
        }
        return instance;
    }

    public void init(Context context, String iadId, String appId, String secret, String channel, final JrInitListener listener){
        // A null context, or an empty iadId, appId, secret or channel, fails with 10 before
        // anything is initialized.
        if (context == null || AdLog.isEmpty(iadId) || AdLog.isEmpty(secret) || AdLog.isEmpty(appId) || AdLog.isEmpty(channel)) {
            if (listener != null) {
                listener.onInitFailed(10);
            }
            return;
        }

        GlobalConfig globalConfig = GlobalConfig.getInstance();
        globalConfig.init(context, iadId, appId, secret, channel);
        // Resources from an earlier init are dropped before the new request, so they stay empty
        // until its answer is handled.
        if (ResourceManager.instance == null) {
            ResourceManager.instance = new ResourceManager();
        }
        ResourceManager resourceManager = ResourceManager.instance;
        resourceManager.resources.clear();

        GameResourceRequest resourceRequest = new GameResourceRequest();
        resourceRequest.terminalInfo = GlobalConfig.getInstance().getTerminalInfo();
        resourceRequest.appId = GlobalConfig.getInstance().appId;
        String requestBody = null;
        String url = AdLog.buildUrl("/game/resources/getGameResources");
        // On a JSON failure, requestBody stays null and the request is still posted.
        try {
            JSONObject json = new JSONObject();
            json.put("appId", resourceRequest.appId).putOpt("terminalInfo", AdLog.terminalInfoToJson(resourceRequest.terminalInfo));
            requestBody = json.toString();
        } catch (Exception e) {
            AdLog.logError("JsonUtils",null,e);
        }
        AdLog.post(url, requestBody, new GameResourcesCallback(resourceManager, context));

        // appId, not iadId, is sent to the ad manager as its config request id. A second
        // JrIadSdk.init reaches JrAdManager.init with its guard already set, and the exception
        // rethrown there escapes from this method after resources were cleared and refetched,
        // before the TBS settings below.
        JrAdManager adManager = JrAdManager.getInstance();
        adManager.init(context, appId, channel, new JrInitListener() {
            @Override
            public void onInitSuccess() {
                // Set only by the ad manager's config callback, so launchGame fails with 11 until
                // that succeeds.
                initialized = true;
                if (listener != null) {
                    listener.onInitSuccess();
                }
            }

            @Override
            public void onInitFailed(int errorCode) {
                initialized = false;
                if (listener != null) {
                    listener.onInitFailed(errorCode);
                }
            }
        });

        // Raw map handed to the TBS SDK; it is reached on every init that passes validation,
        // whatever the ad manager result turns out to be.
        HashMap map = new HashMap();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
    }

    /**
     * gamePosId must parse as a decimal int; otherwise parseInt throws NumberFormatException
     * below, before any request is made.
     */
    public void launchGame(final Context context, final String gamePosId, String appUserId, String iconUrl, String appUserName, String phone, final JrGameListener listener) {
        // Stored before the init check for the game screen's callbacks; the launch result below
        // goes to this call's own listener.
        gameListener = listener;
        // 11 reports that init has not succeeded yet, and no request is sent.
        if (!initialized) {
            if (listener != null) {
                listener.onLaunchFail(11);
            }
            return;
        }

        GameAuthRequest authRequest = new GameAuthRequest();
        authRequest.terminalInfo = GlobalConfig.getInstance().getTerminalInfo();
        authRequest.positionId = Integer.parseInt(gamePosId);
        authRequest.appId = GlobalConfig.getInstance().appId;
        authRequest.appUserId = appUserId;
        authRequest.appUserName = appUserName;
        authRequest.phone = phone;
        authRequest.iconUrl = iconUrl;
        // Millisecond timestamp as a string, used in both the signature and the body.
        authRequest.timeStamp = String.valueOf(System.currentTimeMillis());

        StringBuilder buf = new StringBuilder(256);
        String secret = GlobalConfig.getInstance().signSecret;
        // Only these seven fields are signed; terminalInfo goes into the body but not into the
        // signature.
        HashMap pm = new HashMap();
        pm.put("positionId", authRequest.positionId);
        pm.put("appId", authRequest.appId);
        pm.put("appUserId", authRequest.appUserId);
        pm.put("appUserName", authRequest.appUserName);
        pm.put("phone", authRequest.phone);
        pm.put("iconUrl", authRequest.iconUrl);
        pm.put("timeStamp", authRequest.timeStamp);
        // The TreeMap orders keys by String comparison: appId, appUserId, appUserName, iconUrl,
        // phone, positionId, timeStamp.
        TreeMap tm = new TreeMap(pm);
        Iterator it = tm.entrySet().iterator();

        // sign source: sorted keys with their non-null values, followed by the secret
        while(it.hasNext()) {
            Map.Entry en = (Map.Entry)it.next();
            // A null value drops its key as well. For example, positionId 5, appId "a", appUserId
            // "u", timeStamp "t" and the other three null give
            // "appIdaappUserIdupositionId5timeStampt" before the secret is appended.
            if (en.getValue() != null) {
                buf.append((String)en.getKey());
                buf.append(en.getValue());
            }
        }

        buf.append(secret);
        String sign = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII names are hashed in that
            // charset's encoding.
            md.update(buf.toString().getBytes());
            byte[] b = md.digest();
            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < b.length; i++) {
                // Each signed byte is shifted into 0..255 and written as two hex digits: -1
                // becomes 255, giving "ff", and 10 gives "0a" after the leading zero, so the
                // 16-byte digest yields 32 characters.
                int value = b[i];
                if (value < 0) {
                    value = value + 256;
                }
                if (value < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(value));
            }
            sign = hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            // If MD5 is unavailable, the error is logged, sign stays empty, and the request is
            // still sent.
            AdLog.logError("CommonUtils",null,ex);
        }
        authRequest.sign = sign.toLowerCase();

        JSONObject httpJson = null;
        String url = AdLog.buildUrl("/game/auth/linkByPosition");
        try {
            JSONObject json = new JSONObject();
            // put is used for the required fields and putOpt for appUserName, phone, iconUrl and
            // terminalInfo, which putOpt leaves out when they are null.
            json.put("positionId", authRequest.positionId)
                    .put("appId", authRequest.appId)
                    .put("appUserId", authRequest.appUserId)
                    .putOpt("appUserName", authRequest.appUserName)
                    .putOpt("phone", authRequest.phone)
                    .putOpt("iconUrl", authRequest.iconUrl)
                    .put("timeStamp", authRequest.timeStamp)
                    .put("sign", authRequest.sign)
                    .putOpt("terminalInfo", AdLog.terminalInfoToJson(authRequest.terminalInfo));
            httpJson = json;
        } catch (Exception e) {
            AdLog.logError("JsonUtils",null,e);
        }

        AdLog.post(url, httpJson.toString(), new HttpCallback.StringCallback() {
            @Override
            public void onSuccess(Object obj) {
                AuthResponse response;
                try {
                    JSONObject jsob = new JSONObject((String) obj);
                    AuthResponse authResponse = new AuthResponse();
                    // A missing or null data field leaves authResponse.data null, which is
                    // reported below as failure 10.
                    if (jsob.has("data") && !jsob.isNull("data")) {
                        JSONObject data = jsob.getJSONObject("data");
                        LinkData linkData = null;

                        try {
                            LinkData parsed = new LinkData();
                            // optString with a null fallback gives null when the key is absent.
                            parsed.link = data.optString("link", null);
                            parsed.extend = data.optString("extend", null);
                            linkData = parsed;
                        } catch (Exception e) {
                            AdLog.logError("JsonUtils",null,e);
                        }
                        authResponse.data = linkData;
                    }

                    jsob.optString("message", null);
                    jsob.optInt("status", 0);
                    // timestamp defaults to 0 when absent.
                    authResponse.timestamp = jsob.optInt("timestamp", 0);
                    response = authResponse;
                } catch (Exception e) {
                    AdLog.logError("JsonUtils",null,e);
                    // A body that is not JSON is logged and handled like an answer without a link.
                    response = null;
                }

                // Success needs data with a non-empty link; the answer's status value plays no
                // part in the decision.
                if (response != null && response.data != null && !AdLog.isEmpty(response.data.link)) {
                    AdEvent event=new AdEvent();
                    event.type=70;
                    // The event is queued before the web screen opens, and its positionId is
                    // parsed again from gamePosId.
                    event.positionId=Integer.parseInt(gamePosId);
                    event.playlet=EventTracker.SingletonHolder.INSTANCE.getPlaylet();
                    EventUploader.SingletonHolder.INSTANCE.addEvent(event);

                    // An empty or absent extend keeps the value from an earlier launch in
                    // GlobalConfig.
                    if (!AdLog.isEmpty(response.data.extend)) {
                        GlobalConfig.getInstance().extend = response.data.extend;
                    }
                    WebActivity.start(context, Integer.parseInt(gamePosId), response.data.link, null);
                    if (listener != null) {
                        listener.onLaunchSuccess();
                    }
                } else {
                    if (listener != null) {
                        listener.onLaunchFail(10);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // The HTTP layer's code is passed to the listener unchanged.
                AdLog.log(Log.DEBUG, "JrIadSdk","IadAuthRequest fail:"+code+","+message);
                if (listener != null) {
                    listener.onLaunchFail(code);
                }
            }
        });
    }
}
