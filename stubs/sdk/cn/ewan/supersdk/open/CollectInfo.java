/*
 * Stand-in for the EWan channel SDK (a sign-in and billing service that is not part of this project):
 * the role data of SuperPlatform.collectData.
 */
package cn.ewan.supersdk.open;

public class CollectInfo {
    public final int dataType;
    public final String serverId;
    public final String serverName;
    public final String roleId;
    public final String roleName;
    public final int roleLevel;
    public final String extend;
    public final String extra;

    public CollectInfo(int dataType, String serverId, String serverName, String roleId, String roleName,
                       int roleLevel, String extend, String extra) {
        this.dataType = dataType;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.extend = extend;
        this.extra = extra;
    }
}
