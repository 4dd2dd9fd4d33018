/*
 * Stand-in for the EWan channel SDK (a sign-in and billing service that is not part of this project):
 * the listener of SuperPlatform.pay.
 */
package cn.ewan.supersdk.open;

public interface SuperPayListener {
    void onComplete();

    void onCancel();

    void onFail(String errorCode);
}
