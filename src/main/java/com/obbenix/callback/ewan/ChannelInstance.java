/*
 * Connects the game-facing SDKInterface to the channel SDK's SuperPlatform for init, login,
 * payment, role reports, logout and exit. Login is a chain: SDK login success stores openId_,
 * token_ and sign_, then sends an HTTP request with the openid. OnHttpCallback then reads the
 * server's uid into openID, and Login_ reports an SDKUser to the game. Payment passes the order
 * through currentOrder_: OnGameRequireCharge stores it, then startPay reads it. Every SDK call
 * uses activity_ from the base StartChannel, so StartChannel must have run first, and anonymous
 * listeners reach shared state through the static Instance.
 */
package com.obbenix.callback.ewan;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.ewan.supersdk.open.CollectInfo;
import cn.ewan.supersdk.open.InitInfo;
import cn.ewan.supersdk.open.PayInfo;
import cn.ewan.supersdk.open.SuperInitListener;
import cn.ewan.supersdk.open.SuperLogin;
import cn.ewan.supersdk.open.SuperLoginListener;
import cn.ewan.supersdk.open.SuperLogoutListener;
import cn.ewan.supersdk.open.SuperPayListener;
import cn.ewan.supersdk.open.SuperPlatform;

import com.obbenix.callback.ChannelNames;
import com.obbenix.sdk.ChannelCallback;
import com.obbenix.sdk.SDKHttp;
import com.obbenix.sdk.SDKInterface;
import com.obbenix.sdk.SDKJson;
import com.obbenix.sdk.SDKOrder;
import com.obbenix.sdk.SDKRole;
import com.obbenix.sdk.SDKURLBuilder;
import com.obbenix.sdk.SDKUser;

import org.json.JSONObject;

/**
 * 
 * 渠道回调
 *
 */
public class ChannelInstance extends ChannelCallback {
	/**
	 * Assigned in the constructor, so the most recently constructed instance is the one that the
	 * listeners and HTTP requests use.
	 */
	public static ChannelInstance Instance;
	/**
	 * Set only by OnGameRequireCharge just before startPay; startPay and GetCurrentCallbackInfo
	 * dereference it and need it non-null.
	 */
	private SDKOrder currentOrder_;//订单
	final String TokenKey;
	final String UmidKey;

	public ChannelInstance() {
		TokenKey = "Token__";
		UmidKey = "Umid__";
		Instance = this;
	}
	@Override
	public void OnInitialize(Application app) {
	}

	public void OnActive() {
	}
	
	public void onDestroy() {
		
	}
	
	public void onResume() {
		
	}
	
	public void onPause() {
		
	}
	
	public void onStart() {
		
	}
	
	public void onStop() {
		
	}
	
	public void onRestart() {
		
	}

	@Override
	public void onAttachedToWindow() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onNewIntent(Intent intent) {
		
	}

	/**
	 * 登录授权 游戏
	 */
	@Override
	public void OnGameRequireLogin() {
		SuperPlatform.getInstance().login(activity_, new SuperLoginListener() {
            @Override
            public void onLoginSuccess(SuperLogin superLogin) {
                delayToast("登录成功");
                // openId_ is the SDK's own id; it is sent in the request below and also put into
                // the payment custom info.
                openId_ = superLogin.getOpenId();
                token_ = superLogin.getToken();
                sign_ = superLogin.getSign();
                SDKURLBuilder txt = new SDKURLBuilder();
        		txt.Add("openid", openId_);
        		// GET_OPENID_URL ends in "?", so the builder's content becomes the query string.
        		String url = Fetures.GET_OPENID_URL + txt.GetContent();

        		// Require starts the request on its own thread and returns at once; the returned
        		// object is kept so OnHttpCallback can recognise this response by reference.
        		Instance.getOpenIDRequest_ = SDKHttp.Require(url, Instance, Instance);
            }

            @Override
            public void onLoginFail(String errorCode) {
                delayToast("登录失败  msg=" + errorCode);
            }

            @Override
            public void onLoginCancel() {
                delayToast("取消登录");
            }

            @Override
            public void onNoticeGameToSwitchAccount() {

            	// Switching accounts is left to the game, which is told to switch rather than
            	// being given the new login data.
            	SDKInterface.Instance.NotifyGameForSwitch();

            }

            @Override
            public void onSwitchAccountSuccess(SuperLogin superLogin) {

            	SDKInterface.Instance.NotifyGameForSwitch();

            }
        });
	}

	private SDKHttp getOpenIDRequest_; // 获得 uid 
	private SDKHttp loginSignResult_;
	private String token_;
	private String openID;
	private String sign_;
	private String openId_;

    /**
     * Sends token_, the server-supplied openID and sign_ to the LOGIN_SIGN endpoint and keeps the
     * request handle in loginSignResult_.
     */
    private void LoginSign() {
		 
		SDKURLBuilder txt = new SDKURLBuilder();
		txt.Add("access_token", token_);
		txt.Add("openid", openID);
		txt.Add("sign", sign_);
		String url = Fetures.LOGIN_SIGN + txt.GetContent();
		//http 请求
		Instance.loginSignResult_ = SDKHttp.Require(url, Instance, Instance);
	 
	}
	
	/**
	 * Called from OnHttpCallback, so it runs on the HTTP worker thread; the user's openID is the
	 * server's uid, not the SDK's openId_, and the SDK sign travels in clientvalue.
	 */
	private void Login_() {
		delayToast("登录成功");
		SDKUser user = new SDKUser();
		user.accessToken = token_;
		user.openID = openID;
		user.pf = ChannelNames.ChannelName;
		user.appID = Fetures.APP_ID;
		user.clientvalue = sign_;
		delayToast("Login_:" + user.openID);
		SDKInterface.Instance.OnLoginSuccess_SG(user);
	}
	
	public void RequireAccessToken(String token) {
	}
	
	private String GetCurrentCallbackInfo() {
		// Example: zone 5, game user 1001, SDK user "abc", order 77 give
		// "serverid-5*charid-1001*uid-abc*oid-77".
		return "serverid-" + currentOrder_.zoneID
				+ "*charid-" + currentOrder_.gameUserID
				+ "*uid-" + currentOrder_.sdkUserID
				+ "*oid-" + currentOrder_.gameOrderID;
	}

	/**
	 * 支付 接口
	 */
	public void startPay() {
		PayInfo info = new PayInfo(); // 支付 接口
		info.setPrice(currentOrder_.rmbYuan);//订单金额
		info.setServerId(String.valueOf(currentOrder_.zoneID)); // 游戏 区服务 的 id
		info.setProductName(currentOrder_.productName); //订单名称
		info.setProductNumber(1L); // 商品个数
		//自定义参数 区服 id_游戏角色 的 id_openid_时间戳
		String customInfo = currentOrder_.zoneID + "_" + currentOrder_.gameUserID + "_" + openId_ + "_" + currentOrder_.timestamp;// 透传参数
		info.setCutsomInfo(customInfo);
		// The listener only shows toasts; nothing about the payment result is passed back to the
		// game here.
		SuperPlatform.getInstance().pay(activity_, info, new SuperPayListener() {
			@Override
			public void onComplete() {
				delayToast("支付完成");
			}

			@Override
			public void onCancel() {
				delayToast("支付取消");
			}

			@Override
			public void onFail(String errorCode) {
				delayToast("支付失败 msg=" + errorCode);
			}
		}); // 支付回调
	}

	/**
	 * 游戏中充值
	 */
	public void OnGameRequireCharge(SDKOrder order) {
		// Must be stored before startPay, which reads every payment field from currentOrder_.
		currentOrder_ = order;
		startPay();
	}

	/**
	 * http 回调
	 */
	public void OnHttpCallback(SDKHttp http, String result, Object token) {
		// Runs on the SDKHttp worker thread; result is null when the request failed.
		delayToast("return_code:" + result);
			JSONObject json  = SDKJson.ParseJson(result);
			if (json != null) {
				// Responses to any other request pass through with only the toast above.
				if (http == getOpenIDRequest_) {
					int code = SDKJson.GetJsonInt(json, "resultcode");
					// Any resultcode other than 1 ends the login silently, and so does a missing
					// or empty uid.
					if (code == 1) {
						openID = SDKJson.GetJsonString(json, "uid");
						if (openID == null || openID.isEmpty()) {
							delayToast("获取到的UID为空：" + openID);
							return;
						} else {
							Login_();
						}						
					}
				}

			} 
	}

	/***
	 * 更新角色信息  接口
	 */
	@Override
	public void SendRole(SDKRole role) {
		// Maps the role event to the SDK status: enterServer 1, createRole 2, levelUp 3,
		// exitServer 4, and any other type 0.
		int status = 0;
		if (role.type.equals("enterServer")) {
			status = 1;
		} else if (role.type.equals("levelUp")) {
			status = 3;
		} else if (role.type.equals("createRole")) {
			status = 2;
		} else if (role.type.equals("exitServer")) {
			status = 4;
		}
		CollectRoleData(role, status);
	}

	void CollectRoleData(SDKRole role, int etype) {
		// Zone id and role id are sent as strings; the last two arguments are always an empty
		// string and null.
		CollectInfo info = new CollectInfo(etype, String.valueOf(role.zoneid), role.zonename,
				String.valueOf(role.roleid), role.rolename, role.rolelevel, "", null);
		SuperPlatform.getInstance().collectData(activity_, info); //发送角色信息
	}

	/**
	 * 游戏退出
	 */
	@Override
	public void OnGameRequireLoginOut() {
		// Only closes the SDK; unlike the exit paths below, QuitGame_SG is not called.
		SuperPlatform.getInstance().exit(activity_); 
	}

	/**
	 * 退出账号
	 */

	@Override
	public void OnGameRequireSwitch() {
		// No SDK call is made; the game is only told to switch accounts.
		SDKInterface.Instance.NotifyGameForSwitch();
		delayToast("注销账号成功回调");
	}

	@Override
	public void OnGameRequireExit() {
		 
		delayToast("sdk登出");
		SuperPlatform.getInstance().logout(activity_, new SuperLogoutListener() {
            @Override
            public void onGamePopExitDialog() { 
                // Not cancelable, so the dialog can only be closed with one of its two buttons.
                Dialog exitDialog = new AlertDialog.Builder(Instance.activity_).setTitle("提示")
                        .setCancelable(false)
                        .setMessage("您确定要退出游戏吗?")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The SDK exit happens before the game is told to quit, on
                                        // both this path and onGameExit.
                                        SuperPlatform.getInstance().exit(Instance.activity_); 
                        		        SDKInterface.Instance.QuitGame_SG();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                exitDialog.show();
            }

            @Override
            public void onGameExit() {
                SuperPlatform.getInstance().exit(Instance.activity_);
                SDKInterface.Instance.QuitGame_SG();
            }
        });
	}

	/**
	 * 启动 初始化
	 */
	@Override
	public void OnChannelStart() {
		// All identifiers come from Fetures, and debug mode is set to 1 here.
		InitInfo info = new InitInfo();
        info.setAppId(Fetures.APP_ID); // 游戏应用id 
        info.setSignKey(Fetures.SIGN_KEY); // 游戏通信签名秘钥
        info.setPacketId(Fetures.PACKET_ID); // 渠道包id
        info.setDebugMode(1); // 测试模式
		SuperPlatform.getInstance().init(activity_, info, new SuperInitListener() {
			@Override
			public void onSuccess() {
				delayToast("初始化成功");
			}

			@Override
			public void onFail(String errorCode) {
				delayToast("sdk初始化失败   msg=" + errorCode);
			}
		});
	}

	/**
	 * Despite its name, the text is passed straight to ShowToastTips with no delay added here.
	 */
	private void delayToast(final String text) { 
		SDKInterface.Instance.ShowToastTips(text);
	}

	@Override
	public String GetChannelName() {
		return ChannelNames.ChannelName;
	}
 

}
