/*
 * Drives one Alipay, WeChat or QR-code payment from order creation to a single reported result.
 * setPayInfo creates a server order, and the pay way then picks one of two paths: a scan order
 * whose code is shown in a dialog, or a third-party order handed to the Alipay or WeChat client.
 * Polling starts after a client reports success, or as soon as the QR dialog opens. A runnable on
 * the activity's main looper then re-queries the order 300 ms after each answer until the server
 * gives a final status. Results funnel into callBack, which clears the shared handler to stop
 * polling, closes the dialog and forwards code 0 (paid), 1 (failed) or 2 (cancelled).
 */
package com.ld.sdk.charge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.ld.sdk.charge.api.IPayResultCallBack;
import com.ld.sdk.charge.entry.ChargeInfo;
import com.ld.sdk.charge.http.PayNetApi;
import com.ld.sdk.charge.http.RequestCallback;
import com.ld.sdk.charge.http.bean.ApiResponse;
import com.ld.sdk.charge.http.bean.CreateOrderBean;
import com.ld.sdk.charge.http.bean.CreateOtherOrderBean;
import com.ld.sdk.charge.http.bean.QueryOrderBean;
import com.ld.sdk.charge.impl.AlipayImpl;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 支付宝 微信支付
 */
public class SdkWxAliPay {
    /**
     * Main-looper handler that schedules order polls. It is set in setPayInfo and nulled by
     * callBack, and that null state is what ends the poll loop.
     */
    private Handler mHandler;
    /**
     * Order being paid. The create-order reply fills in orderId and orderCode here, and every
     * later request and the final report read them from this object.
     */
    private ChargeInfo mChargeInfo;
    /**
     * WeChat API bound to the app id read from the manifest, created on each wxPay call.
     */
    private IWXAPI api;
    /**
     * Kept so a refreshed code can replace the image in the open dialog, and so callBack can
     * dismiss it.
     */
    private ScanQRCodeDialog mScanQRCodeDialog;


    /**
     * A null coupon becomes 0 so the later order requests send a number. info and mChargeInfo are
     * the same object, so the ids written from the reply are visible through both.
     */
    public void setPayInfo(Activity activity, ChargeInfo info) {
        this.mChargeInfo = info;
        if (info.userCouponId == null) {
            mChargeInfo.userCouponId = 0;
        }
        PayNetApi.getInstance().createOrder(info, activity.getPackageName(), new RequestCallback<ApiResponse<CreateOrderBean>>() {
            @Override
            public void callback(ApiResponse<CreateOrderBean> response) {
                if (response != null && response.isSuccess()) {
                    // Replaces the game's order id with the server's; queryOrder and callBack then
                    // use the server's id.
                    mChargeInfo.orderId = response.data.orderId;
                    mChargeInfo.orderCode = response.data.orderCode;
                    // "4" is the QR-code way, which needs a scan order built from orderCode; "2"
                    // (Alipay) and "1" (WeChat) go to createOtherOrder instead.
                    if (info.payWay.equals("4")) {
                        createScanOrder(activity);
                    } else {
                        createOtherOrder(activity);
                    }
                } else {
                    // A null response means the request failed or its reply could not be read;
                    // otherwise the server's message is passed on with code 1.
                    callBack(1, response == null ? "网络错误" : response.message);
                }
            }
        });
        mHandler = new Handler(activity.getMainLooper());
    }

    /**
     * Asks the server for the payment data and hands response.data.url to the client chosen by
     * payWay: "2" Alipay, "1" WeChat, "4" the QR dialog.
     */
    private void createOtherOrder(Activity activity) {
        PayNetApi.getInstance().createOtherOrder(mChargeInfo, new RequestCallback<ApiResponse<CreateOtherOrderBean>>() {
            @Override
            public void callback(ApiResponse<CreateOtherOrderBean> response) {
                if (response != null && response.isSuccess()) {
                    if (mChargeInfo.payWay.equals("2")) {
                        aliPay(activity, response.data.url);
                    } else if (mChargeInfo.payWay.equals("1")) {
                        wxPay(activity, response.data.url);
                    } else if (mChargeInfo.payWay.equals("4")) {
                        qrCode(activity, response.data.url);
                    }
                } else {
                    callBack(1, response == null ? "网络错误" : response.message);
                }
            }
        });
    }

    /**
     * Requests a QR code for orderCode. The dialog's refresh action also calls this, and the new
     * code reaches the open dialog through qrCode.
     */
    private void createScanOrder(Activity activity) {
        PayNetApi.getInstance().createScanOrder(mChargeInfo, new RequestCallback<ApiResponse<CreateOtherOrderBean>>() {
            @Override
            public void callback(ApiResponse<CreateOtherOrderBean> response) {
                if (response != null && response.isSuccess()) {
                    qrCode(activity, response.data.qrCodeUrl);
                } else {
                    callBack(1, response == null ? "网络错误" : response.message);
                }
            }
        });
    }

    /**
     * When the dialog is already showing, only its image is replaced. Returning early keeps a
     * second poll chain from being posted while the first is still running.
     */
    private void qrCode(Activity activity, String qrCodeUrl) {
        if (mScanQRCodeDialog != null && mScanQRCodeDialog.isShowing()) {
            mScanQRCodeDialog.resetQRCode(qrCodeUrl);
            return;
        }
        // Polling starts as soon as the code is shown, because the scan path gets no client
        // result; only the server can tell when the code was paid.
        queryOrderStatus();
        mScanQRCodeDialog = new ScanQRCodeDialog(activity);
        mScanQRCodeDialog.showQRCode(qrCodeUrl, new ScanQRCodeListener() {
            @Override
            public void closePay() {
                callBack(1, "取消支付");
            }

            @Override
            public void resetQRCode() {
                createScanOrder(activity);
            }
        });
    }

    /**
     * 查询结果
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // One poll asks the server for the order status. It then either posts the next poll or
            // reports a final result.
            PayNetApi.getInstance().queryOrder(mChargeInfo, new RequestCallback<ApiResponse<QueryOrderBean>>() {
                @Override
                public void callback(ApiResponse<QueryOrderBean> resp) {
                    // An answer that comes after callBack belongs to a payment already reported.
                    if (mHandler == null) {
                        return;
                    }
                    if (resp != null && resp.isSuccess()) {
                        int status;
                        // Maps the server's status text to a number; for example "FINISH" becomes
                        // 2 and is reported as success, the same as "SUCCESS".
                        switch (resp.data.orderStatus) {
                            case "WAIT_BUYER_PAY":
                                status = 0;
                                break;
                            case "SUCCESS":
                                status = 1;
                                break;
                            case "FINISH":
                                status = 2;
                                break;
                            case "PAY_LESS_MONEY":
                                status = 3;
                                break;
                            case "FAIL":
                                status = 4;
                                break;
                            case "CLOSE":
                                status = 5;
                                break;
                            default:
                                status = -1;
                                break;
                        }
                        switch (status) {
                            case 0:
                                // The buyer has not paid yet, so the next poll is posted 300 ms
                                // later.
                                queryOrderStatus();
                                break;
                            case 1: // 交易支付成功
                            case 2:
                                callBack(0, "支付成功");
                                break;
                            case 3:// 支付金额不足
                                callBack(1, "支付金额不足");
                                break;
                            case 4: // 订单支付失败
                                callBack(1, "支付失败");
                                break;
                            case 5: // 订单已关闭
                                callBack(1, "订单已关闭，请重新下单");
                                break;
                        }
                    } else {
                        // A failed or unsuccessful query is not treated as final, so polling
                        // continues.
                        queryOrderStatus();
                    }
                }
            });
        }
    };

    /**
     * Does nothing once callBack has nulled the handler, which is how the poll loop ends.
     */
    private void queryOrderStatus() {
        if (mHandler != null) {
            mHandler.postDelayed(mRunnable, 300);
        }
    }

    /**
     * A client success only starts polling, and the payment is reported as paid only when the
     * server confirms it. A client failure reports code 1 with the client's message, and a cancel
     * reports code 2.
     */
    private void aliPay(Activity activity, String url) {
        AlipayImpl alipay = new AlipayImpl(activity, url, new IPayResultCallBack() {
            @Override
            public void paySuccess(String result) {
                queryOrderStatus();
            }

            @Override
            public void payFail(String message) {
                callBack(1, message);
            }

            @Override
            public void payCancel() {
                callBack(2, "支付取消");
            }
        });
        alipay.pay();
    }

    //---------------------微信------------------------------------------------
    private void wxPay(Context context, String url) {
        // url holds a JSON object with the WeChat pay fields. A missing key, bad JSON, an SDK
        // error or a request that WeChat refuses (not installed, no app id) all end in failure
        // code 1.
        try {
            String wxid = getWxId(context);
            api = WXAPIFactory.createWXAPI(context, wxid);
            api.registerApp(wxid);
            JSONObject payInfo = new JSONObject(url);
            PayReq req = new PayReq();
            // The app id comes from the manifest, not from the server's JSON.
            req.appId = wxid;
            req.partnerId = payInfo.getString("partnerId");
            req.prepayId = payInfo.getString("prepayId");
            req.packageValue = payInfo.getString("packageValue");
            req.nonceStr = payInfo.getString("nonceStr");
            req.timeStamp = payInfo.getString("timeStamp");
            req.sign = payInfo.getString("sign");
            if (!api.sendReq(req)) {
                callBack(1, "调起微信失败");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            callBack(1, "数据解析错误");
        }
    }

    /**
     * Takes the WeChat client's answer. Only ERR_OK starts polling, since the server decides
     * whether the money arrived. A cancel gives code 2, and any other error gives code 1 with
     * WeChat's errStr.
     */
    public void wxPayResult(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: //支付成功 才查询是否到账
                queryOrderStatus();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                callBack(2, "支付取消");
                break;
            default:
                callBack(1, resp.errStr);
        }
    }

    private void callBack(int code, String message) {
        // Clearing the handler ends the poll loop, because queryOrderStatus posts nothing while it
        // is null. A poll already posted is removed, and a query in flight is ignored.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        mHandler = null;
        // The QR dialog is closed before the result is sent, whichever path produced it.
        if (mScanQRCodeDialog != null && mScanQRCodeDialog.isShowing()) {
            mScanQRCodeDialog.dismiss();
        }
        // orderId is the server's id once createOrder has succeeded, and still the game's id if
        // that request failed.
        PayApiImpl.getInstance().callBack(code, mChargeInfo.uid, mChargeInfo.orderId, "", message, "");
    }

    /**
     * Reads WECHATAPPID from the application's manifest metadata. A missing metadata bundle throws
     * inside the try, so any failure yields an empty string.
     */
    private String getWxId(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                return packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("WECHATAPPID", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
