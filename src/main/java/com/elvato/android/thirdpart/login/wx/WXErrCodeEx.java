/*
 * Adds library-specific codes to the SDK's ErrCode constants, with a code-to-message lookup. Code
 * 1000 is the only entry, so any other code returns null.
 */
package com.elvato.android.thirdpart.login.wx;

import android.util.SparseArray;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXErrCodeEx implements BaseResp.ErrCode {

    public final static int CODE_UNSUPPORTED = 1000;
    public final static String MESSAGE_UNSUPPORTED = "未安装微信或者微信版本太低";

    private final static SparseArray<String> ERROR_MAP = new SparseArray<>();

    static {
        ERROR_MAP.put(CODE_UNSUPPORTED, MESSAGE_UNSUPPORTED);
    }

    public static String getMessageByCode(int code) {
        return ERROR_MAP.get(code);
    }
}
