/*
 * Starts the test application under Robolectric. Checks that App's singleton is the running
 * application and that terminal info is filled at start-up. Then checks that creating
 * SplashActivity inflates its layout with the splash ad area hidden.
 */
package com.elvato.android;

import android.view.View;

import com.elvato.android.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestModeApp.class)
public class AppStartTest {

    @Test
    public void appStartsAndSplashShowsItsLayout() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertNotNull(GlobalConfig.getInstance().getTerminalInfo());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // The ad area starts hidden while its container view already exists, ready for an ad to be
        // placed in it.
        assertEquals(View.GONE, splash.findViewById(R.id.ll_splash_ad).getVisibility());
        assertNotNull(splash.findViewById(R.id.ll_splash_ad_container));
    }
}
