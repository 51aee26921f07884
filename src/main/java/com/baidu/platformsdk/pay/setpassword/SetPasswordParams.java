/*
 * Holds the data and callbacks for the set-password flow and creates its pages. Both controller
 * factories return a SetPasswordPage sharing this object and differ only in useAltLayout; closing
 * is forwarded to closeListener.
 */
package com.baidu.platformsdk.pay.setpassword;

import android.os.Bundle;

import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.listener.CloseListener;
import com.baidu.platformsdk.pay.paycenter.PayCenterFrame;
import com.baidu.platformsdk.pay.paycenter.PayPresenter;

/**
 * 说明：设置支付密码参数
 */
public final class SetPasswordParams extends PayPresenter {
	
	public String accountToken;
	public String accountName;
	/**
	 * Read by SetPasswordPage on confirm and skip; when it is null, those taps do nothing.
	 */
	public PwdInputListener pwdListener;
	public CloseListener closeListener; //关闭监听
	
	public SetPasswordParams(ControllerHost host) {
		super(host);
	}
	
    /**
     * Both reload and onPayFinished restart loading through the base presenter.
     */
    public void reload() {
        super.startLoading();
    }

	@Override
	public void onPayFinished() {
		super.startLoading();
		
	}

	/**
	 * The primary page uses the alternate layout and the secondary page does not; onContentAttached
	 * depends on this flag.
	 */
	@Override
	public ChildController createPrimaryController(ControllerHost host) {
		ChildController page = new SetPasswordPage(host, this);
		((PayCenterFrame)page).useAltLayout = true;
		return page;
	}

	@Override
	public ChildController createSecondaryController(ControllerHost host) {
		ChildController page = new SetPasswordPage(host, this);
		((PayCenterFrame)page).useAltLayout = false;
		return page;
	}

	@Override
	public void onVisibilityChanged(boolean isShow, Bundle arg1) {
		super.onVisibilityChanged(isShow, arg1);
	}
	
	@Override
	public void notifyClosed() {
		// Does nothing when no close listener is set.
		if (closeListener != null) {
			closeListener.onClose();
		}
	}
}
