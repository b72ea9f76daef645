/*
 * Receives callbacks from the WeChat OpenSDK and hands them to the ThirdPart singleton. Both
 * onCreate and onNewIntent pass the current intent to ThirdPart.onWxHandleIntent, with this
 * activity as the event handler. Any exception there is logged under the OpenSDK tag and does not
 * end the activity. onResp forwards the response to ThirdPart and then finishes the activity, and
 * onReq ignores requests.
 */
package com.elvato.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.elvato.android.thirdpart.ThirdPart;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static final String TAG = "tencent.mm.opensdk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            ThirdPart.getInstance().onWxHandleIntent(intent, this);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // setIntent makes later getIntent calls return this newest intent and not the one the
            // activity was created with.
            setIntent(intent);
            ThirdPart.getInstance().onWxHandleIntent(intent, this);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        ThirdPart.getInstance().onWxResp(baseResp);
        finish();
    }
}
