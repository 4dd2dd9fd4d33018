/*
 * Generic server envelope; isSuccess is true only for code 0, and data is typed per endpoint.
 */
package com.ld.sdk.charge.http.bean;

/**
 * 服务器应答: {"code":0,"message":"...","data":{...}}, code 0 为成功
 */
public class ApiResponse<T> {
    public int code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
