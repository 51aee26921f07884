/*
 * Delayed step that logs in a stored passport record. The loginStarted flag guards it, so it runs
 * at most once and never after a switch click. Guests log in with their account alone; others use
 * localName and the account through a token login. Both replies go to the DelayedCallback.
 */
package com.baidu.platformsdk.account;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account3.AccountFacade;

public final class LoginStartTask
  implements Runnable
{
  final AutoLoginController controller;
  final AutoLoginController.DelayedCallback callback;
  final PassportInfo info;
  
  public LoginStartTask(AutoLoginController autoLoginController, PassportInfo passportInfo, AutoLoginController.DelayedCallback delayedCallback)
  {
    controller = autoLoginController;
    info = passportInfo;
    callback = delayedCallback;
  }
  
  @Override
  public final void run()
  {
    if (!controller.loginStarted)
    {
      // Claiming the flag here also ends the dot animation.
      controller.loginStarted = true;
      if (info.isGuest)
      {
        // Replaces the session step in pendingRequest, so onDestroy now cancels this login
        // instead.
        controller.pendingRequest = AccountFacade.login(controller.getContext(), info.account, new ICallback<Object>()
        {
          @Override
          public final void onCallback(int status, String desc, Object data)
          {
            callback.postResult(status, desc, data);
          }
        });
      }
      else
      {
        controller.pendingRequest = AccountFacade.loginWithToken(controller.getContext(), info.localName, info.account, new ICallback<Object>()
        {
          @Override
          public final void onCallback(int status, String desc, Object data)
          {
            callback.postResult(status, desc, data);
          }
        });
      }
    }
  }
}
