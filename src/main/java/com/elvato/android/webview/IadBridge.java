package com.elvato.android.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.elvato.android.GlobalConfig;
import com.elvato.android.network.entity.TerminalInfo;
import com.elvato.android.utils.CommonUtils;
import com.elvato.android.utils.JsonUtils;
import com.elvato.android.utils.Logger;

/**
 * JavaScript interface of the game page (added as "jriad"). The page's calls arrive on the
 * WebView's JavaScript thread and are handed to the listener; errors are logged, never thrown
 * back into the page.
 */
public class IadBridge {
    private static final String TAG = "IadBridge";
    private static final String TOOL_BAR_HIDE = "0";
    private static final String TOOL_BAR_SHOW = "1";
    private WebViewListener mListener;

    public IadBridge(Context context, WebViewListener listener) {
        mListener = listener;
    }

    /**
     * The user extend stored from the last auth answer, or "" when there is none.
     */
    @JavascriptInterface
    public String getUserInfo() {
        Logger.d(TAG, "getUserInfo");
        String extend = GlobalConfig.getInstance().getUserExtend();
        return extend == null ? "" : extend;
    }

    /**
     * The terminal info as JSON text, or "" when there is none.
     */
    @JavascriptInterface
    public String getTerminalInfo() {
        Logger.d(TAG, "getTerminalInfo");
        String rt = "";
        try {
            TerminalInfo terminalInfo = GlobalConfig.getInstance().getTerminalInfo();
            if (terminalInfo != null) {
                rt = JsonUtils.convertTerminalInfo(terminalInfo).toString();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return rt;
    }

    @JavascriptInterface
    public String getIadVersion() {
        Logger.d(TAG, "getIadVersion");
        return String.valueOf(GlobalConfig.getInstance().getTerminalInfo().getSdkVer());
    }

    @JavascriptInterface
    public String getAdVersion() {
        Logger.d(TAG, "getAdVersion");
        return String.valueOf(GlobalConfig.getInstance().getTerminalInfo().getSdkVer());
    }

    /**
     * @param data JSON with the ad slot "placeId"
     */
    @JavascriptInterface
    public void loadRewardVideoAd(String data) {
        Logger.d(TAG, "loadRewardVideoAd: " + data);
        try {
            if (mListener != null && !CommonUtils.isNullOrEmpty(data)) {
                mListener.onLoadRewardVideo(JsonUtils.parseLoadParams(data));
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * @param data JSON with the ad slot "placeId"
     */
    @JavascriptInterface
    public void showRewardVideoAd(String data) {
        Logger.d(TAG, "showRewardVideoAd: " + data);
        try {
            if (mListener != null && !CommonUtils.isNullOrEmpty(data)) {
                mListener.onShowRewardVideo(JsonUtils.parseShowParams(data));
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * @param data JSON with "url" and optional "headers"
     */
    @JavascriptInterface
    public void openNewWindow(String data) {
        Logger.d(TAG, "openNewWindow: " + data);
        try {
            if (mListener != null && !CommonUtils.isNullOrEmpty(data)) {
                mListener.onOpenNewWindows(JsonUtils.parseOpenUrlParams(data));
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * data is only logged.
     */
    @JavascriptInterface
    public void closeCurrentWindow(String data) {
        Logger.d(TAG, "closeCurrentWindow  closeParam " + data);
        try {
            if (mListener != null) {
                mListener.closeCurrentWindow();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    @JavascriptInterface
    public void event(String data) {
        Logger.d(TAG, "event: " + data);
        try {
            if (mListener != null && !CommonUtils.isNullOrEmpty(data)) {
                mListener.onEvent(data);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    @JavascriptInterface
    public void bindWechat() {
        Logger.d(TAG, "bindWechat");
        try {
            if (mListener != null) {
                mListener.bindWechat();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * @param data share JSON, passed on unparsed
     */
    @JavascriptInterface
    public void shareToWechat(String data) {
        Logger.d(TAG, "shareToWechat: " + data);
        try {
            if (mListener != null && !CommonUtils.isNullOrEmpty(data)) {
                mListener.shareToWechat(data);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    @JavascriptInterface
    public void logoutWechat() {
        Logger.d(TAG, "logoutWechat");
        try {
            if (mListener != null) {
                mListener.onLogoutWechat();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * @param data JSON with "color" ("#RRGGBB" or "#RRGGBBAA") and "gradient"
     */
    @JavascriptInterface
    public void changeTopBarColor(String data) {
        Logger.d(TAG, "changeTopBarColor: " + data);
        try {
            if (mListener != null && !CommonUtils.isNullOrEmpty(data)) {
                mListener.changeTopBarColor(JsonUtils.parseColorParam(data));
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * @param isShow "0" hides the tool bar, "1" shows it; anything else is ignored
     */
    @JavascriptInterface
    public void hideToolBar(String isShow) {
        Logger.d(TAG, "hideToolBar: " + isShow);
        try {
            if (mListener != null) {
                if (TOOL_BAR_HIDE.equals(isShow)) {
                    mListener.onHideToolBar(true);
                } else if (TOOL_BAR_SHOW.equals(isShow)) {
                    mListener.onHideToolBar(false);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }
}
