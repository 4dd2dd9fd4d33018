/*
 * Bridges channel SDKs and the Unity game through one static instance. OnStartApplication creates
 * that instance, asks ChannelCallbackMgr to set up SDK channels, then initializes every entry in
 * channels_ with the Application. OnStartMainAcivity stores the activity and start info, and every
 * _GS request later reuses them through EnsureInitialized. Each _GS request finds a channel by
 * name, restarts it, then forwards the request. Messages to the game go through SetMessage_SG as
 * "code:<n>;<payload>", and Activity lifecycle calls are forwarded only to the channel last chosen
 * by Login_GS.
 */
package com.obbenix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.obbenix.callback.ChannelCallbackMgr;
import com.unity3d.player.UnityPlayer;

import java.util.LinkedList;
import java.util.List;

/**
 * 这个类主要是与开发给出的SDK集成
 */
public class SDKInterface {
    /**
     * Null until OnStartApplication runs, so every caller that reaches the singleton, including
     * SDKTool.GetPassSeconds and the login callbacks here, depends on that call coming first.
     */
    public static SDKInterface Instance = null;

    /**
     * Private, so OnStartApplication is the only place an instance is created.
     */
    private SDKInterface()
    {
    }
    //执行时机 显示登陆界面前调
    public void ShowSDKUIInterface_GS()
    {
        isGameLoaded_ = true;
        // Game channels are set up first, and only then is code 7 sent, so Unity receives
        // "code:7;".
        ChannelCallbackMgr.InitGameChannels();
        SetMessage_SG(SDKReturnCode.ShowPlatfomEntrices, "");
    }

    /**
     * 初始化app环境
     *
     * @param app
     */
    public static void OnStartApplication(Application app) {
        // Instance is assigned before InitSDKChannels and OnInitialize run, so code reached from
        // them can already use it, and any channel added to channels_ during InitSDKChannels is
        // then visited by OnInitialize.
        Instance = new SDKInterface();
        ChannelCallbackMgr.InitSDKChannels();
        Instance.OnInitialize(app);
    }

    //region misc methods

    /**
     * 获取全局的Application环境
     *
     * @return
     */
    public Application GetApp() {
        return app_;
    }
    /**
     * 获取全局MainActivity
     *
     * @return
     */
    public Activity GetMainActivity() {
        return activity_;
    }
    /**
     * 初始化所有渠道
     * @param app
     */
    public void OnInitialize(Application app) {
        // app_ is kept because EnsureInitialized later passes this same Application to
        // StartChannel.
        this.app_ = app;
        // Channels are visited in the order they were added, and an empty list does nothing.
        for (int i=0; i<this.channels_.size(); ++i) {
            ChannelCallback cc = this.channels_.get(i);
            cc.OnInitialize(app);
        }
    }
    //endregion

    //region sdk managed methods

    /**
     * 添加一个SDK渠道
     *
     * @param cc
     */
    public void AddSDKChannel(ChannelCallback cc) {
        // No duplicate check: a channel added twice is initialized and started twice, and
        // GetChannel returns the first entry whose name matches.
        this.channels_.add(cc);
    }

    /**
     * 添加一个登录渠道到游戏
     * @param channelName
     * @param label
     * @param tips
     */
    public void AddLoginChannelToGame(String channelName, String label, String tips) {
        // For channelName "qq", label "QQ" and tips "x", Unity receives
        // "code:3;channelName:qq;label:QQ;tips:x".
        SDKStringBuilder sb = new SDKStringBuilder();
        sb.Add("channelName", channelName);
        sb.Add("label", label);
        sb.Add("tips", tips);

        SetMessage_SG(SDKReturnCode.AddLoginChannel, sb.GetContent());
    }

    /**
     * 添加一个支付渠道到游戏
     * @param channelName
     * @param label
     */
    public void AddChargeChannelToGame(String channelName, String label) {
        SDKStringBuilder sb = new SDKStringBuilder();
        sb.Add("channelName", channelName);
        sb.Add("label", label);

        // Sent as code 5 with the two pairs, for example "code:5;channelName:qq;label:QQ".
        SetMessage_SG(SDKReturnCode.AddChargeChannel, sb.GetContent());
    }

    /**
     * 设置渠道固定值
     * @param sb
     */
    public void SetChannelParams(SDKStringBuilder sb) {
        // Sent as code 6 with whatever pairs the caller has already added to sb.
        SetMessage_SG(SDKReturnCode.SetPlatformParams, sb.GetContent());
    }
    /**
     * Stores the activity and start info that EnsureInitialized reuses, then starts every
     * registered channel with app_, so it should follow OnStartApplication.
     */
    public void OnStartMainAcivity(Activity act, String info) {
        this.activity_ = act;
        this.startInfo_ = info;

        for (int i=0; i<this.channels_.size(); ++i) {
            ChannelCallback cc = this.channels_.get(i);
            cc.StartChannel(this.app_, act, info);
        }
    }

    /**
     * 获取启动信息内容
     */
    public String GetStartInfo() {
        return this.startInfo_;
    }
    //endregion

    //region game require logic methods

    private void CallUnityMethod(String method, String content) {
        // Unity delivers content as a single string to the method named MethoodName on the
        // GameObject named GameObjectName.
        UnityPlayer.UnitySendMessage(this.GameObjectName, method, content);
    }
    //打印调试信息
    public void ShowToastTips(String msg) {
        // Writes only a debug log line under SDKPlatforms.LOG_TAG; nothing appears on screen.
        Log.d(SDKPlatforms.LOG_TAG, msg);
    }

    //tips提示
    public void ShowReleaseTips(final String msg) {
        Log.d(SDKPlatforms.LOG_TAG, msg);

        // A Toast has to be created on a Looper thread, so the SDKTips runnable is posted to the
        // main looper, which lets this be called from any thread. activity_ is read now, so it is
        // the activity set by OnStartMainAcivity.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new SDKTips(activity_, msg));
    }
    /**
     * 向游戏发送消息
     * @param code
     * @param message
     */
    private void SetMessage_SG(int code, String message) {
        // 消息内容可能包含令牌, 日志只记录消息码
        Log.d(SDKPlatforms.LOG_TAG, String.valueOf(code));
        // The ';' after the code is always added, so an empty message still yields a trailing
        // separator, for example "code:2;" from QuitGame_SG.
        this.CallUnityMethod(this.MethoodName, "code:" + code + ";" + message);
    }

    private boolean isGameLoaded_ = false;
    public void QuitGame_SG() {
        SetMessage_SG(SDKReturnCode.QuitGame, "");
    }

    /**
     * 用户拒绝用户协议
     */
    public void InitSdk_GS(int code) {
        //0:拒绝 1:同意
        switch (code)
        {
        // Only 1 passes silently; every other value, not just 0, logs the fixed message.
        case 1:
            break;
        default:
            this.ShowToastTips("\u7528\u6237\u62d2\u7edd\u7528\u6237\u534f\u8bae");
            break;
        }
    }
    //游戏登陆成功回调
    public void OnLoginSuccess_SG(SDKUser user)
    {
        Instance.ShowToastTips("\u767b\u5f55\u6210\u529f");
        // The eleven user fields go out in this fixed key order, and a null field is appended by
        // StringBuilder as the text "null".
        SDKStringBuilder sb = new SDKStringBuilder();
        sb.Add("appID", user.appID);
        sb.Add("appKey", user.appKey);
        sb.Add("pf", user.pf);
        sb.Add("openID", user.openID);
        sb.Add("accessToken", user.accessToken);
        sb.Add("refreshToken", user.refreshToken);
        sb.Add("payToken", user.payToken);
        sb.Add("pfKey", user.pfKey);
        sb.Add("openKey", user.openKey);
        sb.Add("nickName", user.nickName);
        sb.Add("clientvalue", user.clientvalue);
        // Sent as code 0.
        Instance.SetMessage_SG(SDKReturnCode.LoginPlatformSuccess, sb.GetContent()); // 登陆成功
    }
    //登陆失败或用户取消登陆
    public void OnLoginUserErrorOrCancel()
    {
        // Code 106 with no payload.
        Instance.SetMessage_SG(SDKReturnCode.LoginErrorOrCancel, "");
    }
    //用户取消登陆
    public void OnLoginUserCancel(String userID)
    {
        // The payload is the bare userID with no key, for example "code:104;u123".
        Instance.SetMessage_SG(SDKReturnCode.LoginUserCancel, userID); // 用户取消
    }
    //登陆用户逻辑(发起登陆)
    public void Login_GS(String platform) {
        // The log line is written even when no channel matches the name.
        this.ShowToastTips("\u767b\u5f55" + platform);
        ChannelCallback chan = this.GetChannel(platform);
        // An unknown name does nothing more, and currentChannel_ keeps its previous value.
        if (chan != null) {
            this.EnsureInitialized(chan);
            chan.OnGameRequireLogin();
            // This is the only place currentChannel_ is set, and only after OnGameRequireLogin
            // returns, so lifecycle forwarding starts only after a login request that found its
            // channel.
            this.currentChannel_ = chan;
        }
    }

    /**
     * StartChannel is called on every request, not just the first, with the stored app_, activity_
     * and startInfo_. These are null until OnStartApplication and OnStartMainAcivity have run.
     */
    public void EnsureInitialized(ChannelCallback chan) { // 渠道初始化
        if (chan != null) {
            chan.StartChannel(this.app_, this.activity_, this.startInfo_);
        }
    }
    //按名称查找渠道
    public ChannelCallback GetChannel(String platform) {
        for (int i=0; i<this.channels_.size(); ++i) {
            ChannelCallback cb = this.channels_.get(i);
            // Exact, case-sensitive linear match where the first hit wins. A null platform never
            // matches, so the method returns null.
            if (cb.GetChannelName().equals(platform)) {
                return cb;
            }
        }
        return null;
    }

    public void LoginOut_GS(String platform) {
        ChannelCallback chan = this.GetChannel(platform);
        if (chan != null) {
            this.EnsureInitialized(chan);
            chan.OnGameRequireLoginOut();
        }
        // The log line is written after forwarding, whether or not a channel matched.
        this.ShowToastTips("\u767b\u51fa" + platform);
    }

    //切换账号
    public final void NotifyGameForSwitch() {
        this.ShowToastTips("\u5207\u6362\u8d26\u53f7");
        // Code 1 with no payload.
        SetMessage_SG(SDKReturnCode.SwitchUserID, "");
    }
    //退出游戏回调逻辑
    public void ExitGame_GS(String platform) {
        // As with login, an unknown platform only produces the log line.
        ChannelCallback chan = this.GetChannel(platform);
        if (chan != null) {
            this.EnsureInitialized(chan);
            chan.OnGameRequireExit();
        }
        this.ShowToastTips("\u9000\u51fa\u6e38\u620f");
    }

    //region charge logic

    /**
     * 支付
     */
    public void Charge_GS(String platform, int zoneID, int rmbYuan, String productName,
                          String productID, String gameUserID, String gameUserName, String sdkUserID,
                          String gameOrderID, String tokenID, String orderToken, String timestamp,
                          int balance,int vip,int level,String faction,String serverName) {
        // 仅用于日志, 不包含令牌
        SDKStringBuilder sb = new SDKStringBuilder();
        sb.Add("platform", String.valueOf(platform));
        sb.Add("zoneID", String.valueOf(zoneID));
        sb.Add("rmb", String.valueOf(rmbYuan));
        sb.Add("productName", String.valueOf(productName));
        sb.Add("productID", String.valueOf(productID));
        sb.Add("gameUserID", String.valueOf(gameUserID));
        sb.Add("gameUserName", String.valueOf(gameUserName));
        sb.Add("sdkUserID", String.valueOf(sdkUserID));
        sb.Add("gameOrderID", String.valueOf(gameOrderID));
        sb.Add("timestamp", String.valueOf(timestamp));
        sb.Add("balance", String.valueOf(balance));
        sb.Add("vip", String.valueOf(vip));
        sb.Add("level", String.valueOf(level));
        sb.Add("faction", String.valueOf(faction));
        sb.Add("serverName", String.valueOf(serverName));
        // The order carries tokenID and orderToken to the channel, though they are kept out of the
        // log text above.
        SDKOrder order = new SDKOrder();
        order.platform = platform;
        order.zoneID = zoneID;
        order.rmbYuan = rmbYuan;
        order.productName = productName;
        order.productID = productID;
        order.gameUserID = gameUserID;
        order.gameUserName = gameUserName;
        order.sdkUserID = sdkUserID;
        order.gameOrderID = gameOrderID;
        order.tokenID = tokenID;
        order.orderToken = orderToken;
        order.platform = platform;
        order.timestamp = timestamp;
        order.balance = balance;
        order.vip = vip;
        order.level = level;
        order.faction = faction;
        order.serverName = serverName;

        this.ShowToastTips("\u652f\u4ed8\uff1a" + sb.GetContent());

        // The order is built and logged before the lookup, so an unknown platform still logs and
        // the order is then dropped.
        ChannelCallback chan = this.GetChannel(platform);
        if (chan != null) {
            this.EnsureInitialized(chan);
            chan.OnGameRequireCharge(order);
        }
    }

    /**
     * 角色上报
     */
    public void SendRole_GS(String platform, String type, int zoneid, String zonename, long roleid, String rolename, String professionid,
                            String profession, String gender, int rolelevel, int power, int vip, int balanceid, String balancename,
                            int balancenum, int partyid, String partyname, int partyroleid, String partyrolename)

    {
        // SDKRole creates its balance object, so its sub-fields can be set directly.
        // createRoleUTCTime and currentUTCTime are not set here and stay null.
        SDKRole sdkrole = new SDKRole();
        sdkrole.type = type;
        sdkrole.zoneid = zoneid;
        sdkrole.zonename = zonename;
        sdkrole.roleid = roleid;
        sdkrole.rolename = rolename;
        sdkrole.professionid = professionid;
        sdkrole.profession = profession;
        sdkrole.gender = gender;
        sdkrole.rolelevel = rolelevel;
        sdkrole.power = power;
        sdkrole.vip = vip;
        sdkrole.balance.balanceid = balanceid;
        sdkrole.balance.balancename = balancename;
        sdkrole.balance.balancenum = balancenum;
        sdkrole.partyid = partyid;
        sdkrole.partyname = partyname;
        sdkrole.partyroleid = partyroleid;
        sdkrole.partyrolename = partyrolename;

        // If no channel matches, the role report is dropped without a log.
        ChannelCallback chan = this.GetChannel(platform);
        if (chan != null) {
            this.EnsureInitialized(chan);
            chan.SendRole(sdkrole);
        }
    }
    //endregion

    /**
     * 生命周期中常见的activity的方法回调
     */
    public void onDestroy() {
        // Lifecycle calls reach only currentChannel_. Before any Login_GS finds a channel they do
        // nothing, and other registered channels never receive them.
        if (this.currentChannel_ != null) {
            this.currentChannel_.onDestroy();
        }
    }

    public void onResume() {
        if (this.currentChannel_ != null) {
            this.currentChannel_.onResume();
        }
    }

    public void onPause() {
        if (this.currentChannel_ != null) {
            this.currentChannel_.onPause();
        }
    }

    public void onStart() {
        if (this.currentChannel_ != null) {
            this.currentChannel_.onStart();
        }
    }

    public void onStop() {
        if (this.currentChannel_ != null) {
            this.currentChannel_.onStop();
        }
    }

    public void onAttachedToWindow() {
        if (this.currentChannel_ != null) {
            this.currentChannel_.onAttachedToWindow();
        }
    }

    public void onRestart() {
        if (this.currentChannel_ != null) {
            this.currentChannel_.onRestart();
        }
    }
    /**
     * SDK回调处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded only to the channel chosen by the last successful
        // Login_GS lookup.
        if (this.currentChannel_ != null) {
            this.currentChannel_.onActivityResult(requestCode, resultCode, data);
        }
    }
    //启动第三方回调
    public void onNewIntent(Intent intent) {
        if (this.currentChannel_ != null) {
            this.currentChannel_.onNewIntent(intent);
        }
    }

    //endregion

    private Application app_;

    private Activity activity_;

    private ChannelCallback currentChannel_;

    /**
     * These two names must match a GameObject and method on the Unity side, or UnitySendMessage
     * has no receiver.
     */
    private String GameObjectName = "SDKInterface";
    private String MethoodName = "SetMessage_SG";

    private String startInfo_;

    /**
     * Channels are read by index in every loop and in GetChannel.
     */
    private List<ChannelCallback> channels_ = new LinkedList<ChannelCallback>();

    /**
     * 检查网络是否可用
     * @return
     */
    public boolean isNetworkConnected() {
        // Returns false when SDKApplication.context is null or there is no active network, and
        // otherwise returns that network's isAvailable result.
        if (SDKApplication.context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) SDKApplication.context.getSystemService(SDKApplication.context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    // 请求更新
    public void RetryUpdate_SG() {
        // Calls the Unity method RetryUpdate_SG directly rather than through SetMessage_SG, so the
        // content has no "code:" prefix.
        CallUnityMethod(
                "RetryUpdate_SG",
                "retryUpdate"
        );
    }
    // 初始化子渠道sdk
    public void InitYSDK() {}

    public boolean CheckPermissions()
    {
        // Below API 23 there are no runtime permissions, so the method returns true without
        // checking. Otherwise it stops at the first permission not granted and checks against
        // activity_.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for(int i=0;i<Permissions.length;i++)
            {
                String permissionStr = Permissions[i];
                int permission = ContextCompat.checkSelfPermission(activity_, permissionStr);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    //设置权限
    public String[] Permissions = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Replaces the whole list with ';'-separated names. For example "a;b;" yields two entries,
     * because split drops trailing empty strings, and a null argument throws NullPointerException.
     */
    public void SetPermissions(String permissionsStr)
    {
        Permissions = permissionsStr.split(";");
        for(int i=0;i<Permissions.length;i++)
        {
            Log.d("SetPermissions",Permissions[i]);
        }
    }

}
