/*
 * Shows the screen that binds a phone number to the account, in one of three modes chosen by the
 * binding type that onVisibilityChanged reads from the arguments. The user enters a number and
 * requests a code, which on success starts a BindPhoneTimer countdown, then submits the number and
 * code. Both the code request and the submit choose an AccountFacade call by bindType. Type 0 uses
 * the number alone, type 1 adds the email code, and type 2 adds the old phone's code, plus the old
 * number on submit. A successful bind replaces this screen with AccountSuccessController and sets
 * result 0.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.ui.alert.WeakTimerHandler;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.utils.NameMasker;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * 绑定手机.
 * 
 *
 */
public final class BindPhoneController extends BaseController {
    /**
     * Current countdown, created anew on each successful code request; null until the first one.
     */
    private BindPhoneTimer timer;
    private TextView title;
    private TextView backButton;
    private ImageView closeButton;
    private TextView tipText;
    private EditText phoneInput;
    private ImageView phoneClear;
    private Button codeButton;
    private TextView sentTip;
    private EditText codeInput;
    private ImageView codeClear;
    private Button submitButton;
    private TextView newTip;
    /**
     * 0, 1 or 2 as taken from the arguments; stays 0 if no arguments arrive.
     */
    private int bindType;
    /**
     * emailCode, oldPhoneNo and oldPhoneCode come only from the arguments, and each is null when
     * the bundle lacks its key.
     */
    private String emailCode;
    private String oldPhoneNo;
    private String oldPhoneCode;
    
    public BindPhoneController(ControllerHost host) {
        super(host);
    }

    @Override
    public final View createView(Activity activity) {
        // Every widget is looked up by resource name through ResIdUtils, so the layout must
        // contain each of these ids.
        View v = LayoutInflater.from(activity).inflate(ResIdUtils.getResId(getContext(), 
                "bdp_view_controller_account_bind_phone", "layout"), null);

        title = (TextView) v.findViewById(ResIdUtils.getResId(getContext(),
                "txtTitle", "id"));
        backButton = (TextView) v.findViewById(ResIdUtils.getResId(getContext(),
                "txtBack", "id"));
        closeButton = (ImageView) v.findViewById(ResIdUtils.getResId(getContext(),
                "imgClose", "id"));
        tipText = (TextView) v.findViewById(ResIdUtils.getResId(getContext(),
                "txtTip", "id"));
        phoneInput = (EditText) v.findViewById(ResIdUtils.getResId(getContext(),
                "edtPhoneNo", "id"));
        phoneClear = (ImageView) v.findViewById(ResIdUtils.getResId(getContext(),
                "imgPhoneNoDel", "id"));
        codeButton = (Button) v.findViewById(ResIdUtils.getResId(getContext(),
                "btnGetVerifycode", "id"));
        sentTip = (TextView) v.findViewById(ResIdUtils.getResId(getContext(),
                "txtSentTip", "id"));
        codeInput = (EditText) v.findViewById(ResIdUtils.getResId(getContext(),
                "edtVerifycode", "id"));
        codeClear = (ImageView) v.findViewById(ResIdUtils.getResId(getContext(),
                "imgVerifycodeDel", "id"));
        submitButton = (Button) v.findViewById(ResIdUtils.getResId(getContext(),
                "btnSubmit", "id"));
        newTip = (TextView) v.findViewById(ResIdUtils.getResId(getContext(),
                "txtNewTip", "id"));
        
        return v;
    }
    
    @Override
    public final void onViewCreated(Activity activity, View v) {
        // The back control appears only when this controller is in the host's back stack, where
        // popController can return to the previous screen. Otherwise only close, which finishes
        // the host, is offered.
        if (isInBackStack()) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.popController();
                }
            });
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                host.finish();
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and non-empty; the focus
                // listener below keeps the same rule.
                if (phoneInput.isFocused() && s.length() > 0) {
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.INVISIBLE);
                }
                refreshSubmitButton();
                // Any edit to the number stops a running countdown. timer is null before the first
                // successful request, hence the null check.
                if (timer != null && timer.running) {
                    timer.stop();
                }
            }
        });

        phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && phoneInput.getText().length() > 0) {
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        phoneInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action hides the keyboard and returns true, marking the action as
                // consumed so the default handling does not run.
                host.hideKeyboard();
                return true;
            }
        });
        
        phoneClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });

        codeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; no format check is done before the request.
                String phoneNo = phoneInput.getText().toString();
                
                if (TextUtils.isEmpty(phoneNo)) {
                    ToastUtil.show(getContext(), ResIdUtils.getResId(getContext(),
                            "bdp_error_empty_phone_no", "string"));
                    phoneInput.requestFocus();
                } else {
                    ICallback callback = new ICallback() {
                        @Override
                        public void onCallback(int resultCode, String resultMsg, Object extra) {
                            // On success, shows the sent tip and starts a fresh BindPhoneTimer. On
                            // failure, undoes the disabled fetching state set below and shows the
                            // server message.
                            if (resultCode == 0) {
                                sentTip.setVisibility(View.VISIBLE);
                                timer = new BindPhoneTimer(BindPhoneController.this);
                                timer.start();
                            } else {
                                codeButton.setEnabled(true);
                                codeButton.setText(ResIdUtils.getResId(getContext(),
                                        "bdp_account_bind_phone_verifycode_get", "string"));
                                ToastUtil.show(getContext(), resultMsg);
                            }
                        }
                    };
                    boolean success = false;
                    // Type 0 sends the number alone, type 1 also passes the email code, and type 2
                    // passes the old phone's code. Any other type issues no request and leaves
                    // success false.
                    switch (bindType) {
                    case 0: // bind from the account center
                        success = AccountFacade.sendPhoneVerify(getContext(), phoneNo, callback);
                        break;
                    case 1: // bind with an email code
                        success = AccountFacade.verifyPhoneSecured(getContext(), phoneNo, emailCode, callback);
                        break;
                    case 2: // replace the old phone
                        success = AccountFacade.verifyPhoneSecuredAlt(getContext(), phoneNo, oldPhoneCode, callback);
                        break;
                    default:
                        break;
                    }
                    
                    // The button is locked only after a request was issued. A false result,
                    // including one from an unknown bindType, shows the token-invalid toast and
                    // leaves the button enabled.
                    if (success) {
                        codeButton.setEnabled(false);
                        codeButton.setText(ResIdUtils.getResId(getContext(),
                                "bdp_account_bind_phone_verifycode_getting", "string"));
                    } else {
                        ToastUtil.show(getContext(), ResIdUtils.getResId(getContext(),
                                "bdp_error_token_invalid", "string"));
                    }
                }
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                if (codeInput.isFocused() && s.length() > 0) {
                    codeClear.setVisibility(View.VISIBLE);
                } else {
                    codeClear.setVisibility(View.INVISIBLE);
                }
                refreshSubmitButton();
            }
        });

        codeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && codeInput.getText().length() > 0) {
                    codeClear.setVisibility(View.VISIBLE);
                } else {
                    codeClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        codeClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No emptiness check is made here, because refreshSubmitButton keeps the button
                // disabled until both fields hold text. The variable is final so the callback can
                // read it.
                final String phoneNo = phoneInput.getText().toString();
                String verifyCode = codeInput.getText().toString();

                ICallback callback = new ICallback() {
                    @Override
                    public void onCallback(int resultCode, String resultMsg, Object extra) {
                        hideLoading();
                        if (resultCode == 0) {
                            // Only type 2 uses the new-phone title and the check-phone success
                            // texts; types 0 and 1 and any other value share the plain bind texts.
                            String title;
                            String tip;
                            String remark;
                            switch (bindType) {
                            case 0:
                                title = "bdp_account_bind_phone_title";
                                tip = "bdp_account_bind_phone_success_tip";
                                remark = "bdp_account_bind_phone_success_remark";
                                break;
                            case 2:
                                title = "bdp_account_bind_phone_new_title";
                                tip = "bdp_account_bind_phone_check_phone_success_tip";
                                remark = "bdp_account_bind_phone_check_phone_success_remark";
                                break;
                            case 1:
                                title = "bdp_account_bind_phone_title";
                                tip = "bdp_account_bind_phone_success_tip";
                                remark = "bdp_account_bind_phone_success_remark";
                                break;
                            default:
                                title = "bdp_account_bind_phone_title";
                                tip = "bdp_account_bind_phone_success_tip";
                                remark = "bdp_account_bind_phone_success_remark";
                            }

                            // Reuses the current arguments bundle when present, so its
                            // binding-type and code keys travel on to the success screen along
                            // with the new keys.
                            Bundle bundle = arguments;
                            if (bundle == null) {
                                bundle = new Bundle();
                            }
                            bundle.putString("bundle_key_title",
                                    getContext().getString(
                                            ResIdUtils.getResId(getContext(), title, "string")));
                            // The number is shown masked whenever NameMasker reports that it needs
                            // masking, and otherwise as typed.
                            bundle.putString("bundle_key_account", 
                                    NameMasker.needsMask(phoneNo) ? NameMasker.mask(phoneNo) : phoneNo);
                            bundle.putString("bundle_key_tip",
                                    getContext().getString(
                                            ResIdUtils.getResId(getContext(), tip, "string")));
                            bundle.putString("bundle_key_remark",
                                    getContext().getString(
                                            ResIdUtils.getResId(getContext(), remark, "string")));
                            // The success screen replaces this one before setResult records result
                            // 0 with the localized success text.
                            replaceWith(new AccountSuccessController(host), bundle);
                            setResult(0,
                                    ResourceUtils.getString(getContext(), "bdp_success"));
                        } else {
                            ToastUtil.show(getContext(), resultMsg);
                        }
                    }
                };

                // Each type calls a different bind method. Type 2 needs the oldPhoneNo and
                // oldPhoneCode passed in by BindPhoneCheckController. An unknown type makes no
                // call and shows nothing.
                boolean success = false;
                switch (bindType) {
                case 0:
                    success = AccountFacade.bindPhone(getContext(), phoneNo, verifyCode, callback);
                    break;
                case 1:
                    success = AccountFacade.bindPhoneWithSecurityCode(getContext(), phoneNo, verifyCode, emailCode, callback);
                    break;
                case 2:
                    success = AccountFacade.bindPhoneWithVerify(getContext(), phoneNo, verifyCode, oldPhoneNo, oldPhoneCode, callback);
                    break;
                default:
                    break;
                }

                // The loading dialog appears only when a request was issued; the callback hides it
                // whatever the result.
                if (success) {
                    showLoadingById(ResIdUtils.getResId(getContext(), 
                            "bdp_dialog_loading_bind", "string"));
                }
            }
        });
        
        // Applies the initial disabled state before any text has been typed.
        refreshSubmitButton();
        super.onViewCreated(activity, v);
    }

    /**
     * Enabled only when both fields hold text; for example, a number with an empty code leaves
     * submit disabled.
     */
    private void refreshSubmitButton() {
        String phoneNo = phoneInput.getText().toString();
        String verifyCode = codeInput.getText().toString();
        
        if (TextUtils.isEmpty(phoneNo)) {
            submitButton.setEnabled(false);
        } else if (TextUtils.isEmpty(verifyCode)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }
    
    /**
     * The same 60-step countdown as in BindPhoneCheckController, but it drives codeButton and this
     * screen's sent tip.
     */
    static final class BindPhoneTimer extends WeakTimerHandler<BindPhoneController> {
        public BindPhoneTimer(BindPhoneController controller) {
            super(controller);
        }

        @Override
        public final void onTick(BindPhoneController controller, int elapse) {
            // count down 60 seconds before the code can be requested again
            if (elapse < 60 && !controller.host.activity.isFinishing()) {
                // Shows 60 - elapse, for example 50 at elapse 10. At elapse 60, or when the host
                // activity is finishing, stop is called instead.
                controller.codeButton.setText(controller.getContext().getString(ResIdUtils.getResId(controller
                        .getContext(), "bdp_account_bind_phone_verifycode_reget", "string"),
                        60 - elapse));
            } else {
                stop();
            }
        }

        @Override
        public final void onStopped(BindPhoneController controller) {
            // Restores the get-code label and the enabled state and hides the sent tip, so a new
            // code can be requested.
            controller.codeButton.setText(ResIdUtils.getResId(controller.getContext(), 
                    "bdp_account_bind_phone_verifycode_get", "string"));
            controller.codeButton.setEnabled(true);
            controller.sentTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle arguments) {
        // The type fields are refreshed only when the screen becomes visible with arguments; a
        // null bundle keeps the previous values. A missing binding type counts as 0, and any value
        // outside 0 to 2 leaves the title and tips as they were.
        if (visible && arguments != null) {
            bindType = arguments.getInt("bundle_key_binding_type", 0);
            emailCode = arguments.getString("bundle_key_email_code");
            oldPhoneNo = arguments.getString("bundle_key_old_phone_no");
            oldPhoneCode = arguments.getString("bundle_key_old_phone_code");
            switch (bindType) {
            case 0:
                title.setText(ResIdUtils.getResId(getContext(),
                        "bdp_account_bind_phone_title", "string"));
                tipText.setVisibility(View.VISIBLE);
                newTip.setVisibility(View.INVISIBLE);
                break;
            case 1:
                title.setText(ResIdUtils.getResId(getContext(),
                        "bdp_account_bind_phone_title", "string"));
                tipText.setVisibility(View.VISIBLE);
                newTip.setVisibility(View.INVISIBLE);
                break;
            case 2:
                title.setText(ResIdUtils.getResId(getContext(), 
                        "bdp_account_bind_phone_new_title", "string"));
                // GONE rather than INVISIBLE, so the general tip takes no space while the
                // new-phone tip is shown.
                tipText.setVisibility(View.GONE);
                newTip.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }
        super.onVisibilityChanged(visible, arguments);
    }

}
