/*
 * Holds a single constant: a log tag string.
 */
package com.obbenix.sdk;

public class SDKPlatforms {
    public static final String LOG_TAG = "Unity_SDK";
}
