/*
 * Stand-in for the EWan channel SDK (a sign-in and billing service that is not part of this project):
 * the listener of SuperPlatform.init.
 */
package cn.ewan.supersdk.open;

public interface SuperInitListener {
    void onSuccess();

    void onFail(String errorCode);
}
