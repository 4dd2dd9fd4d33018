/*
 * Drives MainActivity under Robolectric and checks what SDKInterface does with the EWan and
 * UnityPlayer stubs. Before any test, a local LoginServer is started, and its address is put in
 * the obbenix.login.host property. Each test clears the shared stub records, builds a new activity
 * and takes SDKInterface.Instance. It then reads what the game would receive from
 * UnityPlayer.messages, or what was logged from ShadowLog. Login answers come over HTTP on another
 * thread, so tests poll with a bounded wait, idling the main looper so that posted work runs.
 */
package com.obbenix.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.obbenix.callback.ewan.ChannelInstance;
import com.unity3d.player.UnityPlayer;

import cn.ewan.supersdk.open.CollectInfo;
import cn.ewan.supersdk.open.PayInfo;
import cn.ewan.supersdk.open.SuperPlatform;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class SDKInterfaceTest {
    /**
     * The UnityPlayer stub writes each message as gameObject.method: text, so this prefix picks
     * out SetMessage_SG messages sent to the SDKInterface object.
     */
    private static final String GAME = "SDKInterface.SetMessage_SG: ";
    /**
     * getInstance returns one static stub object for all tests, so its records carry over unless
     * startGame clears them.
     */
    private final SuperPlatform ewan = SuperPlatform.getInstance();
    private ActivityController<MainActivity> controller;
    private SDKInterface sdk;

    @BeforeClass
    public static void startLoginServer() throws Exception {
        System.setProperty("obbenix.login.host", new LoginServer().host());
    }

    @Before
    public void startGame() {
        // Clearing these records keeps one test's messages, init data, role data and exit count
        // from being counted in the next test.
        UnityPlayer.messages.clear();
        ewan.initInfo = null;
        ewan.collected.clear();
        ewan.exits = 0;
        // With a non-null account, the stub login succeeds with openId player1; a null account
        // would give onLoginFail instead.
        System.setProperty("ewan.account", "player1");
        // setup() runs create, start and resume, which is where
        // appStartAddsEWanAndMainActivityInitsIt sees EWan initialised.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        sdk = SDKInterface.Instance;
    }

    /**
     * Waits at most 500 rounds of 10 ms, about 5 s. Each round first idles the main looper, then
     * returns the first message starting with the prefix plus code. On timeout it fails and lists
     * every message that arrived.
     */
    private String await(String code) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String m : UnityPlayer.messages) {
                if (m.startsWith(GAME + code)) return m;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + code + " in " + UnityPlayer.messages);
    }

    private boolean logged(String text) {
        // Only an exact match of the whole message under SDKPlatforms.LOG_TAG counts.
        return ShadowLog.getLogsForTag(SDKPlatforms.LOG_TAG).stream().anyMatch(l -> l.msg.equals(text));
    }

    @Test
    public void appStartAddsEWanAndMainActivityInitsIt() {
        assertTrue(sdk.GetChannel("EWan") instanceof ChannelInstance);
        assertSame(controller.get(), sdk.GetMainActivity());
        assertEquals("YOUR_APP_ID", ewan.initInfo.appId);
        assertEquals("YOUR_SIGN_KEY", ewan.initInfo.signKey);
    }

    @Test
    public void lifecycleReachesOnlyTheChannelOfTheLastLogin() {
        List<String> calls = new ArrayList<>();
        sdk.AddSDKChannel(new RecordingChannel(calls));
        controller.pause().resume();
        // Nothing is forwarded before a login picks a channel, so the pause and resume above leave
        // no record.
        assertTrue(calls.isEmpty());
        // Selecting "Rec", the name RecordingChannel returns, makes it the channel that receives
        // the lifecycle calls.
        sdk.Login_GS("Rec");
        controller.pause().stop().restart().resume();
        controller.get().onActivityResult(1, 2, null);
        controller.get().onNewIntent(new Intent());
        controller.pause().stop().destroy();
        // onAttachedToWindow never appears here, because this sequence does not attach a window.
        assertEquals(Arrays.asList("start", "login", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onActivityResult 1 2", "onNewIntent", "onPause", "onStop", "onDestroy"), calls);
    }

    @Test
    public void showSdkUiSendsChannelsParamsAndEntries() {
        // All four messages arrive with no looper idle or wait, so they are sent synchronously and
        // in the order 3, 5, 6, 7.
        sdk.ShowSDKUIInterface_GS();
        assertEquals(Arrays.asList(GAME + "code:3;channelName:EWan;label:登录游戏;tips:",
                GAME + "code:5;channelName:EWan;label:充值",
                GAME + "code:6;aKey:YOUR_A_KEY;canSwitchUserIDInGame:0;canBindPhone:0;autoLoginPlatform:EWan;"
                        + "callSDKExitGameWhenDoubleClickEcapse:1",
                GAME + "code:7;"), UnityPlayer.messages);
    }

    @Test
    public void loginGivesTheGameTheUidOfTheLoginServer() throws Exception {
        sdk.Login_GS("EWan");
        // openID must be 1 followed by five digits, as LoginServer numbers uids from 100001.
        // accessToken has the 36 characters of the stub's UUID token, and clientvalue has 32 hex
        // characters.
        assertTrue(await("code:0;").matches(GAME + "code:0;appID:YOUR_APP_ID;appKey:null;pf:EWan;openID:1\\d{5};"
                + "accessToken:[-0-9a-f]{36};.*;clientvalue:[0-9a-f]{32}"));
    }

    @Test
    public void emptyUidAndUnknownPlatformTellTheGameNothing() throws Exception {
        // An empty account still logs in at the stub, but LoginServer sends back no uid for an
        // empty openid, so only a log line results.
        System.setProperty("ewan.account", "");
        sdk.Login_GS("EWan");
        for (int i = 0; i < 500 && !logged("获取到的UID为空："); i++) Thread.sleep(10);
        assertTrue(logged("获取到的UID为空："));
        // QQ has no channel, and its log line is checked without waiting, so this path is
        // synchronous.
        sdk.Login_GS("QQ");
        assertTrue(logged("登录QQ"));
        assertTrue(UnityPlayer.messages.isEmpty());
        // an error status still answers the listener, with no result
        List<String> answers = new CopyOnWriteArrayList<>();
        // LoginServer has no handler for /missing, so the JDK server answers 404. The listener
        // still gets token "t" with a null result.
        SDKHttp.Require(System.getProperty("obbenix.login.host") + "/missing", (http, result, token) -> answers.add(token + ":" + result), "t");
        for (int i = 0; i < 500 && answers.isEmpty(); i++) Thread.sleep(10);
        assertEquals(Arrays.asList("t:null"), answers);
    }

    @Test
    public void chargePaysThePriceServerProductAndCustomInfo() throws Exception {
        sdk.Login_GS("EWan");
        // The login must finish first, because the expected customInfo contains the account
        // player1.
        await("code:0;");
        sdk.Charge_GS("EWan", 7, 30, "Gems", "gem30", "r1", "Hero", "u1", "o1", "t", "ot", "1700000000000", 0, 1, 20, "", "S7");
        PayInfo pay = ewan.payInfo;
        assertEquals(30, pay.price);
        assertEquals("7", pay.serverId);
        assertEquals("Gems", pay.productName);
        assertEquals(1L, pay.productNumber);
        // The expected value is server id 7, role r1, account player1 and the timestamp argument,
        // joined by underscores.
        assertEquals("7_r1_player1_1700000000000", pay.customInfo);
    }

    @Test
    public void sendRoleCollectsDataWithStatusByType() {
        for (String type : new String[]{"enterServer", "createRole", "levelUp", "exitServer", "other"}) {
            // The five types should map to status 1, 2, 3, 4 and 0. The long role id 42 should
            // arrive as the string "42".
            sdk.SendRole_GS("EWan", type, 3, "S3", 42L, "Hero", "1", "War", "m", 9, 100, 0, 1, "gold", 5, 0, "", 0, "");
        }
        int[] status = ewan.collected.stream().mapToInt(c -> c.dataType).toArray();
        assertArrayEquals(new int[]{1, 2, 3, 4, 0}, status);
        CollectInfo info = ewan.collected.get(0);
        assertEquals(Arrays.asList("3", "S3", "42", "Hero", 9),
                Arrays.asList(info.serverId, info.serverName, info.roleId, info.roleName, info.roleLevel));
    }

    @Test
    public void exitDialogConfirmQuitsAndCancelStays() {
        sdk.ExitGame_GS("EWan");
        // Cancel must close the dialog without calling the stub's exit and without any message to
        // the game.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, ewan.exits);
        assertTrue(UnityPlayer.messages.isEmpty());
        sdk.ExitGame_GS("EWan");
        // Confirm calls exit exactly once and sends code 2.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ewan.exits);
        assertEquals(Arrays.asList(GAME + "code:2;"), UnityPlayer.messages);
    }

    private void clickLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs the work that the click posts, so the dialog is closed by the time isShowing
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logoutExitsTheChannelAndASwitchTellsTheGame() throws Exception {
        sdk.LoginOut_GS("EWan");
        // LoginOut_GS by itself raises the stub's exit count from 0 to 1.
        assertEquals(1, ewan.exits);
        sdk.Login_GS("EWan");
        await("code:0;");
        UnityPlayer.messages.clear();
        // The stub stores loginListener during login, so this call depends on the login above.
        ewan.loginListener.onNoticeGameToSwitchAccount();
        assertEquals(Arrays.asList(GAME + "code:1;"), UnityPlayer.messages);
    }

    @Test
    public void agreementPermissionsNetworkAndPlainCalls() {
        sdk.InitSdk_GS(1);
        assertFalse(logged("用户拒绝用户协议"));
        // Only the argument 0 logs the refusal of the user agreement; the 1 above logs nothing.
        sdk.InitSdk_GS(0);
        assertTrue(logged("用户拒绝用户协议"));

        assertFalse(sdk.CheckPermissions());
        shadowOf((Application) controller.get().getApplicationContext()).grantPermissions(sdk.Permissions);
        assertTrue(sdk.CheckPermissions());
        // String.split drops the trailing empty piece, so "android.permission.CAMERA;" gives one
        // entry. CAMERA was not granted, so the check turns false again.
        sdk.SetPermissions("android.permission.CAMERA;");
        assertArrayEquals(new String[]{"android.permission.CAMERA"}, sdk.Permissions);
        assertFalse(sdk.CheckPermissions());

        assertTrue(sdk.isNetworkConnected());
        sdk.RetryUpdate_SG();
        sdk.OnLoginUserCancel("u1");
        sdk.OnLoginUserErrorOrCancel();
        // OnLoginUserCancel appends the uid after code 104, while OnLoginUserErrorOrCancel sends
        // 106 with nothing after it.
        assertEquals(Arrays.asList("SDKInterface.RetryUpdate_SG: retryUpdate", GAME + "code:104;u1", GAME + "code:106;"),
                UnityPlayer.messages);
        sdk.ShowReleaseTips("更新完成");
        // The toast is only recorded after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("更新完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void valuesAreStoredEncodedAndPassSecondsTruncate() {
        Application app = controller.get().getApplication();
        SDKTool.SaveValue(app, "token", "秘密 value");
        // The stored preference text differs from the input, so SaveValue writes an encoded form
        // that GetValue decodes back.
        assertNotEquals("秘密 value", app.getSharedPreferences("___TEMP__", 0).getString("token", null));
        assertEquals("秘密 value", SDKTool.GetValue(app, "token"));
        SDKTool.ClearValue(app, "token");
        assertNull(SDKTool.GetValue(app, "token"));
        // 90500 ms ago is 90.5 s, which is cut to 90. This holds unless the call takes more than
        // 499 ms.
        assertEquals(90, SDKTool.GetPassSeconds(String.valueOf(System.currentTimeMillis() - 90500)));
    }

    /** A second channel that records what reaches it. */
    private static class RecordingChannel extends ChannelCallback {
        /**
         * The list is owned by the test, which compares it after the activity is destroyed.
         */
        private final List<String> calls;

        RecordingChannel(List<String> calls) { this.calls = calls; }

        @Override public void OnChannelStart() { calls.add("start"); }
        @Override public String GetChannelName() { return "Rec"; }
        @Override public void OnInitialize(Application app) { }
        @Override public void OnGameRequireLogin() { calls.add("login"); }
        @Override public void OnHttpCallback(SDKHttp http, String result, Object token) { }
        @Override public void OnGameRequireCharge(SDKOrder order) { }
        @Override public void onDestroy() { calls.add("onDestroy"); }
        @Override public void onResume() { calls.add("onResume"); }
        @Override public void onPause() { calls.add("onPause"); }
        @Override public void onStart() { calls.add("onStart"); }
        @Override public void onStop() { calls.add("onStop"); }
        @Override public void onRestart() { calls.add("onRestart"); }
        @Override public void onAttachedToWindow() { calls.add("onAttachedToWindow"); }
        @Override public void onActivityResult(int req, int res, Intent data) { calls.add("onActivityResult " + req + " " + res); }
        @Override public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
        @Override public void SendRole(SDKRole role) { }
        @Override public void OnGameRequireLoginOut() { }
        @Override public void OnGameRequireExit() { }
        @Override public void OnGameRequireSwitch() { }
    }
}
