/*
 * Shows the guest phone-registration view. Its button opens the web login screen with 5, and that
 * screen's result returns to onLoginResult. On success, onLoginResult binds the session account to
 * the guest through AccountFacade.loginWithAccessToken and VisitorRegPhoneCallback. The outer
 * listener hears the final result only through that callback.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

/**
 * 游客绑定手机号界面
 *
 */
public final class VisitorRegPhoneController implements View.OnClickListener, ViewLifecycle {

    View rootView;
    BaseController controller;
    ViewLifecycle listener;

    private Context context;
    private Button regButton;
    private boolean isReady;

    /**
     * The view is inflated right away, so the controller's context must already be available.
     */
    public VisitorRegPhoneController(BaseController controller, ViewLifecycle listener) {
        this.controller = controller;
        isReady = false;
        this.listener = listener;
        initView();
    }

    private void bindListeners() {
        regButton.setOnClickListener(this);
    }

    void initView() {
        this.context = controller.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int resId = ResIdUtils.getResId(context, "bdp_view_controller_account_visitor_bind_bd_regphone", "layout");
        rootView = inflater.inflate(resId, null);
        resId = ResIdUtils.getResId(context, "btnReg", "id");
        regButton = (Button) rootView.findViewById(resId);
        bindListeners();
    }


    @Override
    public void onLoginResult(int resultCode, String resultMessage) {
        // Success shows the account-created loading text and reads username, bduss and uid from
        // the current Passport session. VisitorRegPhoneCallback hides the loading when the binding
        // call answers.
        if (resultCode == 0) {
            controller.showLoadingById(ResIdUtils.getResId(context, "bdp_dialog_loading_account_created_login", "string"));
            SapiAccount account = SapiAccountManager.getInstance().getSession();
            String bduss = account.bduss;
            String username = account.username;
            String uid = account.uid;

            AccountFacade.loginWithAccessToken(context, username, bduss, uid, new VisitorRegPhoneCallback(this, username));
        } else {
            String tag = "AccountSdk";
            LogUtils.log(tag, "pass login fail");
            // Only a null message falls back to the generic failure text; an empty one is shown as
            // it is.
            if (resultMessage == null) {
                resultMessage = controller.host.activity.getString(ResIdUtils.getResId(controller.host.activity, "bdp_error_fail_login", "string"));
            }
            ToastUtil.show(controller.getContext(), resultMessage);
        }
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the register button start the login; clicks on any other view are
        // ignored.
        if (view == regButton) {
            SapiWebActivityNew.startHorizontalScreenLogin(controller.host.activity, 5, this);
        }

    }

}
