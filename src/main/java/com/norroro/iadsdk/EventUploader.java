/*
 * Queues ad events and posts them in batches to a statistics endpoint. Callers append events
 * through addEvent, and a single-thread scheduler calls upload every 30 seconds. upload skips an
 * empty queue; otherwise uploadNow snapshots the queue, serializes the snapshot with the init
 * params into compact JSON with one-letter keys, and posts it. A batch leaves the queue only when
 * the post succeeds. SingletonHolder creates a shared instance the first time the holder class is
 * used, but the public constructor allows more instances, each with its own scheduler.
 */
package com.norroro.iadsdk;

import android.util.Log;

import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.network.entity.AdEvent;
import com.norroro.iadsdk.network.entity.InitParams;
import com.norroro.iadsdk.network.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader {

    public ScheduledExecutorService scheduler;
    /**
     * Copy-on-write list, so addEvent can append from any thread while uploadNow copies the list
     * or removeAll runs, without a ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<AdEvent> events;

    /**
     * Holder idiom: the JVM initializes the class lazily and thread-safely, so the instance and
     * its timer start only when first referenced.
     */
    public static class SingletonHolder {
        public static final EventUploader instance = new EventUploader();
    }

    public EventUploader() {
        this.scheduler = Executors.newScheduledThreadPool(1);
        this.events = new CopyOnWriteArrayList<>();
        // The first run comes 30 s after construction, then every 30 s. If one run throws, the
        // executor suppresses every later run, so nothing in upload may let an exception escape.
        this.scheduler.scheduleAtFixedRate(this::upload, 30, 30, TimeUnit.SECONDS);
    }

    public void addEvent(AdEvent event) {
        if (GlobalConfig.getInstance().logEnabled) {
            AdLog.log(Log.DEBUG, "EventLogger", event.toString());
        }
        // Nothing deduplicates, so the same event added twice is sent twice.
        events.add(event);
    }

    public final void upload() {
        // Avoids posting a request that would carry only the "s" params block.
        if (events.isEmpty()) {
            AdLog.log(Log.DEBUG, "EventLogger", "no event to upload");
            return;
        }
        uploadNow();
    }

    private void uploadNow() {
        InitParams params = GlobalConfig.getInstance().initParams;
        // A copy, so events added while the request is out are not cleared with this batch.
        List<AdEvent> batch = new ArrayList<>(events);
        // Result shape: {"e":[{...},{...}],"s":{...}}, with keys left out as described in
        // convertLogToJson.
        String logRequest = convertLogToJson(batch, params);
        AdLog.log(Log.DEBUG, "EventLogger", "event log upload request: " + logRequest);
        String eventUrl;
        // The debugMode flag chooses between a plain-HTTP debug host and the HTTPS production
        // host; the path is the same.
        if (GlobalConfig.getInstance().debugMode) {
            eventUrl = "http://debug-api.example:8004" + "/statistics/event";
        } else {
            eventUrl = "https://stats.example" + "/statistics/event";
        }
        AdLog.httpPost(eventUrl, logRequest, new HttpCallback.StringCallback() {
            @Override
            public void onSuccess(Object data) {
                String responseBody = (String) data;
                AdLog.log(Log.DEBUG, "EventLogger", "event log upload response: " + responseBody);
                // The sent events are removed only on success. After onError they stay queued and
                // are sent again on the next tick.
                events.removeAll(batch);
            }

            @Override
            public void onError(int code, String message) {
                AdLog.log(Log.DEBUG, "EventLogger", "event log upload failed, code: " + code + " message: " + message);
            }
        });
    }

    /**
     * Builds the batch body. A null or empty list omits "e", null entries are skipped, and null
     * params omit "s", so two nulls yield "{}". On JSONException it logs and returns null.
     */
    private String convertLogToJson(List<AdEvent> events, InitParams params) {
        try {
            JSONObject root = new JSONObject();
            if (events != null && !events.isEmpty()) {
                JSONArray array = new JSONArray();
                for (AdEvent event : events) {
                    if (event != null) {
                        JSONObject object = toEventJson(event);
                        array.put(object);
                    }
                }
                root.put("e", array);
            }
            if (params != null) {
                JSONObject object = toParamsJson(params);
                root.put("s", object);
            }
            return root.toString();
        } catch (JSONException e) {
            AdLog.logException("JsonUtils", null, e);
        }
        return null;
    }

    private JSONObject toEventJson(AdEvent event) throws JSONException {
        JSONObject object = new JSONObject();
        AdLog.putJson(object, "e", event.eventId);
        AdLog.putJson(object, "o", event.positionId);
        AdLog.putJson(object, "g", event.gameAppId);
        AdLog.putJson(object, "p", event.platformType);
        AdLog.putJson(object, "l", event.placeId);
        object.putOpt("a", event.adTag);
        object.putOpt("d", event.extra);
        // putOpt skips null values, so a null adTag, extra or timestamp leaves its key out.
        object.putOpt("t", event.timestamp);
        return object;
    }

    private JSONObject toParamsJson(InitParams params) throws JSONException {
        JSONObject object = new JSONObject();
        object.putOpt("a", params.appId);
        object.putOpt("c", params.channel);
        // "v" is written only for a non-empty list, e.g. versions [3, 5] gives "v":[3,5]; null or
        // empty omits the key.
        if (params.versions != null && params.versions.size() > 0) {
            JSONArray array = new JSONArray();
            for (Integer integer : params.versions) {
                array.put(integer);
            }
            object.putOpt("v", array);
        }
        object.putOpt("b", params.brand);
        object.putOpt("d", params.model);
        object.putOpt("n", params.networkType);
        object.putOpt("u", params.uid);
        return object;
    }
}
