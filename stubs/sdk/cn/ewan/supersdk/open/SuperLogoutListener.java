/*
 * Stand-in for the EWan channel SDK (a sign-in and billing service that is not part of this project):
 * the listener of SuperPlatform.logout.
 */
package cn.ewan.supersdk.open;

public interface SuperLogoutListener {
    void onGamePopExitDialog();

    void onGameExit();
}
