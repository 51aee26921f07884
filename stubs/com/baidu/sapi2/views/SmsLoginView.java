// Stand-in for the passport SDK's SMS login view (com.baidu.sapi2.views): phone and code fields with send/login buttons, working through PassportSDK.
package com.baidu.sapi2.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.sapi2.PassportSDK;

/**
 * Two rows: the phone field ("phone") with a send-code button, then, once a code is sent, the
 * code field ("check_code") with the login button. Field ids are the host's id resources.
 */
public class SmsLoginView extends LinearLayout {
    private final EditText phone;
    private final EditText checkCode;
    private final FrameLayout checkCodeRow;

    public SmsLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        phone = field(context, "phone", "手机号", InputType.TYPE_CLASS_PHONE);
        checkCode = field(context, "check_code", "验证码", InputType.TYPE_CLASS_NUMBER);
        addView(row(context, phone, "获取验证码", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PassportSDK.getInstance().sendSmsCode(phone.getText().toString().trim())) {
                    checkCodeRow.setVisibility(VISIBLE);
                }
            }
        }));
        checkCodeRow = row(context, checkCode, "登录", new OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportSDK.getInstance().loginBySms(phone.getText().toString().trim(),
                        checkCode.getText().toString().trim());
            }
        });
        checkCodeRow.setVisibility(GONE);
        addView(checkCodeRow);
    }

    private static EditText field(Context context, String idName, String hint, int inputType) {
        EditText text = new EditText(context);
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id != 0) {
            text.setId(id);
        }
        text.setHint(hint);
        text.setInputType(inputType);
        return text;
    }

    private static FrameLayout row(Context context, EditText text, String buttonText, OnClickListener listener) {
        FrameLayout row = new FrameLayout(context);
        row.addView(text, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button button = new Button(context);
        button.setText(buttonText);
        button.setOnClickListener(listener);
        row.addView(button, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        return row;
    }

    /** Clears the fields and hides the code row again. */
    public void close() {
        phone.setText("");
        checkCode.setText("");
        if (checkCodeRow.getVisibility() == VISIBLE) {
            checkCodeRow.setVisibility(GONE);
            PassportSDK.getInstance().hideSmsCodeView();
        }
    }
}
