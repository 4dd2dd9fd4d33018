/*
 * Holds the login server endpoints and the app identifiers used when starting the SDK.
 */
package com.obbenix.callback.ewan;

public class Fetures {
	//登录服务器地址, 系统属性 obbenix.login.host 可改
	private static final String HOST = System.getProperty("obbenix.login.host", "http://203.0.113.10");
	public static final String GET_UID_URL = HOST + "/Xq/xqLogin?";
	public static final String LOGIN_SIGN = HOST + "/Xq/xqLoginOpenid?";
	public static final String GET_OPENID_URL = HOST + "/Yw/ywGetUid?";
	//*渠道 检测信息 ：应用id 
	public static final String APP_ID = "YOUR_APP_ID";
	//游戏通信的签名秘钥 	
	public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    public static final String PACKET_ID = "YOUR_PACKET_ID";

}
