/*
 * Runs PayTask.payV2 on a new thread because the call blocks until the Alipay flow ends. The
 * result is then mapped on the activity's UI thread by its resultStatus string. The result text,
 * cancel, or the memo message goes to the callback.
 */
package com.ld.sdk.charge.impl;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.ld.sdk.charge.api.IPayResultCallBack;

import java.util.Map;

/**
 * 支付宝支付: payV2 在子线程调用, 结果回到主线程; 9000 成功, 6001 取消, 其余失败
 */
public class AlipayImpl {
    private final Activity mActivity;
    private final String mOrderInfo;
    private final IPayResultCallBack mCallBack;

    public AlipayImpl(Activity activity, String orderInfo, IPayResultCallBack callBack) {
        mActivity = activity;
        mOrderInfo = orderInfo;
        mCallBack = callBack;
    }

    public void pay() {
        new Thread(() -> {
            Map<String, String> result = new PayTask(mActivity).payV2(mOrderInfo, true);
            // A missing resultStatus is null, matches neither code and ends in payFail.
            String status = result.get("resultStatus");
            mActivity.runOnUiThread(() -> {
                if ("9000".equals(status)) {
                    mCallBack.paySuccess(result.get("result"));
                } else if ("6001".equals(status)) {
                    mCallBack.payCancel();
                } else {
                    mCallBack.payFail(result.get("memo"));
                }
            });
        }).start();
    }
}
