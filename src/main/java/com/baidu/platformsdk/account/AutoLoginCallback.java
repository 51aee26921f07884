package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.ui.alert.AccountForbiddenHelper;
import com.baidu.platformsdk.ui.alert.DismissCallback;
import com.baidu.platformsdk.protocol.Config.GameConfigHolder;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;

/**
 * Turns the auto-login result into stats, a finish, a forbidden-account dialog, or a retry.
 */
public final class AutoLoginCallback
  extends AutoLoginController.DelayedCallback
{
  final AutoLoginController controller;
  final PassportInfo info;
  
  public AutoLoginCallback(final AutoLoginController controller, final PassportInfo info)
  {
    // Qualified super call: DelayedCallback is an inner class and needs its enclosing controller.
    controller.super();
    this.controller = controller;
    this.info = info;
  }
  
  @Override
  protected final void onResult(int paramInt, final String paramString)
  {
    if (paramInt == 0)
    {
      StatTracker.getInstance(controller.host.activity).track("autologin_success");
      switch (info.account.type)
      {
      case 0:
        StatTracker.getInstance(controller.host.activity).track("autologin_baidu_success");
        break;
      default:
        break;
      }
      if (info.isGuest)
      {
        StatTracker.getInstance(controller.host.activity).track("autologin_guest_success");
        StatService.setUserId(controller.host.activity, info.account.uid);
      }
      // Only user type 0 finishes the flow; other successful types record stats and leave the
      // screen open.
      if (info.account.type == 0) {
        controller.finishWithResult(paramInt, paramString);
      }
      return;
    }
    // Code 95 opens the shared forbidden notice; when it is closed the user is sent to the
    // other-account screen.
    if (paramInt == 95)
    {
      AccountForbiddenHelper.showAccountForbidden(controller.host.activity, paramString, new DismissCallback()
      {
        @Override
        public final void onCallback()
        {
          String str = ((GameConfigHolder)null).instance.supportGuest;
          if (!TextUtils.isEmpty(str)) {
            controller.replaceWith(new AccountLoginController2(controller.host, str), null);
          }
        }
      });
      return;
    }
    // Code 80030 shows a dialog naming the account, with a cancel button and a contact button;
    // both end on the other-account screen.
    if (paramInt == 80030)
    {
      final AutoLoginController localAutoLoginController = controller;
      final Activity localActivity = controller.host.activity;
      String str = info.name;
      final ConfirmDialog localConfirmDialog = new ConfirmDialog(localActivity);
      localConfirmDialog.setContent(ResourceUtils.getFormattedString(localActivity, "bdp_account_forbidden", str));
      localConfirmDialog.setButtonA(ResourceUtils.getString(localActivity, "bdp_account_forbidden_cancle"), new View.OnClickListener()
      {
        @Override
        public final void onClick(View paramAnonymousView)
        {
          localConfirmDialog.dismiss();
          String str = ((GameConfigHolder)null).instance.supportGuest;
          if (!TextUtils.isEmpty(str)) {
            localAutoLoginController.replaceWith(new AccountLoginController2(localAutoLoginController.host, str), null);
          }
        }
      });
      localConfirmDialog.setButtonB(ResourceUtils.getString(localActivity, "bdp_account_forbidden_connect"), new View.OnClickListener()
      {
        @Override
        public final void onClick(View paramAnonymousView)
        {
          localConfirmDialog.dismiss();
          Intent intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          intent.setData(Uri.parse("https://service.example/contact?_type=wpa&qidian=true"));
          localActivity.startActivity(intent);
          String str = ((GameConfigHolder)null).instance.supportGuest;
          if (!TextUtils.isEmpty(str)) {
            localAutoLoginController.replaceWith(new AccountLoginController2(localAutoLoginController.host, str), null);
          }
          localConfirmDialog.dismiss();
        }
      });
      localConfirmDialog.show();
      return;
    }
    // Any other code retries through autoLogin, then shows the server message, or a default text
    // when the message is empty.
    controller.autoLogin();
    if (TextUtils.isEmpty(paramString))
    {
      ToastUtil.show(controller.getContext(), ResIdUtils.getResId(controller.getContext(), "bdp_account_autologin_fail", "string"));
      return;
    }
    ToastUtil.show(controller.getContext(), paramString);
  }
}
