/*
 * Both the constructor and onCallback have empty bodies, so the passed callback is not kept and
 * dismissing the notice changes no state and calls nothing.
 */
package com.baidu.platformsdk.account;

import com.baidu.platformsdk.ui.alert.DismissCallback;

/**
 * Dismissal of the forbidden-account notice (code 95) shown for a phone registration.
 */
final class VisitorRegPhoneForbiddenCallback implements DismissCallback {
    VisitorRegPhoneForbiddenCallback(VisitorRegPhoneCallback callback) {
    }

    /**
     * The notice has told the user why the account cannot be bound; the upgrade screen stays open
     * for another choice, as after the same notice on the login screens.
     */
    @Override
    public void onCallback() {
    }
}
