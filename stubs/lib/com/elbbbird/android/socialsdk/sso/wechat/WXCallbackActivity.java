/*
 * Stand-in for the social SDK's WeChat callback screen (not served). WeChat is not on this
 * machine, so no answer ever comes from it: the screen answers "unsupported" and closes.
 */
package com.elbbbird.android.socialsdk.sso.wechat;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return 0;
            }
        };
        resp.errCode = BaseResp.ERR_UNSUPPORT;
        resp.errStr = "WeChat is not available";
        onResp(resp);
    }

    public void onResp(BaseResp resp) {
        finish();
    }
}
