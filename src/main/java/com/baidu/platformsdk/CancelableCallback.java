/*
 * A gate in front of one callback: once canceled is true, every later result is dropped, and
 * nothing reopens it except setting the field back to false.
 */
package com.baidu.platformsdk;

/**
 * Passes a result on unless canceled was set first (a closed screen drops late replies).
 */
public class CancelableCallback<T> implements ICallback<T> {

    /**
     * Read at each delivery, so a result already passed on is not recalled.
     */
    public boolean canceled;

    private final ICallback<T> callback;

    private CancelableCallback(ICallback<T> callback) {
        this.callback = callback;
    }

    public static <T> CancelableCallback<T> create(ICallback<T> callback) {
        return new CancelableCallback<T>(callback);
    }

    @Override
    public void onCallback(int resultCode, String resultDesc, T extraData) {
        if (!canceled && callback != null) {
            callback.onCallback(resultCode, resultDesc, extraData);
        }
    }
}
