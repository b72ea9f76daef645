/*
 * Converts between the SDK's entity objects and JSON using org.json. It builds request bodies for
 * auth, game resources and event logs, and parses the matching server responses. It also turns
 * JavaScript-bridge argument strings into parameter objects, turns a reward-video result back into
 * JSON, and maps share-parameter JSON onto message subclasses. All methods are static and share no
 * state, but some build on others: both request builders nest convertTerminalInfo, and the share
 * dispatcher hands the raw string to a per-type parser. Most methods catch their own errors and
 * then return null, an empty or partial result, or a half-filled object.
 */
package com.elvato.android.utils;

import com.elvato.android.network.entity.AuthAndReturnLinkVO;
import com.elvato.android.network.entity.Event;
import com.elvato.android.network.entity.EventLogRequest;
import com.elvato.android.network.entity.GameResRequest;
import com.elvato.android.network.entity.GameResResponse;
import com.elvato.android.network.entity.GameResourcesVO;
import com.elvato.android.network.entity.IadAuthRequest;
import com.elvato.android.network.entity.IadAuthResponse;
import com.elvato.android.network.entity.TerminalInfo;
import com.elvato.android.thirdpart.share.entity.BaseMessage;
import com.elvato.android.thirdpart.share.entity.ImageMessage;
import com.elvato.android.thirdpart.share.entity.MusicMessage;
import com.elvato.android.thirdpart.share.entity.TextMessage;
import com.elvato.android.thirdpart.share.entity.VideoMessage;
import com.elvato.android.thirdpart.share.entity.WebpageMessage;
import com.elvato.android.webview.params.ColorParam;
import com.elvato.android.webview.params.LoadParams;
import com.elvato.android.webview.params.OpenUrlParams;
import com.elvato.android.webview.params.RewardVideoResult;
import com.elvato.android.webview.params.ShowParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = "JsonUtils";

    /**
     * Builds the auth request body. The keys written with putOpt (user name, phone, icon URL,
     * terminal info) are left out when their value is null. A null TerminalInfo therefore drops
     * the "terminalInfo" key, because convertTerminalInfo turns it into null. Any exception,
     * including one from a null authRequest, is logged and gives null instead of being thrown.
     */
    public static JSONObject convertIadAuthRequest(IadAuthRequest authRequest) {
        try {
            JSONObject object = new JSONObject();
            object.put("positionId", authRequest.getPositionId())
                    .put("appId", authRequest.getAppId())
                    .put("appUserId", authRequest.getAppUserId())
                    .putOpt("appUserName", authRequest.getAppUserName())
                    .putOpt("phone", authRequest.getPhone())
                    .putOpt("iconUrl", authRequest.getIconUrl())
                    .put("timeStamp", authRequest.getTimeStamp())
                    .put("sign", authRequest.getSign())
                    .putOpt("terminalInfo", convertTerminalInfo(authRequest.getTerminalInfo()));
           return object;
        }catch (Exception e){
            Logger.e(TAG, e);
        }
        return null;
    }

    /**
     * Parses the auth response text. "data" is read only when it is present and not JSON null. If
     * it is present but not an object, getJSONObject throws and the whole call returns null. A
     * missing status or timestamp defaults to 0, and a missing message to null.
     */
    public static IadAuthResponse parseIadAuthResponse(String response) {
        try {
            IadAuthResponse authResponse = new IadAuthResponse();
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                authResponse.setData(parseAuthAndReturnLinkVO(jsonObject.getJSONObject("data")));
            }
            authResponse.setMessage(jsonObject.optString("message", null));
            authResponse.setStatus(jsonObject.optInt("status", 0));
            authResponse.setTimestamp(jsonObject.optInt("timestamp", 0));
            return authResponse;
        }catch (Exception e){
            Logger.e(TAG, e);
        }
        return null;
    }

    /**
     * Copies the link and extend strings, each null when its key is absent. Missing keys do not
     * throw, so null comes back only when jsonObject itself is null.
     */
    public static AuthAndReturnLinkVO parseAuthAndReturnLinkVO(JSONObject jsonObject) {
        try {
            AuthAndReturnLinkVO linkVO = new AuthAndReturnLinkVO();
            linkVO.setLink(jsonObject.optString("link", null));
            linkVO.setExtend(jsonObject.optString("extend", null));
            return linkVO;
        }catch (Exception e){
            Logger.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns the body as a string, while convertIadAuthRequest returns the JSONObject. Terminal
     * info is nested as an object and left out when null.
     */
    public static String convertGameResRequest(GameResRequest resRequest) {
        try {
            JSONObject object = new JSONObject();
            object.put("appId", resRequest.getAppId())
                    .putOpt("terminalInfo", convertTerminalInfo(resRequest.getTerminalInfo()));
            return object.toString();
        }catch (Exception e){
            Logger.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns null for a null input, which callers pair with putOpt so the key is omitted. Every
     * field goes in with put, which removes the key for a null value, so null getters leave their
     * keys out. The object is assigned before the puts, so if one put throws, the object filled so
     * far is returned rather than null.
     */
    public static JSONObject convertTerminalInfo(TerminalInfo terminalInfo){
        JSONObject object = null;
        if (terminalInfo != null) {
            try {
                object = new JSONObject();
                object.put("appId", terminalInfo.getAppId())
                        .put("ch", terminalInfo.getCh())
                        .put("appVer", terminalInfo.getAppVer())
                        .put("sdkVer", terminalInfo.getSdkVer())
                        .put("brand", terminalInfo.getBrand())
                        .put("device", terminalInfo.getDevice())
                        .put("osVer", terminalInfo.getOsVer())
                        .put("network", terminalInfo.getNetwork())
                        .put("uid", terminalInfo.getUid());
            } catch (JSONException e) {
                Logger.e(TAG, e);
            }
        }
        return object;
    }


    /**
     * Webview Js Bridge 的参数处理相关
     */

    public static OpenUrlParams parseOpenUrlParams(String params){
        // The url is null when absent. Headers are converted only when present and not JSON null;
        // otherwise they stay unset. A "headers" value that is not an object throws JSONException,
        // just like invalid JSON, and either case gives null.
        try {
            OpenUrlParams openUrlParams = new OpenUrlParams();
            JSONObject object = new JSONObject(params);
            openUrlParams.setUrl(object.optString("url",null));
            if (object.has("headers") && !object.isNull("headers")){
                openUrlParams.setHeaders(jsonObject2Map(object.getJSONObject("headers")));
            }
            return openUrlParams;
        }catch (JSONException e) {
            Logger.e(TAG,e);
        }
        return null;
    }

    /**
     * Color defaults to null and gradient to false when their keys are missing; invalid JSON gives
     * null.
     */
    public static ColorParam parseColorParam(String params){
        try {
            ColorParam param = new ColorParam();
            JSONObject object = new JSONObject(params);
            param.setColor(object.optString("color",null));
            param.setGradient(object.optBoolean("gradient",false));
            return param;
        }catch (JSONException e) {
            Logger.e(TAG,e);
        }
        return null;
    }

    /**
     * Reads only placeId (null when absent); any other keys in the bridge argument are ignored.
     */
    public static LoadParams parseLoadParams(String params){
        try {
            LoadParams loadParams = new LoadParams();
            JSONObject object = new JSONObject(params);
            loadParams.setPlaceId(object.optString("placeId", null));
            return loadParams;
        }catch (JSONException e) {
            Logger.e(TAG,e);
        }
        return null;
    }

    /**
     * Reads only placeId, exactly as parseLoadParams does.
     */
    public static ShowParams parseShowParams(String params){
        try {
            ShowParams showParams = new ShowParams();
            JSONObject object = new JSONObject(params);
            showParams.setPlaceId(object.optString("placeId",null));
            return showParams;
        }catch (JSONException e) {
            Logger.e(TAG,e);
        }
        return null;
    }

    /**
     * Builds the object sent back for a reward video. Each value goes in with put, so a null
     * object value leaves its key out.
     */
    public static JSONObject convertRewardVideoResult(RewardVideoResult result){
        try {
            JSONObject object = new JSONObject();
            object.put("placeId", result.getPlaceId());
            object.put("status", result.getStatus());
            object.put("errorCode", result.getErrorCode());
            return object;
        }catch (JSONException e) {
            Logger.e(TAG,e);
        }
        return null;
    }

    /**
     * Returns null only when Map2JsonObject returns null; an empty map gives "{}".
     */
    public static String Map2JsonStr(Map<String, String> map) {
        JSONObject jsonObject = Map2JsonObject(map);
        if (jsonObject != null) {
            return jsonObject.toString();
        }
        return null;
    }

    /**
     * Both keys and values are stored through toString, so every value ends up as a JSON string. A
     * JSONException is logged and gives null.
     */
    public static JSONObject Map2JsonObject(Map<String, String> map){
        try {
            JSONObject object = new JSONObject();
            for (Object key : map.keySet()) {
                object.put(key.toString(),map.get(key).toString());
            }
            return object;
        }catch (JSONException e) {
            Logger.e(TAG,e);
        }
        return null;
    }

    /**
     * Unlike jsonObject2Map, this returns null when the text is not a JSON object, so invalid
     * input can be told apart from an empty object.
     */
    public static Map<String,String> jsonString2Map(String jsonStr){
        try {
            return jsonObject2Map(new JSONObject(jsonStr));
        } catch (JSONException e) {
            Logger.e(TAG,e);
        }
        return null;
    }

    /**
     * Never returns null. getString coerces non-string values to text: {"n":1,"ok":true} becomes
     * n→"1" and ok→"true", and a nested object becomes its JSON text. If getString throws, the
     * keys read so far are returned.
     */
    public static Map<String,String> jsonObject2Map(JSONObject object){
        Map<String,String> map = new HashMap<>();
        try {
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                map.put(key,object.getString(key));
            }
        }catch (JSONException e) {
            Logger.e(TAG,e);
        }
        return map;
    }

    public static String convertEventLog(EventLogRequest logRequest){
        try {
            JSONObject object = new JSONObject();
            // The "e" key is written only for a non-empty list, and null entries are skipped.
            // Example: an event with e=3, o=0 and p=null gets only "e":3 among those three keys.
            // putNonZeroNumber drops zeros and nulls, and putOpt drops nulls.
            if (logRequest.getE() != null && ! logRequest.getE().isEmpty()) {
                JSONArray array = new JSONArray();
                for (Event event : logRequest.getE()) {
                    if (event != null) {
                        JSONObject childObject = new JSONObject();
                        putNonZeroNumber(childObject,"e",event.getE());
                        putNonZeroNumber(childObject,"o",event.getO());
                        putNonZeroNumber(childObject,"g",event.getG());
                        putNonZeroNumber(childObject,"p",event.getP());
                        putNonZeroNumber(childObject,"l",event.getL());
                        childObject.putOpt("a", event.getA());
                        childObject.putOpt("d", event.getD());
                        childObject.putOpt("t", event.getT());
                        array.put(childObject);
                    }
                }
                object.put("e", array);
            }
            // The "s" object is written whenever getS() is non-null, even when all its fields are
            // null, which gives "s":{}.
            if (logRequest.getS() != null) {
                JSONObject childObject = new JSONObject();
                childObject.putOpt("a", logRequest.getS().getA());
                childObject.putOpt("c", logRequest.getS().getC());
                // "v" becomes a JSON array only when the list has items, so an empty list and a
                // null one both leave "v" out.
                if (logRequest.getS().getV() != null && logRequest.getS().getV().size() > 0) {
                    JSONArray array = new JSONArray();
                    for (Integer v : logRequest.getS().getV()) {
                        array.put(v);
                    }
                    childObject.putOpt("v", array);
                }
                childObject.putOpt("b", logRequest.getS().getB());
                childObject.putOpt("d", logRequest.getS().getD());
                childObject.putOpt("n", logRequest.getS().getN());
                childObject.putOpt("u", logRequest.getS().getU());
                object.put("s", childObject);
            }
            // With neither part present, the result is "{}".
            return object.toString();
        }catch (JSONException e) {
            Logger.e(TAG,e);
        }
        return null;
    }

    /**
     * Skips null and zero so the payload carries only set numbers. The null test must come first,
     * because value != 0 unboxes and would fail on null.
     */
    private static void putNonZeroNumber(JSONObject object, String key, Integer value) throws JSONException {
        if (value != null && value != 0) {
            object.put(key, value);
        }
    }

    /**
     * "data" is read with getString, which yields the JSON text of the array. The same text is
     * then both parsed into the list and kept as dataStr. A missing or JSON-null "data" leaves
     * both unset, and invalid outer JSON gives null.
     */
    public static GameResResponse parseGameResResponse(String resStr){
        try {
            GameResResponse response = new GameResResponse();
            JSONObject object = new JSONObject(resStr);
            if (object.has("data") && !object.isNull("data")){
                String gameResStr = object.getString("data");
                response.setData(parseArrayGameResVO(gameResStr));
                response.setDataStr(gameResStr);
            }
            return response;
        } catch (Exception e) {
            Logger.e(TAG,e);
        }
        return null;
    }

    /**
     * Never returns null, and text that is not a JSON array gives an empty list. Elements are
     * parsed in order and parsing stops at the first failure, keeping the earlier ones: for
     * [{...},5,{...}] only the first element is returned. gameResourcesInfo keeps each element's
     * full JSON text, including keys not mapped to fields.
     */
    public static List<GameResourcesVO> parseArrayGameResVO(String gameRes){
        List<GameResourcesVO> gameResourcesVOs = new ArrayList<>();
        try{
            JSONArray array = new JSONArray(gameRes);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GameResourcesVO resVO = new GameResourcesVO();
                resVO.setGameBasePath(object.optString("gameBasePath",null));
                resVO.setGameAppId(object.optInt("gameAppId", 0));
                resVO.setGameResourcesUrl(object.optString("gameResourcesUrl", null));
                resVO.setGameResourcesVersion(object.optInt("gameResourcesVersion"));
                resVO.setGameResourcesInfo(object.toString());
                gameResourcesVOs.add(resVO);
            }
        }catch (Exception e){
            Logger.e(TAG, e);
        }
        return gameResourcesVOs;
    }

    /**
     * Returns null only when gameRes is not a JSON object, because the object is parsed before the
     * VO is created. Missing fields fall back to null or 0.
     */
    public static GameResourcesVO parseGameResVO(String gameRes){
        GameResourcesVO resourcesVO = null;
        try{
            JSONObject object = new JSONObject(gameRes);
            resourcesVO = new GameResourcesVO();
            resourcesVO.setGameBasePath(object.optString("gameBasePath",null));
            resourcesVO.setGameAppId(object.optInt("gameAppId", 0));
            resourcesVO.setGameResourcesUrl(object.optString("gameResourcesUrl", null));
            resourcesVO.setGameResourcesVersion(object.optInt("gameResourcesVersion", 0));
            resourcesVO.setGameResourcesInfo(object.toString());
        }catch (Exception e){
            Logger.e(TAG, e);
        }
        return resourcesVO;
    }

    /**
     * Builds a VO from separate values and also writes the same four keys into a JSON object, so
     * gameResourcesInfo has the same shape as the text parseGameResVO keeps. A null basePath or
     * resourceUrl is left out of that JSON, because put with null removes the key. Errors in the
     * JSON step are dropped without logging.
     */
    public static GameResourcesVO parseGameResVOFromConfig(int gameAppId, int version, String basePath, String resourceUrl){
        GameResourcesVO resourcesVO = null;
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("gameBasePath", basePath);
            object.put("gameAppId", gameAppId);
            object.put("gameResourcesUrl", resourceUrl);
            object.put("gameResourcesVersion", version);
        }catch (Exception e){
        }
        // The VO fields are filled from the arguments directly, not from the JSON, so they do not
        // depend on the first block succeeding.
        try {
            resourcesVO = new GameResourcesVO();
            resourcesVO.setGameAppId(gameAppId);
            resourcesVO.setGameResourcesVersion(version);
            resourcesVO.setGameBasePath(basePath);
            resourcesVO.setGameResourcesUrl(resourceUrl);
            resourcesVO.setGameResourcesInfo(object.toString());
        }catch (Exception e){
            Logger.e(TAG, e);
        }
        return resourcesVO;
    }

    // 分享相关


    /**
     * 解析获取 微信 分享参数
     */
    public static BaseMessage parseWXShareParams(String shareParams){
        // Dispatches on the required integer "mediaObject". A missing or non-numeric value throws
        // and gives null, as does any value outside 0 to 4. The chosen parser re-parses the whole
        // string: {"mediaObject":2,"data":{...}} goes to parseWXMusicParam.
        try {
            JSONObject object = new JSONObject(shareParams);
            // mediaObject: 0 图片, 1 网页, 2 音乐, 3 视频, 4 文本
            int type = object.getInt("mediaObject");
            if (type == 0){
                return parseWXImageParam(shareParams);
            }else if (type == 1){
                return parseWXWebPageParam(shareParams);
            }else if (type == 2){
                return parseWXMusicParam(shareParams);
            }else if (type == 3){
                return parseWXVideoParam(shareParams);
            }else if (type == 4){
                return parseWXTextParam(shareParams);
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return null;
    }

    /**
     * 解析图片分享参数
     */
    public static ImageMessage parseWXImageParam(String shareParams){
        // The message is created before parsing, so even invalid JSON returns a non-null message
        // with unset fields. Missing strings read as "" and missing numbers as 0; a missing "data"
        // leaves its fields unset. Errors go to printStackTrace, not Logger, so they print whether
        // or not logging is on.
        ImageMessage imageMessage = null;
        try {
            imageMessage = new ImageMessage();
            JSONObject jsonObject = new JSONObject(shareParams);
            imageMessage.setTitle(jsonObject.optString("title"));
            imageMessage.setDescription(jsonObject.optString("wxDescription"));
            // mediaObject is stored back on the message, so it keeps the value parseWXShareParams
            // dispatched on.
            imageMessage.setMediaObject(jsonObject.optInt("mediaObject"));
            imageMessage.setScene(jsonObject.optInt("scene"));
            imageMessage.setThumbUrl(jsonObject.optString("thumbUrl"));
            imageMessage.setThumbData(jsonObject.optString("thumbData"));
            imageMessage.setMessageExt(jsonObject.optString("messageExt"));
            imageMessage.setMessage(jsonObject.optString("message"));
            imageMessage.setImageData(jsonObject.getJSONObject("data").optString("imageData"));
            imageMessage.setImageUrl(jsonObject.getJSONObject("data").optString("imageUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageMessage;
    }

    /**
     * 解析 网页分享参数
     */
    public static WebpageMessage parseWXWebPageParam(String shareParams){
        // Reads the same top-level keys as parseWXImageParam, plus data.webpageUrl. The message
        // exists before parsing, so the result is non-null even for invalid JSON, and a missing
        // "data" stops only the last step.
        WebpageMessage webpageMessage = null;
        try {
            webpageMessage = new WebpageMessage();
            JSONObject jsonObject = new JSONObject(shareParams);
            webpageMessage.setTitle(jsonObject.optString("title"));
            webpageMessage.setDescription(jsonObject.optString("wxDescription"));
            webpageMessage.setMediaObject(jsonObject.optInt("mediaObject"));
            webpageMessage.setScene(jsonObject.optInt("scene"));
            webpageMessage.setThumbUrl(jsonObject.optString("thumbUrl"));
            webpageMessage.setThumbData(jsonObject.optString("thumbData"));
            webpageMessage.setMessageExt(jsonObject.optString("messageExt"));
            webpageMessage.setMessage(jsonObject.optString("message"));
            webpageMessage.setWebpageUrl(jsonObject.getJSONObject("data").optString("webpageUrl"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return webpageMessage;
    }

    /**
     * 解析 音乐分享参数
     */
    public static MusicMessage parseWXMusicParam(String shareParams){
        // Four fields come from "data", and each looks it up again. If "data" is missing, the
        // first lookup throws, so none of the four is set while the top-level fields already are.
        MusicMessage musicMessage = null;
        try {
            musicMessage = new MusicMessage();
            JSONObject jsonObject = new JSONObject(shareParams);
            musicMessage.setTitle(jsonObject.optString("title"));
            musicMessage.setDescription(jsonObject.optString("wxDescription"));
            musicMessage.setMediaObject(jsonObject.optInt("mediaObject"));
            musicMessage.setScene(jsonObject.optInt("scene"));
            musicMessage.setThumbUrl(jsonObject.optString("thumbUrl"));
            musicMessage.setThumbData(jsonObject.optString("thumbData"));
            musicMessage.setMessageExt(jsonObject.optString("messageExt"));
            musicMessage.setMessage(jsonObject.optString("message"));
            musicMessage.setMusicUrl(jsonObject.getJSONObject("data").optString("musicUrl"));
            musicMessage.setMusicLowBandUrl(jsonObject.getJSONObject("data").optString("musicLowBandUrl"));
            musicMessage.setMusicDataUrl(jsonObject.getJSONObject("data").optString("musicDataUrl"));
            musicMessage.setMusicLowBandDataUrl(jsonObject.getJSONObject("data").optString("musicLowBandDataUrl"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return musicMessage;
    }

    /**
     * 解析 视频分享参数
     */
    public static VideoMessage parseWXVideoParam(String shareParams){
        // Like parseWXMusicParam, but with two URLs under "data". A missing "data" leaves both
        // unset and still returns the message.
        VideoMessage videoMessage = null;
        try {
            videoMessage = new VideoMessage();
            JSONObject jsonObject = new JSONObject(shareParams);
            videoMessage.setTitle(jsonObject.optString("title"));
            videoMessage.setDescription(jsonObject.optString("wxDescription"));
            videoMessage.setMediaObject(jsonObject.optInt("mediaObject"));
            videoMessage.setScene(jsonObject.optInt("scene"));
            videoMessage.setThumbUrl(jsonObject.optString("thumbUrl"));
            videoMessage.setThumbData(jsonObject.optString("thumbData"));
            videoMessage.setMessageExt(jsonObject.optString("messageExt"));
            videoMessage.setMessage(jsonObject.optString("message"));
            videoMessage.setVideoUrl(jsonObject.getJSONObject("data").optString("videoUrl"));
            videoMessage.setVideoLowBandUrl(jsonObject.getJSONObject("data").optString("videoLowBandUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoMessage;
    }

    /**
     * 解析 文本分享参数
     */
    public static TextMessage parseWXTextParam(String shareParams){
        // Only the text itself comes from "data"; title, description and the other fields are read
        // from the top level, as for the other message types.
        TextMessage textMessage = null;
        try {
            textMessage = new TextMessage();
            JSONObject jsonObject = new JSONObject(shareParams);
            textMessage.setTitle(jsonObject.optString("title"));
            textMessage.setDescription(jsonObject.optString("wxDescription"));
            textMessage.setMediaObject(jsonObject.optInt("mediaObject"));
            textMessage.setScene(jsonObject.optInt("scene"));
            textMessage.setThumbUrl(jsonObject.optString("thumbUrl"));
            textMessage.setThumbData(jsonObject.optString("thumbData"));
            textMessage.setMessageExt(jsonObject.optString("messageExt"));
            textMessage.setMessage(jsonObject.optString("message"));
            textMessage.setText(jsonObject.getJSONObject("data").optString("text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return textMessage;
    }
}
