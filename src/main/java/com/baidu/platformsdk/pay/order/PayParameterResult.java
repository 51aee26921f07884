/*
 * Cash order serial and the parameter string passed to the pay app.
 */
package com.baidu.platformsdk.pay.order;

/**
 * Answer of PayParameterRequest (act 352): the cash order and the parameter string for the pay app.
 */
public final class PayParameterResult {
    public String cashOrderSerial;
    public String parameter;
}
