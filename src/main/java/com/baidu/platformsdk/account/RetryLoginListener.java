/*
 * Retry click handled like ChangeAccountListener: moves to AccountLoginController2 when
 * supportGuest is non-empty and always sets loginStarted so pending auto-login work stops.
 */
package com.baidu.platformsdk.account;

import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.protocol.Config.GameConfigHolder;

public final class RetryLoginListener
  implements View.OnClickListener
{
  final AutoLoginController controller;
  
  public RetryLoginListener(AutoLoginController autoLoginController)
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
