/*
 * Plain data holder: a balance id, its name and an amount.
 */
package com.obbenix.sdk;

/**
 * 角色货币
 */
public class SDKRoleBalance {
    public int balanceid;
    public String balancename;
    public int balancenum;
}
