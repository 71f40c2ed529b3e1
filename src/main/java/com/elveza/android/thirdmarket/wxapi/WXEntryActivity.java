/*
 * Handles WeChat SDK responses by setting the shared LoginHelper.wxAuthResponded flag whenever a
 * SendAuth response arrives, then passes every response, auth or not, to the inherited handler.
 */
package com.elveza.android.thirdmarket.wxapi;

import com.elveza.account.LoginHelper;
import com.elbbbird.android.socialsdk.sso.wechat.WXCallbackActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * WX入口
 */
public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onResp(BaseResp resp) {
        //添加微信登录处理
        if (resp instanceof SendAuth.Resp) {
            //登录标志置true
            LoginHelper.wxAuthResponded = true;
        }
        super.onResp(resp);
    }
}
