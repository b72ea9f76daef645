package com.elvato.android.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * Strips a data URL head such as "data:image/png;base64," and returns the Base64 part. Other
     * text, null included, is returned as is.
     */
    public static String removeImageHead(String imageData) {
        if (imageData != null && imageData.startsWith("data:image/") && imageData.contains(",")) {
            return imageData.substring(imageData.indexOf(',') + 1);
        }
        return imageData;
    }

    /**
     * Downloads the image with a blocking GET (not for the main thread). Returns null on any
     * failure, an HTTP error status included.
     */
    public static byte[] getImageFromNetByUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                FileUtils.copy(in, out);
                return out.toByteArray();
            }
        } catch (IOException e) {
            Logger.e(TAG, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * PNG bytes of the bitmap, which is recycled afterwards when recycle is true.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
