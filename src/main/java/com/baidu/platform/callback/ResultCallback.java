/*
 * Callback interface that hands a single PlatformResult to its implementer.
 */
package com.baidu.platform.callback;

import com.baidu.platform.PlatformResult;

public interface ResultCallback {
	
	public void onResult(PlatformResult result);
}
