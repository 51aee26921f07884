/*
 * Gives one EditText its IME options and an editor-action listener; the listener keeps the given
 * context to reach the InputMethodManager.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Input set-up of a pay field: the keyboard stays inline and its Done key closes it.
 */
public final class EditTextUtils {

    private EditTextUtils() {
    }

    public static void configure(EditText editText, final Context context) {
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions leaves them to the default handling.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // True consumes Done, so the field does not also run its own Done handling.
                return true;
            }
        });
    }
}
