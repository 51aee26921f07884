/*
 * Receives the password dialog's two results: an entered password and a forgot-password tap.
 */
package com.baidu.platformsdk.pay.channel.bean2;

public interface PasswordListener {

    void onPasswordEntered(final String password);

    void onForgotPassword();

}
