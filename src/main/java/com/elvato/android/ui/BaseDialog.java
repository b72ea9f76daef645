/*
 * Lets a dialog have any number of show and dismiss listeners instead of the single one the
 * platform dialog keeps. The constructor installs the dialog itself as the platform's only show
 * and dismiss listener, and the overridden setters then append to lists rather than replacing.
 * When the platform fires onShow or onDismiss, the dialog forwards the call to every listener
 * registered so far, in the order they were added.
 */
package com.elvato.android.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialog extends AppCompatDialog implements DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener {

    private List<OnShowListener> mOnShowListenerList = new ArrayList<>();
    private List<OnDismissListener> mOnDismissListenerList = new ArrayList<>();

    // custom theme
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Calls the superclass setters directly because the overrides below only append to the
        // lists and would never register this dialog with the platform.
        super.setOnShowListener(this);
        super.setOnDismissListener(this);
    }

    /**
     * Overrides the platform setter, so a second call adds another listener instead of replacing
     * the first.
     */
    public void setOnShowListener(OnShowListener listener) {
        mOnShowListenerList.add(listener);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListenerList.add(listener);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (!mOnShowListenerList.isEmpty()) {
            // The size is read once, so a listener added while this loop runs is not called until
            // the next show.
            for (int i = 0, size = mOnShowListenerList.size(); i < size; i++) {
                mOnShowListenerList.get(i).onShow(dialog);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mOnDismissListenerList.isEmpty()) {
            for (int i = 0, size = mOnDismissListenerList.size(); i < size; i++) {
                mOnDismissListenerList.get(i).onDismiss(dialog);
            }
        }
    }
}
