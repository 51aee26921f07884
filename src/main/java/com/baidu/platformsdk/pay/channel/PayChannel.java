package com.baidu.platformsdk.pay.channel;

import java.util.List;

/**
 * Payment channel entry with its options.
 */
public final class PayChannel {
	
	/**
	 * Matched case-insensitively against channel codes by ChannelFilter.
	 */
	public String code;
	
	public String name;
	
	public String description;
	
	public int priority = 0;
	
	public List<ChannelOption<?>> options;
}
