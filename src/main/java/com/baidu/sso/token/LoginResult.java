/*
 * Plain mutable holder for one login's status, error code, operator and message.
 */
package com.baidu.sso.token;

public class LoginResult {
    public int status;
    public int errorCode;
    public int operator;
    public String message;
}
