/*
 * Plain stand-in for the ByteDance ad SDK's express (banner) ad, written from its caller in this
 * project (ByteDancePlatform): render reports success at the requested size, then the show.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public final class TTNativeExpressAd {

    private final float width;

    private final float height;

    private View view;

    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, float width, float height) {
        this.width = width;
        this.height = height;
        view = PlaceholderAd.adView(context, "banner");
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        ExpressAdInteractionListener l = listener;
        View v = view;
        PlaceholderAd.MAIN.post(() -> {
            l.onRenderSuccess(v, width, height);
            // The placeholder leads nowhere when tapped, so it reports interaction type 0.
            l.onAdShow(v, 0);
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public void destroy() {
        view = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
