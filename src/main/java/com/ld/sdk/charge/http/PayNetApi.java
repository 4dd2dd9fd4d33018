/*
 * Sends the charge module's JSON requests to the pay host through Retrofit and hands each parsed
 * reply, or null on failure, to a RequestCallback. Each public method builds a JSONObject from
 * ChargeInfo, turns it into a body with getRequestBody and queues it through toCallData. The
 * shared OkHttp client passes every request through RequestInterceptor, which calls back into
 * getSignHeader here to sign the body. Only chargePlaceAnOrder and createOrder may be retried, and
 * only once, 500 ms after a network failure.
 */
package com.ld.sdk.charge.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ld.sdk.charge.PayApiImpl;
import com.ld.sdk.charge.entry.ChargeInfo;
import com.ld.sdk.charge.http.bean.ApiResponse;
import com.ld.sdk.charge.http.bean.ChargePlaceAnOrderBean;
import com.ld.sdk.charge.http.bean.CreateOrderBean;
import com.ld.sdk.charge.http.bean.CreateOtherOrderBean;
import com.ld.sdk.charge.http.bean.QueryOrderBean;
import com.ld.sdk.common.http.OkHttpDnsHelper;

import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayNetApi {

    /**
     * Lazily created singleton; its service stays bound to the host that was current at first use.
     */
    private static PayNetApi mInstance;
    /**
     * Built once on first use and reused for the Retrofit service.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Delay before the single retry of an order request after a network error.
     */
    private static final long CREATE_ORDER_RETRY_DELAY_MS = 500L;

    /**
     * Creates the instance under the class lock the first time; later calls return the same
     * object, so payHost is read only once.
     */
    public static PayNetApi getInstance() {
        if (mInstance == null) {
            synchronized (PayNetApi.class) {
                if (mInstance == null) {
                    mInstance = new PayNetApi();
                }
            }
        }
        return mInstance;
    }

    /**
     * Retrofit proxy for the pay endpoints, with payHost as its base URL.
     */
    private final PayNetApiService mPayNetApiService;


    /**
     * 初始化retrofit
     */
    public PayNetApi() {
        // PayApiImpl's charge info must be set before first use. payHost becomes the base URL,
        // which Retrofit rejects unless it ends with "/".
        mPayNetApiService = getApiService(PayApiImpl.getInstance().getChargeInfo().payHost);
    }

    private OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            // Sets 10 s limits for connect, read and write, and direct connections that ignore any
            // system proxy. RequestInterceptor is added before RetryInterceptor, so it runs first.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .proxy(Proxy.NO_PROXY)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(new RequestInterceptor())
                    .addInterceptor(new RetryInterceptor()); // 添加重试拦截器

            OkHttpDnsHelper.setDnsByReflection(builder,PayApiImpl.getInstance().getContext());
            mOkHttpClient = builder.build();
        }
        return mOkHttpClient;
    }

    private PayNetApiService getApiService(String baseUrl) {
        return new Retrofit.Builder()
                .client(getOkHttpClient())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PayNetApiService.class);
    }

    // 充值前置下单接口
    public void chargePlaceAnOrder(ChargeInfo info, RequestCallback<ApiResponse<ChargePlaceAnOrderBean>> callback) {
        // Builds the pre-order request. The timestamp is local time as 14 digits (yyyyMMddHHmmss),
        // and isYunGame is sent as text. Any exception while building the body reports null at
        // once, on the calling thread.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gameId", info.gameId); // 游戏id
            jsonObject.put("gameOrderId", info.orderId);
            jsonObject.put("amount", info.amount);
            jsonObject.put("roleId", info.roleId);
            jsonObject.put("channel", info.channel);
            jsonObject.put("subChannel", info.sunChannel);
            jsonObject.put("deviceId", info.deviceId);
            jsonObject.put("serverId", info.serverId);
            jsonObject.put("version", "1");
            jsonObject.put("productName", info.productName);
            jsonObject.put("token", info.token);
            jsonObject.put("uid", info.uid);
            jsonObject.put("isYunGame", info.isYunGame + "");
            jsonObject.put("timestamp", getCurrentTime());
            // true allows one retry after a network error.
            toCallData(mPayNetApiService.chargePlaceAnOrder(getRequestBody(jsonObject)), callback, true);
        } catch (Exception e) {
            callback.callback(null);
            Log.d("ld-pay", "chargePlaceAnOrder : " + e);
        }
    }

    // 创建订单
    public void createOrder(ChargeInfo info, String packageName, RequestCallback<ApiResponse<CreateOrderBean>> callback) {
        // amount and realAmount both carry info.amount. orderId and appOrderId both carry the
        // game's order id, which SdkWxAliPay then replaces with the server's id from the reply.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", info.gameId); // 游戏id
            jsonObject.put("openUid", info.uid); // 用户id
            jsonObject.put("mainChannelId", info.channel);
            jsonObject.put("subChannelId", info.sunChannel);
            jsonObject.put("amount", info.amount);
            jsonObject.put("realAmount", info.amount);
            jsonObject.put("productDesc", info.productDesc);
            jsonObject.put("orderId", info.orderId);
            jsonObject.put("appOrderId", info.orderId);
            jsonObject.put("productId", info.productId);
            jsonObject.put("productName", info.productName);
            jsonObject.put("pltType", "AndroidSdk");// 平台参数
            jsonObject.put("source", "1");
            jsonObject.put("returnUrl", info.callbackUrl);
            jsonObject.put("productType", "1");
            jsonObject.put("packageName", packageName);
            jsonObject.put("attach", info.attach);
            toCallData(mPayNetApiService.createOrder(getRequestBody(jsonObject)), callback, true);
        } catch (Exception e) {
            callback.callback(null);
            Log.d("ld-pay", "createOrder : " + e);
        }
    }

    // 创建第三方订单
    public void createOtherOrder(ChargeInfo info, RequestCallback<ApiResponse<CreateOtherOrderBean>> callback) {
        // payChannelType is derived from payWay: "2" or "4" send ALIPAY and anything else sends
        // WECHAT, so "1" gives WECHAT. payChannelCode carries payWay itself.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", info.orderId);
            jsonObject.put("appId", info.gameId);
            jsonObject.put("payChannelType", info.payWay.equals("2") || info.payWay.equals("4") ? "ALIPAY" : "WECHAT");
            jsonObject.put("payChannelCode", info.payWay);
            jsonObject.put("isLdBitPay", 0);
            jsonObject.put("userCouponId", 0);
            jsonObject.put("isCashCouponPay", 0);
            jsonObject.put("isDiscount", 0);
            jsonObject.put("gameId", info.gameId);
            // Replaces the 0 put above, so the coupon id actually sent is info.userCouponId.
            jsonObject.put("userCouponId", info.userCouponId);
            toCallData(mPayNetApiService.createThirdPartyOrder(getRequestBody(jsonObject)), callback);
        } catch (Exception e) {
            callback.callback(null);
            Log.d("ld-pay", "createOtherOrder : " + e);
        }
    }

    // 创建扫码订单
    public void createScanOrder(ChargeInfo info, RequestCallback<ApiResponse<CreateOtherOrderBean>> callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Keyed by orderCode rather than orderId.
            jsonObject.put("orderCode", info.orderCode);
            jsonObject.put("appId", info.gameId);
            jsonObject.put("isLdBitPay", 0);
            jsonObject.put("userCouponId", 0);
            jsonObject.put("isDiscount", 0);
            jsonObject.put("ldBitAuth", "");
            // Replaces the 0 put above, so the coupon id sent is info.userCouponId.
            jsonObject.put("userCouponId", info.userCouponId);
            toCallData(mPayNetApiService.createScanOrder(getRequestBody(jsonObject)), callback);
        } catch (Exception e) {
            callback.callback(null);
            Log.d("ld-pay", "createScanOrder : " + e);
        }
    }

    // 查询订单状态
    public void queryOrder(ChargeInfo info, RequestCallback<ApiResponse<QueryOrderBean>> callback) {
        // Sent on every poll, with only the order id in the body.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", info.orderId);
            toCallData(mPayNetApiService.queryOrder(getRequestBody(jsonObject)), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload without retry, used by the third-party order, scan order and status query requests.
     */
    private <T> void toCallData(Call<T> call, RequestCallback<T> callback) {
        toCallData(call, callback, false);
    }

    // canRetry 是否重试 只针对创建订单时
    private <T> void toCallData(Call<T> call, RequestCallback<T> requestCallback, boolean canRetry) {
        // Retrofit delivers the reply asynchronously. Each reply reaches requestCallback once, as
        // a body or as null, except after a retry is scheduled.
        call.enqueue(new EnqueueCallback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Only 200 counts as a normal reply. Any other status is parsed from errorBody so
                // the server's message still reaches the caller, and a missing or non-JSON error
                // body gives null.
                if (response.code() == 200) {
                    T body = response.body();
                    requestCallback.callback(body);
                } else {
                    try {
                        String body = response.errorBody().string();
                        // Parsed as a raw ApiResponse and cast to T without a check, so data is
                        // not typed as the expected bean.
                        T o = new Gson().fromJson(body, new TypeToken<ApiResponse>() {
                        }.getType());
                        requestCallback.callback(o);
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestCallback.callback(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A retry needs permission, a call that was not cancelled and an error that looks
                // like a passing network fault. The retry passes canRetry false, so there is at
                // most one retry.
                if (canRetry) {
                    if (!call.isCanceled() && shouldRetryNetworkError(t)) {
                        retryCall(call, requestCallback);
                        return;
                    }
                }
                requestCallback.callback(null);
            }
        });
    }

    /**
     * A Retrofit call can run only once, so the retry enqueues a clone after 500 ms on the main
     * looper.
     */
    private <T> void retryCall(Call<T> call, RequestCallback<T> requestCallback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toCallData(call.clone(), requestCallback, false);
            }
        }, CREATE_ORDER_RETRY_DELAY_MS);
    }

    /**
     * Walks the cause chain, so a wrapped fault counts too. An IOException whose cause is a
     * SocketTimeoutException returns true, while an SSL handshake error with no such cause returns
     * false.
     */
    private boolean shouldRetryNetworkError(Throwable throwable) {
        Throwable current = throwable;
        while (current != null) {
            if (current instanceof SocketTimeoutException
                    || current instanceof ConnectException
                    || current instanceof UnknownHostException
                    || current instanceof NoRouteToHostException) {
                return true;
            }
            // Other SocketExceptions count only when their message contains one of these phrases;
            // for example "Connection reset by peer" matches "Connection reset".
            if (current instanceof SocketException) {
                String message = current.getMessage();
                if (message != null && (message.contains("Connection reset")
                        || message.contains("Software caused connection abort")
                        || message.contains("Network is unreachable")
                        || message.contains("Connection refused"))) {
                    return true;
                }
            }
            current = current.getCause();
        }
        return false;
    }


    private RequestBody getRequestBody(JSONObject jsonObject) {
        Gson gson;
        if (jsonObject.toString().contains("=") || jsonObject.toString().contains("&")) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        } else {
            gson = new Gson();
        }
        JsonObject asJsonObject = gson.fromJson(jsonObject.toString(), JsonObject.class);
        String jsonStr = gson.toJson(asJsonObject);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
    }


    @SuppressLint("SimpleDateFormat")
    private String getCurrentTime() {
        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(currentTimeMillis);
        return sdf.format(date);
    }

    /**
     * Builds the JSON text of signing headers for a body by calling the account module by name, so
     * this code compiles without those classes. When isYunPhonePay is set, AccountMgr signs with
     * game, channel, secret and device values; otherwise AccountApiImpl signs the body alone. Any
     * failure returns the body itself, which RequestInterceptor cannot read as headers, so the
     * request goes out unsigned.
     */
    public String getSignHeader(String body) {
        try {
            ChargeInfo info = PayApiImpl.getInstance().getChargeInfo();
            if (info.isYunPhonePay) {
                Class<?> AccountMgrClass = Class.forName("com.ld.sdk.account.api.AccountMgr");
                Method getInstanceMethod = AccountMgrClass.getMethod("getInstance");
                Object accountMgr = getInstanceMethod.invoke(AccountMgrClass);
                Method reflectGetSignHeader = AccountMgrClass.getMethod("getSignHeader", String.class, String.class, String.class, String.class, String.class, String.class);
                reflectGetSignHeader.setAccessible(true);
                return (String) reflectGetSignHeader.invoke(accountMgr, info.gameId, info.channel, info.sunChannel, info.appSecret, info.deviceId, body);
            } else {
                Class<?> AccountMgrClass = Class.forName("com.ld.sdk.account.AccountApiImpl");
                Method getInstanceMethod = AccountMgrClass.getMethod("getInstance");
                Object accountMgr = getInstanceMethod.invoke(AccountMgrClass);
                Method reflectGetSignHeader = AccountMgrClass.getMethod("getSignHeader", String.class);
                reflectGetSignHeader.setAccessible(true);
                return (String) reflectGetSignHeader.invoke(accountMgr, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }
}
