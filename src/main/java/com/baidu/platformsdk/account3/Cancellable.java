/*
 * One-method contract for stopping work that is still in progress.
 */
package com.baidu.platformsdk.account3;

/**
 * A running task or request that can be stopped.
 */
public interface Cancellable {
    void cancel();
}
