/*
 * Message record; ImagePagerAdapter loads its content field as an image URL.
 */
package com.ld.sdk.account.api.result;

public class MsgDataBean {
    public int id;
    public int type;
    public String title;
    public String content;
    public int jumpType;
    public String jumpContent;
}
