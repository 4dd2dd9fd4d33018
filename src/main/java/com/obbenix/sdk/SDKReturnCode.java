/*
 * Message codes that SDKInterface.SetMessage_SG places after "code:" in every string it sends to
 * Unity, so both sides must agree on these numbers.
 */
package com.obbenix.sdk;

public class SDKReturnCode {
    public static final int PaySuccess = 100; // 支付成功
    public static final int PayCancel = 101; // 用户取消
    public static final int PayError = 102; // 失败
    public static final int PayTokenInvalid = 103; // 令牌失效
    public static final int LoginUserCancel = 104; // 用户取消登录

    public static final int LoginErrorOrCancel = 106; // 登录失败或取消
    public static final int LoginPlatformSuccess = 0; // 登录成功
    public static final int SwitchUserID = 1;
    public static final int QuitGame = 2;
    public static final int AddLoginChannel = 3; // 添加登录渠道到游戏
    public static final int AddChargeChannel = 5; // 添加支付渠道到游戏
    public static final int SetPlatformParams = 6; // 平台信息
    public static final int ShowPlatfomEntrices = 7; // 显示平台入口
    public static final int FormatError = 65535;
}
