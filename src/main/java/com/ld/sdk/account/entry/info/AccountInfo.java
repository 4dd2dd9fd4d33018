/*
 * Name and ID card number, sent by verifyIdCard as real_name and id_card.
 */
package com.ld.sdk.account.entry.info;

public class AccountInfo {
    public String realName;
    public String card;
}
