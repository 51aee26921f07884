/*
 * Runs the change-password screen as a controller inside a host that owns the window. createView
 * inflates the layout by resource name, keeps both password fields and wires the close and submit
 * buttons. submit checks that both fields are filled, then calls modifyPassword with both
 * passwords. Success shows the returned message and closes the host; failure only shows the
 * message.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

/**
 * 修改密码 (ViewType 113): the password belongs to the logged-in user's Baidu account, so the old
 * and the new password go to the passport SDK with the account's BDUSS.
 */
public final class ModifyPasswordController extends BaseController {
    /**
     * Set in createView; submit reads them, so it can only run after the view has been created.
     */
    private EditText oldPassword;
    private EditText newPassword;

    public ModifyPasswordController(ControllerHost host) {
        super(host);
    }

    @Override
    public View createView(Activity activity) {
        View v = LayoutInflater.from(activity).inflate(ResIdUtils.getResId(activity,
                "bdp_view_controller_account_modify_password", "layout"), null);
        oldPassword = (EditText) v.findViewById(ResIdUtils.getResId(activity, "edtOldPassword", "id"));
        newPassword = (EditText) v.findViewById(ResIdUtils.getResId(activity, "edtNewPassword", "id"));
        v.findViewById(ResIdUtils.getResId(activity, "imgClose", "id")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                host.finish();
            }
        });
        v.findViewById(ResIdUtils.getResId(activity, "btnSubmit", "id")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        return v;
    }

    private void submit() {
        String oldText = oldPassword.getText().toString();
        String newText = newPassword.getText().toString();
        // Either field being empty stops the request, and both cases show the same empty-password
        // message. Whitespace counts as content.
        if (TextUtils.isEmpty(oldText) || TextUtils.isEmpty(newText)) {
            ToastUtil.show(getContext(), ResIdUtils.getResId(getContext(), "bdp_error_empty_password", "string"));
            return;
        }
        // With no logged-in user, null is passed as the BDUSS and the passport SDK's answer
        // decides what is shown.
        UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        PassportSDK.getInstance().modifyPassword(user == null ? null : user.baiduBduss, oldText, newText,
                new WebAuthListener() {
                    @Override
                    public void beforeSuccess(SapiAccount account) {
                    }

                    @Override
                    public void onSuccess(WebAuthResult result) {
                        ToastUtil.show(getContext(), result.getResultMsg());
                        // Only success closes the screen; a failure keeps the typed passwords for
                        // another try.
                        host.finish();
                    }

                    @Override
                    public void onFailure(WebAuthResult result) {
                        ToastUtil.show(getContext(), result.getResultMsg());
                    }
                });
    }
}
