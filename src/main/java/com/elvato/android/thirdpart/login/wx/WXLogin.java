/*
 * WeChat login strategy: login checks for a supported WeChat app, stores the callback and sends an
 * auth request through the shared IWXAPI. The answer arrives later through ThirdPart.onWxResp,
 * which calls onResp here. onResp maps the result to success or failure on the stored callback,
 * then clears it. A new login replaces any pending callback.
 */
package com.elvato.android.thirdpart.login.wx;

import android.app.Activity;

import com.elvato.android.thirdpart.ThirdPart;
import com.elvato.android.thirdpart.callback.IThirdPartLoginCallback;
import com.elvato.android.thirdpart.login.AbstractThirdPartLoginStrategy;
import com.elvato.android.thirdpart.login.ThirdPartLoginException;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXLogin extends AbstractThirdPartLoginStrategy<ThirdPartLoginResponse> {

    private static class SingletonHolder {
        private final static WXLogin INSTANCE = new WXLogin();
    }

    private WXLogin() {

    }

    private IThirdPartLoginCallback<ThirdPartLoginResponse> mLoginCallback;

    public static WXLogin getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void login(Activity context, IThirdPartLoginCallback<ThirdPartLoginResponse> iThirdPartLoginCallback) {
        // Set before the install check, so on the unsupported path it stays set until the next
        // onResp.
        this.mLoginCallback = iThirdPartLoginCallback;

        if (!ThirdPart.getInstance().checkWXAppInstalled()) {
            if (iThirdPartLoginCallback != null) {
                // The message reads "1000:" followed by the text registered for code 1000 in
                // WXErrCodeEx.
                iThirdPartLoginCallback.onLoginThirdFail(new ThirdPartLoginException(1, "1", WXErrCodeEx.CODE_UNSUPPORTED + ":" + WXErrCodeEx.getMessageByCode(WXErrCodeEx.CODE_UNSUPPORTED)));
            }
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "joy_element_wx_login";
        // Returns at once; the outcome comes back through onResp, not from this call.
        ThirdPart.getInstance().getWXApi().sendReq(req);
    }

    public void onResp(BaseResp baseResp) {
        // No login pending, either never started or already answered, so the response is ignored.
        if (mLoginCallback == null) {
            return;
        }
        // Only auth responses are SendAuth.Resp, which makes the cast below valid; other types go
        // straight to clearing.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                String code = ((SendAuth.Resp) baseResp).code;
                mLoginCallback.onLoginThirdSuccess(new ThirdPartLoginResponse(1, code));
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                mLoginCallback.onLoginThirdFail(new ThirdPartLoginException(1, "1", "USER CANCEL"));
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                mLoginCallback.onLoginThirdFail(new ThirdPartLoginException(1, "1", "AUTH DENIED"));
            } else {
                // Any other error becomes errCode and errStr joined by a colon.
                mLoginCallback.onLoginThirdFail(new ThirdPartLoginException(1, "1", baseResp.errCode + ":" + baseResp.errStr));
            }
        }
        // Cleared after every response that gets this far, of any type, so each login fires its
        // callback at most once.
        mLoginCallback = null;
    }
}
