// Stand-in for the operator login SDK's task helper (com.cmic.sso.sdk.utils.u): u.a is a task
// whose work is a().
package com.cmic.sso.sdk.utils;

public class u {
    public abstract static class a {
        protected abstract void a();
    }
}
