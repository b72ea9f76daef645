/*
 * Drives WebActivity, which hosts the game page in a WebView, through its JavaScript bridge,
 * toolbar, back key, WeChat result relay, local resource serving and link handling. launch waits
 * until JrAdSdkUtils has initialised and launches game 120 from a plain host activity, with a
 * callback that records exits and failures. open then builds the WebActivity that the app started.
 * Answers sent to the page are read as the last JavaScript the shadow WebView evaluated. The
 * page's replies are fed back through the saved evaluation callback. exits and host are new for
 * each test instance.
 */
package com.elvato.android.webview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.elvato.android.EventLogger;
import com.elvato.android.GameResConfig;
import com.elvato.android.JrAdSdkUtils;
import com.elvato.android.R;
import com.elvato.android.TestModeApp;
import com.elvato.android.network.entity.Event;
import com.elvato.android.utils.SPHelper;
import com.elvato.android.utils.StatusBarUtils;
import com.elvato.android.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestModeApp.class)
public class WebActivityTest {
    /**
     * Launched pages load this URL with gameAppId and positionId appended as query parameters, as
     * the logout test expects.
     */
    private static final String PAGE = "http://api-test.company.example:8004/games/luckydraw/index.html";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one entry per launch-callback call: "exit" for onGameExit, or "fail " followed by the
     * code for onLaunchFail.
     */
    private final List<String> exits = new ArrayList<>();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** Launches the game as SplashActivity does: auth against the stand-in, then the started page. */
    private WebActivity launch() throws Exception {
        // launch is called only once the private mInited flag, read by reflection, is true.
        TestModeApp.await(() -> (Boolean) get(JrAdSdkUtils.getInstance(), "mInited"));
        JrAdSdkUtils.getInstance().launch(host, "120", new JrAdSdkUtils.launchGameCallBack() {
            public void onLaunchSuccess() {
            }

            public void onGameExit() {
                exits.add("exit");
            }

            public void onLaunchFail(int errorCode) {
                exits.add("fail " + errorCode);
            }
        });
        return open();
    }

    /** The WebActivity the app started last, built and shown. */
    private WebActivity open() {
        // The start is recorded on the application, so the poll peeks without consuming; the next
        // line consumes the intent and builds the activity with it.
        TestModeApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static Object get(Object target, String field) {
        try {
            return TestModeApp.get(target, field);
        } catch (ReflectiveOperationException e) {
            // Reflective failures are wrapped unchecked so that get can be used inside lambdas
            // such as the await condition.
            throw new IllegalStateException(e);
        }
    }

    private static ShadowWebView web(WebActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.jrelement_webView));
    }

    private static IadBridge bridge(WebActivity page) {
        // The page-facing bridge object is registered on the WebView under the JavaScript name
        // jriad.
        return (IadBridge) web(page).getJavascriptInterface("jriad");
    }

    private static String js(WebActivity page) {
        // Only the most recent script is kept, so each check reads what the latest bridge action
        // produced.
        return web(page).getLastEvaluatedJavascript();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Event> events20() {
        List<Event> found = new ArrayList<>();
        // eventList is private to EventLogger and read by reflection; only events whose id is 20
        // are kept, in logged order.
        for (Event e : (List<Event>) get(EventLogger.getInstance(), "eventList")) {
            if (e.getE() == 20) {
                found.add(e);
            }
        }
        return found;
    }

    @Test
    public void bridgeGivesUserInfoTerminalInfoAndVersions() throws Exception {
        WebActivity.start(host, 120, PAGE);
        // A page started directly, without the auth launch, reports an empty user-info string.
        assertEquals("", bridge(open()).getUserInfo());

        IadBridge bridge = bridge(launch());
        JSONObject user = new JSONObject(bridge.getUserInfo());
        // After launch, the page's userId is the UID that auth stored in shared preferences under
        // QDB_UID.
        assertEquals(SPHelper.getString(app, "QDB_UID", null), user.getString("userId"));
        JSONObject terminal = new JSONObject(bridge.getTerminalInfo());
        assertEquals("YOUR_APP_ID", terminal.getString("appId"));
        assertEquals(111, terminal.getInt("sdkVer"));
        assertEquals("111", bridge.getIadVersion());
        assertEquals("111", bridge.getAdVersion());
    }

    @Test
    public void rewardVideoLoadAndShowAnswerThePage() throws Exception {
        WebActivity page = launch();
        bridge(page).loadRewardVideoAd("{\"placeId\":\"60010\"}");
        TestModeApp.await(() -> js(page) != null);
        // Results reach the page asynchronously, so the test polls for a script; success shows as
        // status 0 with errorCode 0.
        assertEquals("javascript:loadRewardVideoAdCallBack({\"placeId\":\"60010\",\"status\":0,\"errorCode\":0})", js(page));

        bridge(page).showRewardVideoAd("{\"placeId\":\"60010\"}");
        TestModeApp.await(() -> js(page).contains("show"));
        assertEquals("javascript:showRewardVideoAdCallBack({\"placeId\":\"60010\",\"status\":0,\"errorCode\":0})", js(page));

        bridge(page).loadRewardVideoAd("{\"placeId\":\"999\"}");
        // The wait looks for 999 because the show answer stays the last script until the new one
        // arrives; this unknown place answers with status 1 and errorCode 102.
        TestModeApp.await(() -> js(page).contains("999"));
        assertEquals("javascript:loadRewardVideoAdCallBack({\"placeId\":\"999\",\"status\":1,\"errorCode\":102})", js(page));
    }

    @Test
    public void openNewWindowStartsAPageWithItsHeaders() throws Exception {
        // The argument carries a URL and a header map; the newly started page loads that URL with
        // exactly those headers.
        bridge(launch()).openNewWindow("{\"url\":\"http://api-test.company.example:8004/rank.html\",\"headers\":{\"X-Token\":\"t1\"}}");
        ShadowWebView opened = web(open());
        assertEquals("http://api-test.company.example:8004/rank.html", opened.getLastLoadedUrl());
        assertEquals(Map.of("X-Token", "t1"), opened.getLastAdditionalHttpHeaders());
    }

    @Test
    public void closeAsksThePageUnlessThePageClosesItself() throws Exception {
        WebActivity page = launch();
        // Close does not finish right away: it asks the page through willCloseCurrentWindow and
        // waits for the answer.
        page.findViewById(R.id.jrelement_iv_toolbar_close).performClick();
        assertEquals("javascript:willCloseCurrentWindow()", js(page));
        // The page answers with a JSON string; "0" keeps the page open and reports no exit.
        web(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"0\"");
        assertFalse(page.isFinishing());
        assertTrue(exits.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        page.findViewById(R.id.jrelement_iv_toolbar_close).performClick();
        // A "null" answer finishes the page and reports one exit.
        web(page).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertTrue(page.isFinishing());
        assertEquals(List.of("exit"), exits);

        WebActivity.start(host, 120, PAGE);
        WebActivity second = open();
        // closeCurrentWindow from the page finishes it without asking first; exits grows to two,
        // so this second page reports to the same recording callback.
        bridge(second).closeCurrentWindow("{}");
        assertTrue(second.isFinishing());
        assertEquals(List.of("exit", "exit"), exits);
    }

    @Test
    public void backGoesThroughHistoryThenAsksThePage() throws Exception {
        WebActivity page = launch();
        // With two history entries, the first back press goes back once in the WebView and
        // evaluates no script.
        web(page).pushEntryToHistory(PAGE);
        web(page).pushEntryToHistory(PAGE + "#rules");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web(page).getGoBackInvocations());
        assertNull(js(page));

        // The second press goes back no further and asks the page instead, as close does; a "1"
        // answer finishes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:willCloseCurrentWindow()", js(page));
        web(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"1\"");
        assertTrue(page.isFinishing());
        assertEquals(List.of("exit"), exits);
    }

    @Test
    public void topBarColourVisibilityAndScrollFade() throws Exception {
        WebActivity page = launch();
        View bar = page.findViewById(R.id.jrelement_cl_web_toolbar);
        X5WebView webView = page.findViewById(R.id.jrelement_webView);
        int statusBar = StatusBarUtils.getStatusBarHeight(page);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) bar.getBackground()).getColor());

        bridge(page).changeTopBarColor("{\"color\":\"#3366CC\",\"gradient\":false}");
        // A six-digit colour is applied opaque. With gradient false, the web view's top margin is
        // the toolbar height plus the status bar height.
        assertEquals(0xFF3366CC, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(bar.getLayoutParams().height + statusBar, top(webView));

        // "0" hides the bar, leaving only the status bar height above the page; "1" shows the bar
        // again and restores the full margin.
        bridge(page).hideToolBar("0");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(statusBar, top(webView));
        bridge(page).hideToolBar("1");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(bar.getLayoutParams().height + statusBar, top(webView));

        // With gradient true, the eight-digit colour's last two digits, 80, become the maximum
        // alpha. The bar starts fully transparent and the page moves up under it to margin 0.
        bridge(page).changeTopBarColor("{\"color\":\"#3366CC80\",\"gradient\":true}");
        assertEquals(0x003366CC, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(0, top(webView));
        // Alpha grows with scroll: 1.5 bar heights give 0x40, half of the 0x80 maximum, and 4 bar
        // heights reach the maximum.
        webView.scrollTo(0, bar.getHeight() * 3 / 2);
        assertEquals(0x403366CC, ((ColorDrawable) bar.getBackground()).getColor());
        webView.scrollTo(0, bar.getHeight() * 4);
        assertEquals(0x803366CC, ((ColorDrawable) bar.getBackground()).getColor());
    }

    private static int top(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin;
    }

    @Test
    public void bindWechatRelaysTheLoginCodeToThePage() throws Exception {
        WebActivity page = launch();
        // The test hands WXEntryActivity a successful SendAuth response directly, and the login
        // code reaches the page as a quoted string argument.
        bridge(page).bindWechat();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-1";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        assertEquals("javascript:bindWxCallBack(\"wx-code-1\")", js(page));
    }

    @Test
    public void shareRelaysTheResultToThePage() throws Exception {
        WebActivity page = launch();
        // An OK result for a text share is relayed as "0". Empty data with mediaObject 0 is
        // answered "1" at once, without any response from WXEntryActivity.
        bridge(page).shareToWechat("{\"mediaObject\":4,\"data\":{\"text\":\"come and draw\"}}");
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        assertEquals("javascript:shareWxCallBack(\"0\")", js(page));

        bridge(page).shareToWechat("{\"mediaObject\":0,\"data\":{}}");
        assertEquals("javascript:shareWxCallBack(\"1\")", js(page));
    }

    @Test
    public void logoutClearsTheUserAuthsAgainAndReopensThePage() throws Exception {
        WebActivity page = launch();
        String oldUid = SPHelper.getString(app, "QDB_UID", null);
        // Logout triggers a new auth and finishes this page. A new page opens on the same URL with
        // the ids appended, and it reports the new UID, which differs from the old one.
        bridge(page).logoutWechat();
        WebActivity reopened = open();
        String newUid = SPHelper.getString(app, "QDB_UID", null);
        assertNotEquals(oldUid, newUid);
        assertTrue(page.isFinishing());
        assertEquals(PAGE + "?gameAppId=120&positionId=120", web(reopened).getLastLoadedUrl());
        assertEquals(newUid, new JSONObject(bridge(reopened).getUserInfo()).getString("userId"));
    }

    @Test
    public void gameAppIdInThePageUrlLogsEvent20() throws Exception {
        WebActivity page = launch();
        // Launching logs exactly one event 20; its G field follows the URL's gameAppId and its O
        // field holds 120.
        assertEquals(1, events20().size());
        assertEquals(Integer.valueOf(120), events20().get(0).getG());
        assertEquals(Integer.valueOf(120), events20().get(0).getO());

        WebViewClient client = web(page).getWebViewClient();
        WebView webView = page.findViewById(R.id.jrelement_webView);
        // Finishing the same URL again adds nothing. A URL whose gameAppId is 121 adds a second
        // event with G 121.
        client.onPageFinished(webView, webView.getUrl());
        assertEquals(1, events20().size());
        web(page).pushEntryToHistory(PAGE + "?gameAppId=121&positionId=120");
        client.onPageFinished(webView, webView.getUrl());
        assertEquals(2, events20().size());
        assertEquals(Integer.valueOf(121), events20().get(1).getG());
    }

    @Test
    public void localGameFilesAreServedFromTheInstalledDirectory() throws Exception {
        WebActivity page = launch();
        WebViewClient client = web(page).getWebViewClient();
        WebView webView = page.findViewById(R.id.jrelement_webView);
        // The installed directory for the luckydraw path comes from GameResConfig; a file is
        // written one level above it, outside that directory.
        String base = GameResConfig.getInstance().getmGameResConfig().get("/games/luckydraw/");
        try (FileOutputStream out = new FileOutputStream(new File(base, "../secret.js"))) {
            out.write(1);
        }

        // A file under the game path is served from the installed copy, and its content must match
        // game.js in the bundled zip asset.
        WebResourceResponse js = client.shouldInterceptRequest(webView, "http://h/games/luckydraw/game.js");
        assertEquals("application/x-javascript", js.getMimeType());
        try (ZipFile zip = new ZipFile("src/main/assets/gameres/luckydraw.zip")) {
            byte[] expected = zip.getInputStream(zip.getEntry("game.js")).readAllBytes();
            assertEquals(new String(expected), new String(js.getData().readAllBytes()));
        }
        // The MIME type follows the extension: .js gives application/x-javascript and .css gives
        // text/css.
        assertEquals("text/css", client.shouldInterceptRequest(webView, "http://h/games/luckydraw/game.css").getMimeType());
        // index.html, a path climbing out of the directory and another game's path all return
        // null, which leaves those requests to the WebView's normal loading.
        assertNull(client.shouldInterceptRequest(webView, "http://h/games/luckydraw/index.html"));
        assertNull(client.shouldInterceptRequest(webView, "http://h/games/luckydraw/../../../secret.js"));
        assertNull(client.shouldInterceptRequest(webView, "http://h/games/other/game.js"));
    }

    @Test
    public void noFileAccessAndWindowsOfOtherHostsGoToTheSystem() throws Exception {
        WebActivity page = launch();
        WebView webView = page.findViewById(R.id.jrelement_webView);
        WebSettings settings = webView.getSettings();
        // All three file-access settings must be off.
        assertFalse(settings.getAllowFileAccess() || settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());

        // window.open: a page of the game's host opens a bridged screen, another host the browser.
        handleInSystem("https://other.example/p");
        // Each pass opens a popup through onCreateWindow, using a fresh message that carries a
        // WebViewTransport, and then navigates the popup. A URL on the game's host starts
        // WebActivity with WEB_URL, while the other host goes to the viewer registered above.
        for (String url : new String[]{PAGE + "#rank", "https://other.example/p"}) {
            Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
            msg.obj = webView.new WebViewTransport();
            web(page).getWebChromeClient().onCreateWindow(webView, false, true, msg);
            WebView popup = ((WebView.WebViewTransport) msg.obj).getWebView();
            shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, url);
        }
        assertEquals(Uri.parse("https://other.example/p"), shadowOf(page).getNextStartedActivity().getData());
        assertEquals(PAGE + "#rank", shadowOf(page).getNextStartedActivity().getStringExtra("WEB_URL"));
    }

    @Test
    public void nonHttpLinksAndPagesOfOtherHostsAreHandedToTheSystem() throws Exception {
        WebActivity page = launch();
        WebViewClient client = web(page).getWebViewClient();
        WebView webView = page.findViewById(R.id.jrelement_webView);
        // A page on the game's host stays in the WebView (false). A non-http scheme or another
        // host is claimed (true) and sent out as ACTION_VIEW with the same URI.
        assertFalse(client.shouldOverrideUrlLoading(webView, PAGE));
        for (String url : new String[]{"weixin://dl/business", "https://other.example/p"}) {
            // Registers an activity for this exact intent first, so the ACTION_VIEW intent has
            // somewhere to resolve.
            handleInSystem(url);
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent started = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(url), started.getData());
        }
    }

    /**
     * Installs an app that views url, as WeChat or a browser does.
     */
    private void handleInSystem(String url) {
        // The package and class names are arbitrary; addResolveInfoForIntent makes queries for
        // exactly this ACTION_VIEW and URI find the activity.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.viewer";
        handler.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), handler);
    }
}
