/*
 * Receives the set-password page's confirm, with the password, or its skip.
 */
package com.baidu.platformsdk.pay.setpassword;

/**
 * 说明：设置密码页面的确认与跳过回调
 */
public interface PwdInputListener {

	public void onConfirm(String password);
	
	public void onSkip();
}
