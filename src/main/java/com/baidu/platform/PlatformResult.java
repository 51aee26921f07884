package com.baidu.platform;

/**
 * The outcome of a platform operation, as callback.ResultCallback receives it.
 */
public class PlatformResult {
}
