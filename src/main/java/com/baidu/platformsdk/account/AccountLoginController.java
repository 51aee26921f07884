/*
 * Shows a login chooser and turns each choice into a login that ends the controller through
 * finishWithResult. The passport button and the two third-party buttons share one listener. That
 * listener runs an account SDK initializer behind a loading indicator and starts the chosen flow
 * from the initializer's onStart. The passport page reports back through onLoginResult, which
 * trades the passport session for a platform login. The guest button either logs in locally in
 * WEAK_LINE mode or asks the server for game info first. The controller field is set in
 * createView, so createView must run before onViewCreated or onLoginResult.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.ui.alert.AccountForbiddenHelper;
import com.baidu.platformsdk.ui.alert.DismissCallback;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.account3.AccountSdkInitializer;
import com.baidu.platformsdk.performance.DeviceStateTag;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

public final class AccountLoginController
  extends BaseController
  implements ViewLifecycle
{
  /**
   * When true, canGoBack defers to BaseController and the cancel button can finish with -1002.
   * When false, canGoBack returns true and the cancel label is emptied.
   */
  public boolean hasAccount;
  private LinearLayout wxLoginButton;
  /**
   * Self reference assigned in createView; the nested listeners and callbacks reach the host and
   * loading helpers through it, so it is null until createView runs.
   */
  AccountLoginController controller;
  private LinearLayout qqLoginButton;
  private LinearLayout guestLoginButton;
  private TextView guestLoginText;
  /**
   * Read once in onViewCreated, so it must be set before the view is created to turn the guest
   * button into a cancel button.
   */
  boolean waitingCancel;
  private LinearLayout baiduLoginButton;
  private TextView titleText;
  
  public AccountLoginController(ControllerHost controllerHost)
  {
    super(controllerHost);
  }
  
  /**
   * Builds a two-button dialog with the username formatted into the forbidden-account text. Button
   * A only closes it. Button B closes it and opens the support contact page with an ACTION_VIEW
   * intent. onLoginResult uses it when the platform login answers 80030.
   */
  public static void showForbiddenDialog(final Context context, String username)
  {
    final ConfirmDialog confirmDialog = new ConfirmDialog(context);
    confirmDialog.setContent(ResourceUtils.getFormattedString(context, "bdp_account_forbidden", username));
    confirmDialog.setButtonA(ResourceUtils.getString(context, "bdp_account_forbidden_cancle"), new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        confirmDialog.dismiss();
      }
    });
    confirmDialog.setButtonB(ResourceUtils.getString(context, "bdp_account_forbidden_connect"), new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        confirmDialog.dismiss();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://service.example/contact?_type=wpa&qidian=true"));
        context.startActivity(intent);
        confirmDialog.dismiss();
      }
    });
    confirmDialog.show();
  }
  
  /**
   * Inflates the layout by resource name and caches the title, the four buttons and the guest
   * label for onViewCreated; start_login is tracked every time the view is built.
   */
  @Override
  public final View createView(Activity hostActivity)
  {
    controller = this;
    View view = LayoutInflater.from(hostActivity).inflate(ResIdUtils.getResId(hostActivity, "bdp_view_select_account_login", "layout"), null);
    titleText = ((TextView)view.findViewById(ResIdUtils.getResId(hostActivity, "txtTitle", "id")));
    baiduLoginButton = ((LinearLayout)view.findViewById(ResIdUtils.getResId(hostActivity, "btnLogin", "id")));
    wxLoginButton = ((LinearLayout)view.findViewById(ResIdUtils.getResId(hostActivity, "btnOtherLoginWx", "id")));
    qqLoginButton = ((LinearLayout)view.findViewById(ResIdUtils.getResId(hostActivity, "btnOtherLoginQQ", "id")));
    guestLoginButton = ((LinearLayout)view.findViewById(ResIdUtils.getResId(hostActivity, "btnGuestLogin", "id")));
    guestLoginText = ((TextView)view.findViewById(ResIdUtils.getResId(hostActivity, "btnGuestLoginTxt", "id")));
    StatTracker.getInstance(host.activity).track("start_login");
    return view;
  }
  
  /**
   * resultCode 0 means the passport login succeeded. The session's bduss, username and uid then go
   * to AccountFacade.loginWithBduss under a loading dialog, and that reply decides the outcome: 0
   * finishes with 0, 95 shows the forbidden alert, 80030 shows showForbiddenDialog, and any other
   * code toasts desc. Any non-zero resultCode ends in a toast instead.
   */
  @Override
  public final void onLoginResult(int resultCode, String resultDesc)
  {
    new StringBuilder("login onCallback").append(resultCode).append("  ").append(resultDesc).append("  ").append((Object)null);
    LogUtils.debug();
    if (resultCode == 0)
    {
      StatTracker.getInstance(controller.host.activity).track("login_success");
      controller.showLoadingById(ResIdUtils.getResId(controller.getContext(), "bdp_dialog_loading_login", "string"));
      // Relies on the passport manager holding a session once resultCode is 0; its fields are read
      // directly.
      SapiAccount passportSession = SapiAccountManager.getInstance().getSession();
      String bduss = passportSession.bduss;
      final String passportName = passportSession.username;
      String uid = passportSession.uid;
      AccountFacade.loginWithBduss(controller.getContext(), passportName, bduss, uid, new ICallback<Object>()
      {
        @Override
        public final void onCallback(int code, String desc, Object data)
        {
          // Records whether the platform login succeeded before the loading dialog is hidden.
          PerformanceReporter.reportTag(controller.getContext(), DeviceStateTag.create2(204).withState(code == 0));
          controller.hideLoading();
          if (code == 0)
          {
            Context context = controller.getContext();
            controller.finishWithResult(0, context.getString(ResIdUtils.getResId(context, "bdp_passport_login", "string")));
            return;
          }
          if (code == 95)
          {
            // The dismiss callback is empty, so after code 95 the chooser stays open for another
            // attempt.
            AccountForbiddenHelper.showAccountForbidden(controller.host.activity, desc, new DismissCallback()
            {
              @Override
              public final void onCallback()
              {
              }
            });
            return;
          }
          if (code == 80030)
          {
            AccountLoginController.showForbiddenDialog(controller.host.activity, passportName);
            return;
          }
          ToastUtil.show(controller.getContext(), desc);
        }
      });
      // Runs right after the request is sent, not when it succeeds, so the stats user id is the
      // passport uid even if the platform login later fails.
      StatService.setUserId(controller.getContext(), passportSession.uid);
      return;
    }
    LogUtils.error("BaiduPlatformSDK", "pass login fail");
    // For example, a null resultDesc shows the bdp_error_fail_login string, while "timeout" is
    // shown as is.
    String message = resultDesc == null ? controller.host.activity.getString(ResIdUtils.getResId(controller.host.activity, "bdp_error_fail_login", "string")) : resultDesc;
    ToastUtil.show(controller.getContext(), message);
  }
  
  @Override
  public final void onViewCreated(final Activity hostActivity, View rootView)
  {
    // Tells the buttons apart by comparing v with the cached views; a view matching none of them
    // only runs the initializer and hides loading.
    View.OnClickListener local1 = new View.OnClickListener()
    {
      @Override
      public final void onClick(final View v)
      {
        // onStart fires once the account SDK is ready and launches the flow for the clicked
        // button; onError toasts desc. Both paths hide the loading shown just before
        // runInitializer.
        AccountSdkInitializer initializer = new AccountSdkInitializer(getContext())
        {
          @Override
          public final void onStart(Context context)
          {
            if (v == baiduLoginButton)
            {
              StatTracker.getInstance(context).track("login_baidu_click");
              // Opens the landscape passport web login with request value 4 and hands over this
              // controller as the receiver.
              SapiWebActivityNew.startHorizontalScreenLogin(hostActivity, 4, controller);
            }
            else if (v == wxLoginButton)
            {
              new ThirdPartyLoginHelper(controller, controller).loginWeChat(1);
            }
            else if (v == qqLoginButton)
            {
              new ThirdPartyLoginHelper(controller, controller).loginQq(1);
            }
            // Loading is hidden as soon as the flow is launched, not when it ends; the passport
            // path shows its own loading again in onLoginResult.
            controller.hideLoading();
          }
          
          @Override
          public final void onError(Context context, int code, String desc)
          {
            ToastUtil.show(context, desc);
            controller.hideLoading();
          }
        };
        controller.showLoading((String)null);
        AccountFacade.runInitializer(getContext(), initializer);
      }
    };
    baiduLoginButton.setOnClickListener(local1);
    wxLoginButton.setOnClickListener(local1);
    qqLoginButton.setOnClickListener(local1);
    // In WEAK_LINE mode the guest login is local and the screen finishes 600 ms later. Otherwise
    // the game-info query must answer 0 before finishing; any other code toasts desc and leaves
    // the chooser open.
    guestLoginButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        StatTracker.getInstance(host.activity).track("start_login_guest");
        if ((BDGameSDK.getSetting() != null) && (BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE))
        {
          GuestLogin.loginAsGuest(getContext());
          // guest_set is tracked inside the delayed runnable, after finishWithResult is called.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
          {
            @Override
            public final void run()
            {
              finishWithResult(0, getContext().getString(ResIdUtils.getResId(getContext(), "bdp_passport_login", "string")));
              StatTracker.getInstance(host.activity).track("guest_set");
            }
          }, 600L);
          return;
        }
        showLoadingById(ResIdUtils.getResId(getContext(), "bdp_dialog_loading_login", "string"));
        AccountFacade.queryGameInfo(getContext(), new ICallback<Object>()
        {
          @Override
          public final void onCallback(int code, String desc, Object data)
          {
            hideLoading();
            Context context = getContext();
            if (code == 0)
            {
              StatTracker.getInstance(host.activity).track("guest_set");
              finishWithResult(0, context.getString(ResIdUtils.getResId(context, "bdp_passport_login", "string")));
              return;
            }
            ToastUtil.show(getContext(), desc);
          }
        });
      }
    });
    // When waiting to cancel, the guest button becomes "取消" and its guest listener is replaced;
    // finishing with -1002 only happens when an account exists.
    if (waitingCancel)
    {
      guestLoginText.setText("取消");
      guestLoginButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View v)
        {
          if (hasAccount) {
            controller.finishWithResult(-1002, controller.host.activity.getString(ResIdUtils.getResId(controller.host.activity, "bdp_passport_login_cancel", "string")));
          }
        }
      });
      // Without an account the label is emptied as well, so the button shows no text.
      if (!hasAccount) {
        guestLoginText.setText("");
      }
    }
  }
  
  /**
   * Each time the screen becomes visible the layout is refreshed for the current orientation;
   * params are ignored.
   */
  @Override
  public final void onVisibilityChanged(boolean visible, Bundle params)
  {
    if (visible) {
      onOrientationChanged();
    }
  }
  
  /**
   * Without an account, back navigation is allowed unconditionally.
   */
  @Override
  public final boolean canGoBack()
  {
    if (hasAccount) {
      return super.canGoBack();
    }
    return true;
  }
}
