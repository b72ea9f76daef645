/*
 * Static dispatcher that runs a share strategy, with T binding the strategy's response type to the
 * callback's. Callers outside this package reach the protected share method through it.
 */
package com.elvato.android.thirdpart.share;

import android.app.Activity;

import com.elvato.android.thirdpart.callback.IThirdPartShareCallBack;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class ThirdPartShare {

    public static <T extends AbstractThirdPartShareResponse> void share(AbstractThirdPartShareStrategy<T> abstractThirdPartShareStrategy, Activity context, String message, IThirdPartShareCallBack<T> iThirdPartShareCallBack) {
        abstractThirdPartShareStrategy.share(context, message, iThirdPartShareCallBack);
    }

    public static void onResp(BaseResp baseResp) {

    }
}
