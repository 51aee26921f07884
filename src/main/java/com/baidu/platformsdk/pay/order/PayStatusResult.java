/*
 * Status code, jump data and the nested order parameters.
 */
package com.baidu.platformsdk.pay.order;

/**
 * Answer of PayStatusRequest (act 388): a status, the jump data and the order parameters.
 */
public final class PayStatusResult {
    public int status;
    public String jumpInfo;
    public PayParameterResult parameterResult;
}
