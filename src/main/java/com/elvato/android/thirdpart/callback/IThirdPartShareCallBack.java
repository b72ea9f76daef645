/*
 * Typed result listener for a share strategy; failures arrive as ThirdPartShareException with
 * platform id and code.
 */
package com.elvato.android.thirdpart.callback;

import com.elvato.android.thirdpart.share.AbstractThirdPartShareResponse;
import com.elvato.android.thirdpart.share.ThirdPartShareException;

public interface IThirdPartShareCallBack<T extends AbstractThirdPartShareResponse> {

    void onThirdShareSuccess(T result);

    void onThirdShareFail(ThirdPartShareException exception);
}
