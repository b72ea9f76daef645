/*
 * Builds the request that authorizes a user at an ad position and signs it. Callers fill the
 * fields through the setters, then call calSign with the secret, which reads all seven fields and
 * stores the MD5 result in sign for getSign to return. Setting a field after calSign leaves the
 * stored sign describing the old values.
 */
package com.elvato.android.network.entity;

import com.elvato.android.utils.Logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Body of the auth-by-position request. calSign must run after every other field is set.
 */
public class IadAuthRequest extends BaseRequest {
    private static final String TAG = "IadAuthRequest";

    private int positionId;
    private String appId;
    private String appUserId;
    private String appUserName;
    private String phone;
    private String iconUrl;
    private String timeStamp;
    /**
     * Null until calSign runs; each call overwrites it.
     */
    private String sign;

    /**
     * Sign source: the seven fields in key order (appId, appUserId, appUserName, iconUrl, phone,
     * positionId, timeStamp) as key plus value, null values skipped, then the secret. The sign is
     * its MD5 as 32 lower-case hex characters, or "" if MD5 is unavailable.
     */
    public void calSign(String secret) {
        // A TreeMap iterates keys in natural String order, which fixes the concatenation order
        // whatever order the puts come in.
        Map<String, Object> params = new TreeMap<>();
        // positionId is boxed from an int, so it is never null and always joins the source, 0
        // included.
        params.put("positionId", positionId);
        params.put("appId", appId);
        params.put("appUserId", appUserId);
        params.put("appUserName", appUserName);
        params.put("phone", phone);
        params.put("iconUrl", iconUrl);
        params.put("timeStamp", timeStamp);
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Example: appId "a1", positionId 5, timeStamp "t" and the other fields null give
            // "appIda1positionId5timeStampt" before the secret.
            if (entry.getValue() != null) {
                source.append(entry.getKey()).append(entry.getValue());
            }
        }
        // The secret joins without a key; a null secret is appended as the text "null".
        source.append(secret);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.toString().getBytes(StandardCharsets.UTF_8))) {
                // Masking gives 0-255 and %02x pads to two digits, so byte 0x0a becomes "0a" and
                // the 16 digest bytes always make 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            sign = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, e);
            sign = "";
        }
    }

    public int getPositionId() {
        return positionId;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getAppUserName() {
        return appUserName;
    }

    public void setAppUserName(String appUserName) {
        this.appUserName = appUserName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
