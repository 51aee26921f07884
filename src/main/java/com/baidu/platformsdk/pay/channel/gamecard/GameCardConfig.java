/*
 * Settings for one game card type: its name, a ratio, the face values offered, and the card number
 * and password lengths the input may have.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import java.util.ArrayList;
import java.util.List;

public final class GameCardConfig {

    public String cardName;

    /**
     * 返现比例
     */
    public double ratio;

    /**
     * 面值列表
     */
    public List<Long> amounts = new ArrayList<Long>();

    /**
     * 卡号列表
     */
    public List<Integer> numberLengths = new ArrayList<Integer>(1);

    /**
     * 密码列表
     */
    public List<Integer> pwdLengths = new ArrayList<Integer>(1);
}
