/*
 * Exposes methods to page JavaScript through @JavascriptInterface. They either read shared values
 * from the GlobalConfig singleton or turn JSON string arguments into parameter objects for a
 * WebBridgeListener. Every entry point logs the call and catches exceptions from parsing and from
 * the listener, so none reach the page. A null listener makes each command a no-op. Malformed JSON
 * still reaches the listener, but as a null params object, so listener implementations must accept
 * null.
 */
package com.norroro.iadsdk.webview;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.norroro.iadsdk.GlobalConfig;
import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.webview.params.LoadRewardParams;
import com.norroro.iadsdk.webview.params.OpenWindowParams;
import com.norroro.iadsdk.webview.params.ShowRewardParams;
import com.norroro.iadsdk.webview.params.TopBarParams;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    /**
     * Values that hideToolBar compares the page's argument against.
     */
    public static final String TOOL_BAR_HIDE = "0";
    public static final String TOOL_BAR_SHOW = "1";
    /**
     * Read by every bridge method; when null, commands from the page are dropped.
     */
    public WebBridgeListener listener;

    public JsBridge(Context activity, WebBridgeListener listener) {
        this.listener = listener;
    }

    /**
     * 获取用户信息
     */
    @JavascriptInterface
    public String getUserInfo() {
        AdLog.log(Log.DEBUG, "IadBridge", "getUserInfo");
        // Returns an empty string rather than null when no extend value is set, so the page always
        // gets a string.
        if (GlobalConfig.getInstance().extend == null) {
            return "";
        }
        return GlobalConfig.getInstance().extend;
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public String getTerminalInfo() {
        AdLog.log(Log.DEBUG, "IadBridge", "getTerminalInfo");
        String rt = "";
        try {
            // Serialized through AdLog.toJson. The result stays "" when there is no terminal info
            // or serialization throws.
            if (GlobalConfig.getInstance().getTerminalInfo() != null) {
                rt = AdLog.toJson(GlobalConfig.getInstance().getTerminalInfo()).toString();
            }
        } catch (Exception e) {
            AdLog.logError("IadBridge", null, e);
        }
        return rt;
    }

    /**
     * 获取广告sdk版本信息
     */
    @JavascriptInterface
    public String getIadVersion() {
        AdLog.log(Log.DEBUG, "IadBridge", "getIadVersion");
        // Returns the terminal info's sdkVersion as a string.
        return String.valueOf(GlobalConfig.getInstance().getTerminalInfo().sdkVersion);
    }

    /**
     * 获取广告sdk版本信息
     */
    @JavascriptInterface
    public String getAdVersion() {
        AdLog.log(Log.DEBUG, "IadBridge", "getAdVersion");
        // Returns the same value as getIadVersion.
        return String.valueOf(GlobalConfig.getInstance().getTerminalInfo().sdkVersion);
    }


    /**
     * 调用原生方法加载广告
     */
    @JavascriptInterface
    public void loadRewardVideoAd(String data) {
        AdLog.log(Log.DEBUG, "IadBridge", "loadRewardVideoAd: " + data);
        try {
            // Null or empty data skips the listener entirely. Data that is not a JSON object still
            // calls it, with params null.
            if (this.listener != null && !AdLog.isEmpty(data)) {
                LoadRewardParams params;
                try {
                    params = new LoadRewardParams();
                    // A missing placeId key yields null instead of throwing; e.g. {} gives placeId
                    // null.
                    params.placeId = new JSONObject(data).optString("placeId", null);
                } catch (JSONException e) {
                    AdLog.logError("JsonUtils", null, e);
                    params = null;
                }
                this.listener.onLoadRewardVideo(params);
            }
        } catch (Exception e) {
            AdLog.logError("IadBridge", null, e);
        }
    }

    /**
     * 可以显示广告了
     */
    @JavascriptInterface
    public void showRewardVideoAd(String data) {
        AdLog.log(Log.DEBUG, "IadBridge", "showRewardVideoAd: " + data);
        try {
            if (this.listener != null && !AdLog.isEmpty(data)) {
                ShowRewardParams params;
                try {
                    params = new ShowRewardParams();
                    // Parsed the same way as in loadRewardVideoAd: placeId or null, and params
                    // null on bad JSON.
                    params.placeId = new JSONObject(data).optString("placeId", null);
                } catch (JSONException e) {
                    AdLog.logError("JsonUtils", null, e);
                    params = null;
                }
                this.listener.onShowRewardVideo(params);
            }
        } catch (Exception e) {
            AdLog.logError("IadBridge", null, e);
        }
    }

    /**
     * 打开新页面
     */
    @JavascriptInterface
    public void openNewWindow(String data) {
        AdLog.log(Log.DEBUG, "IadBridge", "openNewWindow: " + data);
        try {
            if (this.listener != null && !AdLog.isEmpty(data)) {
                OpenWindowParams params;
                try {
                    params = new OpenWindowParams();
                    JSONObject object = new JSONObject(data);
                    params.url = object.optString("url", null);
                    // headers stays unset when the key is absent or JSON null. A non-object value
                    // such as {"url":"u","headers":5} makes getJSONObject throw, and the whole
                    // params becomes null.
                    if (object.has("headers") && !object.isNull("headers")) {
                        params.headers = AdLog.jsonToMap(object.getJSONObject("headers"));
                    }
                } catch (JSONException e) {
                    AdLog.logError("JsonUtils", null, e);
                    params = null;
                }
                this.listener.onOpenNewWindow(params);
            }
        } catch (Exception e) {
            AdLog.logError("IadBridge", null, e);
        }
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void closeCurrentWindow(String data) {
        AdLog.log(Log.DEBUG, "IadBridge", "closeCurrentWindow  closeParam " + data);
        try {
            // The data argument is only logged; the listener is called even when it is empty.
            if (this.listener != null) {
                this.listener.onCloseWindow();
            }
        } catch (Exception e) {
            AdLog.logError("IadBridge", null, e);
        }
    }

    /**
     * 埋点函数
     */
    @JavascriptInterface
    public void event(String data) {
        AdLog.log(Log.DEBUG, "IadBridge", "event: " + data);
        try {
            // The raw data string is forwarded unparsed.
            if (this.listener != null && !AdLog.isEmpty(data)) {
                this.listener.onEvent(data);
            }
        } catch (Exception e) {
            AdLog.logError("IadBridge", null, e);
        }
    }

    /**
     * Takes no argument and forwards straight to the listener.
     */
    @JavascriptInterface
    public void bindWechat() {
        AdLog.log(Log.DEBUG, "IadBridge", "bindWechat");
        try {
            if (this.listener != null)
                this.listener.onBindWechat();
        } catch (Exception e) {
            AdLog.logError("IadBridge", null, e);
        }
    }

    /**
     * 修改标题颜色
     *
     * @param data Json字符串，包含color颜色和gradient是否渐变
     */
    @JavascriptInterface
    public void changeTopBarColor(String data) {
        AdLog.log(Log.DEBUG, "IadBridge", "changeTopBarColor: " + data);
        try {
            if (this.listener != null && !AdLog.isEmpty(data)) {
                TopBarParams params;
                try {
                    params = new TopBarParams();
                    JSONObject object = new JSONObject(data);
                    // Missing color gives null and missing gradient gives false; e.g.
                    // {"color":"#fff"} yields no gradient.
                    params.color = object.optString("color", null);
                    params.gradient = object.optBoolean("gradient", false);
                } catch (JSONException e) {
                    AdLog.logError("JsonUtils", null, e);
                    params = null;
                }
                this.listener.onChangeTopBarColor(params);
            }
        } catch (Exception e) {
            AdLog.logError("IadBridge", null, e);
        }
    }

    /**
     * 显示或隐藏工具栏
     *
     * @param isShow 0 隐藏  1显示
     */
    @JavascriptInterface
    public void hideToolBar(String isShow) {
        AdLog.log(Log.DEBUG, "IadBridge", "hideToolBar");
        try {
            if (listener != null) {
                // "0" passes true and "1" passes false to onHideToolBar, so true means hide. Any
                // other value, including null, is ignored.
                if (TOOL_BAR_HIDE.equals(isShow)) {
                    listener.onHideToolBar(true);
                } else if (TOOL_BAR_SHOW.equals(isShow)) {
                    listener.onHideToolBar(false);
                }
            }
        } catch (Exception e) {
            AdLog.logError("IadBridge", null, e);
        }
    }

}
