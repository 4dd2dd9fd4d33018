/*
 * Receives WeChat's answer to a payment. Each incoming intent, whether it arrives at creation or
 * later, goes to IWXAPI.handleIntent, which calls back onReq or onResp. A pay response is
 * forwarded to PayApiImpl's SdkWxAliPay when one exists, and the activity finishes after any
 * response.
 */
package com.renrador.xbxxz.ewan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ld.sdk.charge.PayApiImpl;
import com.ld.sdk.charge.SdkWxAliPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页: 把支付结果交给 SdkWxAliPay.wxPayResult
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        SdkWxAliPay pay = PayApiImpl.getInstance().getSdkWxAliPay();
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && pay != null) {
            pay.wxPayResult(resp);
        }
        // Finishes even when the response is not a payment or no SdkWxAliPay is pending.
        finish();
    }
}
