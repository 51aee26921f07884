/*
 * Shows a message after a guest account fails to upgrade, with buttons to change account, log in
 * with an account, and close. The chained setters store listeners and text that onInflateView
 * attaches, so they must be called before inflation. The back key is ignored, and the width is
 * refitted to the screen on orientation change.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ContextUtils;

public class GuestUpgradeFailedDialog extends BaseDialog {

    private View.OnClickListener change_account_listener;

    private View.OnClickListener account_login_listener;

    private View.OnClickListener close_listener;
    private ImageView imgClose;

    private String content;
    private TextView tv_guest_title;
    private TextView tv_context;

    private Button btn_change_account;

    private Button btn_account_login;

    private boolean visible;

    public GuestUpgradeFailedDialog(Context context) {
        super(context);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResIdUtils.getResId(context, "bdp_dialog_visitor_bind_fail", "layout"), null);
        tv_guest_title = (TextView) view.findViewById(ResIdUtils.getResId(context, "tv_guest_title", "id"));
        btn_change_account = (Button) view.findViewById(ResIdUtils.getResId(context, "btn_change_account", "id"));
        tv_context = (TextView) view.findViewById(ResIdUtils.getResId(context, "tv_hint", "id"));
        btn_account_login = (Button) view.findViewById(ResIdUtils.getResId(context, "btn_account_login", "id"));
        imgClose = (ImageView) view.findViewById(ResIdUtils.getResId(context, "imgClose", "id"));
        // Listeners are attached as stored, null included, so a button whose setter was not called
        // has no click action.
        btn_change_account.setOnClickListener(change_account_listener);
        btn_account_login.setOnClickListener(account_login_listener);
        imgClose.setOnClickListener(close_listener);
        // A null or empty content leaves the layout's own hint text.
        if (!TextUtils.isEmpty(content)) {
            tv_context.setText(content);
        }
        return view;
    }

    @Override
    public void onScreenOrientationChanged() {
        // Orientation 1 takes the screen width and 0 the screen height, each less 15dp of padding
        // per side. For example, if 15dp is 45px and the width is 1080px, the dialog is 990px
        // wide. Any other value leaves the width at 0.
        int orientation = ContextUtils.getOrientation(context);
        int widthPx = 0;
        int padding = ContextUtils.dipToPx(context, 15.0F);
        if (orientation == 1) {
            widthPx = ContextUtils.getScreenWidth(context) - padding * 2;
        } else if (orientation == 0) {
            widthPx = ContextUtils.getScreenHeight(context) - padding * 2;
        }
        getWindow().setLayout(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Empty override so the back key does not dismiss the dialog; only its buttons act.
     */
    @Override
    public void onBackPressed() {
    }

    public GuestUpgradeFailedDialog setAccountChangeListener(boolean visible, View.OnClickListener change_account_listener) {
        this.change_account_listener = change_account_listener;
        this.visible = visible;
        return this;
    }

    public GuestUpgradeFailedDialog setAccountLoginListener(View.OnClickListener account_login_listener) {
        this.account_login_listener = account_login_listener;
        return this;
    }

    public GuestUpgradeFailedDialog setColseListener(View.OnClickListener close_listener) {
        this.close_listener = close_listener;
        return this;
    }

    public GuestUpgradeFailedDialog setContent(String content) {
        this.content = content;
        return this;
    }
}
