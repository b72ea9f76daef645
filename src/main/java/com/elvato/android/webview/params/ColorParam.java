/*
 * Holds a color string and a gradient flag, stored and read through plain setters and getters with
 * no checks.
 */
package com.elvato.android.webview.params;

public class ColorParam {

    private String color;
    private boolean gradient;

    public void setColor(String color) {
        this.color = color;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public String getColor() {
        return color;
    }

    public boolean isGradient() {
        return gradient;
    }
}
