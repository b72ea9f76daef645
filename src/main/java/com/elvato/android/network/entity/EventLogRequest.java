package com.elvato.android.network.entity;

import java.util.List;

/**
 * Body of the event upload: s the device profile, e the buffered events.
 */
public class EventLogRequest {

    private StatisticsInfo s;
    private List<Event> e;

    public StatisticsInfo getS() {
        return s;
    }

    public void setS(StatisticsInfo s) {
        this.s = s;
    }

    public List<Event> getE() {
        return e;
    }

    public void setE(List<Event> e) {
        this.e = e;
    }
}
