package com.ld.sdk.account.entry.info;

/**
 * Session state; isAdult comes from a successful verification answer.
 */
public class Session {
    public boolean isAdult;
}
