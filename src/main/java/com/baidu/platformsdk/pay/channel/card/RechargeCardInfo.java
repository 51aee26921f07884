/*
 * Settings for one recharge card type. All three lists start empty, and the length lists being
 * empty means any length is accepted.
 */
package com.baidu.platformsdk.pay.channel.card;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings for one recharge (phone) card type: the bank id sent with the order, the amounts in
 * cents, and the card number and password lengths the page accepts (empty means any length).
 */
public final class RechargeCardInfo {

    public String bankId;

    public List<Long> amounts = new ArrayList<Long>();

    public List<Integer> numberLengths = new ArrayList<Integer>(1);

    public List<Integer> pwdLengths = new ArrayList<Integer>(1);
}
