/*
 * Stand-in for the EWan channel SDK (a sign-in and billing service that is not part of this project):
 * the account that a login gives.
 */
package cn.ewan.supersdk.open;

public class SuperLogin {
    private final String openId;
    private final String token;
    private final String sign;

    public SuperLogin(String openId, String token, String sign) {
        this.openId = openId;
        this.token = token;
        this.sign = sign;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public String getSign() {
        return sign;
    }
}
