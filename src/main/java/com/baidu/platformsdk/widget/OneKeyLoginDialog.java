/*
 * Shows a dialog offering login with the device's phone number. The button runs a two-step login.
 * First comes the passport SDK's one-key login, using a sign derived from the given sign and the
 * client id. Then comes an account login with the bduss, username and uid of the session that
 * login leaves behind. The controller vc shows and hides loading and receives the final result,
 * while a failed one-key login hands control to the listener from setButtonA as if the
 * other-method button were pressed. setButtonA and setText have to be called before the view is
 * inflated.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.security.MD5Util;
import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.AccountLoginController;
import com.baidu.platformsdk.ui.alert.AccountForbiddenHelper;
import com.baidu.platformsdk.ui.alert.DismissCallback;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.performance.DeviceStateTag;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.result.OneKeyLoginResult;
import com.baidu.sapi2.utils.SapiUtils;

public class OneKeyLoginDialog extends BaseDialog {
    public OneKeyLoginDialog(Context context, String sign, BaseController vc) {
        super(context);
        // Back presses and outside touches do not close the dialog.
        setCancelable(false);
        this.sign = sign;
        this.vc = vc;
    }
    static final String TAG = "OneKeyLoginDialog";
    private View          otherLoginMethodBtn;
    private TextView      loginPhoneNum;
    private View          oneBtnLogin;
    private View.OnClickListener listener;
    private String        phone, apkSize;
    /**
     * The raw sign is kept as given and only transformed by machiningSignWithCuid when the button
     * is pressed.
     */
    String                sign;
    BaseController vc;
    
    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResIdUtils.getResId(context, "bdp_view_account_one_key_login", "layout"), null);
        otherLoginMethodBtn = view.findViewById(ResIdUtils.getResId(context, "other_login_method", "id"));
        loginPhoneNum = (TextView) view.findViewById(ResIdUtils.getResId(context, "login_phone_num", "id"));
        oneBtnLogin = view.findViewById(ResIdUtils.getResId(context, "one_btn_login", "id"));

        // The listener and phone are read here, at inflation, so values set later through
        // setButtonA or setText never reach the view.
        if (listener != null) {
            otherLoginMethodBtn.setOnClickListener(listener);
        }

        // A null phone appears as the text null after the label, by Java string concatenation.
        loginPhoneNum.setText("本机号码" + phone);
        
        oneBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneKeyLogin(sign);
            }
        });
        
        return view;
    }

    private void doBaiduLogin() {
        vc.showLoadingById(ResIdUtils.getResId(getContext(), "bdp_dialog_loading_login", "string"));
        // Reads the session the passport SDK holds after a successful one-key login, whose bduss,
        // username and uid are handed to the platform account login.
        final SapiAccount account = SapiAccountManager.getInstance().getSession();
        final String bduss = account.bduss;
        final String username = account.username;
        final String uid = account.uid;
        AccountFacade.loginWithBduss(getContext(), username, bduss, uid, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String msg, Object t) {
                // The performance tag records whether the code was 0, and loading is hidden for
                // every outcome before the code is dispatched.
                PerformanceReporter.reportTag(getContext(), DeviceStateTag.create2(204).withState(
                        resultCode == 0));
                vc.hideLoading();
                if (resultCode == 0) {
                    Context ctx = getContext();
                    // On success the message passed in is replaced by a resource string before vc
                    // is finished with result 0.
                    msg = ctx.getString(ResIdUtils.getResId(ctx, "bdp_passport_login", "string"));
                    vc.finishWithResult(0, msg);
                } else if (resultCode == 95) {
                    AccountForbiddenHelper.showAccountForbidden(getContext(), msg, new DismissCallback() {
                        @Override
                        public void onCallback() {
                        }
                    });
                } else if (resultCode == 80030) {
                    AccountLoginController.showForbiddenDialog(getContext(), username);
                } else {
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
        
        // Runs right after loginWithBduss is called, outside its callback, so the statistics user
        // id is set whatever the login result turns out to be.
        StatService.setUserId(getContext(), account.uid);
    }

    public OneKeyLoginDialog setButtonA(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public OneKeyLoginDialog setText(String phoneNum) {
        this.phone = phoneNum;
        return this;
    }

    /**
     * Keeps the first 8 characters and replaces the rest with MD5(rest + MD5(upper-cased client
     * id)). A 10-character sign keeps 8 and hashes its last 2 with the inner MD5. An 8-character
     * sign hashes only the inner MD5. A sign that is empty or 7 characters or shorter gives null.
     */
    private String machiningSignWithCuid(String sign) {
        if (!TextUtils.isEmpty(sign) && sign.length() > 7) {
            sign = sign.substring(0, 8) + MD5Util.toMd5((sign.substring(8, sign.length()) + MD5Util.toMd5(SapiUtils.getClientId(getContext())
                            .toUpperCase().getBytes(), false)).getBytes(), false);
        } else {
            sign = null;
        }
        return sign;
    }

    private void oneKeyLogin(String sign) {
        StatTracker.getInstance(getContext()).track(
                "one_key_login_btn_clik");
        PassportSDK.getInstance().loadOneKeyLogin(getContext(), machiningSignWithCuid(sign), new OneKeyLoginCallback() {
            @Override
            public void onSuccess(OneKeyLoginResult result) {
                LogUtils.flush();
                StatTracker.getInstance(getContext()).track(
                        "one_key_login_btn_clik_suc");
                // The dialog is dismissed before the account login starts, so progress from then
                // on is shown through vc.
                dismiss();
                doBaiduLogin();
            }

            @Override
            public void onFail(OneKeyLoginResult result) {
                StatTracker.getInstance(getContext()).track(
                        "one_key_login_btn_clik_fail");
                Toast.makeText(getContext(), String.format("一键登录失败 (%d:%s)", result.getResultCode(),result.getResultMsg()), 0).show();
                // Falls back by invoking the other-method listener with its button, as if that
                // button had been clicked.
                listener.onClick(otherLoginMethodBtn);
            }

            @Override
            public void onGuideProcess(OneKeyLoginResult result) {

            }
        });
    }
}
