package com.norroro.iadsdk.utils;

/**
 * Holds the playlet flag of the current config, which the init start event carries, and the
 * clock that timestamps events and daily limits.
 */
public class EventTracker {

    public static class SingletonHolder {
        public static final EventTracker INSTANCE = new EventTracker();
    }

    /**
     * Current time in ms; a test may replace clockHolder.clock to move the day.
     */
    public interface Clock {
        long now();
    }

    public static class ClockHolder {
        public Clock clock = System::currentTimeMillis;
    }

    public static final ClockHolder clockHolder = new ClockHolder();

    private int playlet;

    public int getPlaylet() {
        return playlet;
    }

    public void setPlaylet(int playlet) {
        this.playlet = playlet;
    }
}
