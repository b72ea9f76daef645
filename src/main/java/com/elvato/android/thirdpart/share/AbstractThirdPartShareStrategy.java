/*
 * Contract each share platform implements: take a message string and report the outcome through
 * the typed callback.
 */
package com.elvato.android.thirdpart.share;

import android.app.Activity;

import com.elvato.android.thirdpart.callback.IThirdPartShareCallBack;

public abstract class AbstractThirdPartShareStrategy<T extends AbstractThirdPartShareResponse> {

    protected abstract void share(Activity context, String message, IThirdPartShareCallBack<T> iThirdPartShareCallBack);

}
