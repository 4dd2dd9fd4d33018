package com.obbenix.sdk;

/**
 * SDK角色信息
 */
public class SDKRole {
    public String type;                      //上报类型
    public int zoneid;                     //区服ID
    public String zonename;                 //区服名称
    public long roleid;                     //角色ID
    public String rolename;                 //角色名称
    public String professionid;              //职业ID
    public String profession;               //职业
    public String gender;                   //性别
    public int rolelevel;                   //角色等级
    public int power;                       //角色战力
    public int vip;                         //VIP等级
    /**
     * Created here so SendRole_GS can fill its fields without a null check.
     */
    public SDKRoleBalance balance = new SDKRoleBalance();            //货币
    public int partyid;                     //当前所在帮派id
    public String partyname;                //当前所在帮派名称
    public int partyroleid;                 //当前角色所在帮派的权限
    public String partyrolename;            //当前角色所在帮派的名称(会长 管理员 帮众)

    /**
     * SendRole_GS never sets these two fields, so they stay null on that path.
     */
    public String createRoleUTCTime;        //角色创建时间戳
    public String currentUTCTime;           //当前时间戳
}
