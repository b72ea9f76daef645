/*
 * Keeps one process-wide offset between server time and the local clock. setServerTime records the
 * difference, and getServerTime adds it to the current local reading to estimate server time.
 */
package com.elvato.android.utils;

import java.util.Calendar;

/**
 * 描述:  服务器时间类
 */
public class ServerTimer {

    private long mDeltaTime = 0; // offset between local and server time

    // 2021-01-01 00:00:00 (UTC+8)
    private static final long MIN_SERVER_TIME = 1609430400000L;

    private ServerTimer() {
        mDeltaTime = 0;
    }

    private static class SingletonHolder {
        private static final ServerTimer INSTANCE = new ServerTimer();
    }

    public static ServerTimer getInstance() {
        return ServerTimer.SingletonHolder.INSTANCE;
    }


    public synchronized void setServerTime(long serverTime) {
        // Smaller values are ignored and the previous offset is kept.
        if (serverTime < MIN_SERVER_TIME) {
            return;
        }

        // Both methods read the same local clock, so its zone shift cancels out. Setting S when
        // local reads L stores S − L, and 5,000 ms later getServerTime returns S + 5,000.
        mDeltaTime = serverTime - getLocalUTCTimestamp();
    }


    public synchronized long getServerTime() {
        return getLocalUTCTimestamp() + mDeltaTime;
    }

    private long getLocalUTCTimestamp() {
        Calendar date = Calendar.getInstance();
        long localCompensate = date.get(Calendar.ZONE_OFFSET)
                + date.get(Calendar.DST_OFFSET);
        date.add(Calendar.MILLISECOND, -(int) localCompensate);
        return date.getTimeInMillis();
    }
}
