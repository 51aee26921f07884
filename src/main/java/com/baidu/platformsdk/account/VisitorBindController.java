/*
 * Inflates the guest-upgrade view and turns clicks on its three buttons into logins. Each click
 * shows loading and runs the account SDK initializer, and the chosen login starts only from the
 * initializer's onStart. Every login reports back to this object's onLoginResult. On success, that
 * method hands the session to VisitorBindCallback, which forwards the final result to the listener
 * passed to the constructor.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.account3.AccountSdkInitializer;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

/**
 * Guest-upgrade screen with three entry points: the Baidu account login, WeChat login and QQ
 * login. A successful login then binds the new account to the guest through
 * AccountFacade.loginWithAccessToken.
 */
public final class VisitorBindController implements android.view.View.OnTouchListener, ViewLifecycle {

    private Context context;
    private View rootView;
    private LinearLayout loginButton;
    private LinearLayout wxLoginButton;
    private LinearLayout qqLoginButton;
    BaseController controller;
    private boolean isActive;
    ViewLifecycle listener;
    private int mode;

    /**
     * The views are inflated immediately, so controller.getContext() must already be usable at
     * construction.
     */
    public VisitorBindController(BaseController controller, ViewLifecycle listener) {
        this.controller = controller;
        this.isActive = true;
        this.listener = listener;
        this.mode = 1;
        initViews();
    }

    private void initViews() {
        context = controller.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int resId = ResIdUtils.getResId(context, "bdp_view_controller_account_visitor_bind_bd_account",
                "layout");
        rootView = inflater.inflate(resId, null);
        resId = ResIdUtils.getResId(context, "btnLogin", "id");
        loginButton = (LinearLayout) rootView.findViewById(resId);

        resId = ResIdUtils.getResId(context, "btnOtherLoginWx", "id");
        wxLoginButton = (LinearLayout) rootView.findViewById(resId);

        resId = ResIdUtils.getResId(context, "btnOtherLoginQQ", "id");
        qqLoginButton = (LinearLayout) rootView.findViewById(resId);

        bindListeners();
    }

    /**
     * A single click listener serves all three buttons and tells them apart by view identity
     * inside onStart.
     */
    private void bindListeners() {
        loginButton.setOnTouchListener(this);

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                AccountSdkInitializer initializer = new AccountSdkInitializer(context) {

                    @Override
                    public void onStart(Context context) {
                        // The Baidu login passes 8 and this controller to the web login screen,
                        // whose outcome arrives at onLoginResult. WeChat and QQ go through
                        // ThirdPartyLoginHelper with type 2, so the guest-upgrade statistics keys
                        // are recorded.
                        if (view == loginButton) {
                            StatTracker.getInstance(controller.host.activity).track("guest_up_baidu_click");
                            SapiWebActivityNew.startHorizontalScreenLogin(controller.host.activity, 8, VisitorBindController.this);
                        } else if (view == wxLoginButton) {
                            new ThirdPartyLoginHelper(controller, VisitorBindController.this).loginWeChat(2);
                        } else if (view == qqLoginButton) {
                            new ThirdPartyLoginHelper(controller, VisitorBindController.this).loginQq(2);
                        }

                        // Loading is hidden as soon as the login has been launched, not when it
                        // finishes; onLoginResult shows its own loading later.
                        controller.hideLoading();
                    }

                    @Override
                    public void onError(Context context, int resultCode, String resultMsg) {
                        ToastUtil.show(context, resultMsg);
                        controller.hideLoading();
                    }
                };
                // Loading is shown before the initializer runs; onStart and onError each hide it
                // again.
                controller.showLoading(null);
                AccountFacade.runInitializer(context, initializer);
            }
        };

        loginButton.setOnClickListener(clickListener);
        wxLoginButton.setOnClickListener(clickListener);
        qqLoginButton.setOnClickListener(clickListener);
        enableLoginButton();
    }

    private void enableLoginButton() {
        loginButton.setEnabled(true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * Normally returns the view inflated by the constructor. initViews runs again only when
     * rootView is null, and that also rebinds the button listeners.
     */
    public View getView() {
        if(rootView == null) {
            initViews();
        }
        return rootView;
    }

    @Override
    public void onLoginResult(int resultCode, String resultMessage) {
        // On success, a login loading text is shown and the current Passport session supplies
        // username, bduss and uid. VisitorBindCallback hides the loading once the binding call
        // answers.
        if (resultCode == 0) {
            int resId = ResIdUtils.getResId(controller.getContext(), "bdp_dialog_loading_login", "string");
            controller.showLoadingById(resId);
            SapiAccount account = SapiAccountManager.getInstance().getSession();
            // Without a session, the failure toast is shown and the binding call is skipped.
            if (account == null) {
                String errorMessage = controller.host.activity.getString(ResIdUtils.getResId(controller.host.activity, "bdp_error_fail_login", "string"));
                ToastUtil.show(controller.getContext(), errorMessage);
                return;
            }
            final String bduss = account.bduss;
            final String username = account.username;
            final String uid  = account.uid;
            AccountFacade.loginWithAccessToken(controller.getContext(), username, bduss, uid, new VisitorBindCallback(this, username));
        } else {
            String tag = "AccountSdk";
            LogUtils.log(tag, "pass login fail");
            // Only a null message is replaced by the generic failure text; an empty message is
            // shown as it is.
            if (resultMessage == null) {
                String errorMessage = controller.host.activity.getString(ResIdUtils.getResId(controller.host.activity, "bdp_error_fail_login", "string"));
                resultMessage = errorMessage;
            }
            ToastUtil.show(controller.getContext(), resultMessage);
        }
    }

}
