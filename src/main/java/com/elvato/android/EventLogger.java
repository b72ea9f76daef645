/*
 * Collects analytics events in memory and sends them in batches to the event-log endpoint from a
 * single scheduled background thread. log appends to a copy-on-write list, so callers on other
 * threads can add while upload reads it. Each upload sends a snapshot together with GlobalConfig's
 * statistics info. The schedule starts when the holder class first creates the instance through
 * getInstance.
 */
package com.elvato.android;

import com.elvato.android.constants.UrlConstants;
import com.elvato.android.network.entity.Event;
import com.elvato.android.network.entity.EventLogRequest;
import com.elvato.android.network.http.HttpCallback;
import com.elvato.android.network.http.HttpHelper;
import com.elvato.android.utils.CommonUtils;
import com.elvato.android.utils.JsonUtils;
import com.elvato.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventLogger {
    private static final String TAG = "EventLogger";
    /**
     * In seconds; used both as the delay before the first upload and as the period between
     * uploads.
     */
    private static final long UPLOAD_INTERVAL = 30;
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
    /**
     * Copy-on-write, so taking the snapshot does not fail when log adds from another thread, and
     * removeAll in the response callback only affects the events that were sent.
     */
    private CopyOnWriteArrayList<Event> eventList = new CopyOnWriteArrayList<>();

    public static EventLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private EventLogger() {
        executorService.scheduleAtFixedRate(() -> upload(),
                UPLOAD_INTERVAL, UPLOAD_INTERVAL, TimeUnit.SECONDS);
    }

    public void log(Event event) {
        Logger.d(TAG, event);
        eventList.add(event);
    }

    private void upload() {
        if (eventList.isEmpty()) {
            Logger.d(TAG, "no event to upload");
            return;
        }
        EventLogRequest request = new EventLogRequest();
        // Statistics info is only assigned in GlobalConfig.init, so batches sent before that carry
        // null here.
        request.setS(GlobalConfig.getInstance().getStatisticsInfo());
        // A copy, so events logged while the request is out are not cleared with this batch.
        List<Event> batch = new ArrayList<>(eventList);
        request.setE(batch);
        String json = JsonUtils.convertEventLog(request);
        Logger.d(TAG, "event log upload request: " + json);
        HttpHelper.postJson(CommonUtils.getBaseEventUrl(UrlConstants.EVENT_LOG), json,
                new HttpCallback.CallBackString() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d(TAG, "event log upload response: " + response);
                        // The sent events are removed only on a response. On failure they stay and
                        // go out again with the next batch.
                        eventList.removeAll(batch);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Logger.d(TAG, "event log upload failed, code: " + code + " message: " + message);
                    }
                });
    }

    /**
     * After shutdown the periodic upload no longer runs, so events still in the list stay unsent.
     */
    protected void onDestroy() {
        executorService.shutdown();
    }

    private static class SingletonHolder {
        private static final EventLogger INSTANCE = new EventLogger();
    }
}
