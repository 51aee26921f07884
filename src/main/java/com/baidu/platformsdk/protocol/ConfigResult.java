/*
 * An immutable wrapper that holds the response JSON by reference; callers read values directly
 * from json.
 */
package com.baidu.platformsdk.protocol;

import org.json.JSONObject;

/**
 * The basic config as ConfigRequest got it or ConfigManager cached it.
 */
public final class ConfigResult {
    public final JSONObject json;

    public ConfigResult(JSONObject json) {
        this.json = json;
    }
}
