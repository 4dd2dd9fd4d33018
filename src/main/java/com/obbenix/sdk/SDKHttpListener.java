/*
 * Callback that receives an SDKHttp request's result text and the caller's token.
 */
package com.obbenix.sdk;

public interface SDKHttpListener {
    void OnHttpCallback(SDKHttp http, String result, Object token);
}
