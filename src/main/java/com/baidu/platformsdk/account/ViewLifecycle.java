/*
 * One callback method; SapiWebActivityNew calls it at most once for each receiver it stores.
 */
package com.baidu.platformsdk.account;

/**
 * Receives the outcome of a passport login (web, SMS, one-key or third party): code 0 means the
 * passport SDK now holds a session, any other code is a failure or cancel described by msg.
 */
public interface ViewLifecycle {
    void onLoginResult(int code, String msg);
}
