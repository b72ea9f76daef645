/*
 * Static dispatcher that runs a login strategy. The shared T ties the strategy's response type to
 * the callback's, and this same-package class reaches the protected login method for callers
 * elsewhere.
 */
package com.elvato.android.thirdpart.login;

import android.app.Activity;

import com.elvato.android.thirdpart.callback.IThirdPartLoginCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class ThirdPartLogin {

    public static <T extends AbstractThirdPartLoginResponse> void login(AbstractThirdPartLoginStrategy<T> strategy, Activity context, IThirdPartLoginCallback<T> iThirdPartLoginCallback) {
        strategy.login(context, iThirdPartLoginCallback);
    }

    public static void logout() {

    }

    public static void onResp(BaseResp baseResp) {

    }
}
