/*
 * Stand-in for the EWan channel SDK (a sign-in and billing service that is not part of this project):
 * the listener of SuperPlatform.login; the switch calls come when the player switches account in the channel's UI.
 */
package cn.ewan.supersdk.open;

public interface SuperLoginListener {
    void onLoginSuccess(SuperLogin superLogin);

    void onLoginFail(String errorCode);

    void onLoginCancel();

    void onNoticeGameToSwitchAccount();

    void onSwitchAccountSuccess(SuperLogin superLogin);
}
