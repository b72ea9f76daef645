/*
 * Hosts a web page in a full-screen container whose toolbar reacts to page scrolling, and links
 * the page to native ad, login, share and close features. onCreate reads the URL, position id and
 * optional JSON headers from the intent, sets up the toolbar and the WebView, and only then loads
 * the page. The page calls in through IadBridge, registered under the name "jriad", which reaches
 * the WebViewListener methods here; results go back by evaluating named JavaScript functions
 * through runOnUiThread. Reward videos are cached per place id, and their JrAdListener callbacks
 * become load and show callbacks to the page, with mRewardVideoSuccess carrying the reward between
 * onRewardVideoReward and onClosed. Requests whose path matches a prefix in GameResConfig are
 * answered from local files, and navigation away from the starting host is handed to
 * CommonUtils.handleIntent.
 */
package com.elvato.android.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import com.elvato.android.EventLogger;
import com.elvato.android.GameResConfig;
import com.elvato.android.JrAdSdkUtils;
import com.elvato.android.R;
import com.elvato.android.constants.events.JrAdSharedPrefKey;
import com.elvato.android.network.entity.Event;
import com.elvato.android.thirdpart.ThirdPart;
import com.elvato.android.thirdpart.callback.IThirdPartLoginCallback;
import com.elvato.android.thirdpart.callback.IThirdPartShareCallBack;
import com.elvato.android.thirdpart.login.ThirdPartLoginException;
import com.elvato.android.thirdpart.login.wx.ThirdPartLoginResponse;
import com.elvato.android.thirdpart.share.ThirdPartShareException;
import com.elvato.android.thirdpart.share.ThirdPartShareResponse;
import com.elvato.android.ui.BaseActivity;
import com.elvato.android.utils.BottomBarUtils;
import com.elvato.android.utils.ColorUtil;
import com.elvato.android.utils.CommonUtils;
import com.elvato.android.utils.JsonUtils;
import com.elvato.android.utils.Logger;
import com.elvato.android.utils.SPHelper;
import com.elvato.android.utils.ServerTimer;
import com.elvato.android.utils.StatusBarUtils;
import com.elvato.android.utils.UrlUtils;
import com.elvato.android.webview.params.ColorParam;
import com.elvato.android.webview.params.LoadParams;
import com.elvato.android.webview.params.OpenUrlParams;
import com.elvato.android.webview.params.RewardVideoResult;
import com.elvato.android.webview.params.ShowParams;
import com.norroro.iadsdk.JrAdManager;
import com.norroro.iadsdk.ad.JrAdRewardVideo;
import com.norroro.iadsdk.listener.JrAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面处理容器界面
 */
public class WebActivity extends BaseActivity implements WebViewListener, JrAdListener {

    private static final String TAG = "WebActivity";
    /**
     * Status codes written into RewardVideoResult and sent to the page: 0 for success, 1 for any
     * failure.
     */
    private static final int REWARD_CALLBACK_STATUS_SUCCESS = 0;
    private static final int REWARD_CALLBACK_STATUS_FAIL = 1;
    /**
     * Progress value at which onProgressChanged hides the bar; any lower value counts as still
     * loading.
     */
    public static final int MAX_PROGRESS = 100;
    /**
     * 网页地址录入标识
     */
    private static final String WEB_URL_KEY = "WEB_URL";
    /**
     * POSITION ID KEY
     */
    private static final String POSITION_ID = "POSITION_ID";
    /**
     * 自定义头部 Header Key
     */
    private static final String WEB_HEADERS_KEY = "WEB_HEADS";
    /**
     * Global object name under which addJavascriptInterface exposes IadBridge to the page's
     * scripts.
     */
    private static final String HOOK_NAME = "jriad";
    /**
     * 根布局
     */
    private FrameLayout mRootView;
    /**
     * ActionBar
     */
    private RelativeLayout mActionBar;
    /**
     * Back Button
     */
    private ImageView mBackBtn;
    /**
     * Close Button
     */
    private ImageView mCloseBtn;
    /**
     * TextView title
     */
    private TextView mTvTitle;
    /**
     * ProgressBar
     */
    private ProgressBar mProgressBar;

    /**
     * Bound in onCreate; the layout helpers below change its top margin, and onDestroy tears it
     * down.
     */
    private X5WebView mX5WebView;

    /**
     * Besides being loaded first, its host is the reference for isBridgeHost, so it decides which
     * later navigations stay inside this container.
     */
    private String mUrl;
    /**
     * game app id
     */
    private int mGameAppId = 0;

    /**
     * position id of delivery terminal
     */
    private int mPositionId = 0;
    /**
     * reward ad is success
     */
    private boolean mRewardVideoSuccess = false;

    /**
     * topbar is gradient
     */
    private boolean mTopbarGradient = true;

    /**
     * topbar is hidden
     */
    private boolean mTopBarHide = false;
    /**
     * target color of topbar(will gradient to if {@linkplain #mTopbarGradient} is true)
     */
    private int mTopbarTargetColor = Color.WHITE;

    /**
     * Compared in gradientTopbar against the 70% threshold; while it keeps its initial 0, the icon
     * switch there depends on scrolledHeight alone.
     */
    private int mWebViewScrollHeight = 0;

    /**
     * Keyed by the place id string the page sends, so each place id gets one JrAdRewardVideo that
     * is reused across loads and destroyed in onDestroy.
     */
    private Map<String, JrAdRewardVideo> mAdRewardVideoMap = new HashMap<>();

    /**
     * 自定义header Map
     */
    private Map<String, String> mHeadersMap;

    /**
     * start WebActivity with given positionId and url
     *
     * @param context    context
     * @param positionId position id of delivery terminal
     * @param url        url for webview
     */
    public static void start(Context context, int positionId, String url) {
        // Passes null headers, so no header extra is put and onCreate leaves mHeadersMap null.
        start(context, positionId, url, null);
    }


    /**
     * start webview container with given header
     *
     * @param context    context
     * @param positionId position id of delivery terminal
     * @param url        url for load
     * @param headers    headerMap for custom
     */
    public static void start(Context context, int positionId, String url, Map<String, String> headers) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WEB_URL_KEY, url);
        intent.putExtra(POSITION_ID, positionId);
        // A null or empty map adds no extra; a non-empty one travels as a JSON string, which
        // onCreate turns back into a map with JsonUtils.jsonString2Map.
        boolean hasHeaders = headers != null && !headers.isEmpty();
        if (hasHeaders) {
            intent.putExtra(WEB_HEADERS_KEY, JsonUtils.Map2JsonStr(headers));
        }
        context.startActivity(intent);
    }

    /**
     * refresh web page
     * @param url url for webview to load
     */
    private void logoutRefresh(String url) {
        // Starts a fresh instance on the URL returned by auth and closes this one. The
        // three-argument start passes no headers, so the new page loads without them.
        start(this, mPositionId, url);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.jrelement_activity_web);
        if (getIntent().hasExtra(WEB_HEADERS_KEY)) {
            // Headers are parsed before anything else so the final loadUrl can send them with the
            // first request.
            mHeadersMap = JsonUtils.jsonString2Map(getIntent().getStringExtra(WEB_HEADERS_KEY));
        }
        if (getIntent().hasExtra(POSITION_ID)) {
            // Stays 0 when the extra is absent; every event, ad and new window below uses this
            // value.
            mPositionId = getIntent().getIntExtra(POSITION_ID, 0);
        }
        if (!getIntent().hasExtra(WEB_URL_KEY)) {
            Toast.makeText(this, "未指定地址", Toast.LENGTH_LONG).show();
            finish();
        }
        mUrl = getIntent().getStringExtra(WEB_URL_KEY);
        // When the URL has a non-empty gameAppId query value, it is parsed to an int and event
        // type 20 is logged with the position id, game id and server time. onPageFinished logs the
        // same event later only when a different id shows up, so the first page of this game is
        // not logged twice.
        String gameAppIdStr = UrlUtils.getValueByName(mUrl, "gameAppId");
        if (!CommonUtils.isNullOrEmpty(gameAppIdStr)) {
            mGameAppId = Integer.parseInt(gameAppIdStr);
            Event gameOn = new Event();
            gameOn.setE(20);
            gameOn.setO(mPositionId);
            gameOn.setG(mGameAppId);
            gameOn.setT(ServerTimer.getInstance().getServerTime());
            EventLogger.getInstance().log(gameOn);
        }
        mRootView = findViewById(R.id.jrelement_webview_root);
        mActionBar = findViewById(R.id.jrelement_cl_web_toolbar);
        mTvTitle = findViewById(R.id.jrelement_tv_toolbar_title);
        mCloseBtn = findViewById(R.id.jrelement_iv_toolbar_close);
        // The close button does not finish directly: onAskCloseWindow lets the page decide first.
        mCloseBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                onAskCloseWindow();
            }
        });
        mBackBtn = findViewById(R.id.jrelement_iv_toolbar_back);
        // Same path as the hardware back key: page history first, then the close question.
        mBackBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                onBack();
            }
        });
        mProgressBar = findViewById(R.id.jrelement_webview_progress_bar);
        mX5WebView = findViewById(R.id.jrelement_webView);
        mX5WebView.setHorizontalScrollBarEnabled(false);
        mX5WebView.setVerticalScrollBarEnabled(false);
        // The order matters: the toolbar and WebView clients, bridge and scroll listener are all
        // in place before loadUrl issues the first request.
        configTopbar();
        configWebview();
        configBottomBar();
        mX5WebView.loadUrl(mUrl, mHeadersMap);
    }

    /**
     * setting for bottom navigation bar plus bottom tab
     */
    private void configBottomBar() {
        BottomBarUtils.assistActivity(mRootView, this);
    }

    /**
     * config the actionbar of webview container ui
     */
    private void configTopbar() {
        // Resets to the default mode, where the bar starts transparent and fades toward opaque
        // white as the page scrolls.
        mTopbarGradient = true;
        mTopbarTargetColor = Color.WHITE;
        // Transparent at scroll 0, which matches the alpha that gradientTopbar computes for the
        // top of the page.
        setTopbarColor(Color.TRANSPARENT);
        StatusBarUtils.setTransparent(this);
        // The status bar is made transparent, so the action bar gets a top margin equal to the
        // status bar height to sit beneath it.
        setActionBarBelowStatusBar();
    }

    private void configWebview() {
        WebSettings webViewSettings = mX5WebView.getSettings();
        // JavaScript must be on for the bridge and for every evaluateJavascript callback in this
        // class.
        webViewSettings.setJavaScriptEnabled(true);
        // Together with setSupportMultipleWindows below, this lets window.open from the page reach
        // onCreateWindow in mWebChromeClient.
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The game's local files are served to its http page by shouldInterceptRequest, so no page
        // needs file access.
        webViewSettings.setAllowFileAccess(false);
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webViewSettings.setSupportZoom(false);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setSupportMultipleWindows(true);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setGeolocationEnabled(true);
        webViewSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewSettings.setAllowUniversalAccessFromFileURLs(false);
        webViewSettings.setAllowFileAccessFromFileURLs(false);
        // Appends the " jriad-111" marker to the platform's user agent string and keeps the rest
        // of the string unchanged.
        webViewSettings.setUserAgentString(webViewSettings.getUserAgentString() + " jriad-111");

        // Both clients are instance-field initializers, which run when the activity object is
        // constructed, so they are non-null by the time onCreate gets here.
        mX5WebView.setWebViewClient(mWebViewClient);
        mX5WebView.setWebChromeClient(mWebChromeClient);
        // The bridge is for the pages of this screen's host: shouldOverrideUrl and the new window
        // client send pages of other hosts to the system instead of into a bridged WebView.
        IadBridge iadBridge = new IadBridge(this, this);
        mX5WebView.addJavascriptInterface(iadBridge, HOOK_NAME);
        // Each scroll position goes to gradientTopbar, with true for upward scrolls and false for
        // downward ones.
        mX5WebView.setOnX5WebViewScrollListener(new OnX5WebViewScrollListener() {
            @Override
            public void onScrollDown(int scrollY) {
                gradientTopbar(scrollY, false);
            }

            @Override
            public void onScrollUp(int scrollY) {
                gradientTopbar(scrollY, true);
            }
        });
    }

    /**
     * will gradient topbar on scrolling
     *
     * @param scrolledHeight scrolled height
     * @param checkBackFlag  set true if check scene is ScrollUp
     */
    private void gradientTopbar(int scrolledHeight, boolean checkBackFlag) {
        // changeTopBarColor can switch to fixed-color mode, where the bar keeps a solid color and
        // scrolling changes nothing.
        if (!mTopbarGradient) {
            return;
        }
        // The fade spans three toolbar heights. For example, with a 56 px bar the range is 168 px,
        // and a scroll of 84 gives percent 0.5, so a target alpha of 255 becomes 127.
        int gradientHeight = mActionBar.getHeight() * 3;
        if (scrolledHeight <= gradientHeight) {
            int alpha = Color.alpha(mTopbarTargetColor);
            float percent = (float) scrolledHeight / gradientHeight;
            int targetAlpha = (int) (percent * alpha);
            // Caps the alpha at the target color's own alpha, so a translucent target never
            // becomes more opaque than it was set to be.
            int currentAlpha = Math.min(targetAlpha, alpha);
            int currentColor = ColorUtils.setAlphaComponent(mTopbarTargetColor, currentAlpha);
            setTopbarColor(currentColor);
            // Icon switch point at 70% of the range; with a range of 168 this is (int) 117.6 =
            // 117. Past it the light icons are used, and otherwise the dark ones.
            int redressHeight = (int) (gradientHeight * 0.7);
            if (scrolledHeight > redressHeight && mWebViewScrollHeight <= redressHeight) {
                mBackBtn.setImageDrawable(getDrawable(R.drawable.jrelement_ic_back_light));
                mCloseBtn.setImageDrawable(getDrawable(R.drawable.jrelement_ic_close_light));
            } else {
                mBackBtn.setImageDrawable(getDrawable(R.drawable.jrelement_ic_back_dark));
                mCloseBtn.setImageDrawable(getDrawable(R.drawable.jrelement_ic_close_dark));
            }
        } else {
            // Past the range the bar shows the full target color; the icons keep whatever the last
            // in-range call set.
            setTopbarColor(mTopbarTargetColor);
        }
    }


    @Override
    public void changeTopBarColor(ColorParam param) {
        // A null param or an empty color string is ignored, and the current mode and color stay as
        // they are.
        if (param == null || CommonUtils.isNullOrEmpty(param.getColor())) {
            return;
        }
        // The mode and color fields are set at once, and the view changes are run through
        // runOnUiThread.
        mTopbarGradient = param.isGradient();
        mTopbarTargetColor = ColorUtil.colorStr2ColorInt(param.getColor());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTopbarGradient) {
                    // Gradient mode starts from the new color at alpha 0, and the top margin of 0
                    // lets the page draw under the bar, which then fades in as the page scrolls.
                    int color = ColorUtils.setAlphaComponent(mTopbarTargetColor, 0);
                    setTopbarColor(color);
                    setWebViewUnderTopBar(false);
                } else {
                    // Solid mode: when the toolbar is hidden the page starts just under the status
                    // bar; otherwise it starts below the whole toolbar.
                    setTopbarColor(mTopbarTargetColor);
                    if (mTopBarHide) {
                        setWebViewUnderTopBar(true);
                    } else {
                        setWebViewBelowTopBar();
                    }
                }
            }
        });
    }

    @Override
    public void onOpenNewWindows(OpenUrlParams openUrlParams) {
        if (openUrlParams != null && !CommonUtils.isNullOrEmpty(openUrlParams.getUrl())) {
            // Opens another instance of this activity on top, with the same position id and the
            // page's headers. A null param or an empty URL is ignored.
            WebActivity.start(this, mPositionId, openUrlParams.getUrl(), openUrlParams.getHeaders());
        }
    }

    @Override
    public void onLoadRewardVideo(LoadParams loadParams) {
        if (loadParams == null) {
            return;
        }
        JrAdRewardVideo rewardVideo;
        // The first load for a place id creates the video, with the place id parsed from its
        // string form, and registers this activity as its listener. Later loads reuse the cached
        // object.
        if (!mAdRewardVideoMap.containsKey(loadParams.getPlaceId())) {
            rewardVideo = JrAdManager.getInstance().createRewardVideo(mPositionId, mGameAppId, Integer.parseInt(loadParams.getPlaceId()));
            rewardVideo.setJrAdListener(this);
            mAdRewardVideoMap.put(loadParams.getPlaceId(), rewardVideo);
        } else {
            rewardVideo = mAdRewardVideoMap.get(loadParams.getPlaceId());
        }
        // Called for both new and cached videos; the outcome comes back through onLoadSuccess or
        // onLoadFailed.
        rewardVideo.load(this);
    }

    @Override
    public void onShowRewardVideo(ShowParams showParams) {
        // Cleared before each show so that a reward from an earlier show cannot count for this
        // one. A null param or an uncached place id returns without any callback to the page.
        mRewardVideoSuccess = false;
        if (showParams == null || !mAdRewardVideoMap.containsKey(showParams.getPlaceId())) {
            return;
        }
        mAdRewardVideoMap.get(showParams.getPlaceId()).show(this);
    }

    @Override
    public void bindWechat() {
        try {
            // Uses login platform id 1. On success the returned code goes to the page through
            // bindWxCallBack; on failure the page gets nothing.
            ThirdPart.getInstance().login(this, 1, new IThirdPartLoginCallback<ThirdPartLoginResponse>() {

                @Override
                public void onLoginThirdSuccess(ThirdPartLoginResponse thirdPartLoginResponse) {
                    String code = thirdPartLoginResponse.getCode();
                    bindWxCallBack(code, "");
                }

                @Override
                public void onLoginThirdFail(ThirdPartLoginException e) {

                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public void shareToWechat(String shareContent) {
        // Uses share platform id 1. Both success and failure send the response code to the page
        // through shareWxCallBack, but only when the reported platform id is 1.
        ThirdPart.getInstance().share(this, 1, shareContent, new IThirdPartShareCallBack<ThirdPartShareResponse>() {
            @Override
            public void onThirdShareSuccess(ThirdPartShareResponse thirdPartShareResponse) {
                if (thirdPartShareResponse.getPlatformId() == 1) {
                    shareWxCallBack(thirdPartShareResponse.getCode());
                }
            }

            @Override
            public void onThirdShareFail(ThirdPartShareException e) {
                if (e.getPlatformId() == 1) {
                    String code = e.getCode();
                    shareWxCallBack(code);
                }
            }
        });
    }

    @Override
    public void onLogoutWechat() {
        // Clears the stored uid by writing an empty string, then calls auth again. On success the
        // page restarts through logoutRefresh; on failure this page stays as it is.
        SPHelper.putString(this, JrAdSharedPrefKey.QDB_UID, "", true);
        JrAdSdkUtils.getInstance().auth(this, String.valueOf(mPositionId), new JrAdSdkUtils.AuthCallBack() {
            @Override
            public void onAuthSuccess(String url) {
                logoutRefresh(url);
            }

            @Override
            public void onAuthFail(int errorCode) {
            }
        });
    }

    @Override
    public void onHideToolBar(boolean hide) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Records the hidden state so that a later changeTopBarColor picks the same
                // margins that this method applies.
                mTopBarHide = hide;
                if (hide) {
                    // Hidden: the bar is removed from layout and the page starts just under the
                    // status bar. Shown: the margin follows the current mode, 0 in gradient mode
                    // and below the toolbar in solid mode.
                    mActionBar.setVisibility(View.GONE);
                    setWebViewUnderTopBar(true);
                } else {
                    mActionBar.setVisibility(View.VISIBLE);
                    if (mTopbarGradient) {
                        setWebViewUnderTopBar(false);
                    } else {
                        setWebViewBelowTopBar();
                    }
                }
            }
        });
    }

    @Override
    public void closeCurrentWindow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The launch-game callback hears about the exit before the activity finishes. This
                // runs both when the page asks directly and after onAskCloseWindow.
                JrAdSdkUtils.getInstance().getLaunchGameCallBack().onGameExit();
                finish();
            }
        });
    }

    @Override
    public void onClicked(int placeId) {

    }

    @Override
    public void onLoadFailed(int placeId, int errCode) {
        // A failed load reports status 1 with the SDK's error code.
        onLoadRewardVideoReturn(placeId, false, errCode);
    }

    @Override
    public void onLoadSuccess(int placeId) {
        // A successful load reports status 0 with error code 0.
        onLoadRewardVideoReturn(placeId, true, 0);
    }

    @Override
    public void onShowFailed(int placeId, int errCode) {
        // A failed show reports status 1 right away, without waiting for onClosed.
        onShowRewardVideoReturn(placeId, false, errCode);
    }

    @Override
    public void onClosed(int placeId) {
        // A close reports success only if onRewardVideoReward fired since the last show;
        // onShowRewardVideoReturn then clears the flag again.
        onShowRewardVideoReturn(placeId, mRewardVideoSuccess, 0);
    }

    @Override
    public void onRewardVideoReward(int placeId) {
        // Read by onClosed; this callback on its own sends nothing to the page.
        mRewardVideoSuccess = true;
    }

    @Override
    public void onShowSuccess(int placeId) {

    }

    @Override
    public void onEvent(String event) {

    }

    @Override
    public void onSplashSkipped(int placeId) {

    }

    @Override
    public void onSplashTimeOver(int placeId) {

    }

    @Override
    public void onRewardVideoSkipped(int placeId) {

    }

    @Override
    public void onPointerCaptureChanged(boolean b) {

    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        // The last URL seen by onPageFinished, so the gameAppId check runs once for each distinct
        // URL.
        private String lastUrl = null;

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Both intercept overloads share interceptRequest; a null result means the request
            // goes to the network as usual.
            WebResourceResponse webResourceResponse = interceptRequest(Uri.parse(url));
            if (webResourceResponse != null) {
                return webResourceResponse;
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse webResourceResponse = interceptRequest(request.getUrl());
            if (webResourceResponse != null) {
                return webResourceResponse;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrl(view.getContext(), view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // If reading the request throws, the method returns true, which cancels the
            // navigation.
            try {
                String url = String.valueOf(request.getUrl());
                return shouldOverrideUrl(view.getContext(), view, url);
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
            return true;
        }

        private boolean shouldOverrideUrl(Context context, WebView view, String url) {
            Logger.d("shouldOverrideUrl", url);
            // Non-URL schemes and URLs on any other host go to CommonUtils.handleIntent, and
            // returning true keeps the WebView from loading them. Returning false lets same-host
            // pages load in place with the bridge still present.
            if (!CommonUtils.isUrl(url) || !isBridgeHost(url)) {
                CommonUtils.handleIntent(context, url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // The back button is shown only while the page has history, and this is checked again
            // after every finished load.
            if (mX5WebView.canGoBack()) {
                mBackBtn.setVisibility(View.VISIBLE);
            } else {
                mBackBtn.setVisibility(View.GONE);
            }
            if (webView != null && webView.getUrl() != null) {
                String realUrl = webView.getUrl();
                Logger.d(TAG, "realUrl=" + realUrl);
                // Compares against lastUrl so that several finish events for one URL run the check
                // only once.
                if (!realUrl.equals(lastUrl)) {
                    lastUrl = webView.getUrl();
                    String gameIdentifyInUrl = UrlUtils.getValueByName(lastUrl, "gameAppId");
                    if (!CommonUtils.isNullOrEmpty(gameIdentifyInUrl)) {
                        int gameAppIdFromUrl = Integer.parseInt(gameIdentifyInUrl);
                        Logger.d(TAG, "gameAppIdFromUrl=" + gameAppIdFromUrl);
                        // An event is logged only when the id differs from the current one. For
                        // example, after onCreate handles gameAppId=5, a page with id 5 logs
                        // nothing, while a page with id 7 logs and makes 7 the current id.
                        if (gameAppIdFromUrl != mGameAppId) {
                            mGameAppId = gameAppIdFromUrl;
                            Event gameOn = new Event();
                            gameOn.setE(20);
                            gameOn.setO(mPositionId);
                            gameOn.setG(mGameAppId);
                            gameOn.setT(ServerTimer.getInstance().getServerTime());
                            EventLogger.getInstance().log(gameOn);
                        }
                    }
                }
            }

        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        private WebResourceResponse interceptRequest(Uri realUrl) {
            try {
                // GameResConfig maps a path prefix to a local folder. The first entry in the map's
                // iteration order whose key starts the path wins, and if there is no config or no
                // match the request goes to the network.
                String path = realUrl.getPath();
                Map<String, String> gameResConfig = GameResConfig.getInstance().getmGameResConfig();
                if (gameResConfig == null || gameResConfig.size() <= 0) {
                    return null;
                }
                String localPath = "";
                for (Map.Entry<String, String> entry : gameResConfig.entrySet()) {
                    if (path.startsWith(entry.getKey())) {
                        localPath = entry.getValue();
                        break;
                    }
                }
                if (CommonUtils.isNullOrEmpty(localPath)) {
                    return null;
                }
                // Only the last path segment is used, and only to pick a MIME type from its
                // extension. Any extension not listed here returns null, so the request goes to
                // the network.
                int lastSlashIndex = path.lastIndexOf(File.separator);
                if (lastSlashIndex != -1) {
                    String name = path.substring(lastSlashIndex + 1);
                    String mimeType = "";
                    if (name.endsWith(".js")) {
                        mimeType = "application/x-javascript";
                    } else if (name.endsWith(".json")) {
                        mimeType = "application/json";
                    } else if (name.endsWith(".css")) {
                        mimeType = "text/css";
                    } else if (name.endsWith(".png")) {
                        mimeType = "image/png";
                    } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                        mimeType = "image/jpeg";
                    } else if (name.endsWith(".webp")) {
                        mimeType = "image/webp";
                    } else if (name.endsWith(".gif")) {
                        mimeType = "image/gif";
                    } else if (name.endsWith(".mp3")) {
                        mimeType = "audio/mpeg";
                    }
                    if (!CommonUtils.isNullOrEmpty(mimeType)) {
                        // The local folder plus the full request path, prefix included. For
                        // example, folder "base" and path "/game/a.js" give "base/game/a.js".
                        String targetPath = localPath + path;
                        File file = new File(targetPath);
                        // Files whose canonical path falls outside the mapped folder, for example
                        // through "..", are not served.
                        if (!isInsideFolder(new File(localPath), file)) {
                            return null;
                        }
                        // The stream is handed to the WebView. A missing file throws here, the
                        // catch below returns null, and the request goes to the network. The UTF-8
                        // charset is reported for every type, images included.
                        FileInputStream fileInputStream = new FileInputStream(file);
                        return new WebResourceResponse(mimeType, StandardCharsets.UTF_8.name(), fileInputStream);
                    }
                }

            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
            return null;
        }

        private boolean isInsideFolder(File base, File file) throws IOException {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The separator is added before the prefix test, so a folder named "base2" is not
            // taken to be inside "base".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        }
    };
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // This WebView is never attached to the layout and has no bridge. It exists only to
            // catch the first navigation of the new window and send it on, returning true so it
            // never loads anything itself.
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (isBridgeHost(url)) {
                        // A same-host URL opens a new WebActivity and so gets the bridge; any
                        // other URL goes to CommonUtils.handleIntent.
                        WebActivity.start(view.getContext(), mPositionId, url);
                    } else {
                        CommonUtils.handleIntent(view.getContext(), url);
                    }
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = String.valueOf(request.getUrl());
                    if (isBridgeHost(url)) {
                        WebActivity.start(view.getContext(), mPositionId, url);
                    } else {
                        CommonUtils.handleIntent(view.getContext(), url);
                    }
                    return true;
                }


            });
            // The platform hands over the new window through the transport in resultMsg; the
            // WebView must be set on it and the message sent before returning true.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mTvTitle != null) {
                // The text still follows setTopbarColor, which makes it transparent while the bar
                // color's alpha is below 128.
                mTvTitle.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar appears on the first value below 100 and disappears at 100.
            if (newProgress < MAX_PROGRESS) {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Whether url is on the host this screen was opened with, whose pages get the bridge.
     */
    private boolean isBridgeHost(String url) {
        // Compares hosts only, so scheme, port and path do not matter. If mUrl has no host, this
        // returns false for every URL and all navigation leaves the container.
        String host = Uri.parse(mUrl).getHost();
        return host != null && host.equals(Uri.parse(url).getHost());
    }

    private void onLoadRewardVideoReturn(int placeId, boolean isSuccess, int errCode) {
        try {
            RewardVideoResult result = new RewardVideoResult();
            result.setPlaceId(String.valueOf(placeId));
            if (isSuccess) {
                result.setStatus(REWARD_CALLBACK_STATUS_SUCCESS);
            } else {
                result.setStatus(REWARD_CALLBACK_STATUS_FAIL);
            }
            result.setErrorCode(errCode);
            // The JSON object is inserted as a literal argument, giving
            // loadRewardVideoAdCallBack({...}); its fields are the place id string, the status and
            // the error code.
            String params = JsonUtils.convertRewardVideoResult(result).toString();
            // evaluateJavascript is called through runOnUiThread, which runs the code at once on
            // the UI thread and posts it from any other thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "call loadRewardVideoAdCallBack(" + params + ")");
                    mX5WebView.evaluateJavascript("javascript:loadRewardVideoAdCallBack(" + params + ")", value -> {
                    });
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    private void onShowRewardVideoReturn(int placeId, boolean isSuccess, int errCode) {
        try {
            RewardVideoResult result = new RewardVideoResult();
            result.setPlaceId(String.valueOf(placeId));
            if (isSuccess) {
                result.setStatus(REWARD_CALLBACK_STATUS_SUCCESS);
            } else {
                result.setStatus(REWARD_CALLBACK_STATUS_FAIL);
            }
            result.setErrorCode(errCode);
            String params = JsonUtils.convertRewardVideoResult(result).toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "call showRewardVideoAdCallBack(" + params + ")");
                    mX5WebView.evaluateJavascript("javascript:showRewardVideoAdCallBack(" + params + ")", value -> {
                    });
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            // The finally block clears the reward flag even when building the result throws, so a
            // later close without a new reward reports failure.
            mRewardVideoSuccess = false;
        }
    }

    private void bindWxCallBack(String code, String wxName) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "call bindWxCallBack(" + code + ")");
                    // The code is wrapped in double quotes and passed as a JavaScript string
                    // argument.
                    mX5WebView.evaluateJavascript("javascript:bindWxCallBack(\"" + code + "\")", value -> {
                        if (!CommonUtils.isNullOrEmpty(value)) {
                            Logger.d(TAG, "bind wx callback ：" + value);
                        }
                    });
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    private void shareWxCallBack(String code) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "call shareWxCallBack(" + code + ")");
                    // Same pattern as bindWxCallBack: the code goes in as a quoted string
                    // argument, and the returned value is only logged.
                    mX5WebView.evaluateJavascript("javascript:shareWxCallBack(\"" + code + "\")", value -> {
                        if (!CommonUtils.isNullOrEmpty(value)) {
                            Logger.d(TAG, "share wx callback: " + value);
                        }
                    });
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    private void onAskCloseWindow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asks the page whether it may close. The result arrives JSON-encoded, so a
                // JavaScript string "0" shows up here as "\"0\"".
                mX5WebView.evaluateJavascript("javascript:willCloseCurrentWindow()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Logger.d(TAG, " willCloseCurrentWindow  receive value " + value);
                        // Only the string "0" keeps the window open. Any other value, including
                        // "null" when the function is missing or returns undefined, closes it
                        // through closeCurrentWindow.
                        if (!"\"0\"".equals(value)) {
                            closeCurrentWindow();
                        }
                    }
                });
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mX5WebView != null) {
            mX5WebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mX5WebView != null) {
            mX5WebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mX5WebView != null) {
            // The WebView is torn down first, then every cached reward video, and super.onDestroy
            // comes last.
            mX5WebView.removeAllViews();
            mX5WebView.destroy();
        }
        for (Map.Entry<String, JrAdRewardVideo> entry : mAdRewardVideoMap.entrySet()) {
            entry.getValue().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the activity never finishes from it without
        // going through onBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBack() {
        // Page history comes first; at the first page the decision passes to onAskCloseWindow.
        if (mX5WebView != null && mX5WebView.canGoBack()) {
            mX5WebView.goBack();
        } else {
            onAskCloseWindow();
        }
    }

    private void setActionBarBelowStatusBar() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mActionBar.getLayoutParams();
        // Only the top margin changes; it is set to the status bar height and the other margins
        // are kept.
        layoutParams.setMargins(layoutParams.leftMargin, StatusBarUtils.getStatusBarHeight(this), layoutParams.rightMargin, layoutParams.bottomMargin);
        mActionBar.setLayoutParams(layoutParams);
    }

    private void setWebViewUnderTopBar(boolean isUnderTopBar) {
        // true places the page just under the status bar, which is also where the toolbar sits;
        // false gives a margin of 0, so the page starts at the very top of the window.
        int topMargin = isUnderTopBar ? StatusBarUtils.getStatusBarHeight(this) : 0;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mX5WebView.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        mX5WebView.setLayoutParams(layoutParams);
    }

    private void setWebViewBelowTopBar() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mX5WebView.getLayoutParams();
        // The top margin is the toolbar's declared layout height plus the status bar height. This
        // is the height from the layout params, not the measured getHeight that gradientTopbar
        // uses.
        layoutParams.setMargins(layoutParams.leftMargin, mActionBar.getLayoutParams().height + StatusBarUtils.getStatusBarHeight(this), layoutParams.rightMargin, layoutParams.bottomMargin);
        mX5WebView.setLayoutParams(layoutParams);
    }

    private void setTopbarColor(int color) {
        // A gray level above 127, the midpoint of 0 to 255, switches the status bar to light mode;
        // any lower level switches it to dark mode.
        int gray = ColorUtil.rgb2Gray(color);
        if (gray > 127) {
            StatusBarUtils.setLightMode(this);
        } else {
            StatusBarUtils.setDarkMode(this);
        }
        // As a signed int, a color is non-negative only when its alpha is below 128. So
        // Color.TRANSPARENT (0) hides the title, while Color.WHITE (-1, alpha 255) shows it in
        // black.
        if (color >= 0) {
            mTvTitle.setTextColor(Color.TRANSPARENT);
        } else {
            mTvTitle.setTextColor(Color.BLACK);
        }
        mActionBar.setBackgroundColor(color);
        StatusBarUtils.setColor(this, color);
    }

}
