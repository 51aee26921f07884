/*
 * Drives the automatic login screen. It shows the remembered account, waits briefly so the user
 * can switch, then logs in; it falls back to a local guest login or a one-key phone login.
 * onViewCreated starts a LoginTask, whose ready step calls startLogin. startLogin queues a
 * LoginSuccessTask or LoginStartTask through PendingTaskList, or calls autoLogin. The shared
 * loginStarted flag lets the first queued task or switch click win and stops the dot animation,
 * while onDestroy cancels what pendingCallbacks and pendingRequest hold.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.account3.Cancellable;
import com.baidu.platformsdk.account3.LoginTask;
import com.baidu.platformsdk.account3.MainThreadTask;
import com.baidu.platformsdk.protocol.Config.GameConfigHolder;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.OneKeyLoginDialog;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.result.OneKeyLoginResult;

public final class AutoLoginController
  extends BaseController
{
  public LinearLayout accountLayout;
  private Context activity;
  public View autoLoginBody;
  public View changeAccountButton;
  public TextView loggingInText;
  private TextView loggingInPointText;
  /**
   * Set by the first queued task to run or by a switch or retry click; once true, later tasks do
   * nothing and the dot loop ends.
   */
  public boolean loginStarted = false;
  public TextView loginTypeText;
  /**
   * Created in onViewCreated and nulled in onDestroy; holds the delayed start task.
   */
  private PendingTaskList pendingCallbacks;
  /**
   * First the session step, then the handle LoginStartTask stores for its login call; onDestroy
   * cancels whichever is current.
   */
  Cancellable pendingRequest;
  /**
   * Computed in onViewCreated; decides whether autoLogin and a failed session step fall back to
   * the local guest login.
   */
  public boolean hasSavedAccount = false;
  public TextView accountText;
  
  public AutoLoginController(ControllerHost controllerhost)
  {
    super(controllerhost);
  }
  
  /**
   * Asks the passport SDK whether one-key phone login is possible, and posts each answer to the
   * main thread before touching views. If it is available, a dialog shows the phone text from the
   * result and hides the body. If it is not, or the user taps the dialog's other-login button, the
   * screen moves to AccountLoginController2 when supportGuest is non-empty and otherwise stays as
   * is.
   */
  private void checkOneKeyLogin()
  {
    StatTracker.getInstance(host.activity).track("one_key_login_availble_check");
    SapiAccountManager.getInstance().getOneKeyLoginIsAvailable(new OneKeyLoginCallback()
    {
      @Override
      public final void available(final OneKeyLoginResult result)
      {
        StatTracker.getInstance(host.activity).track("one_key_login_avail_check_suc");
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
          @Override
          public final void run()
          {
            String sign = result.sign;
            final OneKeyLoginDialog oneKeyDialog = new OneKeyLoginDialog(host.activity, sign, AutoLoginController.this);
            oneKeyDialog.setButtonA(new View.OnClickListener()
            {
              @Override
              public final void onClick(View v)
              {
                StatTracker.getInstance(host.activity).track("one_key_login_other_clik");
                // static config field read through a typed null reference
                String supportGuest = GameConfigHolder.instance.supportGuest;
                if (!TextUtils.isEmpty(supportGuest)) {
                  replaceWith(new AccountLoginController2(host, supportGuest), null);
                }
                // Dismissed after the replacement attempt, whether or not supportGuest allowed it.
                oneKeyDialog.dismiss();
              }
            });
            oneKeyDialog.setText(result.encryptPhoneNum);
            // The auto-login body is hidden while the one-key dialog is up.
            autoLoginBody.setVisibility(View.GONE);
            oneKeyDialog.show();
          }
        });
      }
      
      @Override
      public final void unAvailable(OneKeyLoginResult oneKeyLoginResult)
      {
        StatTracker.getInstance(host.activity).track("one_key_login_avail_check_fail");
        new StringBuilder().append(oneKeyLoginResult.getResultCode()).append("  ").append(oneKeyLoginResult.getResultMsg());
        LogUtils.debug();
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
          @Override
          public final void run()
          {
            String supportGuest = GameConfigHolder.instance.supportGuest;
            if (!TextUtils.isEmpty(supportGuest)) {
              replaceWith(new AccountLoginController2(host, supportGuest), null);
            }
          }
        });
      }
    });
  }
  
  /**
   * Caches the views that startLogin, showLoggingIn and the one-key path change later.
   */
  @Override
  public final View createView(Activity hostActivity)
  {
    activity = hostActivity;
    View view = LayoutInflater.from(hostActivity).inflate(ResIdUtils.getResId(hostActivity, "bdp_view_controller_account_login_auto", "layout"), null);
    accountLayout = ((LinearLayout)view.findViewById(ResIdUtils.getResId(hostActivity, "lin_account", "id")));
    loginTypeText = ((TextView)view.findViewById(ResIdUtils.getResId(hostActivity, "txt_login_type", "id")));
    accountText = ((TextView)view.findViewById(ResIdUtils.getResId(hostActivity, "txt_account", "id")));
    loggingInText = ((TextView)view.findViewById(ResIdUtils.getResId(hostActivity, "txt_now_logining", "id")));
    loggingInPointText = ((TextView)view.findViewById(ResIdUtils.getResId(host.activity, "txt_now_logining_point", "id")));
    changeAccountButton = view.findViewById(ResIdUtils.getResId(hostActivity, "btn_change_account", "id"));
    autoLoginBody = view.findViewById(ResIdUtils.getResId(hostActivity, "auto_login_body", "id"));
    return view;
  }
  
  /**
   * After the session step (it brings the platform's login settings, e.g. whether guests may log
   * in): a live session is finished, a saved record is logged in again, each after a short wait in
   * which the user may switch account; without either, autoLogin decides. The local session is
   * only used in WEAK_LINE mode, where it also stands in for a failed session step.
   */
  @Override
  public final void onViewCreated(final Activity hostActivity, View rootView)
  {
    // A fresh list for each created view; onDestroy cancels and drops it.
    pendingCallbacks = new PendingTaskList();
    changeAccountButton.setOnClickListener(new ChangeAccountListener(this));
    // A null SDK setting counts as no saved account, as does any mode other than WEAK_LINE.
    hasSavedAccount = (BDGameSDK.getSetting() != null) && (BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE) && (UserSession.load(hostActivity) != null);
    // On error, a saved account still logs in through autoLogin; otherwise the screen finishes
    // with -1001 and the error text.
    LoginTask sessionStep = new LoginTask(hostActivity, new MainThreadTask(hostActivity)
    {
      @Override
      protected void onStart(Context context)
      {
        startLogin(hostActivity);
      }

      @Override
      protected void onError(Context context, int errorCode, String errorDesc)
      {
        if (hasSavedAccount)
        {
          autoLogin();
          return;
        }
        ToastUtil.show(context, errorDesc);
        finishWithResult(-1001, errorDesc);
      }

      @Override
      protected void onComplete(Context context)
      {
      }
    });
    // Stored before start so onDestroy can cancel the step if the screen closes before it answers.
    pendingRequest = sessionStep;
    sessionStep.start();
  }

  /**
   * A live session wins; the stored passport record is only looked up when there is none. The
   * shown name is the session name, else localName, else name; for example, an empty localName
   * with name "abc" shows "abc". The queued task runs after 1000 ms unless a switch click has set
   * loginStarted first.
   */
  private void startLogin(Activity hostActivity)
  {
    UserSession session = SessionManager.InstanceHolder.instance.getLoginUser();
    PassportInfo info = session == null ? SessionManager.InstanceHolder.instance.getPassportInfo(hostActivity) : null;
    if ((session == null) && (info == null))
    {
      autoLogin();
      return;
    }
    accountText.setText(session != null ? session.getDisplayName() : (TextUtils.isEmpty(info.localName) ? info.name : info.localName));
    showLoggingIn();
    startLoadingAnimation();
    pendingCallbacks.postDelayed(session != null ? new LoginSuccessTask(this, session) : new LoginStartTask(this, info, new AutoLoginCallback(this, info)), 1000L);
  }
  
  /**
   * Brings back the body, account row and switch button that the one-key path
   * hides.
   */
  public final void showLoggingIn()
  {
    autoLoginBody.setVisibility(View.VISIBLE);
    changeAccountButton.setVisibility(View.VISIBLE);
    accountLayout.setVisibility(View.VISIBLE);
    loggingInText.setText(ResIdUtils.getResId(getContext(), "bdp_account_autologin_now_logining", "string"));
  }
  
  /**
   * With a saved WEAK_LINE account, logs in as a local guest and finishes with 0 after 600 ms;
   * otherwise it falls through to the one-key check.
   */
  public final void autoLogin()
  {
    if (hasSavedAccount)
    {
      GuestLogin.loginAsGuest(getContext());
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
      {
        @Override
        public final void run()
        {
          finishWithResult(0, getContext().getString(ResIdUtils.getResId(getContext(), "bdp_passport_login", "string")));
        }
      }, 600L);
      return;
    }
    checkOneKeyLogin();
  }
  
  /**
   * Flags the list and each queued task as cancelled and calls cancel on each before clearing,
   * then cancels the current request. Both fields are nulled, so a second call skips both blocks.
   */
  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    if (pendingCallbacks != null)
    {
      PendingTaskList pending = pendingCallbacks;
      pending.cancelled = true;
      int i = 0;
      while (i < pending.tasks.size())
      {
        PendingTask pendingTask = pending.tasks.get(i);
        pendingTask.cancelled = true;
        pendingTask.cancel();
        i += 1;
      }
      pending.tasks.clear();
      pendingCallbacks = null;
    }
    if (pendingRequest != null)
    {
      pendingRequest.cancel();
      pendingRequest = null;
    }
  }
  
  /**
   * A background thread cycles the dot label through the four strings every 200 ms and posts each
   * step to the main thread. It stops once loginStarted is true or after 100 steps, about 20
   * seconds. Example: step 5 shows dots[5 % 4], which is ".".
   */
  public final void startLoadingAnimation()
  {
    new Thread(new Runnable()
    {
      @Override
      public final void run()
      {
        try
        {
          int i = 0;
          final String[] dots = { "", ".", "..", "..." };
          while ((i < 100) && (!loginStarted))
          {
            final String step = dots[(i % 4)];
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
              @Override
              public final void run()
              {
                loggingInPointText.setText(step);
              }
            });
            Thread.sleep(200L);
            i += 1;
          }
          return;
        }
        catch (Exception error)
        {
          error.printStackTrace();
        }
      }
    }).start();
  }
  
  /**
   * Inner class, so each instance belongs to one AutoLoginController; startTime is taken when the
   * instance is built.
   */
  public abstract class DelayedCallback
  {
    private long startTime = SystemClock.elapsedRealtime();
    
    protected abstract void onResult(int status, String statusMessage);
    
    // Delivers the result no sooner than one second after this callback was created.
    public final void postResult(final int status, final String statusMessage, Object data)
    {
      // Example: a reply 300 ms after creation waits 700 ms, while one after 1500 ms gives -500
      // and runs at once on the calling thread.
      long delay = 1000L - (SystemClock.elapsedRealtime() - startTime);
      if (delay > 0L)
      {
        // new Handler() binds to the calling thread's looper, so a positive delay needs postResult
        // to be called on a looper thread.
        new Handler().postDelayed(new Runnable()
        {
          @Override
          public final void run()
          {
            onResult(status, statusMessage);
          }
        }, delay);
        return;
      }
      onResult(status, statusMessage);
    }
  }
}
