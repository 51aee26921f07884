/*
 * Package-private holder that pairs a PayActions channel with a label, count and amount, and
 * PayInfoType groups two integer type constants.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.common.PayActions;

public final class PayInfo {
    public static final class PayInfoType {
        public static final int TYPE_FIRST = 1;
        public static final int TYPE_SECOND = 2;

        protected PayInfoType() {}
    }

    PayActions channel;
    String label;
    int count;
    double amount;
}
