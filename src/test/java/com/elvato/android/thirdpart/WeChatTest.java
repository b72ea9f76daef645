/*
 * Checks WeChat login and share through ThirdPart against a com.tencent.mm package installed in
 * Robolectric's package manager. Requests leave as activity intents, which sentToWeChat takes from
 * the application shadow and the tests rebuild into SDK request objects. Replies come back by
 * starting WXEntryActivity with a response bundle built by relay. Both callbacks append one line
 * per outcome to results, so each test checks the ordered outcome list, including that repeated
 * replies add nothing. Image shares are read through a proxy around the app's IWXAPI, and images
 * are checked by their decoded width and height.
 */
package com.elvato.android.thirdpart;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;

import com.elvato.android.R;
import com.elvato.android.TestModeApp;
import com.elvato.android.thirdpart.callback.IThirdPartLoginCallback;
import com.elvato.android.thirdpart.callback.IThirdPartShareCallBack;
import com.elvato.android.thirdpart.login.ThirdPartLoginException;
import com.elvato.android.thirdpart.login.wx.ThirdPartLoginResponse;
import com.elvato.android.thirdpart.share.ThirdPartShareException;
import com.elvato.android.thirdpart.share.ThirdPartShareResponse;
import com.elvato.android.utils.ImageUtils;
import com.elvato.android.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestModeApp.class)
public class WeChatTest {
    /**
     * The line loginCallback records when a login is refused before any intent leaves: code 1,
     * then a message beginning with 1000:.
     */
    private static final String UNSUPPORTED = "fail 1 1000:未安装微信或者微信版本太低";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A plain created Activity is the caller for login and share; the intents they start are read
     * back through the application's shadow.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    /**
     * Both callbacks share this list, so one test sees login and share outcomes in a single
     * ordered sequence.
     */
    private final List<String> results = new ArrayList<>();

    private final IThirdPartLoginCallback<ThirdPartLoginResponse> loginCallback = new IThirdPartLoginCallback<ThirdPartLoginResponse>() {
        @Override
        public void onLoginThirdSuccess(ThirdPartLoginResponse result) {
            results.add("ok " + result.getPlatformId() + " " + result.getCode());
        }

        @Override
        public void onLoginThirdFail(ThirdPartLoginException e) {
            results.add("fail " + e.getCode() + " " + e.getMessage());
        }
    };

    private final IThirdPartShareCallBack<ThirdPartShareResponse> shareCallback = new IThirdPartShareCallBack<ThirdPartShareResponse>() {
        @Override
        public void onThirdShareSuccess(ThirdPartShareResponse result) {
            results.add("ok " + result.getPlatformId() + " " + result.getCode());
        }

        @Override
        public void onThirdShareFail(ThirdPartShareException e) {
            // Share failures also record the platform id, giving lines such as "fail 1 1 -2 :
            // oops" for platform 1, code 1.
            results.add("fail " + e.getPlatformId() + " " + e.getCode() + " " + e.getMessage());
        }
    };

    @Test
    public void loginFailsWithoutUsableWeChat() throws Exception {
        // The first call runs with no WeChat package, the second with a version one below
        // PAY_SUPPORTED_SDK_INT; both must fail the same way and start nothing.
        ThirdPart.getInstance().login(activity, 1, loginCallback);
        installWeChat(Build.PAY_SUPPORTED_SDK_INT - 1);
        ThirdPart.getInstance().login(activity, 1, loginCallback);
        assertEquals(Arrays.asList(UNSUPPORTED, UNSUPPORTED), results);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginResponseRelayedByWXEntryActivity() throws Exception {
        installWeChat(Build.SDK_INT);
        ThirdPart.getInstance().login(activity, 1, loginCallback);
        // The SDK's Req is rebuilt from the intent extras to check the scope login actually
        // requested.
        SendAuth.Req req = new SendAuth.Req(sentToWeChat().getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        // The entry activity finishes itself after handing the reply on.
        assertTrue(relay(authResp(BaseResp.ErrCode.ERR_OK, "the-code")).isFinishing());
        // A second OK reply to the same login adds nothing to results, so the callback is used up
        // by the first reply.
        relay(authResp(BaseResp.ErrCode.ERR_OK, "again"));
        // Each error code needs a fresh login; cancel and denied give fixed texts, and any other
        // code gives errCode:errStr, here -1:oops.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM}) {
            ThirdPart.getInstance().login(activity, 1, loginCallback);
            relay(authResp(errCode, null));
        }
        assertEquals(Arrays.asList("ok 1 the-code", "fail 1 USER CANCEL", "fail 1 AUTH DENIED", "fail 1 -1:oops"), results);
    }

    @Test
    public void shareHandsEachParsedKindToWeChat() throws Exception {
        installWeChat(Build.SDK_INT);
        byte[] dataPng = png(20, 10);
        HttpServer http = serve(png(30, 15));
        // The local server listens on a free port, so the URL is built from its bound address.
        String picUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/pic.png";
        try {
            // As the casts below show, mediaObject 4 is text, 1 a webpage, 2 music, 3 video and 0
            // an image; scene 1 comes from the JSON.
            SendMessageToWX.Req req = share(4, "\"scene\":1,\"data\":{\"text\":\"hello\"}");
            assertEquals(1, req.scene);
            assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);

            // Robolectric answers getApplicationIcon only with icons set this way; a device loads android:icon.
            shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.mipmap.ic_launcher));
            // With no thumbnail in the JSON, the webpage share must send exactly these bytes: the
            // launcher icon passed through ImageUtils.bmpToByteArray.
            byte[] icon = ImageUtils.bmpToByteArray(BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_launcher), false);
            req = share(1, "\"title\":\"T\",\"wxDescription\":\"D\",\"data\":{\"webpageUrl\":\"https://w.example/p\"}");
            assertEquals("https://w.example/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals("T D", req.message.title + " " + req.message.description);
            assertArrayEquals(icon, req.message.thumbData);

            // A base64 thumbData field must arrive unchanged, byte for byte.
            req = share(2, "\"title\":\"M\",\"thumbData\":\"" + base64(dataPng) + "\",\"data\":{\"musicUrl\":\"https://m.example/s\"}");
            assertEquals("https://m.example/s", ((WXMusicObject) req.message.mediaObject).musicUrl);
            assertEquals("M", req.message.title);
            assertArrayEquals(dataPng, req.message.thumbData);

            // A thumbUrl is fetched from the local server, and its 30 x 15 image becomes the
            // thumbnail; with neither thumbData nor thumbUrl the icon is used again.
            req = share(3, "\"title\":\"V\",\"thumbUrl\":\"" + picUrl + "\",\"data\":{\"videoUrl\":\"https://v.example/v\"}");
            assertEquals("https://v.example/v", ((WXVideoObject) req.message.mediaObject).videoUrl);
            assertSize(30, 15, req.message.thumbData);
            req = share(3, "\"data\":{\"videoUrl\":\"https://v.example/v2\"}");
            assertArrayEquals(icon, req.message.thumbData);
            // The icon's bitmap is shared through the resource cache: once recycled, a device can
            // neither compress it for the next share nor draw it.
            assertFalse(((BitmapDrawable) app.getDrawable(R.mipmap.ic_launcher)).getBitmap().isRecycled());
            // An adaptive icon is no BitmapDrawable: it is drawn into the thumbnail.
            AdaptiveIconDrawable adaptive = new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE),
                    new BitmapDrawable(app.getResources(), Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888)));
            shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), adaptive);
            req = share(1, "\"data\":{\"webpageUrl\":\"https://w.example/p2\"}");
            // The adaptive icon must be rendered at its intrinsic size.
            assertSize(adaptive.getIntrinsicWidth(), adaptive.getIntrinsicHeight(), req.message.thumbData);

            // From here the app's IWXAPI is wrapped, so image shares are read from what it was
            // handed rather than from started intents.
            List<BaseReq> handed = recordSendReq();
            // When both are given, imageData is used: the first share carries the 20 x 10 image
            // with a 150 x 150 thumbnail, and the second downloads the 30 x 15 one.
            shareJson(0, "\"data\":{\"imageData\":\"data:image/png;base64," + base64(dataPng) + "\",\"imageUrl\":\"" + picUrl + "\"}");
            shareJson(0, "\"data\":{\"imageUrl\":\"" + picUrl + "\"}");
            req = (SendMessageToWX.Req) handed.get(0);
            assertSize(20, 10, ((WXImageObject) req.message.mediaObject).imageData);
            assertSize(150, 150, req.message.thumbData);
            assertSize(30, 15, ((WXImageObject) ((SendMessageToWX.Req) handed.get(1)).message.mediaObject).imageData);
        } finally {
            // Stopping with delay 0 releases the port even when an assertion above has failed.
            http.stop(0);
        }
        // No callback fires while sharing; an outcome is recorded only when a reply is relayed.
        assertEquals(Collections.emptyList(), results);
    }

    @Test
    public void shareResponseRelayedByWXEntryActivity() throws Exception {
        installWeChat(Build.SDK_INT);
        // Two OK replies to one share yield a single ok line; the cancelled second share yields
        // code 1 with errCode -2 and errStr in the message.
        share(4, "\"data\":{\"text\":\"a\"}");
        relay(shareResp(BaseResp.ErrCode.ERR_OK));
        relay(shareResp(BaseResp.ErrCode.ERR_OK));
        share(4, "\"data\":{\"text\":\"b\"}");
        relay(shareResp(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals(Arrays.asList("ok 1 0", "fail 1 1 -2 : oops"), results);
    }

    @Test
    public void imageShareWithoutImageFailsAtOnce() throws Exception {
        installWeChat(Build.SDK_INT);
        // An empty data object, an unreachable URL on port 1 and a missing data field each fail
        // with the null-bytes message, and none starts WeChat.
        shareJson(0, "\"data\":{}");
        shareJson(0, "\"data\":{\"imageUrl\":\"http://127.0.0.1:1/none.png\"}");
        shareJson(0, "\"scene\":0");
        String fail = "fail 1 1  wx share imageBytes is null";
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as a device does: no image gives null
        // Bytes that are not an image fail with the decode message instead.
        shareJson(0, "\"data\":{\"imageData\":\"" + base64("no image".getBytes()) + "\"}");
        assertEquals(Arrays.asList(fail, fail, fail, "fail 1 1  wx share image can not be decoded"), results);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Installs a com.tencent.mm package signed as the OpenSDK expects, reporting sdkVersion. */
    private void installWeChat(int sdkVersion) throws Exception {
        // The signature constant is read from the SDK class by reflection, so the installed
        // package is signed exactly as the SDK checks.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // This metadata is the WeChat version the SDK sees; the login test sets it below
        // PAY_SUPPORTED_SDK_INT to be refused.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkVersion);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Wraps the app's IWXAPI to record what it is handed. Image shares need it: their 150 x 150 PNG
     * thumbnail exceeds the SDK's 64 KB limit under Robolectric's legacy PNG encoder (no deflate at
     * quality 100), so the SDK's checkArgs drops them before anything is sent.
     */
    private static List<BaseReq> recordSendReq() throws Exception {
        List<BaseReq> handed = new ArrayList<>();
        IWXAPI real = ThirdPart.getInstance().getWXApi();
        // mWXApi is replaced by a proxy that records each sendReq argument and then forwards every
        // call to the real object, so requests still pass through the SDK.
        TestModeApp.set(ThirdPart.getInstance(), "mWXApi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        handed.add((BaseReq) args[0]);
                    }
                    return method.invoke(real, args);
                }));
        return handed;
    }

    private void shareJson(int mediaObject, String fields) {
        // Builds {"mediaObject":n,...}, so fields must be comma-joined JSON members without outer
        // braces.
        ThirdPart.getInstance().share(activity, 1, "{\"mediaObject\":" + mediaObject + "," + fields + "}", shareCallback);
    }

    private SendMessageToWX.Req share(int mediaObject, String fields) {
        shareJson(mediaObject, fields);
        // If the share failed before starting WeChat, sentToWeChat receives a null intent and
        // throws.
        return new SendMessageToWX.Req(sentToWeChat().getExtras());
    }

    private Intent sentToWeChat() {
        // getNextStartedActivity removes the intent from the queue, so each request is read once,
        // in start order.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        return sent;
    }

    /** Starts WXEntryActivity with the response the way WeChat hands it over (checked by IWXAPI.handleIntent). */
    private WXEntryActivity relay(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The same content, SDK version and package go into the SDK's checksum function below, so
        // the checksum matches the other extras.
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private static SendAuth.Resp authResp(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // errStr is set on every response but shows in results only for unmapped login codes and
        // for share failures.
        resp.errStr = "oops";
        resp.code = code;
        return resp;
    }

    private static SendMessageToWX.Resp shareResp(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.errStr = "oops";
        return resp;
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank ARGB bitmap of the given size as PNG, giving images with known
        // dimensions for assertSize.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String base64(byte[] bytes) {
        // NO_WRAP keeps the base64 text on one line so it can sit inside a JSON string.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static void assertSize(int width, int height, byte[] image) {
        // Only the decoded dimensions are compared, formatted as WxH so a failure shows both
        // numbers.
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static HttpServer serve(byte[] body) throws Exception {
        // Port 0 takes a free port from the system, and a backlog of 0 uses the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/pic.png", exchange -> {
            // Declaring the length up front tells the client to read exactly body.length bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }
}
