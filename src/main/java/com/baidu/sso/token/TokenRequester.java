package com.baidu.sso.token;

/**
 * The type of the per-carrier token requests.
 */
public interface TokenRequester {
}
