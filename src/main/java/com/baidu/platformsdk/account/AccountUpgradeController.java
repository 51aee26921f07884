/*
 * Drives the screen that upgrades a guest account. It inflates a shell layout and swaps either the
 * Baidu-account bind view or the phone registration view into its content area. It turns a login
 * result into a toast, a failure dialog or a plain message. createView fills the view fields that
 * every other method dereferences, and onViewCreated then builds the two child controllers before
 * anything asks for their views. The flags isBindMode and isUsernameMode are written by
 * RegisterToggleListener and read back by canGoBack, so a back press can return from phone
 * registration to the bind view.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.protocol.Config;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.widget.GuestUpgradeFailedDialog;
import com.baidu.sapi2.SapiAccountManager;

public final class AccountUpgradeController extends BaseController implements ViewLifecycle {
    private boolean isPending = false;
    /**
     * Child controller whose view showBdAccountView places in contentLayout; it stays null until
     * onViewCreated runs.
     */
    private VisitorBindController bdAccountController;
    private int loginType = 0;
    /**
     * Set by the constructor; only the value 3 changes behaviour, switching the success tip in
     * onLoginResult to the pay-entry text.
     */
    private int mode = 1;
    /**
     * True while the phone registration view is shown, as set by RegisterToggleListener. This
     * makes canGoBack restore the bind view instead of returning false.
     */
    boolean isBindMode;
    ImageView backButton;
    TextView titleView;
    ImageView topIcon;
    ImageView closeButton;
    LinearLayout contentLayout;
    TextView registerButton;
    /**
     * Flipped on each register-button click by RegisterToggleListener; canGoBack sets it back to
     * true.
     */
    boolean isUsernameMode = true;
    VisitorRegPhoneController registerController;

    public AccountUpgradeController(ControllerHost controllerHost, int mode) {
        super(controllerHost);
        this.mode = mode;
    }

    /**
     * Switches the content area to the Baidu-account bind view and records a guest_up_baidu stat
     * event. The back arrow is hidden on this view, and isBindMode is cleared so a later back
     * press is not consumed. It reads bdAccountController, so it must not run before
     * onViewCreated.
     */
    private void showBdAccountView() {
        host.hideKeyboard();

        isBindMode = false;
        titleView.setText(ResIdUtils.getResId(getContext(), "bdp_account_bind_bd_account", "string"));
        topIcon.setImageResource(ResIdUtils.getResId(getContext(), "bdp_icon_baidu", "drawable"));
        backButton.setVisibility(View.INVISIBLE);

        // Clearing first keeps a single child in contentLayout, and it also detaches the bind view
        // so adding it again does not fail because it already has a parent.
        contentLayout.removeAllViews();
        contentLayout.addView(bdAccountController.getView());

        loginType = 0;

        StatTracker.getInstance(host.activity).track("guest_up_baidu");
    }

    @Override
    public View createView(Activity activity) {
        // The layout is inflated without a parent, and each widget is looked up by a resource name
        // resolved at run time; the fields stay null until this method has run.
        View view = LayoutInflater.from(activity).inflate(
                ResIdUtils.getResId(activity, "bdp_view_controller_account_upgrade", "layout"), null);

        backButton = (ImageView) view.findViewById(ResIdUtils.getResId(activity, "imgBack", "id"));
        titleView = (TextView) view.findViewById(ResIdUtils.getResId(activity, "txtTitle", "id"));
        topIcon = (ImageView) view.findViewById(ResIdUtils.getResId(activity, "img_top", "id"));
        closeButton = (ImageView) view.findViewById(ResIdUtils.getResId(activity, "imgClose", "id"));
        contentLayout = (LinearLayout) view.findViewById(ResIdUtils.getResId(activity, "linView", "id"));
        registerButton = (TextView) view.findViewById(ResIdUtils.getResId(activity, "txtCreateAccount", "id"));

        return view;
    }

    /**
     * Code 0 shows a centered toast with the current user's display name and then finishes with
     * result 0. Codes 80011 and 80012 open the upgrade-failed dialog with resultDesc as its text.
     * Any other code only shows resultDesc in a plain toast. Example: with mode 3 and code 0, the
     * toast carries the pay-entry tip instead of the auto-login tip.
     */
    @Override
    public void onLoginResult(int resultCode, String resultDesc) {
        if (resultCode == 0) {
            String tip = null;
            tip = host.activity.getString(ResIdUtils.getResId(getContext(), "bdp_account_auto_logining", "string"));
            if (mode == 3) {
                tip = host.activity.getString(ResIdUtils.getResId(getContext(), "bdp_account_enter_pay", "string"));
            }
            Context context = getContext();
            ChannelUtils.getInstance();
            BDPlatformUser user = ChannelUtils.getCurrentUser(getContext());
            // With no current user the toast is skipped, but the screen still finishes with result
            // 0 below.
            if (user != null) {
                // Centered toast showing the bound user's name and the tip
                String displayName = user.getDisplayName();
                Toast toast = new Toast(context);
                View toastView = LayoutInflater.from(context).inflate(
                        ResIdUtils.getResId(context, "bdp_dialog_visitor_bind_success", "layout"), null);
                TextView tipView = (TextView) toastView.findViewById(ResIdUtils.getResId(context, "txt_tip", "id"));
                ((TextView) toastView.findViewById(ResIdUtils.getResId(context, "tv_guest_title", "id")))
                        .setText(displayName);
                if (tip != null) {
                    tipView.setText(tip);
                }
                toast.setView(toastView);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            finishWithResult(0, getContext().getString(ResIdUtils.getResId(getContext(), "bdp_passport_login", "string")));
        } else if (resultCode == 80011 || resultCode == 80012) {
            final GuestUpgradeFailedDialog dialog = new GuestUpgradeFailedDialog(host.activity);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContent(resultDesc);
            // Changing account only closes the dialog and leaves this screen open.
            dialog.setAccountChangeListener(true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });
            // Keeping the logged-in Passport account asks for confirmation first; the session
            // username is formatted into both the message and the confirm button text.
            dialog.setAccountLoginListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    final Activity activity = host.activity;
                    final ConfirmDialog obj = new ConfirmDialog(activity);
                    String nameString = SapiAccountManager.getInstance().getSession().username;

                    obj
                            .setContent(activity.getString(
                                    ResIdUtils.getResId(activity, "bdp_account_giveup_ensure", "string"),
                                    nameString
                            ));
                    // Button A continues with the Passport login through ConfirmLoginListener;
                    // button B only dismisses and shows a toast through GiveUpCancelListener.
                    obj.setButtonA(
                            activity.getString(
                                    ResIdUtils.getResId(activity, "bdp_account_giveup_ensure_comfirm", "string"),
                                    nameString
                            ),
                            new ConfirmLoginListener(AccountUpgradeController.this, obj));
                    obj.setButtonB(
                            activity.getString(
                                    ResIdUtils.getResId(activity, "bdp_account_giveup_ensure_cancle", "string")
                            ),
                            new GiveUpCancelListener(AccountUpgradeController.this, obj, activity));
                    obj.show();
                }

            });
            dialog.setColseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            ToastUtil.show(getContext(), resultDesc);
        }
    }

    @Override
    public void onViewCreated(final Activity activity, View view) {
        // Both child controllers are created here, before showBdAccountView reads
        // bdAccountController.
        bdAccountController = new VisitorBindController(this, this);
        registerController = new VisitorRegPhoneController(this, this);

        contentLayout.removeAllViews();

        // upgradeDefault is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException. Only 0 shows a view; an empty or other value leaves contentLayout
        // empty.
        String loginTypeStr = Config.GameConfigHolder.instance.upgradeDefault;
        if (!TextUtils.isEmpty(loginTypeStr)) {
            loginType = Integer.parseInt(loginTypeStr);
            switch (loginType) {
              case 0:
                showBdAccountView();
                break;
            }
        }

        // The boolean from canGoBack is ignored here. The call is made for its effects: restoring
        // the bind view or showing the guest note.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canGoBack();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When showIsGuestforbidNote returns true the screen stays open; only false lets
                // the host finish.
                boolean isForbiddenGuset = VisitorBindActivity.showIsGuestforbidNote(getContext());
                if (!isForbiddenGuset) {
                    host.finish();
                }
            }
        });

        registerButton.setText(ResIdUtils.getResId(host.activity, "bdp_account_username_register", "string"));
        registerButton.setOnClickListener(new RegisterToggleListener(this));
    }

    /**
     * Re-runs the inherited orientation handling each time the screen becomes visible; hiding does
     * nothing.
     */
    @Override
    public void onVisibilityChanged(boolean visible, Bundle bundle) {
        if (visible) {
            onOrientationChanged();
        }
    }

    /**
     * Returns true when the back press is consumed. That happens when showIsGuestforbidNote
     * returned true, or when the phone registration view was showing and is replaced by the bind
     * view (for upgradeDefault "0"). Returns false only when the bind view is already showing, so
     * the caller handles the press.
     */
    @Override
    public boolean canGoBack() {
        boolean isForbiddenGuset = VisitorBindActivity.showIsGuestforbidNote(getContext());
        if (!isForbiddenGuset) {
            if (isBindMode) {
                if (registerButton != null) {
                    isUsernameMode = true;
                    registerButton.setText(ResIdUtils.getResId(host.activity, "bdp_account_fast_play", "string"));
                }

                // Restores the close button that RegisterToggleListener hid on the phone
                // registration view.
                closeButton.setVisibility(View.VISIBLE);

                String loginTypeStr = Config.GameConfigHolder.instance.upgradeDefault;
                if (!TextUtils.isEmpty(loginTypeStr)) {
                    loginType = Integer.parseInt(loginTypeStr);
                    switch (loginType) {
                      case 0:
                        showBdAccountView();
                        break;
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
