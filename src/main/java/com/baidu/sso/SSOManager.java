/*
 * Static holder for the sso SDK's key pair and the type of its login listener; the keys are
 * mutable statics that stay null until something sets them.
 */
package com.baidu.sso;

/**
 * The sso SDK's keys for signing its server requests, and the listener a login answers.
 */
public class SSOManager {
    public static String sAppkey;
    public static String sSeckey;

    public interface ISSOLoginListener {
        /** The login result as JSON: "0" status, "1" code, "2" operator, "3" message. */
        void onFinish(String json);
    }
}
