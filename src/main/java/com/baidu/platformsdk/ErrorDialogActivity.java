/*
 * Turns the serialized ErrorDialogInfo from the launching intent into an alert dialog and hands
 * back a result code through setResult. The positive button is always shown; the negative one only
 * when its text is non-empty. Both buttons go through answer, which may open a url, then sets the
 * code and finishes.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ErrorDialogInfo;

/**
 * Shows the error dialog a response ordered (extra "bundle_key_error_msg"). A button answers
 * -5000 minus its type (type 1, -5001, lets the request go on) and first opens its page, if it
 * has one. Backing out answers nothing, which stops the request.
 */
public class ErrorDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ErrorDialogInfo info = (ErrorDialogInfo) getIntent().getSerializableExtra("bundle_key_error_msg");
        // Without the info there is nothing to show, so the screen closes without setting a
        // result, and the caller gets RESULT_CANCELED.
        if (info == null) {
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(info.content)
                .setPositiveButton(info.buttonOneMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(info.buttonOneType, info.buttonOneUrl);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling sets no result, so the caller receives RESULT_CANCELED with
                        // no result code extra.
                        finish();
                    }
                });
        if (!TextUtils.isEmpty(info.buttonTwoMessage)) {
            builder.setNegativeButton(info.buttonTwoMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answer(info.buttonTwoType, info.buttonTwoUrl);
                }
            });
        }
        builder.show();
    }

    private void answer(int buttonType, String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent result = new Intent();
        // For example, button type 1 yields -5000 - 1 = -5001 and type 2 yields -5002.
        result.putExtra("intent_key_callback_result_code", -5000 - buttonType);
        setResult(RESULT_OK, result);
        finish();
    }
}
