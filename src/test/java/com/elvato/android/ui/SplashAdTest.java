/*
 * Exercises SplashActivity's splash-ad phase on Robolectric's paused main looper, moving virtual
 * time with idleFor to land on either side of a countdown edge. Tests replace the ad platform list
 * with applySplashPlatforms. They detect a game launch in two ways: JrAdSdkUtils holds a different
 * launch-callback object, and SplashActivity has started WebActivity. The first test begins on the
 * platforms loaded at startup and only later applies its own config.
 */
package com.elvato.android.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvato.android.JrAdSdkUtils;
import com.elvato.android.R;
import com.elvato.android.TestModeApp;
import com.elvato.android.webview.WebActivity;
import com.norroro.iadsdk.JrAdManager;
import com.norroro.iadsdk.ad.platform.AdLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestModeApp.class)
public class SplashAdTest {

    @Before
    public void setUp() {
        // Startup loads the platforms asynchronously, so each test waits until at least one exists
        // before building SplashActivity.
        TestModeApp.await(() -> !JrAdManager.getInstance().platforms.isEmpty());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void applySplashPlatforms(String platforms) {
        // Single quotes keep the JSON readable in Java source and are turned into double quotes
        // before parsing; an empty argument gives an empty platform array.
        JrAdManager.getInstance().applyConfig(TestModeApp.getInstance(), AdLog.parsePlatformConfig(
                ("{'data':{'timeout':1,'retries':1,'platforms':[" + platforms + "]}}").replace('\'', '"')));
    }

    /**
     * Depth-first search returning the first TextView whose text equals text, or null if none
     * matches; the ad views are found by their text because the test has no ids for them.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void assertGameStarted(SplashActivity splash) {
        Intent[] started = new Intent[1];
        // Polls until SplashActivity has started something; getNextStartedActivity consumes the
        // intent, so a later call sees only newer starts.
        TestModeApp.await(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(WebActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void splashAdShowsAndItsSkipOrTimeOverLaunchesTheGameOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_splash_ad).getVisibility());
        View container = splash.findViewById(R.id.ll_splash_ad_container);
        assertNotNull(find(container, "Tencent splash ad"));
        // The callback is compared by identity: a launch installs a new callback object, so a
        // different reference means the game was launched.
        Object before = JrAdSdkUtils.getInstance().getLaunchGameCallBack();
        find(container, "Skip").performClick();
        Object launched = JrAdSdkUtils.getInstance().getLaunchGameCallBack();
        assertNotSame(before, launched);
        assertGameStarted(splash);
        // Five more seconds pass with the same callback, so after Skip the countdown does not
        // launch the game a second time.
        idleFor(5000);
        assertSame(launched, JrAdSdkUtils.getInstance().getLaunchGameCallBack());

        // From here on the config has a single platform with one place for 50040, so a fresh
        // SplashActivity shows that platform's splash view.
        applySplashPlatforms("{'type':2,'platformId':101,'places':[{'type':3,'placeId':50040,'placeValue':'887'}]}");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, find(splash.findViewById(R.id.ll_splash_ad_container), "ByteDance splash ad").getVisibility());
        // At 2900 ms nothing has launched and by 3100 ms the game has, so this ad's time runs out
        // between the two points.
        idleFor(2900);
        assertSame(launched, JrAdSdkUtils.getInstance().getLaunchGameCallBack());
        idleFor(200);
        Object launchedAgain = JrAdSdkUtils.getInstance().getLaunchGameCallBack();
        assertNotSame(launched, launchedAgain);
        assertGameStarted(splash);
        idleFor(2000);
        assertSame(launchedAgain, JrAdSdkUtils.getInstance().getLaunchGameCallBack());
    }

    @Test
    public void withoutAPlatformOrWithAFailedLoadTheCountdownLaunchesTheGame() {
        // The empty string gives no platform at all, and the second config is the failed-load
        // case; both must end with the same countdown launch.
        for (String platforms : new String[]{"",
                "{'type':1,'platformId':102,'places':[{'type':3,'placeId':50040,'placeValue':'none'}]}"}) {
            applySplashPlatforms(platforms);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Object before = JrAdSdkUtils.getInstance().getLaunchGameCallBack();
            // At 3900 ms the ad area is GONE and nothing has launched yet; by 4100 ms the game has
            // been launched, so the countdown ends between them.
            idleFor(3900);
            assertEquals(View.GONE, splash.findViewById(R.id.ll_splash_ad).getVisibility());
            assertSame(before, JrAdSdkUtils.getInstance().getLaunchGameCallBack());
            idleFor(200);
            assertNotSame(before, JrAdSdkUtils.getInstance().getLaunchGameCallBack());
            assertGameStarted(splash);
        }
    }

    @Test
    public void leavingBeforeTheCountdownEndsLaunchesNothing() {
        applySplashPlatforms("");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Object before = JrAdSdkUtils.getInstance().getLaunchGameCallBack();
        idleFor(1000);
        // The activity is torn down at 1000 ms, before the countdown ends; 5000 ms later no
        // callback has been replaced and no activity has started.
        controller.pause().stop().destroy();
        idleFor(5000);
        assertSame(before, JrAdSdkUtils.getInstance().getLaunchGameCallBack());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
