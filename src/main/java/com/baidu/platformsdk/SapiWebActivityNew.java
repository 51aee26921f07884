/*
 * Builds its login form in code, with no layout file, and passes the passport SDK's callbacks back
 * to a ViewLifecycle that the starting screen parks in a static field. startHorizontalScreenLogin
 * must be the entry point, because it stores that receiver before the activity starts. deliver
 * clears the receiver and finishes, so each stored receiver hears at most one onLoginResult.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.ViewLifecycle;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ContextUtils;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.views.SmsLoginView;

/**
 * Hosts the passport SDK's login for the SDK's screens: account and password for login types 4
 * (login) and 8 (guest-upgrade login), the SMS view for type 5 (register by phone). An empty
 * field is not sent; its message and a failed try are shown here and may be repeated; the screen
 * that started it hears onLoginResult once: 0 when the passport SDK holds the session, -1002 when
 * the user leaves.
 */
public class SapiWebActivityNew extends Activity {

    /**
     * Static, so only one receiver is held at a time: a new start replaces it, and the first
     * deliver after that clears it.
     */
    private static ViewLifecycle callback;

    /**
     * Single line above the form that shows empty-field hints and failure messages; success never
     * writes to it.
     */
    private TextView messageView;

    public static void startHorizontalScreenLogin(Activity activity, int loginType, ViewLifecycle lifecycle) {
        callback = lifecycle;
        Intent intent = new Intent(activity, SapiWebActivityNew.class);
        intent.putExtra("login_type", loginType);
        // The login keeps the orientation of the screen that opened it.
        intent.putExtra("orientation", activity.getRequestedOrientation());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to unspecified when the extra is missing, as when the screen is started some
        // other way.
        setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = ContextUtils.dipToPx(this, 16);
        root.setPadding(padding, padding, padding, padding);
        messageView = new TextView(this);
        root.addView(messageView);
        // A missing login_type defaults to 4, so only an explicit 5 picks the SMS branch; 8 and
        // every other value get the password form.
        if (getIntent().getIntExtra("login_type", 4) == 5) {
            root.addView(new SmsLoginView(this, null));
            PassportSDK.getInstance().startSmsViewRegister(new SmsViewLoginCallback() {
                @Override
                public void onSuccess(SapiResult result) {
                    deliver(0, result.getResultMsg());
                }

                @Override
                public void onFailure(SapiResult result) {
                    // A failed SMS attempt only shows its message; the screen stays open and the
                    // receiver is kept for a later success or back press.
                    messageView.setText(result.getResultMsg());
                }

                @Override
                public void onNeedBack(WebAuthResult result) {
                    // Handled like a failure: the message is shown, nothing is delivered and the
                    // screen stays open.
                    messageView.setText(result.getResultMsg());
                }

                @Override
                public void onCheckCodeViewShow() {
                }

                @Override
                public void onCheckCodeViewHide() {
                }
            });
        } else {
            final EditText account = addField(root, "bdp_sapi_account_hint", InputType.TYPE_CLASS_TEXT);
            final EditText password = addField(root, "bdp_sapi_password_hint",
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Button loginButton = new Button(this);
            loginButton.setText(ResIdUtils.getResId(this, "bdp_sapi_login", "string"));
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The account is checked first, so a blank or whitespace-only account shows
                    // the account message even when the password is empty too. The password is
                    // rejected only at zero length, so spaces pass.
                    String empty = account.getText().toString().trim().isEmpty() ? "bdp_error_empty_account"
                            : password.getText().length() == 0 ? "bdp_error_empty_password" : null;
                    if (empty != null) {
                        messageView.setText(ResIdUtils.getResId(SapiWebActivityNew.this, empty, "string"));
                        return;
                    }
                    // The account is trimmed the same way as in the check above, while the
                    // password is sent exactly as typed.
                    PassportSDK.getInstance().loginByPassword(account.getText().toString().trim(),
                            password.getText().toString(), new WebAuthListener() {
                                @Override
                                public void beforeSuccess(SapiAccount sapiAccount) {
                                }

                                @Override
                                public void onSuccess(WebAuthResult result) {
                                    deliver(0, result.getResultMsg());
                                }

                                @Override
                                public void onFailure(WebAuthResult result) {
                                    messageView.setText(result.getResultMsg());
                                }
                            });
                }
            });
            root.addView(loginButton);
        }
        setContentView(root);
    }

    /**
     * Creates a field whose hint is looked up by resource name, appends it to root in call order
     * and returns it for the click handler to read.
     */
    private EditText addField(LinearLayout root, String hintName, int inputType) {
        EditText field = new EditText(this);
        field.setHint(ResIdUtils.getResId(this, hintName, "string"));
        field.setInputType(inputType);
        root.addView(field);
        return field;
    }

    @Override
    public void onBackPressed() {
        // Back never calls super: deliver finishes the screen itself after reporting -1002 with
        // the localized cancel text.
        deliver(-1002, getString(ResIdUtils.getResId(this, "bdp_passport_login_cancel", "string")));
    }

    /**
     * Closes this screen and tells the waiting one, at most once per start.
     */
    final void deliver(int code, String msg) {
        // The static is read and cleared before calling out, so a second deliver, from a late
        // callback or a repeated back press, finds null and reports nothing.
        ViewLifecycle target = callback;
        callback = null;
        finish();
        if (target != null) {
            target.onLoginResult(code, msg);
        }
    }
}
