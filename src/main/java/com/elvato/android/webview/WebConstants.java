/*
 * Holds two shared string constants: a platform tag and a separator.
 */
package com.elvato.android.webview;

public class WebConstants {
    public static final String ANDROID = "android";
    public static final String MARK_SEPARATE = "-";
}
