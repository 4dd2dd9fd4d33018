/*
 * Singleton that holds the current payment. pay stores the info, the application context and the
 * callback, then creates a new SdkWxAliPay and hands it the activity and info. Other code reads
 * these back through the getters and reports the outcome through callBack. Each pay replaces all
 * four, so only one payment is tracked at a time.
 */
package com.ld.sdk.charge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ld.sdk.charge.api.IPayResultCallBack;
import com.ld.sdk.charge.entry.ChargeInfo;

/**
 * 支付入口: 保存支付信息与回调, 由 SdkWxAliPay 完成支付
 */
public class PayApiImpl {
    private static final PayApiImpl mInstance = new PayApiImpl();
    private ChargeInfo mChargeInfo;
    private Context mContext;
    private IPayResultCallBack mPayResultCallBack;
    private SdkWxAliPay mSdkWxAliPay;

    public static PayApiImpl getInstance() {
        return mInstance;
    }

    public void pay(Activity activity, ChargeInfo info, IPayResultCallBack callBack) {
        mChargeInfo = info;
        // Keeps the application context, not the activity itself.
        mContext = activity.getApplicationContext();
        mPayResultCallBack = callBack;
        mSdkWxAliPay = new SdkWxAliPay();
        mSdkWxAliPay.setPayInfo(activity, info);
    }

    public ChargeInfo getChargeInfo() {
        return mChargeInfo;
    }

    public Context getContext() {
        return mContext;
    }

    public SdkWxAliPay getSdkWxAliPay() {
        return mSdkWxAliPay;
    }

    /**
     * code 0 成功, 1 失败, 2 取消; 结果在主线程交给调用方
     */
    public void callBack(int code, String uid, String orderId, String payType, String message, String extra) {
        // Captures the callback now, so a pay call made before the posted task runs cannot
        // redirect this result.
        final IPayResultCallBack callBack = mPayResultCallBack;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 0 maps to success with the order id and 2 to cancel; any other code, such as 1,
                // goes to payFail with the message.
                if (code == 0) {
                    callBack.paySuccess(orderId);
                } else if (code == 2) {
                    callBack.payCancel();
                } else {
                    callBack.payFail(message);
                }
            }
        });
    }
}
