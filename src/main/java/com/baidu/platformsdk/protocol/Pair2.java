/*
 * Mutable two-field holder that BaseRequest passes to handleResult as an out-parameter for a
 * description and a data value; equals and hashCode combine both fields.
 */
package com.baidu.platformsdk.protocol;

public final class Pair2<F, S> {

    public F first;
    public S second;

    public Pair2(F f, S s) {
        this.first = f;
        this.second = s;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Pair2)) {
            return false;
        }
        Pair2 pair2;
        try {
            pair2 = (Pair2) obj;
        } catch (ClassCastException e) {
            return false;
        }
        return this.first.equals(pair2.first) && this.second.equals(pair2.second);
    }

    @Override
    public final int hashCode() {
        return ((this.first.hashCode() + 527) * 31) + this.second.hashCode();
    }
}
