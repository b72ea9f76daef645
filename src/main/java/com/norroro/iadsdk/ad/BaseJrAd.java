/*
 * Base class for one ad placement that keeps the candidate ad platforms, drops those that have
 * reached a daily show limit, orders the rest by selectMode and picks one that is ready. It also
 * passes lifecycle callbacks on to an optional JrAdListener and queues a tracking event for most
 * of them. The daily limits use counters in the "com.norroro.iadsdk" SharedPreferences file. Each
 * platform has its own DAY_LIMIT_ key, and one DAY_LIMIT_LAST_UPDATE_TIME value is shared by all
 * of them. recordAd writes these counters and filter reads them, so a platform's limit only takes
 * effect after recordAd has run for it.
 */
package com.norroro.iadsdk.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.ad.platform.AdPlatform;
import com.norroro.iadsdk.EventUploader;
import com.norroro.iadsdk.listener.JrAdListener;
import com.norroro.iadsdk.network.entity.AdEvent;
import com.norroro.iadsdk.network.entity.PlatformInfo;
import com.norroro.iadsdk.utils.EventTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public abstract class BaseJrAd {
    public static final String TAG = "AbstractJrAd";
    /**
     * A single static handler on the main thread, shared by every instance and created when the
     * class loads.
     */
    public static Handler mMainHandler = new Handler(Looper.getMainLooper());

    public final int positionId;
    public final int placeId;
    public final int gameAppId;

    /**
     * The caller's list is stored as a reference, not copied, so later changes the caller makes to
     * it show here; the other three lists start empty and nothing in this class fills them.
     */
    public final List<AdPlatform> platformList;
    public final List<AdPlatform> filteredPlatformList;
    public final List<AdPlatform> loadingPlatformList;
    public final List<AdPlatform> preparedPlatformList;

    /**
     * Used by sortPlatform: 1 rotates, 2 sorts by weight, 3 shuffles, and any other value leaves
     * the order as it is.
     */
    public final int selectMode;
    public final int loadingMode;

    public JrAdListener jrAdListener;

    public BaseJrAd(List<AdPlatform> platformList,
                    int positionId,
                    int gameAppId,
                    int placeId,
                    int loadingMode,
                    int selectMode) {
        this.positionId = positionId;
        this.gameAppId = gameAppId;
        this.placeId = placeId;
        this.loadingMode = loadingMode;
        this.selectMode = selectMode;

        this.platformList = platformList;
        this.filteredPlatformList = new ArrayList<>();
        this.loadingPlatformList = new ArrayList<>();
        this.preparedPlatformList = new ArrayList<>();
    }

    public void logEvent(int eventId) {
        // An extra of 0 means logEvent attaches no extra JSON.
        logEvent(eventId, 0);
    }

    public abstract void onDestroy();

    public void setJrAdListener(JrAdListener jrAdListener) {
        this.jrAdListener = jrAdListener;
    }

    public List<AdPlatform> filterPlatform(Context context, List<AdPlatform> platformList) {
        // With zero or one platform the daily limits are never checked, so a single platform is
        // offered even when it is over its limit, which matches what filter falls back to. A new
        // list is always returned, so sorting it leaves the input untouched.
        if (platformList.size() <= 1) {
            return new ArrayList<>(platformList);
        }

        return filter(context, platformList);
    }

    // 1: move the first platform to the end, 2: highest weight first, 3: random order
    public void sortPlatform(int selectMode, List<AdPlatform> platforms) {
        // Reorders the given list in place. For example, with mode 1, [A, B, C] becomes [B, C, A].
        // With mode 2, weights 5, 10, 1 become 10, 5, 1, and because Collections.sort is stable,
        // platforms with equal weight keep their order. Mode 1 throws on an empty list because of
        // get(0).
        switch (selectMode) {
            case 1:
                AdPlatform adPlatform = platforms.get(0);
                platforms.remove(adPlatform);
                platforms.add(adPlatform);
                break;
            case 2:
                Collections.sort(platforms, new Comparator<AdPlatform>() {
                    @Override
                    public int compare(AdPlatform o1, AdPlatform o2) {
                        // Arguments are reversed for descending order; Integer.compare avoids the
                        // overflow that subtracting weights could cause.
                        return Integer.compare(o2.platformConfig.weight, o1.platformConfig.weight);
                    }
                });
                break;
            case 3:
                Collections.shuffle(platforms);
                break;
        }
    }

    // Drops platforms that reached their daily limit; if none remain, all of them are kept.
    private List<AdPlatform> filter(Context context, List<AdPlatform> platformList) {
        List<AdPlatform> filteredPlatformList = new ArrayList<>();

        for (AdPlatform adPlatform : platformList) {
            PlatformInfo config = adPlatform.platformConfig;
            int dayLimit = config.dayLimit;
            // A dayLimit of 0 means the platform has no daily limit.
            if (dayLimit == 0) {
                filteredPlatformList.add(adPlatform);
                continue;
            }
            String key = "DAY_LIMIT_" + config.platformId;
            int value = 0;
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.norroro.iadsdk", Context.MODE_PRIVATE);
                // Counts saved on an earlier day are stale: recordAd restarts them on the next show.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                long lastSaveTime = sharedPreferences.getLong("DAY_LIMIT_LAST_UPDATE_TIME", 0);
                if (format.format(new Date(lastSaveTime)).equals(format.format(new Date(EventTracker.clockHolder.clock.now())))) {
                    value = sharedPreferences.getInt(key, 0);
                }
            } catch (Exception error) {
                AdLog.logError("SPHelper", null, error);
                AdLog.removePref(context, key);
            }
            // For example, with dayLimit 3, a count of 2 keeps the platform and a count of 3 drops
            // it.
            if (value < dayLimit) {
                filteredPlatformList.add(adPlatform);
            }
        }
        if (filteredPlatformList.isEmpty()) {
            filteredPlatformList.addAll(platformList);
        }
        return filteredPlatformList;
    }

    public void onLoadSuccess(int placeId) {
        // The event is queued before the listener is called, so it is recorded even if the
        // listener throws. It uses the placeId field, while the listener gets the argument.
        logEvent(51);
        if (jrAdListener != null) {
            jrAdListener.onLoadSuccess(placeId);
        }
    }

    public void onLoadFailed(int placeId, int errorCode) {
        // The errorCode becomes the event extra; an errorCode of 0 is sent with no extra.
        logEvent(52, errorCode);
        if (jrAdListener != null) {
            jrAdListener.onLoadFailed(placeId, errorCode);
        }
    }

    public void onShowSuccess(int placeId) {
        logEvent(54);
        if (jrAdListener != null) {
            jrAdListener.onShowSuccess(placeId);
        }
    }

    public void onShowFailed(int placeId, int errorCode) {
        logEvent(55, errorCode);
        if (jrAdListener != null) {
            jrAdListener.onShowFailed(placeId, errorCode);
        }
    }

    /**
     * Unlike most callbacks here, closing queues no event; the two skip callbacks below do not
     * queue one either.
     */
    public void onClosed(int placeId) {
        if (jrAdListener != null) {
            jrAdListener.onClosed(placeId);
        }
    }

    public void onClicked(int placeId) {
        logEvent(57);
        if (jrAdListener != null) {
            jrAdListener.onClicked(placeId);
        }
    }

    public void onRewardVideoReward(int placeId) {
        logEvent(56);
        if (jrAdListener != null) {
            jrAdListener.onRewardVideoReward(placeId);
        }
    }

    public void onRewardVideoSkipped(int placeId) {
        if (jrAdListener != null) {
            jrAdListener.onRewardVideoSkipped(placeId);
        }
    }

    public void onSplashTimeOver(int placeId) {
        logEvent(56);
        if (jrAdListener != null) {
            jrAdListener.onSplashTimeOver(placeId);
        }
    }

    public void onSplashSkipped(int placeId) {
        if (jrAdListener != null) {
            jrAdListener.onSplashSkipped(placeId);
        }
    }

    // Counts a shown ad toward the platform's daily limit; the count restarts on a new day.
    public void recordAd(Context context, int platformId) {
        SharedPreferences sharedPreferences = null;
        // If the time was never saved or cannot be read, it stays 0 and formats as a day in 1970.
        // That never matches today, so the first record clears the counts.
        long lastSaveTime = 0;
        try {
            sharedPreferences = context.getSharedPreferences("com.norroro.iadsdk", Context.MODE_PRIVATE);
            lastSaveTime = sharedPreferences.getLong("DAY_LIMIT_LAST_UPDATE_TIME", 0);
        } catch (Exception error) {
            AdLog.logError("SPHelper", null, error);
            AdLog.removePref(context, "DAY_LIMIT_LAST_UPDATE_TIME");
        }
        // The time is read once here for the date check and read again before saving, so the
        // stored time is the moment the write happens.
        long currentTime = EventTracker.clockHolder.clock.now();
        String key = "DAY_LIMIT_" + platformId;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedLastUpdateDate = format.format(new Date(lastSaveTime));
        String formattedNowDate = format.format(new Date(currentTime));

        // For example, if the time was saved late one evening and this runs the next morning, the
        // dates differ. The time is shared by all platforms, so every count is removed and this
        // one restarts at 1.
        if (!formattedLastUpdateDate.equals(formattedNowDate)) {
            for (String name : context.getSharedPreferences("com.norroro.iadsdk", Context.MODE_PRIVATE).getAll().keySet()) {
                if (name.startsWith("DAY_LIMIT_")) {
                    AdLog.removePref(context, name);
                }
            }
        }

        // This read happens after any new-day clearing, so on a new day the count restarts at 0
        // and is saved as 1.
        int value = 0;
        try {
            sharedPreferences = context.getSharedPreferences("com.norroro.iadsdk", Context.MODE_PRIVATE);
            value = sharedPreferences.getInt(key, 0);
        } catch (Exception e) {
            AdLog.logError("SPHelper", null, e);
            AdLog.removePref(context, key);
        }
        value += 1;
        // The count is written before the time; filter only trusts counts whose saved time falls
        // on today.
        AdLog.commitEdit(context.getSharedPreferences("com.norroro.iadsdk", Context.MODE_PRIVATE).edit().putInt(key, value), false);
        long saveTime = EventTracker.clockHolder.clock.now();
        AdLog.commitEdit(context.getSharedPreferences("com.norroro.iadsdk", Context.MODE_PRIVATE).edit().putLong("DAY_LIMIT_LAST_UPDATE_TIME", saveTime), false);
    }

    /**
     * Returns the first platform in originList order whose platformId appears in
     * preparedPlatformList, so originList order wins over the sorted order. With no match it falls
     * back to the head of preparedPlatformList, which throws if that list is empty.
     */
    public AdPlatform selectBySorted(List<AdPlatform> preparedPlatformList, List<AdPlatform> originList) {
        AdPlatform chosenPlatform = null;
        for (AdPlatform platform : originList) {
            boolean needBreak = false;
            for (AdPlatform prepared : preparedPlatformList) {
                if (platform.platformConfig.platformId != prepared.platformConfig.platformId) {
                    continue;
                }
                needBreak = true;
                chosenPlatform = platform;
                break;
            }
            if (needBreak) {
                break;
            }
        }
        return chosenPlatform == null ? preparedPlatformList.get(0) : chosenPlatform;
    }

    public void logEvent(int eventId, int extra) {
        // Builds an event for the placement as a whole: adTag is null and platformType is 0.
        // AdPlatform.reportEvent fills in both of these for a single platform.
        AdEvent adEvent = new AdEvent();
        adEvent.eventId = eventId;
        adEvent.positionId = positionId;
        adEvent.gameAppId = gameAppId;
        adEvent.placeId = placeId;
        adEvent.adTag = null;
        adEvent.platformType = 0;
        if (extra != 0) {
            try {
                JSONObject obj = new JSONObject();
                // For example, extra 52 is sent as {"e":52}.
                obj.putOpt("e", extra);
                adEvent.extra = obj.toString();
            } catch (Exception e) {
                // If the JSON cannot be built, the event is still queued, without an extra.
                AdLog.logError(TAG, null, e);
            }
        }
        adEvent.timestamp = EventTracker.clockHolder.clock.now();
        // Events are handed to the shared EventUploader instance and carry the time from the
        // shared EventTracker clock.
        EventUploader.SingletonHolder.instance.addEvent(adEvent);
    }
}
