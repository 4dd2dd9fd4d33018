/*
 * Holds login results; SDKInterface.OnLoginSuccess_SG sends each of these fields to Unity under
 * its own field name.
 */
package com.obbenix.sdk;

public class SDKUser {
    public String appID;
    public String appKey;
    public String pf;
    public String accessToken;
    public String openID;
    public String refreshToken;
    public String payToken;
    public String pfKey;
    public String openKey;
    public String nickName;
    public String clientvalue;
}
