package com.elveza.android.thirdmarket.wxapi;

import com.elveza.third.pay.bean.BaseWxPayEntryActivity;

/**
 * WX支付入口
 */
public class WXPayEntryActivity extends BaseWxPayEntryActivity {

}
