/*
 * Registers the channel implementation with the shared SDKInterface and gives the game its login
 * and charge entries plus a block of channel parameters. Creating ChannelInstance in
 * InitSDKChannels also sets its static Instance, which the channel's listeners later use.
 */
package com.obbenix.callback;

import com.obbenix.callback.ewan.ChannelInstance;
import com.obbenix.sdk.SDKInterface;
import com.obbenix.sdk.SDKStringBuilder;

/**
 * 
 *  SDK 回调初始化 管理
 *  
 *
 */
public class ChannelCallbackMgr
{
	/**
	 * SDK 回调
	 */
	public static void InitSDKChannels()
	{
		SDKInterface.Instance.AddSDKChannel(new ChannelInstance());
	}
	
	/**
	 * 频道 初始化回调参数
	 */
	public static void InitGameChannels()
	{
		SDKInterface.Instance.AddLoginChannelToGame(ChannelNames.ChannelName, "登录游戏", "");
		SDKInterface.Instance.AddChargeChannelToGame(ChannelNames.ChannelName, "充值");
		// Each key gets a string or a 0/1 integer value, and the whole set is handed over in one
		// SetChannelParams call.
		SDKStringBuilder txt = new SDKStringBuilder();
		txt.Add("aKey", "YOUR_A_KEY");
		txt.Add("canSwitchUserIDInGame", 0);
		txt.Add("canBindPhone", 0);
		txt.Add("autoLoginPlatform", ChannelNames.ChannelName);
		txt.Add("callSDKExitGameWhenDoubleClickEcapse", 1);
		SDKInterface.Instance.SetChannelParams(txt);
	}
}
