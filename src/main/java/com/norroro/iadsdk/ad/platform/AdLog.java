package com.norroro.iadsdk.ad.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.norroro.iadsdk.GlobalConfig;
import com.norroro.iadsdk.network.entity.PlaceInfo;
import com.norroro.iadsdk.network.entity.PlatformConfig;
import com.norroro.iadsdk.network.entity.PlatformInfo;
import com.norroro.iadsdk.network.entity.TerminalInfo;
import com.norroro.iadsdk.network.http.HttpCallback;
import com.norroro.iadsdk.network.http.HttpRequest;
import com.norroro.iadsdk.network.http.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's helpers: logging, preferences in "com.norroro.iadsdk", JSON, HTTP and files.
 */
public class AdLog {

    /**
     * Writes nothing unless GlobalConfig.logEnabled.
     */
    public static void log(int priority, String tag, String msg) {
        if (GlobalConfig.getInstance().logEnabled) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }

    /**
     * Logs msg and the stack trace at ERROR level; a null msg shows as "null".
     */
    public static void logError(String tag, String msg, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        log(Log.ERROR, tag, msg + " " + trace);
    }

    public static void logException(String tag, String msg, Throwable e) {
        logError(tag, msg, e);
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static String getPreference(Context context, String key, String defValue) {
        return context.getSharedPreferences("com.norroro.iadsdk", Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * sync true writes with commit before returning, false with apply in the background.
     */
    public static void saveEditor(SharedPreferences.Editor editor, boolean sync) {
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void commitEdit(SharedPreferences.Editor editor, boolean sync) {
        saveEditor(editor, sync);
    }

    public static void removePref(Context context, String key) {
        saveEditor(context.getSharedPreferences("com.norroro.iadsdk", Context.MODE_PRIVATE).edit().remove(key), true);
    }

    /**
     * Puts only non-null, non-zero numbers, so unset event fields stay out of the upload.
     */
    public static void putJson(JSONObject object, String key, Integer value) throws JSONException {
        if (value != null && value != 0) {
            object.put(key, value);
        }
    }

    /**
     * Null for a null input, so putOpt leaves the key out.
     */
    public static JSONObject terminalInfoToJson(TerminalInfo info) {
        if (info == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("appId", info.appId)
                    .put("ch", info.channel)
                    .put("appVer", info.appVersionCode)
                    .put("sdkVer", info.sdkVersion)
                    .put("brand", info.brand)
                    .put("device", info.model)
                    .put("osVer", info.osVersion)
                    .put("network", info.networkType)
                    .put("uid", info.uid);
        } catch (JSONException e) {
            logError("JsonUtils", null, e);
        }
        return object;
    }

    /**
     * Reads the config under "data" of the whole answer body; null when it is missing or the body
     * is not valid JSON.
     */
    public static PlatformConfig parsePlatformConfig(String body) {
        try {
            JSONObject data = new JSONObject(body).optJSONObject("data");
            if (data == null) {
                return null;
            }
            PlatformConfig config = new PlatformConfig();
            config.timeout = data.optInt("timeout");
            config.retries = data.optInt("retries");
            config.playlet = data.optInt("playlet");
            config.platforms = new ArrayList<>();
            JSONArray platforms = data.optJSONArray("platforms");
            for (int i = 0; platforms != null && i < platforms.length(); i++) {
                JSONObject item = platforms.getJSONObject(i);
                PlatformInfo platform = new PlatformInfo();
                platform.type = item.optInt("type");
                platform.appId = item.optString("appId", null);
                platform.appName = item.optString("appName", null);
                platform.platformId = item.optInt("platformId");
                platform.weight = item.optInt("weight");
                platform.dayLimit = item.optInt("dayLimit");
                platform.places = new ArrayList<>();
                JSONArray places = item.optJSONArray("places");
                for (int j = 0; places != null && j < places.length(); j++) {
                    JSONObject placeItem = places.getJSONObject(j);
                    PlaceInfo place = new PlaceInfo();
                    place.type = placeItem.optInt("type");
                    place.placeId = placeItem.optInt("placeId");
                    place.placeValue = placeItem.optString("placeValue", null);
                    platform.places.add(place);
                }
                config.platforms.add(platform);
            }
            return config;
        } catch (JSONException e) {
            logError("JsonUtils", null, e);
            return null;
        }
    }

    public static String buildUrl(String path) {
        if (GlobalConfig.getInstance().debugMode) {
            return "http://debug-api.example:8004" + path;
        }
        return "https://api.example" + path;
    }

    /**
     * POSTs json on a new thread; the callback hears the answer on the main thread.
     */
    public static void post(String url, String json, HttpCallback callback) {
        new HttpRequest(url, json, null, callback).thread.start();
    }

    public static void httpPost(String url, String json, HttpCallback callback) {
        post(url, json, callback);
    }

    public static String getSdkDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Plain existence check. The flag is false at every call and changes nothing here.
     */
    public static boolean fileExists(String path, boolean flag) {
        return new File(path).exists();
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readFile(String path) {
        try {
            return StreamUtils.readBytes(new FileInputStream(path));
        } catch (Exception e) {
            logError("FileUtils", null, e);
            return null;
        }
    }
}
