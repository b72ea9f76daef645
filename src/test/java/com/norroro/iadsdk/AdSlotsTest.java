/*
 * Tests the ad SDK's slot logic. Reward-video and banner slots load over a platform list taken
 * from config; the list is filtered by daily limit and ordered by select mode, and each step fires
 * listener calls and queues events. The listener is a dynamic proxy that records every call as its
 * method name plus arguments, so tests compare whole call sequences. apply replaces JrAdManager's
 * config, and takeEvents drains EventUploader's queue, so each event check sees only what happened
 * since the last drain. Until apply runs, a test uses the platforms loaded at startup.
 */
package com.norroro.iadsdk;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvato.android.TestModeApp;
import com.norroro.iadsdk.ad.JrAdBanner;
import com.norroro.iadsdk.ad.JrAdRewardVideo;
import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.ad.platform.AdPlatform;
import com.norroro.iadsdk.listener.JrAdListener;
import com.norroro.iadsdk.network.entity.AdEvent;
import com.norroro.iadsdk.utils.EventTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestModeApp.class)
public class AdSlotsTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Every JrAdListener method is answered by recording its name and arguments; for example,
     * onShowFailed with 60010 and 104 becomes "onShowFailed[60010, 104]".
     */
    private final JrAdListener listener = (JrAdListener) Proxy.newProxyInstance(JrAdListener.class.getClassLoader(),
            new Class<?>[]{JrAdListener.class}, (proxy, method, args) -> calls.add(method.getName() + Arrays.toString(args)));
    private Activity activity;

    @Before
    public void setUp() {
        TestModeApp.await(() -> !JrAdManager.getInstance().platforms.isEmpty());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Platform JSON with reward places (60010, Tencent's plain variant first) and a banner place (70010). */
    private static String platform(int type, int id, int weight, int dayLimit, String value) {
        // In select mode 2, higher weight comes first. dayLimit is the number of shows after which
        // the platform is dropped until the next day, as the daily-limit test traces.
        return ("{'type':" + type + ",'platformId':" + id + ",'weight':" + weight + ",'dayLimit':" + dayLimit
                + ",'places':[{'type':2,'placeId':60010,'placeValue':'" + value + "'},"
                + "{'type':5,'placeId':60010,'placeValue':'" + value + "'},"
                + "{'type':1,'placeId':70010,'placeValue':'" + value + "'}]}").replace('\'', '"');
    }

    /**
     * The config's timeout field carries the loading mode and its retries field carries the select
     * mode.
     */
    private void apply(int loadingMode, int selectMode, String... platforms) {
        JrAdManager.getInstance().applyConfig(activity, AdLog.parsePlatformConfig("{\"data\":{\"timeout\":"
                + loadingMode + ",\"retries\":" + selectMode + ",\"platforms\":[" + String.join(",", platforms) + "]}}"));
    }

    private JrAdRewardVideo reward() {
        // Position 120, game 7 and place 60010 are the ids that the event checks expect every
        // event to carry.
        JrAdRewardVideo ad = JrAdManager.getInstance().createRewardVideo(120, 7, 60010);
        ad.setJrAdListener(listener);
        return ad;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Integer> ids(List<AdPlatform> platforms) {
        return platforms.stream().map(p -> p.platformConfig.platformId).collect(Collectors.toList());
    }

    /** Event id, platform type and extra of each queued event since the last call. */
    private static List<String> takeEvents() {
        List<AdEvent> events = EventUploader.SingletonHolder.instance.events;
        // Each event becomes eventId/platformType followed by its extra, if any, for example
        // "32/1{\"e\":\"p5004\"}". Clearing the live list makes the next call start fresh.
        List<String> taken = events.stream().map(e -> e.eventId + "/" + e.platformType + (e.extra == null ? "" : e.extra))
                .collect(Collectors.toList());
        events.clear();
        return taken;
    }

    @Test
    public void rewardVideoLoadsShowsRewardsAndCloses() {
        // On the startup platforms, loading reports success, and showing then runs show, reward
        // and close in that order, each with the place id.
        JrAdRewardVideo ad = reward();
        ad.load(activity);
        idle();
        assertEquals(List.of("onLoadSuccess[60010]"), calls);
        ad.show(activity);
        idle();
        assertEquals(List.of("onLoadSuccess[60010]", "onShowSuccess[60010]", "onRewardVideoReward[60010]",
                "onClosed[60010]"), calls);
    }

    @Test
    public void rewardVideoFailuresGive102And104And105() {
        // Both platforms fail to load, giving onLoadFailed 102, and show with nothing loaded gives
        // 104. A loadable platform then loads, but showing it on a finishing activity gives 105.
        apply(1, 1, platform(2, 101, 1, 0, "x"), platform(1, 102, 1, 0, "y"));
        JrAdRewardVideo ad = reward();
        ad.load(activity);
        idle();
        ad.show(activity);
        apply(1, 1, platform(2, 101, 1, 0, "945"));
        JrAdRewardVideo loaded = reward();
        loaded.load(activity);
        idle();
        activity.finish();
        loaded.show(activity);
        assertEquals(List.of("onLoadFailed[60010, 102]", "onShowFailed[60010, 104]", "onLoadSuccess[60010]",
                "onShowFailed[60010, 105]"), calls);
    }

    @Test
    public void bannerGivesTheLoadedPlatformsView() {
        // Select mode 2 tries the weight-9 platform first, and its failure is reported as
        // onShowFailed 104 before the other platform loads. getBannerView is null before any load
        // and afterwards gives the loaded platform's TextView.
        apply(1, 2, platform(1, 102, 9, 0, "bad"), platform(2, 101, 1, 0, "945"));
        JrAdBanner banner = JrAdManager.getInstance().createBanner(70010);
        banner.setJrAdListener(listener);
        assertNull(banner.getBannerView(activity));
        banner.load(activity, 600, 100);
        idle();
        View view = banner.getBannerView(activity);
        assertEquals("ByteDance banner ad", ((TextView) view).getText().toString());
        assertEquals(List.of("onShowFailed[70010, 104]", "onLoadSuccess[70010]", "onShowSuccess[70010]"), calls);
    }

    @Test
    public void aBannerLoadedAgainReportsItsLoadAndShowAgainOnEitherPlatform() {
        // calls is cleared per platform, and each of the two loads of the same banner reports load
        // success and then show success again.
        for (String platform : new String[]{platform(2, 101, 1, 0, "945"), platform(1, 102, 1, 0, "802")}) {
            apply(1, 0, platform);
            JrAdBanner banner = JrAdManager.getInstance().createBanner(70010);
            banner.setJrAdListener(listener);
            calls.clear();
            for (int i = 0; i < 2; i++) {
                banner.load(activity, 600, 100);
                idle();
            }
            assertEquals(List.of("onLoadSuccess[70010]", "onShowSuccess[70010]", "onLoadSuccess[70010]",
                    "onShowSuccess[70010]"), calls);
        }
    }

    @Test
    public void splashAndBannerEventsCarryThePositionAndGameTheyWereCreatedWith() {
        // Drains startup events, then loads a splash on the startup config and a banner on a new
        // config, both created with 120 and 7; all ten queued events carry that pair.
        takeEvents();
        JrAdManager.getInstance().createSplash(120, 7, 50040).load(activity, 600, 900);
        apply(1, 0, platform(2, 101, 1, 0, "945"));
        JrAdManager.getInstance().createBanner(120, 7, 70010).load(activity, 600, 100);
        idle();
        List<AdEvent> events = EventUploader.SingletonHolder.instance.events;
        assertEquals(10, events.size());
        assertEquals(Set.of("120/7"), events.stream().map(e -> e.positionId + "/" + e.gameAppId).collect(Collectors.toSet()));
    }

    @Test
    public void loadingMode1LoadsAllAndMode2TheNextAfterAFailure() {
        // Loading mode 1 starts every platform during load itself: the slot event and one event 30
        // per platform are queued before any idling.
        apply(1, 0, platform(1, 102, 1, 0, "802"), platform(2, 101, 1, 0, "945"));
        takeEvents();
        reward().load(activity);
        assertEquals(List.of("50/0", "30/1", "30/2"), takeEvents());
        idle();
        takeEvents();
        apply(2, 0, platform(1, 102, 1, 0, "bad"), platform(2, 101, 1, 0, "945"));
        // Mode 2 queues only the first platform before idling. Idling brings the second platform's
        // start, the first platform's failure and then the events of a successful load.
        reward().load(activity);
        assertEquals(List.of("50/0", "30/1"), takeEvents());
        idle();
        assertEquals(List.of("30/2", "32/1{\"e\":\"p5004\"}", "51/0", "31/2"), takeEvents());
        // With both platforms failing, the slot's 52 with error 102 lands between the two platform
        // failures, and the listener gets a single onLoadFailed 102.
        apply(2, 0, platform(1, 102, 1, 0, "bad"), platform(2, 101, 1, 0, "bad"));
        reward().load(activity);
        idle();
        assertEquals(List.of("50/0", "30/1", "30/2", "32/1{\"e\":\"p5004\"}", "52/0{\"e\":102}",
                "32/2{\"e\":\"p40006\"}"), takeEvents());
        assertEquals(List.of("onLoadSuccess[60010]", "onLoadSuccess[60010]", "onLoadFailed[60010, 102]"), calls);
    }

    @Test
    public void selectModesRotateSortByWeightAndShuffle() {
        String[] platforms = {platform(2, 1, 1, 0, "1"), platform(2, 2, 2, 0, "2"), platform(2, 3, 3, 0, "3")};
        apply(1, 1, platforms);
        JrAdRewardVideo rotated = reward();
        rotated.load(activity);
        // Select mode 1 rotates by one on each load: 2,3,1 and then 3,1,2.
        assertEquals(List.of(2, 3, 1), ids(rotated.filteredPlatformList));
        rotated.load(activity);
        assertEquals(List.of(3, 1, 2), ids(rotated.filteredPlatformList));
        apply(1, 2, platforms);
        JrAdRewardVideo weighted = reward();
        weighted.load(activity);
        // Mode 2 orders by weight, and these weights equal the ids, so the order is 3,2,1.
        assertEquals(List.of(3, 2, 1), ids(weighted.filteredPlatformList));
        apply(1, 3, platforms);
        JrAdRewardVideo shuffled = reward();
        Set<List<Integer>> orders = new HashSet<>();
        // Mode 3 shuffles: 30 loads must give more than one order, each a permutation of 1,2,3.
        // All 30 matching has a chance of 6 × (1/6)^30 = (1/6)^29.
        for (int i = 0; i < 30; i++) {
            shuffled.load(activity);
            orders.add(ids(shuffled.filteredPlatformList));
        }
        assertTrue(orders.size() > 1);
        assertTrue(orders.stream().allMatch(order -> new HashSet<>(order).equals(Set.of(1, 2, 3))));
    }

    @Test
    public void dailyLimitDropsAPlatformUntilTheNextDayAndKeepsAllWhenAllAreAtIt() {
        // A fixed clock in EventTracker makes the day boundary exact; finally restores
        // System::currentTimeMillis so that later tests see real time.
        long day = 1_700_000_000_000L;
        try {
            EventTracker.clockHolder.clock = () -> day;
            // 101 has weight 9 and limit 1, and 102 has weight 3 and limit 2. Day one: both are
            // kept and 101 shows, using its one show, so the next load keeps only 102. Day two:
            // 101 shows, then 102 shows twice and reaches 2; with both at their limits, the load
            // keeps both again.
            apply(1, 2, platform(2, 101, 9, 1, "945"), platform(1, 102, 3, 2, "802"));
            JrAdRewardVideo ad = reward();
            assertEquals(List.of(101, 102), loadAndShow(ad));
            assertEquals(List.of(102), loadAndShow(ad));
            EventTracker.clockHolder.clock = () -> day + TimeUnit.DAYS.toMillis(1);
            assertEquals(List.of(101, 102), loadAndShow(ad));
            assertEquals(List.of(102), loadAndShow(ad));
            assertEquals(List.of(102), loadAndShow(ad));
            assertEquals(List.of(101, 102), loadAndShow(ad));
        } finally {
            EventTracker.clockHolder.clock = System::currentTimeMillis;
        }
    }

    /** Loads, shows the ad that the slot selects and returns the platforms the load kept. */
    private List<Integer> loadAndShow(JrAdRewardVideo ad) {
        ad.load(activity);
        // The kept list is read right after load, before idling lets the platform loads finish.
        List<Integer> kept = ids(ad.filteredPlatformList);
        idle();
        ad.show(activity);
        idle();
        return kept;
    }

    @Test
    public void placeValueIsFoundByPlaceIdAndType() {
        // createPlatforms(0, 0) builds the startup platforms. Place values are looked up by both
        // place id and type, so a known id with the wrong type gives null.
        AdPlatform byteDance = JrAdManager.getInstance().createPlatforms(0, 0).get(0);
        assertEquals("887000001", byteDance.getPlaceValue(50040, 3));
        assertEquals("945000001", byteDance.getPlaceValue(60010, 5));
        assertNull(byteDance.getPlaceValue(60010, 3));
        assertNull(byteDance.getPlaceValue(50040, 1));
    }

    @Test
    public void eachStepLogsItsEvents() {
        takeEvents();
        JrAdRewardVideo ad = reward();
        ad.load(activity);
        idle();
        ad.show(activity);
        idle();
        // The click is fired directly on the first prepared platform, which adds the last slot and
        // platform events.
        ad.preparedPlatformList.get(0).onRewardVideoClicked();
        // The first two queued events are kept as objects before draining: the slot's own event
        // and the first platform's.
        AdEvent slotEvent = EventUploader.SingletonHolder.instance.events.get(0);
        AdEvent platformEvent = EventUploader.SingletonHolder.instance.events.get(1);
        assertEquals(List.of("50/0", "30/1", "30/2", "51/0", "31/1", "31/2", "53/0", "33/1", "54/0", "34/1",
                "56/0", "36/1", "57/0", "37/1"), takeEvents());
        // Slot events carry no adTag, while platform events carry the platform's place value as
        // adTag.
        assertEquals(Arrays.asList(120, 7, 60010, null), Arrays.asList(slotEvent.positionId, slotEvent.gameAppId,
                slotEvent.placeId, slotEvent.adTag));
        assertEquals(Arrays.asList(120, 7, 60010, "8020000001"), Arrays.asList(platformEvent.positionId,
                platformEvent.gameAppId, platformEvent.placeId, platformEvent.adTag));
        // Showing a new slot that was never loaded queues 53 and then 55 with error 104.
        reward().show(activity);
        assertEquals(List.of("53/0", "55/0{\"e\":104}"), takeEvents());
    }
}
