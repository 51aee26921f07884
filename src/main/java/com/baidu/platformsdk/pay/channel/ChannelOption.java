/*
 * Holds one pay channel option. By default an option never expires (expireTime is Long.MAX_VALUE),
 * and value and extra are empty strings.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.ArrayList;
import java.util.List;

public final class ChannelOption<T> {
	String tag;
	
	public String name;

	public String key;

	public String value = "";

	public String summary;

	public int status = 0;

	public T payload;
	
	public long startTime = 0;
	
	public long expireTime = Long.MAX_VALUE;
	
	public List<Long> timestamps = new ArrayList<Long>(1);
	
	public String extra = "";
}
