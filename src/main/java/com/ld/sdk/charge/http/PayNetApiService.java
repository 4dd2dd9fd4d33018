/*
 * Retrofit POST endpoints on the pay server. Each takes a prebuilt JSON RequestBody and wraps its
 * data in ApiResponse. The paths are relative, so with payHost ending in "/" as the base, for
 * example host/pay/, order/create resolves to host/pay/order/create.
 */
package com.ld.sdk.charge.http;

import com.ld.sdk.charge.http.bean.ApiResponse;
import com.ld.sdk.charge.http.bean.ChargePlaceAnOrderBean;
import com.ld.sdk.charge.http.bean.CreateOrderBean;
import com.ld.sdk.charge.http.bean.CreateOtherOrderBean;
import com.ld.sdk.charge.http.bean.QueryOrderBean;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 支付服务器接口, 请求体均为 JSON
 */
public interface PayNetApiService {
    @POST("charge/placeAnOrder")
    Call<ApiResponse<ChargePlaceAnOrderBean>> chargePlaceAnOrder(@Body RequestBody body);

    @POST("order/create")
    Call<ApiResponse<CreateOrderBean>> createOrder(@Body RequestBody body);

    @POST("order/thirdParty")
    Call<ApiResponse<CreateOtherOrderBean>> createThirdPartyOrder(@Body RequestBody body);

    /**
     * Returns the same bean as the third-party order; for scan orders the QR address is in
     * qrCodeUrl.
     */
    @POST("order/scan")
    Call<ApiResponse<CreateOtherOrderBean>> createScanOrder(@Body RequestBody body);

    @POST("order/query")
    Call<ApiResponse<QueryOrderBean>> queryOrder(@Body RequestBody body);
}
