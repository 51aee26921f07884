/*
 * Bridges an account-change notice to ChannelCallback. The notice carries no data, so the current
 * user is read from AccountManager when the notice arrives and sent along with the unchanged code
 * and text.
 */
package com.baidu.platformsdk;

/**
 * SessionManager.logoutCallback: told when the account changed (a guest bound an account or gave
 * it up); hands the account now logged in (null if none) to the next step.
 */
public final class AccountCallback implements ICallback<Void> {
    private final AccountManager manager;
    private final ChannelCallback next;

    public AccountCallback(AccountManager manager, ChannelCallback next) {
        this.manager = manager;
        this.next = next;
    }

    @Override
    public void onCallback(int resultCode, String resultDesc, Void extraData) {
        next.onCallback(resultCode, resultDesc, manager.getCurrentUser());
    }
}
