/*
 * Starts WeChat or QQ third-party login through the Passport SDK and turns the outcome into a
 * ViewLifecycle.onLoginResult call: 0 with an empty message on success, and -1001 with the SDK's
 * message or a fixed fallback text on failure. The type argument only selects statistics keys.
 * Type 1 records the plain login events, type 2 records the guest-upgrade events, and any other
 * value records no click or result event but still runs the login. Before a WeChat login, the
 * helper checks the installed WeChat status. If WeChat is not usable, it shows an install or
 * update dialog instead of logging in.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.pay.channel.wallet.WeixinWalletChannel;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.PermissionUtils;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.wxpay.WxPayStatus;
import com.baidu.platformsdk.wxpay.status.WxStatusChecker;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.dto.WebSocialLoginDTO;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.enums.SocialType;

public final class ThirdPartyLoginHelper {

    BaseController controller;
    Activity activity;
    ViewLifecycle callback;
    /**
     * Download address passed to WxStatusChecker.download, together with the literal 0, when the
     * user accepts installing or updating WeChat.
     */
    String apkUrl = "https://download.example/v1/app-release-3.apk";

    /**
     * Reads the Activity from controller.host at construction, so the controller's host must
     * already be set. Statistics, dialogs and status checks later use this cached Activity.
     */
    public ThirdPartyLoginHelper(BaseController controller, ViewLifecycle callback) {
        this.controller = controller;
        this.activity = controller.host.activity;
        this.callback = callback;
    }

    /**
     * Returns true only when the reported support code is at least 2 (installed and usable).
     * Otherwise it shows the install or update dialog and returns false, so the caller starts no
     * login at all.
     */
    private boolean isWeChatReady() {
        WxPayStatus status = WxStatusChecker.getStatus(this.activity);
        if (status.supportCode < 2) {
            showWeChatInstallDialog(status);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a two-button ConfirmDialog whose texts depend on whether WeChat is missing or
     * outdated, and records that the prompt was shown.
     */
    private void showWeChatInstallDialog(final WxPayStatus result) {
        String content;
        String okText;

        // A positive version code (WeChat installed) picks the "needs update" texts; zero picks the
        // "not installed" texts.
        if (result.versionCode > 0) {
            content = ResourceUtils.getString(this.activity, "bdp_account_weixin_app_need_update");
            okText = ResourceUtils.getString(this.activity, "bdp_account_weixin_app_update");
        } else {
            content = ResourceUtils.getString(this.activity, "bdp_account_weixin_app_not_installed");
            okText = ResourceUtils.getString(this.activity, "bdp_account_weixin_app_install");
        }

        final ConfirmDialog dialog = new ConfirmDialog(this.activity);
        StatTracker.getInstance(this.activity).track("pay_wechat_install");

        // Button A only closes the dialog and records the cancel, so neither a login nor a
        // download happens on this path.
        View.OnClickListener callback1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                StatTracker.getInstance(activity).track("pay_wechat_install_cancel");
            }
        };
        View.OnClickListener callback2 = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both the install-package permission and the write permission must be granted. If
                // either check fails, the click returns and the dialog stays open.
                if (!(PermissionUtils.checkApkInstallPermission(controller.host.activity)
                        && PermissionUtils.checkWritePermission(controller.host.activity))) {
                    return;
                }
                dialog.dismiss();
                WeixinWalletChannel.class.getSimpleName();
                LogUtils.logCallback();
                // Loading is shown before the asynchronous download starts. WeChatDownloadCallback
                // is given a reference to this helper.
                controller.showLoading(null);
                WxStatusChecker.download(activity,
                        0, apkUrl, new WeChatDownloadCallback(ThirdPartyLoginHelper.this));
                StatTracker.getInstance(activity).track("pay_wechat_install_begin");
            }

        };
        dialog.setButtonA(ResourceUtils.getString(activity, "bdp_account_weixin_pay_by_others"), callback1,
                ConfirmDialog.ButtonType.notSuggestion).setButtonB(okText, callback2).setContent(content);
        dialog.show();
    }

    /**
     * Records the click event for the type. If isWeChatReady showed the install dialog, it returns
     * without logging in. Otherwise it asks PassportSDK for a WeChat web social login and maps the
     * SDK callbacks onto the listener.
     */
    public void loginWeChat(final int type) {
        if (type == 1) {
            StatTracker.getInstance(activity).track("login_wx_click");
        } else if (type == 2) {
            StatTracker.getInstance(activity).track("guest_up_wx_click");
        }

        if (isWeChatReady()) {
            PassportSDK passport = PassportSDK.getInstance();
            WebSocialLoginDTO dto = new WebSocialLoginDTO();
            dto.socialType = SocialType.WEIXIN;
            // Only onSuccess and onFailure report to the listener; beforeSuccess only logs.
            passport.loadThirdPartyLogin(new WebAuthListener() {

                @Override
                public void beforeSuccess(SapiAccount sapiaccount) {
                    LogUtils.logCallback();
                }

                @Override
                public void onFailure(WebAuthResult authresult) {
                    LogUtils.logCallback();
                    if (type == 1) {
                        StatTracker.getInstance(activity).track("login_wx_fail");
                    } else if (type == 2) {
                        StatTracker.getInstance(activity).track("guest_up_wx_fail");
                    }
                    // TextUtils.isEmpty covers both null and "", so the listener always receives a
                    // non-empty message together with -1001.
                    String message = authresult.getResultMsg();
                    if (!TextUtils.isEmpty(message)) {
                        callback.onLoginResult(-1001, message);
                    } else {
                        callback.onLoginResult(-1001, "未知错误");
                    }

                }

                @Override
                public void onSuccess(WebAuthResult authResult) {
                    LogUtils.logCallback();
                    if (type == 1) {
                        StatTracker.getInstance(activity).track("login_wx_success");
                    } else if (type == 2) {
                        StatTracker.getInstance(activity).track("guest_up_wx_success");
                    }
                    // Success is reported as code 0 with an empty message, after the type-specific
                    // success event is recorded.
                    callback.onLoginResult(0, "");

                }
            }, dto);
        }
    }

    /**
     * Follows the same flow and result codes as loginWeChat, but runs no install check. The QQ SSO
     * login starts right after the click event is recorded, and the social type is passed directly
     * rather than through a DTO.
     */
    public void loginQq(final int type) {
        if (type == 1) {
            StatTracker.getInstance(activity).track("login_qq_click");
        } else if (type == 2) {
            StatTracker.getInstance(activity).track("guest_up_qq_click");
        }

            PassportSDK.getInstance().loadThirdPartyLogin(new WebAuthListener() {
                @Override
                public void beforeSuccess(SapiAccount sapiaccount) {
                    LogUtils.logCallback();
                }

                @Override
                public void onFailure(WebAuthResult authresult) {
                    LogUtils.logCallback();
                    String message = authresult.getResultMsg();
                    if (type == 1) {
                        StatTracker.getInstance(activity).track("login_qq_fail");
                    } else if (type == 2) {
                        StatTracker.getInstance(activity).track("guest_up_qq_fail");
                    }
                    if (!TextUtils.isEmpty(message)) {
                        callback.onLoginResult(-1001, message);
                    } else {
                        callback.onLoginResult(-1001, "未知错误");
                    }
                }

                @Override
                public void onSuccess(WebAuthResult sapiaccount) {
                    LogUtils.logCallback();
                    if (type == 1) {
                        StatTracker.getInstance(activity).track("login_qq_success");
                    } else if (type == 2) {
                        StatTracker.getInstance(activity).track("guest_up_qq_success");
                    }
                    callback.onLoginResult(0, "");
                }
            }, SocialType.QQ_SSO);
    }

}
