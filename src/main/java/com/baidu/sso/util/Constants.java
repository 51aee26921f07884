/*
 * Holds the shared expiry margin; 60 * 1000L is one minute.
 */
package com.baidu.sso.util;

public class Constants {
    /** A token or ticket that expires within this many ms is fetched again. */
    public static final long EXPIRE_THRESHOLD = 60 * 1000L;
}
