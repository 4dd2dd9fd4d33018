/*
 * Drives the app under Robolectric the way the game's scripts would. It starts a stub login
 * server, points the login host property at it, builds MainActivity, then calls the _GS entry
 * points in order: show UI, log in, send role, charge and exit. The login result is found by
 * polling UnityPlayer.messages for a success message and cutting out its openID, which becomes the
 * uid for Charge_GS. The exit step confirms the dialog and drains the main looper before the
 * server stops.
 */
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.obbenix.sdk.MainActivity;
import com.obbenix.sdk.SDKInterface;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.LoginServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Unity game's part: Robolectric starts the app, this calls the _GS methods as the game's
 * scripts do, and UnityPlayer prints every message the game receives. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void play() throws Exception {
        LoginServer loginServer = new LoginServer();
        // Set before the activity is built so the host is already in place when the app starts up.
        System.setProperty("obbenix.login.host", loginServer.host());
        Robolectric.buildActivity(MainActivity.class).setup();
        SDKInterface sdk = SDKInterface.Instance;

        sdk.ShowSDKUIInterface_GS();
        sdk.Login_GS("EWan");
        String uid = null;
        // Polls up to 500 times at 10 ms, about five seconds, and stops at the first success; uid
        // stays null if no message contains "code:0;". For "code:0;openID:abc;" the regex keeps
        // "abc", but a matching message with no openID leaves the whole message in uid.
        for (int i = 0; i < 500 && uid == null; i++) {
            Thread.sleep(10);
            for (String m : UnityPlayer.messages) {
                if (m.contains("code:0;")) uid = m.replaceAll(".*openID:([^;]*);.*", "$1");
            }
        }
        sdk.SendRole_GS("EWan", "enterServer", 1, "S1", 10001L, "Hero", "1", "Warrior", "m", 10, 1200, 0,
                1, "gold", 100, 0, "", 0, "");
        sdk.Charge_GS("EWan", 1, 6, "60 gems", "gem60", "10001", "Hero", uid, "order-1", "token", "orderToken",
                String.valueOf(System.currentTimeMillis()), 100, 0, 10, "", "S1");
        sdk.ExitGame_GS("EWan");
        // The exit dialog is the most recently shown AlertDialog after ExitGame_GS.
        AlertDialog exitDialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("exit dialog: " + shadowOf(exitDialog).getMessage() + " -> 确定");
        exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted to the main looper so their effects happen before the
        // server is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        loginServer.stop();
    }
}
