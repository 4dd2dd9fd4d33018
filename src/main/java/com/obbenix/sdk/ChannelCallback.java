package com.obbenix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * 
 * @类实现描述 渠道回调
 */
public abstract class ChannelCallback implements SDKHttpListener {
	protected String startInfo_;
	protected Activity activity_;
	protected Application app_;
	private boolean active_ = false;
	private boolean started_ = false;

	public final void StartChannel(Application app, Activity activity, String startInfo) {
		if (!started_) {
			app_ = app;
			activity_ = activity;
			startInfo_ = startInfo;
			OnChannelStart();
			started_ = true;
		}
	}

	/**
	 * 渠道启动
	 */
	public abstract void OnChannelStart();

	/**
	 * 获取渠道名字
	 * 
	 * @return 渠道名字
	 */
	public abstract String GetChannelName();

	/**
	 * 初始化
	 * 
	 * @param app
	 */

	public abstract void OnInitialize(Application app);

	// 游戏 授权
	public abstract void OnGameRequireLogin();

	/**
	 * http 回调
	 * 
	 * @param http
	 * @param result
	 * @param token
	 */
	@Override
	public abstract void OnHttpCallback(SDKHttp http, String result, Object token);

	/**
	 * 充值
	 * 
	 * @param order
	 */
	public abstract void OnGameRequireCharge(SDKOrder order);

	/**
	 * 销毁
	 */
	public abstract void onDestroy();

	/**
	 * 恢复游戏
	 */
	public abstract void onResume();

	/**
	 * 暂停游戏
	 */
	public abstract void onPause();

	/**
	 * 启动
	 */
	public abstract void onStart();

	/**
	 * 停止游戏
	 */
	public abstract void onStop();

	/**
	 * 重新启动
	 */
	public abstract void onRestart();

	/**
	 * 窗口附加
	 */
	public abstract void onAttachedToWindow();

	/**
	 * Activity 返回结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * 新的 Intent
	 * 
	 * @param intent
	 */
	public abstract void onNewIntent(Intent intent);

	/**
	 * 角色数据
	 * 
	 * @param role
	 */
	public abstract void SendRole(SDKRole role);

	/**
	 * 游戏 登出
	 */
	public abstract void OnGameRequireLoginOut();

	/**
	 * 游戏 退出
	 */
	public abstract void OnGameRequireExit();

	/**
	 * 注销返回
	 */
	public abstract void OnGameRequireSwitch();

}
