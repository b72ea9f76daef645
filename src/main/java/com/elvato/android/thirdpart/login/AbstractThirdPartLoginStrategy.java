/*
 * Contract each login platform implements; results may arrive later through the callback, not the
 * return.
 */
package com.elvato.android.thirdpart.login;

import android.app.Activity;

import com.elvato.android.thirdpart.callback.IThirdPartLoginCallback;

public abstract class AbstractThirdPartLoginStrategy<T extends AbstractThirdPartLoginResponse> {

    protected abstract void login(Activity context, IThirdPartLoginCallback<T> iThirdPartLoginCallback);
}
