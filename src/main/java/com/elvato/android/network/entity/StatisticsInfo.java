package com.elvato.android.network.entity;

import java.util.List;

/**
 * Short-keyed device profile sent with events: a app id, c channel, v versions [os, app, sdk],
 * b brand, d device model, n network state, u user id.
 */
public class StatisticsInfo {

    private String a;
    private String c;
    private List<Integer> v;
    private String b;
    private String d;
    private int n;
    private String u;

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public List<Integer> getV() {
        return v;
    }

    public void setV(List<Integer> v) {
        this.v = v;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }
}
