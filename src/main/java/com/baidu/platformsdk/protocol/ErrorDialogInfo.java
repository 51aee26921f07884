/*
 * A plain serializable data holder; being Serializable lets it travel as an Intent extra, and
 * because it has no methods, the sender must fill every field.
 */
package com.baidu.platformsdk.protocol;

import java.io.Serializable;

/**
 * The error dialog a response orders (ErrorCode -5000): its text and up to two buttons, each with
 * a type and an optional page to open. Handed to ErrorDialogActivity as extra
 * "bundle_key_error_msg".
 */
public final class ErrorDialogInfo implements Serializable {
    public String content;
    public String buttonOneMessage;
    public int buttonOneType;
    public String buttonOneUrl;
    public String buttonTwoMessage;
    public int buttonTwoType;
    public String buttonTwoUrl;
}
