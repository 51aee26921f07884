/*
 * Stores texts and listeners through chained setters, then onInflateView copies them into the
 * txtContent, btnA and btnB views of the "bdp_dialog_confirm" layout. Button A may be marked
 * notSuggestion to get a muted color; button B always keeps the layout's color.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * Message with two buttons (A and B). Texts and listeners are read when the view is built, so set
 * them before show(); a button without text stays hidden.
 */
public class ConfirmDialog extends BaseDialog {

    /**
     * A notSuggestion button is drawn muted, so the other one reads as the advised choice.
     */
    public enum ButtonType {
        suggestion, notSuggestion
    }

    private String content;
    private String buttonAText;
    private View.OnClickListener buttonAListener;
    /**
     * Defaults to suggestion, so A keeps the layout's color unless notSuggestion is set.
     */
    private ButtonType buttonAType = ButtonType.suggestion;
    private String buttonBText;
    private View.OnClickListener buttonBListener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ConfirmDialog setButtonA(String text, View.OnClickListener listener) {
        // The two-argument form resets A to suggestion even if an earlier call set notSuggestion.
        return setButtonA(text, listener, ButtonType.suggestion);
    }

    public ConfirmDialog setButtonA(String text, View.OnClickListener listener, ButtonType type) {
        buttonAText = text;
        buttonAListener = listener;
        buttonAType = type;
        return this;
    }

    public ConfirmDialog setButtonB(String text, View.OnClickListener listener) {
        buttonBText = text;
        buttonBListener = listener;
        return this;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResIdUtils.getResId(context, "bdp_dialog_confirm", "layout"), null);
        TextView contentView = (TextView) view.findViewById(ResIdUtils.getResId(context, "txtContent", "id"));
        TextView buttonA = (TextView) view.findViewById(ResIdUtils.getResId(context, "btnA", "id"));
        TextView buttonB = (TextView) view.findViewById(ResIdUtils.getResId(context, "btnB", "id"));
        // Empty content leaves the layout's own text in place.
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        bindButton(buttonA, buttonAText, buttonAListener);
        bindButton(buttonB, buttonBText, buttonBListener);
        if (buttonAType == ButtonType.notSuggestion) {
            // Applied after bindButton, and only to A.
            buttonA.setTextColor(ResourceUtils.getColor(context, "bdp_dialog_button_not_suggestion"));
        }
        return view;
    }

    private static void bindButton(TextView button, String text, View.OnClickListener listener) {
        // Empty text hides the button with GONE so it takes no space. bindButton never dismisses
        // the dialog, so a listener must call dismiss itself, and a null listener leaves the click
        // doing nothing.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
        }
    }
}
