/*
 * Holds process-wide login state as a lazily created singleton: four AtomicBoolean flags that
 * callers test, claim or reset without locking, plus a map from integer login ids to
 * ISSOLoginListener callbacks. The map is only touched inside synchronized methods, so
 * registration, lookup and removal from different threads do not interleave.
 * TokenRequest.fetchToken and submitToken check isListenerRegistered before and after their
 * network calls, so unregistering an id makes them drop their results. Unregistering also cancels
 * the MessageDispatcher message posted under the same id.
 */
package com.baidu.sso.login;

import android.util.Pair;

import com.baidu.sso.SSOManager;
import com.baidu.sso.token.MessageDispatcher;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 登录状态管理
 * 维护登录相关状态与登录监听
 */
public class LoginStateManager {

    /**
     * volatile is required by the double-checked locking in getInstance, so a thread that reads a
     * non-null value also sees a fully constructed object.
     */
    private static volatile LoginStateManager instance;  // 单例
    private AtomicBoolean pendingFlag = new AtomicBoolean(false);
    private AtomicBoolean cmFlag = new AtomicBoolean(false);
    private AtomicBoolean ctFlag = new AtomicBoolean(false);
    private AtomicBoolean cuFlag = new AtomicBoolean(false);
    /**
     * 登录回调缓存，以注册时生成的id为键
     */
    private HashMap<Integer, SSOManager.ISSOLoginListener> listeners = new HashMap<>();

    private LoginStateManager() {}

    public static LoginStateManager getInstance() {
        if (null == instance) {
            synchronized (LoginStateManager.class) {
                if (null == instance) {
                    instance = new LoginStateManager();
                }
            }
        }
        return instance;
    }

    /**** Atomic areas begin ****/

    public boolean compareAndSetCm(boolean value, boolean newValue) {
        // Swaps the flag only when it currently equals value; for example, on a fresh instance
        // compareAndSetCm(false, true) returns true, and a second identical call returns false
        // until setCm(false) runs.
        return cmFlag.compareAndSet(value, newValue);
    }

    public boolean compareAndSetCt(boolean value, boolean newValue) {
        return ctFlag.compareAndSet(value, newValue);
    }

    public boolean compareAndSetCu(boolean value, boolean newValue) {
        return cuFlag.compareAndSet(value, newValue);
    }

    public void setCm(boolean value) {
        cmFlag.set(value);
    }

    public void setCt(boolean value) {
        ctFlag.set(value);
    }

    public void setCu(boolean value) {
        cuFlag.set(value);
    }

    public boolean isCm() {
        return cmFlag.get();
    }

    public boolean isCt() {
        return ctFlag.get();
    }

    /**
     * 是否注册过此id的监听器
     */
    public synchronized boolean isListenerRegistered(int id) {
        return listeners.containsKey(id);
    }

    public boolean compareAndSetPending(boolean value, boolean newValue) {
        return pendingFlag.compareAndSet(value, newValue);
    }

    public void setPending(boolean value) {
        pendingFlag.set(value);
    }

    public synchronized int registerListener(SSOManager.ISSOLoginListener listener) {
        // The id is the current time in milliseconds truncated to int, so it can be negative, and
        // two registrations in the same millisecond get the same id, the second replacing the
        // first in the map.
        int id = (int) System.currentTimeMillis();
        listeners.put(id, listener);
        return id;
    }

    public synchronized Pair<Boolean, SSOManager.ISSOLoginListener> unregisterListener(int id) {
        if (!listeners.containsKey(id)) {
            // An unknown id returns (false, null) and leaves the map and the dispatcher untouched.
            return new Pair<>(false, null);
        }
        // TokenRequest.sendMessage puts the login id into the message's what, so this cancels the
        // timeout message of the login being removed.
        MessageDispatcher.getInstance().cancel(id);
        SSOManager.ISSOLoginListener listener = listeners.get(id);
        listeners.remove(id);
        return new Pair<>(true, listener);
    }
}
