/*
 * Prompts a guest user to upgrade the account, with buttons to upgrade, give up the account, enter
 * the game, and close. Chained setters store listeners, title, hint and a visibility flag, and
 * onInflateView applies them, so they must be called before inflation. The back key is ignored.
 * onScreenOrientationChanged sets the width from the screen size less 15dp per side, as in the
 * failed-upgrade dialog.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ContextUtils;

public class GuestUpgradeGuideDialog extends BaseDialog {

    private Button btnUpgrade;

    private View.OnClickListener upgrade_listener;

    private View.OnClickListener enter_game_listener;

    private View.OnClickListener close_listener;
    private ImageView imgClose;
    private String guest;
    private String content;
    private TextView tv_guest_title;
    private TextView tv_context;
    private TextView txt_enter_game;
    private LinearLayout ll_view_enter_game;
    /**
     * Package-private, unlike the other view fields.
     */
    View btnGiveUpAccount;

    private View.OnClickListener give_up_listener;
    private boolean visible;

    public GuestUpgradeGuideDialog(Context context) {
        super(context);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResIdUtils.getResId(context, "bdp_dialog_visitor_bind_guide", "layout"), null);
        tv_guest_title = (TextView) view.findViewById(ResIdUtils.getResId(context, "tv_guest_title", "id"));
        btnUpgrade = (Button) view.findViewById(ResIdUtils.getResId(context, "btnUpgrade", "id"));
        btnGiveUpAccount = view.findViewById(ResIdUtils.getResId(context, "btn_give_up_account", "id"));
        tv_context = (TextView) view.findViewById(ResIdUtils.getResId(context, "tv_hint", "id"));
        txt_enter_game = (TextView) view.findViewById(ResIdUtils.getResId(context, "tv_enter_game", "id"));
        ll_view_enter_game = (LinearLayout) view.findViewById(ResIdUtils.getResId(context, "ll_view_enter_game", "id"));
        imgClose = (ImageView) view.findViewById(ResIdUtils.getResId(context, "imgClose", "id"));
        btnUpgrade.setOnClickListener(upgrade_listener);
        // One listener serves both the text and its container, so a tap on either has the same
        // effect.
        txt_enter_game.setOnClickListener(enter_game_listener);
        ll_view_enter_game.setOnClickListener(enter_game_listener);
        // Forcing the text visible does not show it when its container is set to GONE below,
        // because a gone parent hides its children.
        txt_enter_game.setVisibility(View.VISIBLE);
        imgClose.setOnClickListener(close_listener);
        btnGiveUpAccount.setOnClickListener(give_up_listener);
        // Title and hint are replaced only when non-empty; otherwise the layout's text stays.
        if (!TextUtils.isEmpty(guest)) {
            tv_guest_title.setText(guest);
        }
        if (!TextUtils.isEmpty(content)) {
            tv_context.setText(content);
        }
        // The flag passed with the upgrade listener decides whether the enter-game row is shown;
        // false removes it from the layout.
        if (visible) {
            ll_view_enter_game.setVisibility(View.VISIBLE);
        } else {
            ll_view_enter_game.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onScreenOrientationChanged() {
        int orientation = ContextUtils.getOrientation(context);
        int widthPx = 0;
        int padding = ContextUtils.dipToPx(context, 15.0F);
        // 1 uses the screen width and 0 the screen height, minus 15dp per side; any other
        // orientation value gives a width of 0.
        if (orientation == 1) {
            widthPx = ContextUtils.getScreenWidth(context) - padding * 2;
        } else if (orientation == 0) {
            widthPx = ContextUtils.getScreenHeight(context) - padding * 2;
        }
        getWindow().setLayout(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * visible controls the enter-game row, not the upgrade button.
     */
    public GuestUpgradeGuideDialog setUpgradeListener(boolean visible, View.OnClickListener upgrade_listener) {
        this.upgrade_listener = upgrade_listener;
        this.visible = visible;
        return this;
    }

    public GuestUpgradeGuideDialog setEnterGameListener(View.OnClickListener enter_game_listener) {
        this.enter_game_listener = enter_game_listener;
        return this;
    }

    public GuestUpgradeGuideDialog setColseListener(View.OnClickListener close_listener) {
        this.close_listener = close_listener;
        return this;
    }

    public GuestUpgradeGuideDialog setContent(String guest, String content) {
        this.guest = guest;
        this.content = content;
        return this;
    }

    public GuestUpgradeGuideDialog setGiveUpListener(View.OnClickListener give_up_listener) {
        this.give_up_listener = give_up_listener;
        return this;
    }
}
