/*
 * Handles the reply to a stored-account login started by LoginStartTask, once DelayedCallback has
 * held it for at least one second from creation. Success records stats and finishes the controller
 * for account type 0. Codes 95 and 80030 show a forbidden-account notice; closing it replaces the
 * screen with AccountLoginController2 when the game config's supportGuest is non-empty. Any other
 * code reruns autoLogin and toasts the message or a default failure text.
 */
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

public final class AutoLoginCallback
  extends AutoLoginController.DelayedCallback
{
  final AutoLoginController controller;
  final PassportInfo info;
  
  public AutoLoginCallback(final AutoLoginController controller, final PassportInfo info)
  {
    // Binds the inner DelayedCallback to this controller; its start time is taken now, so the
    // one-second minimum counts from construction.
    controller.super();
    this.controller = controller;
    this.info = info;
  }
  
  @Override
  protected final void onResult(int status, final String statusMessage)
  {
    if (status == 0)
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
      // On success with a type other than 0 nothing is finished here, and the auto-login screen
      // stays as it is.
      if (info.account.type == 0) {
        controller.finishWithResult(status, statusMessage);
      }
      return;
    }
    if (status == 95)
    {
      AccountForbiddenHelper.showAccountForbidden(controller.host.activity, statusMessage, new DismissCallback()
      {
        @Override
        public final void onCallback()
        {
          String supportGuest = GameConfigHolder.instance.supportGuest;
          if (!TextUtils.isEmpty(supportGuest)) {
            controller.replaceWith(new AccountLoginController2(controller.host, supportGuest), null);
          }
        }
      });
      return;
    }
    // Same dialog as AccountLoginController.showForbiddenDialog, except both buttons then move to
    // AccountLoginController2 when supportGuest is non-empty.
    if (status == 80030)
    {
      final AutoLoginController owner = controller;
      final Activity activity = controller.host.activity;
      String username = info.name;
      final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
      confirmDialog.setContent(ResourceUtils.getFormattedString(activity, "bdp_account_forbidden", username));
      confirmDialog.setButtonA(ResourceUtils.getString(activity, "bdp_account_forbidden_cancle"), new View.OnClickListener()
      {
        @Override
        public final void onClick(View v)
        {
          confirmDialog.dismiss();
          String supportGuest = GameConfigHolder.instance.supportGuest;
          if (!TextUtils.isEmpty(supportGuest)) {
            owner.replaceWith(new AccountLoginController2(owner.host, supportGuest), null);
          }
        }
      });
      confirmDialog.setButtonB(ResourceUtils.getString(activity, "bdp_account_forbidden_connect"), new View.OnClickListener()
      {
        @Override
        public final void onClick(View v)
        {
          confirmDialog.dismiss();
          Intent intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          intent.setData(Uri.parse("https://service.example/contact?_type=wpa&qidian=true"));
          activity.startActivity(intent);
          String supportGuest = GameConfigHolder.instance.supportGuest;
          if (!TextUtils.isEmpty(supportGuest)) {
            owner.replaceWith(new AccountLoginController2(owner.host, supportGuest), null);
          }
          confirmDialog.dismiss();
        }
      });
      confirmDialog.show();
      return;
    }
    // autoLogin runs before the toast. With a saved WEAK_LINE account it logs in as a guest;
    // otherwise it starts the one-key check. Example: an empty statusMessage shows the
    // bdp_account_autologin_fail string.
    controller.autoLogin();
    if (TextUtils.isEmpty(statusMessage))
    {
      ToastUtil.show(controller.getContext(), ResIdUtils.getResId(controller.getContext(), "bdp_account_autologin_fail", "string"));
      return;
    }
    ToastUtil.show(controller.getContext(), statusMessage);
  }
}
