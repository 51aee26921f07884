package com.baidu.platformsdk.account;

/**
 * Listener of an SsoAuthenticator; the authenticator only checks whether one is set.
 */
interface SsoListener {
}
