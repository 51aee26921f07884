/*
 * Callback shape for SDK results, generic over the extra data's type.
 */
package com.baidu.gamesdk;

/**
 * The game's answer to an SDK call: a result code (0 is success), its text and the call's data.
 */
public interface IResponse<T> {
    void onResponse(int resultCode, String resultDesc, T extraData);
}
