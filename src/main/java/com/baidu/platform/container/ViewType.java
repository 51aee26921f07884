/*
 * Lists the container's pages, each with a numeric view id. ContainerLauncher puts viewId into the
 * launch intent as "sdk_view_id", or passes the constant itself to an already running container.
 */
package com.baidu.platform.container;

/**
 * 设置启动View界面
 * 
 * 
 */
public enum ViewType {

	/**
	 * 开启浮标
	 */
	VT_FloatView(308),

	/**
	 * 游戏公告
	 */
	VT_AnnounceView(309),

	/**
	 * 登录页面。
	 */
	VT_BDUserLoginView(101),

	/**
	 * 账号注册view。
	 */
	VT_BDUserRegisterView(111),

	/**
	 * 忘记密码view。
	 */
	VT_BDForgetPswView(112),

	/**
	 * 修改密码view。
	 */
	VT_BDFixPswView(113),

	/**
	 * 绑定手机view。
	 */
	VT_BDBindPhoneView(114),

	/**
	 * 升级界面view。
	 */
	VT_BDUpgradeView(118),

	/**
	 * 绑定账号登录view。
	 */
	VT_BDBindLoginView(119),
	
	VT_BD91ForgetPsw(115),
	
	VT_BDTYEPLAYERVIEW(116),
	
	VT_BD91FIXPSW(117),
	
	/**
	 * 扩展view。
	 */
	VT_BDExtendView(120);

	public final int viewId;

	ViewType(int viewId) {
		this.viewId = viewId;
	}

}
