/*
 * Shows a screen that checks the phone already bound to the account before it is replaced. Tapping
 * get-code calls AccountFacade.querySecurityInfo with a SendCodeCallback; on success that callback
 * fills phoneNo, shows the bound number and starts a CheckPhoneTimer countdown on the button.
 * Tapping next sends the typed code to AccountFacade.verifySecurityCode. On success the screen is
 * replaced by BindPhoneController, with binding type 2 and the old number and code in the
 * arguments. The package-visible fields exist so SendCodeCallback and the timer can update them
 * directly.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.ui.alert.WeakTimerHandler;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * 绑定的手机校验，主要是发送和校验验证码.
 * 
 *
 */
public final class BindPhoneCheckController extends BaseController {
    /**
     * These package-visible widgets, along with phoneNo, are written by SendCodeCallback and
     * CheckPhoneTimer; they stay null until createView has run.
     */
    TextView desc; 
    LinearLayout boundPhoneLayout;
    TextView boundPhoneText;
    Button getCodeButton;
    TextView sentTip;
    private EditText codeInput;
    private ImageView codeClear; 
    private Button nextButton;
    /**
     * Code last submitted with next, read again in the verification callback and forwarded as the
     * old phone code.
     */
    private String verifyCode;
    /**
     * Bound number reported by the security-info query; null until that query succeeds with a
     * non-null extra, and forwarded as the old phone number.
     */
    String phoneNo;
    
    private ImageView closeImage;
    
    public BindPhoneCheckController(ControllerHost host) {
        super(host);
    }

    /**
     * 界面布局.
     */
    @Override
    public final View createView(Activity activity) {
        // Every widget is looked up by resource name at run time through ResIdUtils, so the layout
        // must contain each of these ids.
        View v = LayoutInflater.from(activity).inflate(ResIdUtils.getResId(getContext(),
                "bdp_view_controller_account_bind_phone_check_phone", "layout"), null);
        closeImage = (ImageView) v.findViewById(ResIdUtils.getResId(getContext(),
                "imgClose", "id"));    
        desc = (TextView) v.findViewById(ResIdUtils.getResId(getContext(),
                "txtDes", 
                "id"));
        boundPhoneLayout = (LinearLayout) v.findViewById(ResIdUtils.getResId(getContext(),
                "linBindedPhone",
                "id"));
        boundPhoneText = (TextView) v.findViewById(ResIdUtils.getResId(getContext(),
                "txtBindedPhone", "id"));
        getCodeButton = (Button) v.findViewById(ResIdUtils.getResId(getContext(),
                "btnGetVerifycode", "id"));
        sentTip = (TextView) v.findViewById(ResIdUtils.getResId(getContext(),
                "txtSentTip", "id"));
        codeInput = (EditText) v.findViewById(ResIdUtils.getResId(getContext(),
                "edtVerifycode",
                "id"));
        codeClear = (ImageView) v.findViewById(ResIdUtils.getResId(getContext(),
                "imgVerifycodeDel", "id"));
        nextButton = (Button) v.findViewById(ResIdUtils.getResId(getContext(),
                "btnNext", "id"));

        return v;
    }
    
    @Override
    public final void onViewCreated(Activity activity, View v) {
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                host.finish();
            }
        });

        // The button is disabled and shows the fetching label only when the query call returns
        // true. A false return leaves it enabled and shows a token-invalid toast. SendCodeCallback
        // re-enables it on a failed result, and CheckPhoneTimer does so when its countdown ends.
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountFacade.querySecurityInfo(getContext(), new SendCodeCallback(BindPhoneCheckController.this))) {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(ResIdUtils.getResId(getContext(), 
                            "bdp_account_bind_phone_check_phone_verifycode_getting", 
                            "string"));
                } else {
                    ToastUtil.show(getContext(), ResIdUtils.getResId(getContext(), 
                            "bdp_error_token_invalid", "string"));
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
                // The clear icon shows only while the field has focus and holds text; the focus
                // listener below applies the same rule when focus moves.
                if (codeInput.isFocused() && s.length() > 0) {
                    codeClear.setVisibility(View.VISIBLE);
                } else {
                    codeClear.setVisibility(View.INVISIBLE);
                }
                refreshNextButton();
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

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in a field rather than a local so the callback below can pass on the same
                // code.
                verifyCode = codeInput.getText().toString();
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.show(getContext(), ResIdUtils.getResId(getContext(),
                            "bdp_error_empty_verifycode", "string"));
                    codeInput.requestFocus();
                } else {
                    // A failed result only shows the server message and keeps the user on this
                    // screen.
                    ICallback callback = new ICallback() {
                        @Override
                        public void onCallback(int resultCode, String resultMsg, Object extra) {
                            hideLoading();
                            if (resultCode == 0) {
                                // When an arguments bundle exists it is changed in place, so the
                                // next controller also receives any keys it already held.
                                Bundle bundle = arguments;
                                if (bundle == null) {
                                    bundle = new Bundle();
                                }
                                // binding type 2: replace the verified phone with a new one
                                bundle.putInt("bundle_key_binding_type", 2);
                                bundle.putString("bundle_key_old_phone_no", phoneNo);
                                bundle.putString("bundle_key_old_phone_code", verifyCode);
                                BindPhoneController c = new BindPhoneController(host);
                                host.replaceController(c, bundle);
                            } else {
                                ToastUtil.show(getContext(), resultMsg);
                            }
                        }
                    };
                    // The loading dialog is shown only if the request was issued, and hideLoading
                    // in the callback closes it. When the call returns false nothing is shown.
                    if (AccountFacade.verifySecurityCode(getContext(), verifyCode, callback)) {
                        showLoadingById(ResIdUtils.getResId(getContext(),
                                "bdp_dialog_loading_verify", "string"));
                    }
                }
            }
        });

        // Sets the initial disabled state, because the text watcher fires only after the first
        // edit.
        refreshNextButton();
        
        super.onViewCreated(activity, v);
    }

    /**
     * Next is enabled exactly when the code field is non-empty, which backs up the empty check in
     * its click handler.
     */
    private void refreshNextButton() {
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Drives a 60-step countdown on the get-code button. Each callback receives the controller the
     * timer was built with.
     */
    static final class CheckPhoneTimer extends WeakTimerHandler<BindPhoneCheckController> {
        public CheckPhoneTimer(BindPhoneCheckController controller) {
            super(controller);
        }
        
        @Override
        public final void onTick(BindPhoneCheckController controller, int elapse) {
            // count down 60 seconds before the code can be requested again
            if (elapse < 60 && !controller.host.activity.isFinishing()) {
                // The label is formatted with the steps left: at elapse 0 it shows 60, at elapse
                // 45 it shows 15. Once elapse reaches 60, or the host activity is finishing, stop
                // is called instead.
                controller.getCodeButton.setText(controller.getContext().getString(
                        ResIdUtils.getResId(controller.getContext(),
                                "bdp_account_bind_phone_check_phone_verifycode_reget",
                                "string"),
                                60 - elapse));
            } else {
                stop();
            }
        }

        @Override
        public final void onStopped(BindPhoneCheckController controller) {
            // Returns the button to its get-code label and enabled state and hides the sent tip,
            // so the user can request a new code.
            controller.getCodeButton.setText(ResIdUtils.getResId(controller.getContext(),
                    "bdp_account_bind_phone_check_phone_verifycode_get",
                    "string"));
            controller.getCodeButton.setEnabled(true);
            controller.sentTip.setVisibility(View.INVISIBLE);
        }
    }
}
