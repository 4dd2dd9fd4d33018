/*
 * Stand-in for the EWan channel SDK (a sign-in and billing service that is not part of this project):
 * the game's settings for SuperPlatform.init.
 */
package cn.ewan.supersdk.open;

public class InitInfo {
    public String appId;
    public String signKey;
    public String packetId;
    public int debugMode;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setDebugMode(int debugMode) {
        this.debugMode = debugMode;
    }
}
