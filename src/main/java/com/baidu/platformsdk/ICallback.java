/*
 * Generic result callback carrying a code, its description and typed extra data.
 */
package com.baidu.platformsdk;

/**
 * The SDK's own result hook: a result code (0 is success), its text and the data.
 */
public interface ICallback<T> {
    void onCallback(int resultCode, String resultDesc, T extraData);
}
