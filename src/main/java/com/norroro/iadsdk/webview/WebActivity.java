/*
 * Shows a web page in an X5 WebView under a custom toolbar and connects it to the ad SDK. start
 * packs the URL, position id and optional headers into an Intent. onCreate unpacks them,
 * configures the window, toolbar and WebView, injects JsBridge as "jriad" and loads the URL.
 * Methods such as applyToolbarStyle, setToolbarHidden and loadRewardVideo write shared fields such
 * as toolbarColor, toolbarTransparent, toolbarHidden and rewardVideos, and post layout work with
 * runOnUiThread. Reward-video results arriving through JrAdListener go to page JavaScript
 * callbacks, the SDK game listener, or both, tagged with the gameAppId read from the page URL.
 */
package com.norroro.iadsdk.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.norroro.iadsdk.JrAdManager;
import com.norroro.iadsdk.JrIadSdk;
import com.norroro.iadsdk.R;
import com.norroro.iadsdk.ResourceManager;
import com.norroro.iadsdk.ad.JrAdRewardVideo;
import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.listener.JrAdListener;
import com.norroro.iadsdk.network.entity.AdEvent;
import com.norroro.iadsdk.EventUploader;
import com.norroro.iadsdk.utils.StatusBarUtils;
import com.norroro.iadsdk.utils.tracker.EventTracker;
import com.norroro.iadsdk.webview.params.LoadRewardParams;
import com.norroro.iadsdk.webview.params.OpenWindowParams;
import com.norroro.iadsdk.webview.params.ShowRewardParams;
import com.norroro.iadsdk.webview.params.TopBarParams;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends AppCompatActivity implements WebBridgeListener, JrAdListener {
    public ProgressBar progressBar;
    public TextView titleView;
    public X5WebView webView;
    public RelativeLayout toolbar;
    public ImageView closeButton;
    public ImageView backButton;

    /**
     * Launch URL from the WEB_URL extra. isBridgeHost compares every link's host against this URL,
     * not against the page currently shown.
     */
    public String url;
    public int positionId = 0;
    /**
     * Read from the URL's gameAppId query parameter in onCreate, and updated in onPageFinished
     * when a newly loaded page carries a different value. It is stamped on the type-20 events and
     * on each reward callback to the game listener.
     */
    public int gameAppId = 0;
    /**
     * Set by onRewardVideoReward and read by onClosed to choose the closed callback's status. It
     * is cleared before each show and after each close notification.
     */
    public boolean rewarded = false;
    /**
     * When true, the toolbar starts fully transparent and onScrollChanged fades it toward
     * toolbarColor as the page scrolls. When false, the toolbar is painted solid and the WebView
     * sits below it unless the toolbar is hidden.
     */
    public boolean toolbarTransparent = true;
    public boolean toolbarHidden = false;
    /**
     * Target toolbar color; its alpha is the ceiling the scroll fade reaches.
     */
    public int toolbarColor = Color.WHITE;
    /**
     * Previous scroll offset. onScrollChanged compares it against 70% of the fade range when
     * choosing light or dark toolbar icons.
     */
    public int scrollY = 0;
    /**
     * Holds one reward video per page-supplied placeId string. Each is created on first load,
     * reused afterwards, and destroyed in onDestroy.
     */
    public Map<String, JrAdRewardVideo> rewardVideos = new HashMap<>();

    /**
     * Builds the Intent that onCreate reads back. It carries WEB_URL and POSITION_ID and, for a
     * non-empty header map, WEB_HEADS holding all headers as one JSON object string, e.g.
     * {"Token":"x"}.
     */
    public static void start(Context context, int positionId, String url, Map<String, String> headers) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("WEB_URL", url);
        intent.putExtra("POSITION_ID", positionId);
        // With null or empty headers no WEB_HEADS extra is added, so onCreate skips header
        // handling entirely.
        if(headers != null && !headers.isEmpty()) {
            String value = null;

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                for (Object key : headers.keySet()) {
                    jsonObject.put(key.toString(), headers.get(key).toString());
                }
            } catch (JSONException e) {
                AdLog.log("JsonUtils", null, e);
                // On a JSON error the WEB_HEADS extra is still added, but it holds null.
                jsonObject = null;
            }

            if(jsonObject != null) {
                value = jsonObject.toString();
            }
            intent.putExtra("WEB_HEADS", value);
        }
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.jrad_activity_web);

        // Headers sent through start are parsed back from JSON and handed to AdLog.setHeaders; a
        // parse error is only logged.
        if(getIntent().hasExtra("WEB_HEADS")) {
            String strHeaders = getIntent().getStringExtra("WEB_HEADS");
            try {
                JSONObject header = new JSONObject(strHeaders);
                AdLog.setHeaders(header);
            } catch (JSONException e) {
                AdLog.log("JsonUtils", null, e);
            }
        }

        if(getIntent().hasExtra("POSITION_ID")) {
            // Defaults to 0 when the extra is absent. This id is passed on to every page this
            // activity opens through start.
            positionId = getIntent().getIntExtra("POSITION_ID", 0);
        }

        if (!getIntent().hasExtra("WEB_URL")) {
            Toast.makeText(this, "未指定地址", Toast.LENGTH_LONG).show();
            finish();
        }
        this.url = getIntent().getStringExtra("WEB_URL");
        // A launch URL ending in ?gameAppId=12 sets gameAppId to 12 and queues a type-20 event
        // carrying the position, game and device ids through EventUploader.
        String gameAppId = AdLog.getQueryParam(url, "gameAppId");
        if(!AdLog.isEmpty(gameAppId)) {
            this.gameAppId = Integer.parseInt(gameAppId);

            AdEvent ev = new AdEvent();
            ev.type = 20;
            ev.positionId = positionId;
            ev.gameAppId = this.gameAppId;
            ev.deviceId = EventTracker.tracker.getDeviceId();
            EventUploader.instance.addEvent(ev);
        }

        toolbar = findViewById(R.id.jrad_cl_web_toolbar);
        titleView = findViewById(R.id.jrad_tv_toolbar_title);
        closeButton = findViewById(R.id.jrad_iv_toolbar_close);
        // The close button goes straight to the page's close check, even when the WebView has
        // history. The back button steps back first.
        closeButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                closeActivity(WebActivity.this);
            }
        });
        backButton = findViewById(R.id.jrad_iv_toolbar_back);
        backButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                handleBack(WebActivity.this);
            }
        });

        progressBar = findViewById(R.id.jrad_webview_progress_bar);
        webView = findViewById(R.id.jrad_webView);

        // Starts with a fully transparent toolbar and white as the color the scroll fade moves
        // toward; applyToolbarStyle may replace both.
        toolbarTransparent = true;
        toolbarColor = Color.WHITE;
        applyToolbarColor(Color.TRANSPARENT);
        // 设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, this flag lets the window paint its own status bar color. The
            // translucent-status flag is cleared because it would override that color.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarUtils.setupTranslucentStatus(this);
        }

        // Pushes the toolbar down by the status bar height so the status bar does not cover it.
        FrameLayout.LayoutParams toolbarLp = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        int top = StatusBarUtils.getStatusBarHeight(WebActivity.this);
        toolbarLp.setMargins(toolbarLp.leftMargin, top, toolbarLp.rightMargin, toolbarLp.bottomMargin);
        toolbar.setLayoutParams(toolbarLp);


        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);                                  //允许使用js
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//打开js脚本调用
        webSetting.setAllowFileAccess(true);                                    //可以读取文件
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);                                        //不支持缩放
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);                                        //大视图模式
        webSetting.setSupportMultipleWindows(true);                                 //多窗口

        webSetting.setAppCacheEnabled(true);//开启H5(APPcache)缓存功能
        webSetting.setDomStorageEnabled(true);//开启 DOM storage API 功能
        webSetting.setGeolocationEnabled(true);//开启 Geolocation 功能
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);//h5缓存模式
        webSetting.setAllowUniversalAccessFromFileURLs(false);//不允许 file 页面跨域访问
        webSetting.setAllowFileAccessFromFileURLs(false);//不允许 file 页面访问其他 file
        String ua = webSetting.getUserAgentString() + " jriad-111";
        webSetting.setUserAgentString(ua);

        IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
        if(x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }

        // 添加支持监听和覆盖方法的自定义 WebViewClient
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        //js调用Android
        JsBridge jsBridge = new JsBridge(this, this);
        // Exposes JsBridge to page scripts as window.jriad. JavaScript must stay enabled above for
        // the page to reach it.
        webView.addJavascriptInterface(jsBridge, "jriad");

        webView.setOnX5WebViewScrollListener(new WebActivityHolder(this));

        //加载相应的页面
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the system never finishes the activity directly;
        // WebView history and the close check decide instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrClose();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void goBackOrClose() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            // With no history to go back to, ask the page whether it may close
            runOnUiThread(new WillCloseRunnable(this));
        }
    }

    public final void applyToolbarColor(final int color) {
        // Weighted luminance from the RGB channels only, ignoring alpha. White gives 0.21*255 +
        // 0.72*255 + 0.07*255 = 255, which is above 127, so icons turn dark. Fully transparent
        // 0x00000000 gives 0, so icons turn light.
        int calculatedGrayScale = (int) (0.21 * Color.red(color) + 0.72 * Color.green(color) + 0.07 * Color.blue(color));
        if (calculatedGrayScale > 0x7F) {
            StatusBarUtils.setStatusBarDarkIcons(this);
        } else {
            StatusBarUtils.setStatusBarLightIcons(this);
        }

        // A color int is non-negative only when its alpha is below 0x80, so a mostly transparent
        // toolbar hides the title. Opaque colors such as Color.WHITE (0xFFFFFFFF, negative) show
        // the title in black.
        if(color >= 0) {
            titleView.setTextColor(Color.TRANSPARENT);
        } else {
            titleView.setTextColor(Color.BLACK);
        }
        toolbar.setBackgroundColor(color);
        StatusBarUtils.setStatusBarColor(this, color);
    }


    /**
     * Keeps same-host http(s) navigation inside this WebView, hands every other URL to other apps,
     * and serves some static assets from local directories.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        // URL of the last finished page. It ensures gameAppId is re-read only when the URL
        // actually changes, not on reloads of the same page.
        public String lastUrl = null;

        // Returns true when the WebView must not load url itself. Non-http(s) URLs such as tel:
        // links, and http(s) URLs on a host other than the launch URL's, are offered to
        // ACTION_VIEW. Only same-host http(s) URLs return false and load here.
        public final boolean openExternalUrl(Context context, String url) {
            AdLog.log(Log.DEBUG, "shouldOverrideUrl", url);
            boolean isWebUrl = !AdLog.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
            if (!isWebUrl || !isBridgeHost(url)) {
                // 非 http(s) 地址及其他域名的页面交给系统处理，jriad 只给本页面域名的页面
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    intent.setData(Uri.parse(url));
                    // Started only if some activity can handle it. Otherwise the link is dropped
                    // silently, since true is still returned.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    AdLog.log("CommonUtils", null, e);
                }
                return true;
            }
            return false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // The back button is visible only while the WebView has history, matching what
            // goBackOrClose would do.
            if (WebActivity.this.webView.canGoBack()) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
            if(webView != null && webView.getUrl() != null) {
                String realUrl = webView.getUrl();
                AdLog.log(Log.DEBUG, "WebActivity", "realUrl=" + realUrl);
                // A new URL whose gameAppId differs from the current one switches the game id and
                // sends another type-20 event. A new URL with the same id sends nothing.
                if(!realUrl.equals(lastUrl)) {
                    lastUrl = webView.getUrl();
                    String gameAppId = AdLog.getQueryParam(lastUrl, "gameAppId");
                    if (!AdLog.isEmpty(gameAppId)) {
                        int gameAppIdFromUrl = Integer.parseInt(gameAppId);
                        AdLog.log(Log.DEBUG, "WebActivity", "gameAppIdFromUrl=" + gameAppIdFromUrl);
                        if (gameAppIdFromUrl != WebActivity.this.gameAppId) {
                            WebActivity.this.gameAppId = gameAppIdFromUrl;

                            AdEvent ev = new AdEvent();
                            ev.type = 20;
                            ev.positionId = positionId;
                            ev.gameAppId = WebActivity.this.gameAppId;
                            ev.deviceId = EventTracker.tracker.getDeviceId();
                            EventUploader.instance.addEvent(ev);
                        }
                    }
                }
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            //在每一次请求资源时（图片、CSS等），会回调此方法
            //如果并没有拦截资源，返回null，那么WebView会按照原计划来加载资源

            Uri uri = Uri.parse(url);
            WebResourceResponse response = getLocalResponse(uri);
            return response != null ? response : super.shouldInterceptRequest(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Both overloads route through openExternalUrl, so old- and new-style callbacks apply
            // the same host rule.
            return openExternalUrl(webView.getContext(), url);
        }

        @Override
        public  boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            try {
                String url = String.valueOf(request.getUrl());
                return openExternalUrl(webView.getContext(), url);
            } catch (Exception e) {
                AdLog.log("WebActivity", null, e);
            }
            // If reading the request URL throws, the load is blocked rather than allowed.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
            //在每一次请求资源时，会回调此方法
            //如果并没有拦截资源，返回null，那么WebView会按照原计划来加载资源
            Uri uri = request.getUrl();
            WebResourceResponse response = getLocalResponse(uri);
            if(response != null) {
                return response;
            } else {
                return super.shouldInterceptRequest(webView, request);
            }
        }

        //拦截资源
        public final WebResourceResponse getLocalResponse(Uri uri) {
            // Any failure here, such as a null path or a missing or unreadable file, is logged and
            // yields null, so the request falls back to normal loading.
            try {
                //例如：http://127.0.0.1/js/test.js
                String path = uri.getPath();
                // Creates the shared ResourceManager lazily, the first time any resource is
                // requested.
                if(ResourceManager.instance == null) {
                    ResourceManager.instance = new ResourceManager();
                }
                Map<String, String> resourceDirs = ResourceManager.instance.resourceDirs;
                if(resourceDirs != null && resourceDirs.size() > 0) {
                    String localDir = "";
                    // The first prefix match wins, in the map's iteration order; e.g. key /js
                    // matches path /js/test.js.
                    for (Map.Entry<String, String> entry : resourceDirs.entrySet()) {
                        if(path.startsWith(entry.getKey())) {
                            localDir = resourceDirs.get(entry.getKey());
                            break;
                        }
                    }

                    if (!AdLog.isEmpty(localDir)) {
                        // The file name after the last separator is used only to pick a MIME type.
                        // An unrecognized extension means the request is not intercepted.
                        int idx = path.lastIndexOf(File.separator);
                        if(idx != -1) {
                            String name = path.substring(idx + 1);
                            String mime = "";
                            if (name.endsWith(".js")) {
                                mime = "application/x-javascript";
                            } else if (name.endsWith(".css")) {
                                mime = "text/css";
                            } else if (name.endsWith(".png") || name.endsWith(".jpg")) {
                                // .jpg files are served with the same image/png type as .png.
                                mime = "image/png";
                            }
                            if (!AdLog.isEmpty(mime)) {
                                File baseDir = new File(localDir);
                                // The whole URL path, prefix included, is appended to the
                                // directory: directory D and path /js/test.js give D/js/test.js.
                                localDir += path;
                                File file = new File(localDir);
                                // Paths that resolve outside the mapped directory, for example
                                // through ../ segments, are not served and fall back to normal
                                // loading.
                                if (!isInsideDir(baseDir, file)) {
                                    return null;
                                }
                                FileInputStream inputStream = new FileInputStream(file);//文件路径
                                return new WebResourceResponse(mime, "UTF-8", inputStream);//对应资源
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AdLog.log(Log.ERROR, "WebActivity", e.getMessage());
            }
            return null;
        }

        // Compares canonical paths, which resolve .. segments and symlinks. A trailing separator
        // is added to the directory so that a sibling such as D2 does not pass as inside D.
        private boolean isInsideDir(File dir, File file) throws java.io.IOException {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        }

    };

    public WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);

            //运行是否加载网页
            if (newProgress < 100) {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // The title text is set even while applyToolbarColor keeps it transparent; it becomes
            // visible once the toolbar color's alpha reaches 0x80.
            if(WebActivity.this.titleView != null) {
                WebActivity.this.titleView.setText(title);
            }
        }

        @Override
        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The popup gets a throwaway WebView used only to catch its navigation. Same-host URLs
            // open in a new WebActivity, and anything else goes through webViewClient's
            // external-link handling. Returning true from both overrides keeps the child from
            // loading anything itself.
            WebView childWebView = new WebView(webView.getContext());
            childWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (isBridgeHost(url)) {
                        WebActivity.start(view.getContext(), positionId, url, null);
                    } else {
                        // The host differs here, so webViewClient's override always hands the URL
                        // to ACTION_VIEW.
                        webViewClient.shouldOverrideUrlLoading(view, url);
                    }
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (isBridgeHost(String.valueOf(request.getUrl()))) {
                        WebActivity.start(view.getContext(), positionId, String.valueOf(request.getUrl()), null);
                    } else {
                        webViewClient.shouldOverrideUrlLoading(view, request);
                    }
                    return true;
                }
            });
            // Handing the child back through the transport message and returning true tells the
            // engine the new window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(childWebView);
            resultMsg.sendToTarget();
            return true;
        }

    };

    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Child views are removed and the WebView destroyed before super.onDestroy. Each cached
        // reward video is also told to release itself.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        for (Map.Entry<String, JrAdRewardVideo> entry : rewardVideos.entrySet()) {
            entry.getValue().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void applyToolbarStyle(TopBarParams param) {
        // A null param or an empty color leaves all toolbar state untouched, including the
        // transparent flag.
        if (param == null || AdLog.isEmpty(param.color)) {
            return;
        }
        this.toolbarTransparent = param.transparent;

        int color = 0;
        String colorString = param.color;
        if (!AdLog.isEmpty(colorString)) {
            if (colorString.startsWith("#")) {
                colorString = colorString.substring(1, colorString.length());
            }
            if (colorString.length() == 8) { //传入的是 RGBA，转成 Color.parseColor 需要的 ARGB
                // For example, FF000080 (red with alpha 0x80) becomes 80FF0000. Six-digit strings
                // stay RRGGBB, which parseColor treats as opaque.
                colorString = colorString.substring(6, 8) + colorString.substring(0, 6);
            }
            // An unparsable color makes parseColor throw IllegalArgumentException, which is not
            // caught here.
            color = Color.parseColor("#" + colorString);
        }
        toolbarColor = color;

        // Layout changes are posted to the UI thread, while the two fields above are written on
        // the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Transparent mode paints the color at alpha 0 for onScrollChanged to fade in, and
                // lets the WebView run up to the top edge. Opaque mode paints the color solid and
                // moves the WebView down: below the status bar only if the toolbar is hidden,
                // otherwise below both the toolbar and the status bar.
                if (toolbarTransparent) {
                    int transparentColor = ColorUtils.setAlphaComponent(toolbarColor, 0);
                    applyToolbarColor(transparentColor);
                    setStatusBarPadding(WebActivity.this, false);
                } else {
                    applyToolbarColor(toolbarColor);
                    if (toolbarHidden) {
                        setStatusBarPadding(WebActivity.this, true);
                    } else {
                        updateWebViewMargin(WebActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void openWebPage(OpenWindowParams param) {
        if (param == null || AdLog.isEmpty(param.url)) {
            return;
        }
        // The new page inherits this activity's positionId together with the given headers.
        WebActivity.start(this, positionId, param.url, param.headers);
    }

    /**
     * Fades a transparent-mode toolbar in over the first three toolbar heights of scroll. For
     * example, a 100 px toolbar gives maxOffset 300; with toolbarColor alpha 255, offset 150 gives
     * alpha 127, and any offset above 300 paints the full color.
     */
    public static void onScrollChanged(WebActivity activity, final int offset, boolean scrolled) {
        if (activity.toolbarTransparent) {
            int maxOffset = activity.toolbar.getHeight() * 3;
            if (offset > maxOffset) { //过了滑动范围（导航栏高度的3倍）后，完全不透明
                activity.applyToolbarColor(activity.toolbarColor);
            } else { //计算透明度
                int alphaMax = Color.alpha(activity.toolbarColor);
                // Before layout the toolbar height is 0. Any positive offset then takes the branch
                // above, and offset 0 computes 0/0, whose NaN casts to alpha 0.
                int alpha = Math.min((int) ((float) offset / (float) maxOffset * alphaMax), alphaMax);
                int bgColor = ColorUtils.setAlphaComponent(activity.toolbarColor, alpha);
                activity.applyToolbarColor(bgColor);

                //当滑动到一定距离后，设置光色
                int alphaScale = (int) (maxOffset * 0.7);
                // Icons switch to the light set only while offset is past 70% of maxOffset (210
                // for a 100 px toolbar) and the stored scrollY is not. All other in-range offsets
                // get the dark set, and past maxOffset the icons are left unchanged.
                if (offset > alphaScale && activity.scrollY <= alphaScale) {
                    activity.backButton.setImageDrawable(activity.getDrawable(R.drawable.jrad_ic_back_light));
                    activity.closeButton.setImageDrawable(activity.getDrawable(R.drawable.jrad_ic_close_light));
                } else {
                    activity.backButton.setImageDrawable(activity.getDrawable(R.drawable.jrad_ic_back_dark));
                    activity.closeButton.setImageDrawable(activity.getDrawable(R.drawable.jrad_ic_close_dark));
                }
            }
        }
    }

    @Override
    public void setToolbarHidden(boolean hidden) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolbarHidden = hidden;
                // Hiding the toolbar keeps the WebView just below the status bar. Showing it
                // restores the margin that matches the current transparent mode.
                if (toolbarHidden) {
                    toolbar.setVisibility(View.GONE);
                    setStatusBarPadding(WebActivity.this, true);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    if (toolbarTransparent) {
                        setStatusBarPadding(WebActivity.this, false);
                    } else {
                        updateWebViewMargin(WebActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void loadRewardVideo(LoadRewardParams param) {
        if (param == null) {
            return;
        }
        JrAdRewardVideo rewardVideo = null;
        // The first load for a placeId creates and caches a reward video with this activity as its
        // listener. Later loads reuse it, and the results arrive through onLoadSuccess or
        // onLoadFailed.
        if (!rewardVideos.containsKey(param.placeId)) {
            // placeId must be a decimal integer string; otherwise Integer.valueOf throws.
            rewardVideo = JrAdManager.getInstance().createRewardVideo(positionId, gameAppId, Integer.valueOf(param.placeId));
            rewardVideo.setJrAdListener(this);
            rewardVideos.put(param.placeId, rewardVideo);
        } else {
            rewardVideo = rewardVideos.get(param.placeId);
        }
        rewardVideo.load(this);
    }

    @Override
    public void showRewardVideo(ShowRewardParams param) {
        // Cleared before the placeId check, so a reward earned on an earlier show never counts for
        // this one.
        rewarded = false;

        // A placeId that was never passed to loadRewardVideo is ignored, with no JavaScript
        // callback.
        if (param == null || !rewardVideos.containsKey(param.placeId)) {
            return;
        }
        rewardVideos.get(param.placeId).show(this);
    }

    /**
     * Whether url is on the host this screen was opened with, whose pages get the bridge.
     */
    public final boolean isBridgeHost(String url) {
        // Scheme and port are not compared, so http and https pages on the launch host both count.
        // A URL without a host, or a launch URL without one, never matches.
        String host = Uri.parse(this.url).getHost();
        return host != null && host.equals(Uri.parse(url).getHost());
    }

    public static void updateWebViewMargin(WebActivity activity) {
        FrameLayout.LayoutParams webParams = (FrameLayout.LayoutParams) activity.webView.getLayoutParams();
        int statusHeight = StatusBarUtils.getStatusBarHeight(activity);
        // The WebView's top margin becomes the toolbar's layout height plus the status bar height,
        // placing page content below both.
        int marginTop = activity.toolbar.getLayoutParams().height + statusHeight;
        webParams.setMargins(webParams.leftMargin, marginTop, webParams.rightMargin, webParams.bottomMargin);
        activity.webView.setLayoutParams(webParams);
    }

    public static void setStatusBarPadding(WebActivity activity, boolean enable) {
        // With enable set, the WebView starts just below the status bar. Without it, margin 0 puts
        // the page under the status bar and toolbar.
        int marginTop = enable ? StatusBarUtils.getStatusBarHeight(activity) : 0;
        FrameLayout.LayoutParams webParams = (FrameLayout.LayoutParams) activity.webView.getLayoutParams();
        webParams.setMargins(webParams.leftMargin, marginTop, webParams.rightMargin, webParams.bottomMargin);
        activity.webView.setLayoutParams(webParams);
    }

    public static void closeActivity(WebActivity activity) {
        activity.runOnUiThread(new WillCloseRunnable(activity));
    }

    public static void handleBack(WebActivity activity) {
        activity.goBackOrClose();
    }


    public final void notifyRewardVideoClosed(int placeId, boolean success, int errorCode) {
        try {
            // Reports a finished show to the page and the game. For example, placeId 3 closed
            // after a reward sends
            // showRewardVideoAdCallBack({"placeId":"3","status":0,"errorCode":0}); placeId is sent
            // as a string, and status 1 means failure.
            final int status = success ? 0 : 1;

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("placeId", String.valueOf(placeId));//激励广告位id
                jsonObject.put("status", status);//0(成功)，1(失败)
                jsonObject.put("errorCode", errorCode);//失败的错误码
            } catch (JSONException e) {
                AdLog.log("JsonUtils", null, e);
                jsonObject = null;
            }
            final String payload = jsonObject.toString();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdLog.log(Log.DEBUG, "WebActivity", "call showRewardVideoAdCallBack(" + payload + ")");
                    webView.evaluateJavascript("javascript:showRewardVideoAdCallBack(" + payload + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });

                    // The game listener hears about every close, including failed shows reported
                    // through onShowFailed.
                    JrIadSdk.getInstance().gameListener.onRewardVideoClosed(String.valueOf(gameAppId), String.valueOf(placeId));
                }
            });
        } catch (Exception e) {
            AdLog.log("WebActivity", null, e);
        } finally {
            // Reset in finally so the next show starts unrewarded, even if building the payload
            // throws.
            rewarded = false;
        }
    }

    /**
     * Uses the same payload shape as notifyRewardVideoClosed but sends it to
     * loadRewardVideoAdCallBack; the game listener is not told about loads.
     */
    public final void notifyRewardVideoLoaded(int placeId, boolean success, int errorCode) {
        try {
            final int status = success ? 0 : 1;

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("placeId", String.valueOf(placeId));//激励广告位id
                jsonObject.put("status", status);//广告加载失败或成功：0(成功)，1(失败)
                jsonObject.put("errorCode", errorCode);//加载失败的错误码
            } catch (JSONException e) {
                AdLog.log("JsonUtils", null, e);
                jsonObject = null;
            }
            final String payload = jsonObject.toString();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdLog.log(Log.DEBUG, "WebActivity", "call loadRewardVideoAdCallBack(" + payload + ")");
                    webView.evaluateJavascript("javascript:loadRewardVideoAdCallBack(" + payload + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            });
        } catch (Exception e) {
            AdLog.log("WebActivity", null, e);
        }
    }

    @Override
    public void onLoadSuccess(int placeId) {
        notifyRewardVideoLoaded(placeId, true, 0);
    }

    @Override
    public void onLoadFailed(int placeId, int errCode) {
        notifyRewardVideoLoaded(placeId, false, errCode);
    }

    @Override
    public void onShowSuccess(int placeId) {
        //拉起成功调用
        try {
            // Game-listener callbacks are posted to the UI thread whichever thread the ad SDK
            // calls from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JrIadSdk.getInstance().gameListener.onShowRewardVideo(String.valueOf(gameAppId), String.valueOf(placeId));
                }
            });
        } catch (Exception e) {
            AdLog.log("WebActivity", null, e);
        }
    }

    @Override
    public void onShowFailed(int placeId, int errorCode) {
        // A show that fails to start is reported through the same close callback, with status 1
        // and the SDK's error code.
        notifyRewardVideoClosed(placeId, false, errorCode);
    }
    @Override
    public void onRewardVideoSkipped(final int placeId) {
    }

    @Override
    public void onRewardVideoReward(int placeId) {
        // Set synchronously, before posting, so a close that arrives right after still sees the
        // reward.
        this.rewarded = true;
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JrIadSdk.getInstance().gameListener.onRewardVideoReward(String.valueOf(gameAppId), String.valueOf(placeId));
                }
            });
        } catch (Exception e) {
            AdLog.log("WebActivity", null, e);
        }
    }

    @Override
    public void onClosed(int placeId) {
        // The status follows the reward flag: closed after a reward gives 0, closed without one
        // gives 1 with error code 0.
        notifyRewardVideoClosed(placeId, rewarded, 0);
    }



    @Override
    public void onGameExit() {
        // The listener notification and finish run together on the UI thread through ExitRunnable.
        runOnUiThread(new ExitRunnable(this));
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onError(String s) {
    }

    @Override
    public void onClicked(final int placeId) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JrIadSdk.getInstance().gameListener.onRewardVideoClicked(String.valueOf(gameAppId), String.valueOf(placeId));
                }
            });
        } catch (Exception e) {
            AdLog.log("WebActivity", null, e);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onSplashSkipped(int placeId) {

    }

    @Override
    public void onSplashTimeOver(int placeId) {

    }
}
