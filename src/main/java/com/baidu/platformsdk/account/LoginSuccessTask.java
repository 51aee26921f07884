/*
 * Delayed step for an already live session. If nothing has set loginStarted, it claims the flag
 * and records the auto-login success stats. It then finishes the controller with 0 and an empty
 * message, without sending a new login request.
 */
package com.baidu.platformsdk.account;

import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.StatTracker;

public final class LoginSuccessTask
  implements Runnable
{
  final AutoLoginController controller;
  final UserSession session;
  
  public LoginSuccessTask(AutoLoginController autoLoginController, UserSession userSession)
  {
    controller = autoLoginController;
    session = userSession;
  }
  
  @Override
  public final void run()
  {
    if (!controller.loginStarted)
    {
      controller.loginStarted = true;
      StatTracker.getInstance(controller.host.activity).track("autologin_success");
      switch (session.credential.type)
      {
      case 0:
        StatTracker.getInstance(controller.host.activity).track("autologin_baidu_success");
        break;
      default:
        break;
      }
      // Guests also set the stats user id from the credential uid.
      if (session.isGuest)
      {
        StatTracker.getInstance(controller.host.activity).track("autologin_guest_success");
        StatService.setUserId(controller.host.activity, session.credential.uid);
      }
      // Keep-alive starts before finishing, and only for user type 0, as after a login request.
      if (session.credential.type == 0)
      {
        ProtocolContext.getInstance().startKeepAlive(controller.host.activity, session);
      }
      controller.finishWithResult(0, "");
    }
  }
}
