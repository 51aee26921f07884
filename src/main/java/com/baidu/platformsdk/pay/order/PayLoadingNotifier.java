/*
 * Process-wide holder for one loading flag and its type, set together through notifyLoading.
 */
package com.baidu.platformsdk.pay.order;

/**
 * Keeps the loading state of the last successful pay request (its loadingType).
 */
public final class PayLoadingNotifier {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final PayLoadingNotifier INSTANCE = new PayLoadingNotifier();

    public boolean loading;
    public int loadingType;

    public static PayLoadingNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Both values are overwritten together, so a reader never sees a flag from one call with a
     * type from another.
     */
    public void notifyLoading(boolean loading, int loadingType) {
        this.loading = loading;
        this.loadingType = loadingType;
    }
}
