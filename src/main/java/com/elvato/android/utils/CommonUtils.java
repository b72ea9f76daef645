package com.elvato.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvato.android.GlobalConfig;
import com.elvato.android.constants.UrlConstants;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Joins path to the API host: the test host in test mode, the release host otherwise.
     */
    public static String getUrl(String path) {
        return (GlobalConfig.getInstance().isTest() ? UrlConstants.BASE_URL_TEST : UrlConstants.BASE_URL) + path;
    }

    /**
     * Joins path to the statistics host, or to the test API host in test mode.
     */
    public static String getBaseEventUrl(String path) {
        return (GlobalConfig.getInstance().isTest() ? UrlConstants.BASE_URL_TEST : UrlConstants.BASE_EVENT_URL) + path;
    }

    public static boolean isUrl(String url) {
        return !isNullOrEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Hands the URL to the system with ACTION_VIEW, only if some app can open it.
     */
    public static void handleIntent(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }
}
