/*
 * Toggles the register button of AccountUpgradeController between two modes. It writes the
 * controller's isUsernameMode, isBindMode and view fields directly. Which view and label appear
 * depends on the registDefault config value, which is read again on every click.
 */
package com.baidu.platformsdk.account;

import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.protocol.Config;
import com.baidu.platformsdk.res.ResIdUtils;

final class RegisterToggleListener implements View.OnClickListener {
    final AccountUpgradeController controller;

    RegisterToggleListener(AccountUpgradeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // In username mode the click flips the mode. With registDefault "1" it swaps in the phone
        // registration view, shows the back arrow and hides the close button. It also sets
        // isBindMode so canGoBack later returns to the bind view. Whatever registDefault holds,
        // the button is then hidden.
        boolean usernameMode = controller.isUsernameMode;
        if (usernameMode) {
            controller.isUsernameMode = !controller.isUsernameMode;

            String registerType = Config.GameConfigHolder.instance.registDefault;
            if (!TextUtils.isEmpty(registerType)) {
                // Integer.parseInt throws NumberFormatException on a non-numeric value; an empty
                // value skips the switch entirely.
                switch (Integer.parseInt(registerType)) {
                    case 1:
                        controller.host.hideKeyboard();
                        controller.isBindMode = true;
                        controller.titleView.setText(ResIdUtils.getResId(controller.getContext(), "bdp_account_reg_by_phone_baidu", "string"));
                        controller.topIcon.setImageResource(ResIdUtils.getResId(controller.getContext(), "bdp_icon_baidu", "drawable"));
                        controller.backButton.setVisibility(View.VISIBLE);
                        controller.closeButton.setVisibility(View.INVISIBLE);
                        controller.contentLayout.removeAllViews();
                        VisitorRegPhoneController registerController = controller.registerController;
                        // The phone registration view is built lazily
                        if (registerController.rootView == null) {
                            registerController.initView();
                        }
                        controller.contentLayout.addView(registerController.rootView);
                        break;
                    default:
                        break;
                }
            }
            controller.registerButton.setText(ResIdUtils.getResId(controller.host.activity, "bdp_account_reg_user_name", "string"));
            controller.registerButton.setVisibility(View.GONE);
        } else {
            // Outside username mode only the label changes: "1" selects the Baidu-account text,
            // "2" the phone text, and other values leave it as is.
            controller.isUsernameMode = !controller.isUsernameMode;

            String registerType = Config.GameConfigHolder.instance.registDefault;
            if (!TextUtils.isEmpty(registerType)) {
                switch (Integer.parseInt(registerType)) {
                    case 1:
                        controller.registerButton.setText(ResIdUtils.getResId(controller.host.activity, "bdp_account_reg_user_use_bd", "string"));
                        break;
                    case 2:
                        controller.registerButton.setText(ResIdUtils.getResId(controller.host.activity, "bdp_account_reg_user_use_dkphone", "string"));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
