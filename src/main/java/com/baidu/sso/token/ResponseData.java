/*
 * Result payload passed to ResultDispatcher.dispatch; errorCode starts at -1.
 */
package com.baidu.sso.token;

public class ResponseData {

    public int errorCode = -1;

    public int type;

    public int subType;

    public String message = "";
}
