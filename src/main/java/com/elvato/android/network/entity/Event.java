package com.elvato.android.network.entity;

/**
 * One statistics event: e event id, o position id, g game app id, p platform, l label, a ad id,
 * d extra data, t server time in ms. Unset fields stay null and are left out of the upload.
 */
public class Event {

    private Integer e;
    private Integer o;
    private Integer g;
    private Integer p;
    private Integer l;
    private String a;
    private String d;
    private Long t;

    public Integer getE() {
        return e;
    }

    public void setE(Integer e) {
        this.e = e;
    }

    public Integer getO() {
        return o;
    }

    public void setO(Integer o) {
        this.o = o;
    }

    public Integer getG() {
        return g;
    }

    public void setG(Integer g) {
        this.g = g;
    }

    public Integer getP() {
        return p;
    }

    public Integer getL() {
        return l;
    }

    public String getA() {
        return a;
    }

    public String getD() {
        return d;
    }

    public Long getT() {
        return t;
    }

    public void setT(Long t) {
        this.t = t;
    }
}
