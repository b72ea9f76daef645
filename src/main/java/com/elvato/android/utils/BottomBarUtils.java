package com.elvato.android.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class BottomBarUtils {

    /**
     * Keeps content ending where the window's visible frame ends, so the navigation bar or the
     * soft keyboard does not cover its bottom. content is laid out from the top of the window
     * (drawn behind the status bar), so its height is the frame's bottom edge.
     */
    public static void assistActivity(final View content, final Activity activity) {
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            if (params.height != frame.bottom) {
                params.height = frame.bottom;
                content.requestLayout();
            }
        });
    }
}
