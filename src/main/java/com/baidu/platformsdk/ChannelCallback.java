/*
 * Last step of the account-change chain that AccountCallback feeds. It decides whether next hears
 * the result now or after a fresh login.
 */
package com.baidu.platformsdk;

/**
 * After an account change: with a user logged in the result goes on as it is; with nobody
 * logged in (the guest account was given up) the login screen is shown first and its result goes
 * on.
 */
public final class ChannelCallback implements ICallback<BDPlatformUser> {
    private final ChannelUtils channel;
    private final ICallback next;

    public ChannelCallback(ChannelUtils channel, ICallback next) {
        this.channel = channel;
        this.next = next;
    }

    @Override
    public void onCallback(int resultCode, String resultDesc, BDPlatformUser user) {
        // Only a success with no user starts a login; a failure goes on even with a null user, so
        // code -1 with null reaches next unchanged.
        if (resultCode == 0 && user == null) {
            // Type 1 always opens the login screen, even for a guest. next then hears the login's
            // result instead of this one.
            ChannelUtils.login(channel.appContext, next, 1);
        } else {
            next.onCallback(resultCode, resultDesc, user);
        }
    }
}
