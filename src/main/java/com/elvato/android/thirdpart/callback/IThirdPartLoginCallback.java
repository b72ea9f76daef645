/*
 * Typed result listener for a login strategy; WXLogin calls exactly one of these per answered
 * request.
 */
package com.elvato.android.thirdpart.callback;

import com.elvato.android.thirdpart.login.AbstractThirdPartLoginResponse;
import com.elvato.android.thirdpart.login.ThirdPartLoginException;

public interface IThirdPartLoginCallback<T extends AbstractThirdPartLoginResponse> {

    void onLoginThirdSuccess(T result);

    void onLoginThirdFail(ThirdPartLoginException exception);
}
