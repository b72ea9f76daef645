/*
 * Drives the app's start-up and launch jobs through TestModeApp.server under Robolectric and
 * checks what they leave behind. That covers the filled terminal info, the fetched game resources,
 * the ad config stored under LAST_CONFIG and applied to JrAdManager, and launch results with the
 * events they queue. Private state is read and set through TestModeApp's get and set helpers.
 * await blocks until a condition holds, since the requests answer on background threads. Most
 * tests first wait for init success.
 */
package com.elvato.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvato.android.network.entity.Event;
import com.elvato.android.network.entity.GameResourcesVO;
import com.elvato.android.network.entity.TerminalInfo;
import com.elvato.android.ui.SplashActivity;
import com.elvato.android.utils.SPHelper;
import com.elvato.android.webview.WebActivity;
import com.norroro.iadsdk.JrAdManager;
import com.norroro.iadsdk.listener.JrInitListener;
import com.norroro.iadsdk.network.entity.PlatformInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static com.elvato.android.TestModeApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestModeApp.class)
public class BackendJobsTest {
    /**
     * What launch stores in result[0] on success, so a test can tell it apart from an integer fail
     * code.
     */
    static final String SUCCESS = "success";
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * The ad library's own preference file, the one AdLog reads and writes, holding UID and
     * LAST_CONFIG.
     */
    private final SharedPreferences sdkPrefs = app.getSharedPreferences("com.norroro.iadsdk", Context.MODE_PRIVATE);

    /**
     * The flag the ad manager's init success sets in JrAdSdkUtils, which launch checks.
     */
    static boolean inited() {
        // A reflection failure is rethrown unchecked, so it fails the calling test at once instead
        // of reading as "not yet inited".
        try {
            return (Boolean) TestModeApp.get(JrAdSdkUtils.getInstance(), "mInited");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Launches position 120 from the splash screen as the app does; result[0] becomes SUCCESS or the
     * fail code.
     */
    static Activity launch(Object[] result) {
        // Only created, not resumed. launch needs an Activity to start WebActivity from, and
        // shadowOf(splash) later shows whether it did.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        JrAdSdkUtils.getInstance().launch(splash, "120", new JrAdSdkUtils.launchGameCallBack() {
            @Override
            public void onLaunchSuccess() {
                result[0] = SUCCESS;
            }

            @Override
            public void onGameExit() {
            }

            @Override
            public void onLaunchFail(int errorCode) {
                result[0] = errorCode;
            }
        });
        return splash;
    }

    @Test
    public void appStartFillsTerminalInfoFetchesResourcesAndAppliesFetchedAdConfig() throws Exception {
        await(BackendJobsTest::inited);
        TerminalInfo info = GlobalConfig.getInstance().getTerminalInfo();
        assertEquals("YOUR_APP_ID", info.getAppId());
        assertEquals("AppChina", info.getCh());
        assertEquals(111, info.getSdkVer());
        assertEquals(sdkPrefs.getString("UID", null), info.getUid());
        // Game resources come from their own request, so they get their own wait after init.
        await(() -> resources() != null);
        assertEquals("/games/luckydraw/", resources().get(0).getGameBasePath());
        assertEquals(1, resources().get(0).getGameResourcesVersion());
        // The stored answer is the whole body, with platforms under data, as parsePlatformConfig
        // reads it.
        assertEquals(2, new JSONObject(sdkPrefs.getString("LAST_CONFIG", null))
                .getJSONObject("data").getJSONArray("platforms").length());
        // The config as applied to JrAdManager, separate from the stored copy checked above.
        List<PlatformInfo> platforms = JrAdManager.getInstance().platforms;
        assertEquals(2, platforms.size());
        assertEquals("5001121", platforms.get(0).appId);
        assertEquals(1, platforms.get(1).type);
        assertEquals(3, platforms.get(1).places.size());
    }

    @SuppressWarnings("unchecked")
    private static List<GameResourcesVO> resources() {
        try {
            return (List<GameResourcesVO>) TestModeApp.get(GameResConfig.getInstance(), "mGameResourcesVOS");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void laterStartAppliesCachedConfigAtOnceAndOnlyStoresTheFreshOne() throws Exception {
        await(BackendJobsTest::inited);
        // Dropping the second platform lets a config applied from the cache (1 platform) be told
        // apart from the fresh answer (2 platforms).
        JSONObject cached = new JSONObject(sdkPrefs.getString("LAST_CONFIG", null));
        cached.getJSONObject("data").getJSONArray("platforms").remove(1);
        sdkPrefs.edit().putString("LAST_CONFIG", cached.toString()).commit();

        // A second start applies the cached config before any request answers, hence one platform
        // right after onCreate.
        app.onCreate();
        assertEquals(1, JrAdManager.getInstance().platforms.size());
        // After the fresh answer lands, the applied list still has one platform while LAST_CONFIG
        // holds two again: the fresh config is only stored, for the next start.
        await(BackendJobsTest::inited);
        assertEquals(1, JrAdManager.getInstance().platforms.size());
        assertEquals(2, new JSONObject(sdkPrefs.getString("LAST_CONFIG", null))
                .getJSONObject("data").getJSONArray("platforms").length());
    }

    @Test
    public void initWithAnEmptyIdFailsWith10() {
        // An empty app id is rejected with 10 before any request, so the code is already set when
        // init returns.
        int[] code = {0};
        JrAdSdkUtils.getInstance().init(app, "YOUR_MERCHANT_ID", "", "YOUR_APP_SECRET", "AppChina",
                new JrAdSdkUtils.InitJrIadCallBack() {
                    @Override
                    public void onInitJrIadSuccess() {
                    }

                    @Override
                    public void onInitJrIadFail(int errorCode) {
                        code[0] = errorCode;
                    }
                });
        assertEquals(10, code[0]);
    }

    @Test
    public void initWithoutCallbackStillInits() throws Exception {
        await(BackendJobsTest::inited);
        // Clearing the flag lets the next await prove that this init, with a null callback, sets
        // it again.
        TestModeApp.set(JrAdSdkUtils.getInstance(), "mInited", false);
        JrAdManager.getInstance().setPerformInit(false);
        JrAdSdkUtils.getInstance().init(app, "YOUR_MERCHANT_ID", "YOUR_APP_ID", "YOUR_APP_SECRET", "AppChina", null);
        await(BackendJobsTest::inited);
    }

    @Test
    public void launchBeforeInitSuccessFailsWith11() {
        Object[] result = {null};
        // No wait for init, so launch runs before init success; the 11 is set at once and no
        // activity is started.
        Activity splash = launch(result);
        assertEquals(11, result[0]);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void launchSignsAuthLogs70StoresExtendAndOpensTheLink() throws Exception {
        await(BackendJobsTest::inited);
        Object[] result = {null};
        Activity splash = launch(result);
        // Auth answers on a background thread, so wait for the callback before checking.
        await(() -> result[0] != null);
        assertEquals(SUCCESS, result[0]);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The link is the game's base path with gameAppId and positionId, both the 120 passed to
        // launch.
        assertEquals("http://api-test.company.example:8004/games/luckydraw/index.html?gameAppId=120&positionId=120",
                intent.getStringExtra("WEB_URL"));
        // The first queued event after a successful launch is 70 for position 120.
        Event event = (Event) ((List<?>) TestModeApp.get(EventLogger.getInstance(), "eventList")).get(0);
        assertEquals(70, (int) event.getE());
        assertEquals(120, (int) event.getO());
        // The user extend saved during launch carries the userId stored as QDB_UID in the app's
        // preferences.
        assertEquals(SPHelper.getString(app, "QDB_UID", null),
                new JSONObject(GlobalConfig.getInstance().getUserExtend()).getString("userId"));
    }

    @Test
    public void wrongSecretFailsLaunchWith10() throws Exception {
        await(BackendJobsTest::inited);
        // A different secret makes the signed auth request fail with 10, and no event gets queued.
        TestModeApp.set(GlobalConfig.getInstance(), "appSecret", "WRONG_SECRET");
        Object[] result = {null};
        launch(result);
        await(() -> result[0] != null);
        assertEquals(10, result[0]);
        assertTrue(((List<?>) TestModeApp.get(EventLogger.getInstance(), "eventList")).isEmpty());
    }

    @Test
    public void serverErrorCodesReachLaunchAndAdInitFailures() {
        await(BackendJobsTest::inited);
        // The next auth request answers 503, and that code reaches onLaunchFail unchanged.
        TestModeApp.server.failNext("/game/auth/linkByPosition", 503);
        Object[] result = {null};
        launch(result);
        await(() -> result[0] != null);
        assertEquals(503, result[0]);
        // The failure's text is the server's error body.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("IadAuthRequest fail:503,stand-in server: HTTP 503 for")));

        // A 500 on the config request reaches onInitFailed as is, and JrAdManager logs it with the
        // server's error body.
        TestModeApp.server.failNext("/hj/getPlatformConfig", 500);
        int[] code = {0};
        JrAdManager.getInstance().setPerformInit(false);
        JrAdManager.getInstance().init(app, "YOUR_APP_ID", "AppChina", new JrInitListener() {
            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onInitFailed(int error) {
                code[0] = error;
            }
        });
        await(() -> code[0] != 0);
        assertEquals(500, code[0]);
        assertTrue(ShadowLog.getLogsForTag("JrAdManager").stream().anyMatch(log -> log.msg.equals(
                "init failed: 500, message: stand-in server: HTTP 500 for /hj/getPlatformConfig")));
    }

    @Test
    public void anAdConfigAnswerWithoutAConfigKeepsTheCacheAndFailsInitWith10() {
        await(BackendJobsTest::inited);
        String cached = sdkPrefs.getString("LAST_CONFIG", null);
        int[] code = {0};
        JrAdManager.getInstance().setPerformInit(false);
        // An app id the server has no config for must fail init with 10 and leave LAST_CONFIG as
        // it was.
        JrAdManager.getInstance().init(app, "NO_SUCH_APP", "AppChina", new JrInitListener() {
            @Override
            public void onInitSuccess() {
                // -1 also ends the wait, so an unexpected success shows up as a failed assertion
                // rather than a hang.
                code[0] = -1;
            }

            @Override
            public void onInitFailed(int error) {
                code[0] = error;
            }
        });
        await(() -> code[0] != 0);
        assertEquals(10, code[0]);
        assertEquals(cached, sdkPrefs.getString("LAST_CONFIG", null));
    }
}
