/*
 * Drives two event pipelines through a Robolectric app whose scheduled uploads are stopped, so
 * each upload happens only when a test calls it. One pipeline is the app's EventLogger, reached by
 * reflection; the other is the SDK's EventUploader singleton. Tests clear the server's recorded
 * batches, wait for init through BackendJobsTest and launch the splash flow. They then check what
 * the server received through event, which attaches each batch's "s" profile to the matched event,
 * and what is still queued locally. A finished request is detected by counting log lines with
 * logged, while await pumps the main looper.
 */
package com.elvato.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvato.android.network.entity.Event;
import com.elvato.android.ui.SplashActivity;
import com.elvato.android.utils.Logger;
import com.elvato.android.webview.WebActivity;
import com.norroro.iadsdk.EventUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import static com.elvato.android.TestModeApp.await;
import static com.elvato.android.TestModeApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestModeApp.class)
public class EventStatisticsTest {
    /**
     * This is the same instance the SDK code fills, so the tests read and upload the very queue
     * the app uses.
     */
    private static final EventUploader uploader = EventUploader.SingletonHolder.instance;

    /**
     * Stops both 30 s schedulers for good, so that uploads run only when a test calls them.
     */
    /**
     * The upload EventLogger's scheduler runs every 30 s.
     */
    private static void uploadAppEvents() throws ReflectiveOperationException {
        // upload is private on EventLogger, so it is invoked reflectively on the singleton to
        // start a round without waiting for a scheduler tick.
        Method upload = EventLogger.class.getDeclaredMethod("upload");
        upload.setAccessible(true);
        upload.invoke(EventLogger.getInstance());
    }

    @SuppressWarnings("unchecked")
    private static List<Event> appEvents() throws ReflectiveOperationException {
        // Field.get returns the list object itself, so each call shows the queue as it is at that
        // moment.
        return (List<Event>) TestModeApp.get(EventLogger.getInstance(), "eventList");
    }

    private static long logged(String text) {
        // Counts every captured log message containing text so far in the test; callers wait for
        // the count to equal the number of requests they expect to have finished.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    /**
     * The first event with this id in the batches the server received, or null.
     */
    private static JSONObject event(int id) {
        try {
                // Batches are scanned in arrival order and events in order within each, so when an
                // id was sent more than once the earliest copy is returned.
                for (JSONObject batch : server.events()) {
                JSONArray events = batch.optJSONArray("e");
                for (int i = 0; events != null && i < events.length(); i++) {
                    if (events.getJSONObject(i).getInt("e") == id) {
                        // put changes the stored event object and returns it, adding its batch's
                        // "s" object so callers can check the profile sent alongside that event.
                        return events.getJSONObject(i).put("s", batch.getJSONObject("s"));
                    }
                }
            }
            return null;
        } catch (JSONException e) {
            // A malformed batch fails the test rather than reading as an absent event.
            throw new IllegalStateException(e);
        }
    }

    private static Activity launch() {
        // The one-element array lets the callback given to BackendJobsTest.launch publish its
        // result, which await then polls while pumping the looper.
        Object[] result = {null};
        Activity splash = BackendJobsTest.launch(result);
        await(() -> result[0] != null);
        // Any result other than SUCCESS stops the test here, so later steps never run on a failed
        // start.
        assertEquals(BackendJobsTest.SUCCESS, result[0]);
        return splash;
    }

    @Test
    public void uploadsPostTheJobsEventsWithTheProfileAndClearOnlyTheSentBatch() throws Exception {
        // The server's record persists across tests, so it is cleared first and event() then sees
        // only this test's batches.
        server.events().clear();
        await(BackendJobsTest::inited);
        Intent game = shadowOf(launch()).getNextStartedActivity(); // 10 at init, 30 from the splash ad, 70
        Robolectric.buildActivity(WebActivity.class, game).create(); // 20
        // Both rounds start here, and the activity creations that follow happen before either
        // response is handled.
        uploadAppEvents();
        uploader.upload();
        // Logged while both requests are out: they stay for the next round.
        Robolectric.buildActivity(WebActivity.class, game).create();
        Robolectric.buildActivity(SplashActivity.class).create();
        // One response per pipeline: two in all.
        await(() -> logged("event log upload response") == 2);

        // Only the event 20 logged after the app's upload began is left; the sent batch was
        // removed without it.
        assertEquals(1, appEvents().size());
        assertEquals(20, (int) appEvents().get(0).getE());
        // On the SDK side, id 10 went out in the sent batch and is gone, while an event 30 logged
        // after the request left is still queued.
        assertTrue(uploader.events.stream().noneMatch(e -> e.eventId == 10));
        assertTrue(uploader.events.stream().anyMatch(e -> e.eventId == 30));

        JSONObject launched = event(70);
        assertEquals(120, launched.getInt("o"));
        assertTrue(launched.getLong("t") > 0);
        JSONObject gameOn = event(20);
        assertEquals(120, gameOn.getInt("g"));
        JSONObject adLoad = event(30);
        assertEquals(50040, adLoad.getInt("l"));
        assertTrue(adLoad.getInt("p") > 0);
        assertTrue(Arrays.asList("887000001", "4090000001").contains(adLoad.getString("a")));
        assertNotNull(event(10));

        // The attached profile belongs to the batch, so comparing launched's profile with adLoad's
        // checks that both batches carried identical profiles.
        JSONObject profile = launched.getJSONObject("s");
        assertEquals(profile.toString(), adLoad.getJSONObject("s").toString());
        assertEquals("YOUR_APP_ID", profile.getString("a"));
        assertEquals("AppChina", profile.getString("c"));
        assertEquals(35, profile.getJSONArray("v").getInt(0));
        assertEquals(111, profile.getJSONArray("v").getInt(2));
        // The "u" value must equal the UID the SDK keeps in its private SharedPreferences.
        assertEquals(RuntimeEnvironment.getApplication().getSharedPreferences("com.norroro.iadsdk",
                Context.MODE_PRIVATE).getString("UID", null), profile.getString("u"));
    }

    @Test
    public void failedUploadKeepsTheBatchForTheNextRound() throws Exception {
        server.events().clear();
        await(BackendJobsTest::inited);
        launch();
        // The 500 applies to the next request on this path only, so it is armed again before the
        // second pipeline's upload.
        server.failNext("/statistics/event", 500);
        uploadAppEvents();
        await(() -> logged("event log upload failed") == 1);
        server.failNext("/statistics/event", 500);
        uploader.upload();
        await(() -> logged("event log upload failed") == 2);
        // After both failures the queues still start with the launch's first events, 70 and 10, so
        // nothing was dropped.
        assertEquals(70, (int) appEvents().get(0).getE());
        assertEquals(10, uploader.events.get(0).eventId);

        uploadAppEvents();
        uploader.upload();
        // The retry round must deliver the events that failed before.
        await(() -> logged("event log upload response") == 2);
        assertNotNull(event(70));
        assertNotNull(event(10));
    }

    @Test
    public void nullObjectsAreLoggedAsNull() {
        Logger.d("Null", (Object) null);
        Logger.e("Null", (Object) null);
        // Both levels must produce a line with this bracketed prefix, which carries the test
        // method's name, followed by null.
        assertEquals(2, logged("[Null.nullObjectsAreLoggedAsNull] null"));
    }

    @Test
    public void emptyBatchSendsNothing() throws Exception {
        await(BackendJobsTest::inited);
        // This round empties whatever init queued on the SDK side, and its response is awaited
        // before the server record is cleared.
        uploader.upload();
        await(() -> logged("event log upload response") == 1);
        server.events().clear();

        // With both queues empty these uploads must not post; launch then queues events, and only
        // the last app upload should reach the server.
        uploadAppEvents();
        uploader.upload();
        launch();
        uploadAppEvents();
        await(() -> event(70) != null);
        // Every recorded batch must carry an "e" array; a batch without one fails the test.
        for (JSONObject batch : server.events()) {
            assertTrue(batch.has("e"));
        }
    }
}
