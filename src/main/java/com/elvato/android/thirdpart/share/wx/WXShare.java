/*
 * Shares text, images, web pages, music and video to WeChat through its open SDK, with one
 * instance serving all requests. share parses a JSON parameter string into a message object and
 * gets any image or thumbnail bytes from inline Base64 or a URL. It then calls the matching public
 * shareX method, and each of these builds a WXMediaMessage and hands it to sendMessageToWX. The
 * callback given to share is kept in mShareCallback. shareImage uses it when decoding fails, and
 * onResp uses it to turn WeChat's reply into success or failure and then clears it, so only one
 * pending share's callback is held at a time.
 */
package com.elvato.android.thirdpart.share.wx;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntDef;

import com.elvato.android.thirdpart.ThirdPart;
import com.elvato.android.thirdpart.callback.IThirdPartShareCallBack;
import com.elvato.android.thirdpart.share.AbstractThirdPartShareStrategy;
import com.elvato.android.thirdpart.share.ThirdPartShareException;
import com.elvato.android.thirdpart.share.ThirdPartShareResponse;
import com.elvato.android.thirdpart.share.entity.BaseMessage;
import com.elvato.android.thirdpart.share.entity.ImageMessage;
import com.elvato.android.thirdpart.share.entity.MusicMessage;
import com.elvato.android.thirdpart.share.entity.TextMessage;
import com.elvato.android.thirdpart.share.entity.VideoMessage;
import com.elvato.android.thirdpart.share.entity.WebpageMessage;
import com.elvato.android.utils.Base64Utils;
import com.elvato.android.utils.CommonUtils;
import com.elvato.android.utils.ImageUtils;
import com.elvato.android.utils.JsonUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WXShare extends AbstractThirdPartShareStrategy<ThirdPartShareResponse> {

    /**
     * Each Scene value is the SDK's own scene constant, so it passes to SendMessageToWX.Req.scene
     * unchanged. With SOURCE retention, IntDef only lets lint check arguments and leaves nothing
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Scene.SESSION, Scene.TIMELINE, Scene.FAVORITE, Scene.CONTACT})
    public @interface Scene {

        /**
         * 分享到好友会话(默认)
         */
        int SESSION = SendMessageToWX.Req.WXSceneSession;
        /**
         * 分享到朋友圈
         */
        int TIMELINE = SendMessageToWX.Req.WXSceneTimeline;
        /**
         * 添加到微信收藏
         */
        int FAVORITE = SendMessageToWX.Req.WXSceneFavorite;

        /**
         * 分享联系人
         */
        int CONTACT = SendMessageToWX.Req.WXSceneSpecifiedContact;
    }

    /**
     * Width and height in pixels of the thumbnail that shareImage builds. Both sides are forced to
     * this value, so a 300x150 image gives a 150x150 thumbnail and its aspect ratio changes.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Callback of the share in progress. share sets it, shareImage and onResp read it, and onResp
     * resets it to null after a reply, so a newer share replaces an older one's callback.
     */
    private IThirdPartShareCallBack<ThirdPartShareResponse> mShareCallback;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class. JVM class
     * loading makes that creation happen once without explicit locking.
     */
    private static class SingletonHolder {
        private static final WXShare INSTANCE = new WXShare();
    }

    /**
     * Private, so getInstance is the only way to obtain a WXShare.
     */
    private WXShare() {
    }

    public static WXShare getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Parses params with JsonUtils.parseWXShareParams and branches on the message's runtime type.
     * Only the image branch fails through the callback when no bytes result. The web page, music
     * and video branches pass a null thumbnail on, and their shareX methods fall back to the app
     * icon. A message of none of the listed types, including null, sends nothing and calls no
     * callback.
     */
    @Override
    protected void share(Activity activity, String params, IThirdPartShareCallBack<ThirdPartShareResponse> shareCallback) {
        // Stored before any branch, so that shareImage and a later onResp report to this caller.
        mShareCallback = shareCallback;
        BaseMessage message = JsonUtils.parseWXShareParams(params);
        if (message instanceof ImageMessage) {
            int scene = message.getScene();
            ImageMessage imageMessage = (ImageMessage) message;
            String imageData = imageMessage.getImageData();
            String imageUrl = imageMessage.getImageUrl();
            byte[] imageBytes = null;
            // Inline Base64 data wins over the URL. The URL is fetched only when the data is null
            // or empty after removeImageHead.
            imageData = ImageUtils.removeImageHead(imageData);
            if (!CommonUtils.isNullOrEmpty(imageData)) {
                imageBytes = Base64Utils.decode(imageData);
            } else if (!CommonUtils.isNullOrEmpty(imageUrl)) {
                imageBytes = ImageUtils.getImageFromNetByUrl(imageUrl);
            }

            // Null when both data and URL are null or empty, or when the decode or the fetch
            // returned null. There is nothing to send without bytes, so the share ends here with a
            // failure.
            if (imageBytes == null) {
                shareCallback.onThirdShareFail(new ThirdPartShareException(1, "1", " wx share imageBytes is null"));
                return;
            }

            getInstance().shareImage(scene, imageBytes);
        } else if (message instanceof WebpageMessage) {
            int scene = message.getScene();
            String title = message.getTitle();
            String description = message.getDescription();
            String thumbData = message.getThumbData();
            String thumbUrl = message.getThumbUrl();
            String webpageUrl = ((WebpageMessage) message).getWebpageUrl();
            byte[] imageBytes = null;
            // Same order as the image branch: inline thumbnail first, URL second. Here a null
            // result is passed on rather than failing.
            thumbData = ImageUtils.removeImageHead(thumbData);
            if (!CommonUtils.isNullOrEmpty(thumbData)) {
                imageBytes = Base64Utils.decode(thumbData);
            } else if (!CommonUtils.isNullOrEmpty(thumbUrl)) {
                imageBytes = ImageUtils.getImageFromNetByUrl(thumbUrl);
            }
            getInstance().shareWebPage(activity, scene, webpageUrl, title, description, imageBytes);
        } else if (message instanceof MusicMessage) {
            int scene = message.getScene();
            String title = message.getTitle();
            String description = message.getDescription();
            String thumbData = message.getThumbData();
            String thumbUrl = message.getThumbUrl();
            MusicMessage musicMessage = (MusicMessage) message;
            String musicUrl = musicMessage.getMusicUrl();
            String musicLowBandUrl = musicMessage.getMusicLowBandUrl();
            byte[] imageBytes = null;
            thumbData = ImageUtils.removeImageHead(thumbData);
            if (!CommonUtils.isNullOrEmpty(thumbData)) {
                imageBytes = Base64Utils.decode(thumbData);
            } else if (!CommonUtils.isNullOrEmpty(thumbUrl)) {
                imageBytes = ImageUtils.getImageFromNetByUrl(thumbUrl);
            }
            getInstance().shareMusic(activity, scene, musicUrl, title, description, imageBytes);
        } else if (message instanceof VideoMessage) {
            int scene = message.getScene();
            String title = message.getTitle();
            String description = message.getDescription();
            String thumbData = message.getThumbData();
            String thumbUrl = message.getThumbUrl();
            byte[] imageBytes = null;
            thumbData = ImageUtils.removeImageHead(thumbData);
            if (!CommonUtils.isNullOrEmpty(thumbData)) {
                imageBytes = Base64Utils.decode(thumbData);
            } else if (!CommonUtils.isNullOrEmpty(thumbUrl)) {
                imageBytes = ImageUtils.getImageFromNetByUrl(thumbUrl);
            }
            VideoMessage videoMessage = (VideoMessage) message;
            String videoUrl = videoMessage.getVideoUrl();
            String videoLowBandUrl = videoMessage.getVideoLowBandUrl();
            getInstance().shareVideo(activity, scene, videoUrl, title, description, imageBytes);
        } else if (message instanceof TextMessage) {
            int scene = message.getScene();
            String description = message.getDescription();
            String thumbData = message.getThumbData();
            String thumbUrl = message.getThumbUrl();
            String text = ((TextMessage) message).getText();
            // Only the text is sent. The description and thumbnail fields read above are not
            // passed to shareText.
            getInstance().shareText(scene, text);
        }
    }

    /**
     * 分享文本消息
     *
     * @param scene  分享的场景
     * @param text   分享的文本
     */
    public void shareText(@Scene int scene, String text) {

        // Text shares carry no title or thumbnail. The description below repeats the text itself.
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = text;
        sendMessageToWX(scene, msg, "text");
    }

    /**
     * 分享图片
     *
     * @param scene      分享的场景
     * @param imageBytes 分享的图片字节数组
     */
    public void shareImage(@Scene int scene, byte[] imageBytes) {
        // decodeByteArray returns null rather than throwing for bytes it cannot decode. imageBytes
        // itself must be non-null, because its length is read here.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        // Bytes that are no image: nothing goes to WeChat, so the failure goes to the callback.
        if (bitmap == null) {
            mShareCallback.onThirdShareFail(new ThirdPartShareException(1, "1", " wx share image can not be decoded"));
            return;
        }
        // The full-size bitmap goes into the image object. msg.thumbData gets only the scaled copy
        // made below.
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);
        sendMessageToWX(scene, msg, "img");
    }

    /**
     * 分享网页消息
     *
     * @param context    context
     * @param scene      分享的场景
     * @param webpageUrl 网页的url
     * @param title      标题
     * @param thumbData  缩略图内容
     * @param description 描述
     */

    public void shareWebPage(Context context, @Scene int scene, String webpageUrl, String title, String description, byte[] thumbData) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        // A null or zero-length thumbData is replaced by the app icon from getBitmap, converted to
        // bytes by ImageUtils.bmpToByteArray.
        if (null == thumbData || thumbData.length == 0) {
            thumbData = ImageUtils.bmpToByteArray(getBitmap(context), false);
        }
        msg.thumbData = thumbData;
        sendMessageToWX(scene, msg, "webpage");
    }

    /**
     * 分享音乐
     *
     * @param context   context
     * @param scene     分享的场景
     * @param musicUrl  音乐的直接播放地址
     * @param title     标题
     * @param description 描述
     * @param thumbData  缩略图内容
     */
    public void shareMusic(Context context, @Scene int scene, String musicUrl, String title, String description, byte[] thumbData) {
        WXMusicObject wxMusicObject = new WXMusicObject();
        wxMusicObject.musicUrl = musicUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxMusicObject;
        msg.title = title;
        msg.description = description;
        // Same app-icon fallback as shareWebPage.
        if (null == thumbData || thumbData.length == 0) {
            thumbData = ImageUtils.bmpToByteArray(getBitmap(context), false);
        }
        msg.thumbData = thumbData;
        sendMessageToWX(scene, msg, "music");
    }

    /**
     * 分享视频
     *
     * @param context   context
     * @param scene     分享的场景
     * @param videoUrl
     * @param title     标题
     * @param description 描述
     * @param thumbData  缩略图内容
     */
    public void shareVideo(Context context, @Scene int scene, String videoUrl, String title, String description, byte[] thumbData) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;
        // Same app-icon fallback as shareWebPage.
        if (null == thumbData || thumbData.length == 0) {
            thumbData = ImageUtils.bmpToByteArray(getBitmap(context), false);
        }
        msg.thumbData = thumbData;
        sendMessageToWX(scene, msg, "video");
    }

    /**
     * Returns the app icon as a Bitmap, used as the default share thumbnail. A BitmapDrawable icon
     * gives its own bitmap, shared with the icon drawable (through the resource cache), so callers
     * must not recycle it; any other icon, e.g. an adaptive one, is drawn into a new bitmap.
     */
    public synchronized static Bitmap getBitmap(Context context) {
        ApplicationInfo appInfo = null;
        PackageManager packageManager = null;
        try {
            // Icon lookup uses context.getPackageName, so any Context of this app, such as an
            // Activity, yields the same icon.
            packageManager = context.getApplicationContext().getPackageManager();
            appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Drawable icon = packageManager.getApplicationIcon(appInfo);
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Non-bitmap drawables are rendered into a new ARGB_8888 bitmap of the icon's intrinsic
        // size. The bounds cover the whole canvas, so an icon with intrinsic size 96x96 fills a
        // 96x96 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * Wraps the message in a send request with a fresh transaction tag and the chosen scene, then
     * passes it to the WeChat API held by ThirdPart. The outcome arrives later through onResp, not
     * as a return value.
     */
    private static void sendMessageToWX(@Scene int scene, WXMediaMessage message, String type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(type);
        req.message = message;
        req.scene = scene;
        ThirdPart.getInstance().getWXApi().sendReq(req);
    }

    /**
     * The tag is type, an underscore and the current time in milliseconds, for example "img_"
     * followed by the clock value. A null type gives the milliseconds alone. Two sends of one type
     * in the same millisecond get the same tag.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + "_" + System.currentTimeMillis();
    }

    /**
     * Turns a WeChat reply into the stored callback's outcome, and only send-message replies
     * report. ERR_OK becomes success with ThirdPartShareResponse(1, "0"). Every other code, listed
     * or not, becomes a failure whose message is errCode, " : " and errStr.
     */
    public void onResp(BaseResp resp) {
        // No pending share, for example after a reply has already been handled, so the reply is
        // ignored.
        if (mShareCallback == null) {
            return;
        }
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    mShareCallback.onThirdShareSuccess(new ThirdPartShareResponse(1, "0"));
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                case BaseResp.ErrCode.ERR_COMM:
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                default:
                    mShareCallback.onThirdShareFail(new ThirdPartShareException(1, "1", resp.errCode + " : " + resp.errStr));
                    break;
            }
        }
        // Cleared after any reply, including replies of other types, so each stored callback hears
        // from onResp at most once.
        mShareCallback = null;
    }
}
