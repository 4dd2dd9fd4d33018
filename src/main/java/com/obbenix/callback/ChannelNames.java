package com.obbenix.callback;

/**
 * 
 *  定义渠道 名称
 *
 */
public class ChannelNames {
	/**
	 * 渠道 ChannelNames
	 */
    public static final String ChannelName = "EWan";
}
