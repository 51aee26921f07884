/*
 * Keeps one lazily created LoginAdManager with a public visible flag and reports landscape
 * orientation through PlatformCore.
 */
package com.baidu.platform.ui.loginad;

import com.baidu.platform.PlatformCore;

public class LoginAdManager {

	private static volatile LoginAdManager instance = null;
    public boolean visible=false;


	/**
	 * Double-checked locking on the volatile field, so all callers share one instance.
	 */
	public static LoginAdManager getInstance() {
		if (instance == null) {
			synchronized(LoginAdManager.class){
				if (instance == null){
					instance = new LoginAdManager();
				}
			}
		}
		return instance;
	}

    public static boolean isHorizontal(){
        return PlatformCore.getInstance().isLandscape();
    }
}
