/*
 * Switch-account click: replaces the auto-login screen with AccountLoginController2 when
 * supportGuest is non-empty, and always sets loginStarted so queued auto-login tasks and the dot
 * animation stop.
 */
package com.baidu.platformsdk.account;

import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.protocol.Config.GameConfigHolder;

public final class ChangeAccountListener
  implements View.OnClickListener
{
  final AutoLoginController controller;
  
  public ChangeAccountListener(AutoLoginController autoLoginController)
  {
    controller = autoLoginController;
  }
  
  @Override
  public final void onClick(View v)
  {
    String supportGuest = GameConfigHolder.instance.supportGuest;
    if (!TextUtils.isEmpty(supportGuest)) {
      controller.replaceWith(new AccountLoginController2(controller.host, supportGuest), null);
    }
    controller.loginStarted = true;
  }
}
