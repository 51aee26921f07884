/*
 * Turns the server's payment-channel JSON into a list of PayChannel objects, each holding the
 * ChannelOption entries that passed validation. parseChannels walks the "PaymentChannel" array,
 * looks up a ChannelParser in a static registry by each entry's "ID", and hands the entry to that
 * parser's parseChannel. parseChannel fills the shared name, description and priority fields.
 * Then, for every child in "Channel", it runs parseCommonFields followed by the subclass's
 * matchChannel, which accepts only the child IDs it knows and attaches a payload and tag. Static
 * helpers turn comma-separated strings into sorted integer or amount lists and an amount range,
 * and bad entries are dropped by returning null or false.
 */
package com.baidu.platformsdk.pay.channel;

import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.card.RechargeCardInfo;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardConfig;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.PayChannelType;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChannelParser {

    /**
     * Registry keyed by the top-level channel "ID". It is filled once in the static block and only
     * read afterwards, so parseChannels skips any top-level ID that is not registered here.
     */
    private static Map<String, ChannelParser> channelParsers;

    static {
        // Each key must equal the outer "ID" sent by the server; the parser's matchChannel then
        // checks the child IDs separately, e.g. key "AliPay" accepts children "AliKuai" and
        // "AliFast".
        channelParsers = new HashMap<String, ChannelParser>();
        // 这里注册所有需要的解析器
        channelParsers.put("AliPay", new AliParser());
        channelParsers.put("TencentPay", new TencentWapParser());
        channelParsers.put("Mo9Pay", new Mo9Parser());
        channelParsers.put("RechargeCardPay", new RechargeCardParser());
        channelParsers.put("Bean91Pay", new Bean91Parser());
        channelParsers.put("KubiPay", new KubiParser());
        channelParsers.put("BaiduBeanPay", new BaiduBeanParser());
        channelParsers.put("GameCardPay", new GameCardParser());
        channelParsers.put("QQWalletPay", new QQWalletParser());
        channelParsers.put("WeixinWallet", new WeixinWalletParser());
    }

    /**
     * 将JSONObject对象转换为标准的渠道列表
     *
     * @param channel JSONObject对象
     * @return 标准渠道列表
     */
    public static List<PayChannel> parseChannels(JSONObject channel) {
        // A list is always returned: empty when "PaymentChannel" is missing, or holding the
        // channels parsed so far when a JSONException stops the loop.
        List<PayChannel> channels = new ArrayList<PayChannel>();
        try {
            JSONArray payChannels = channel.optJSONArray("PaymentChannel");
            // optJSONArray gives null for a missing or non-array value, and that case yields an
            // empty list rather than null, so callers can iterate without a null check.
            if (payChannels == null) {
                PaymentChannelParser.class.getSimpleName();
                LogUtils.w();
                return channels;
            }
            // Entries are processed and kept in array order. An entry is skipped when its ID is
            // empty, when it has no registered parser, or when parseChannel returns null.
            for (int i = 0; i < payChannels.length(); i++) {
                JSONObject rawChannel = (JSONObject) payChannels.get(i);
                String ID = JsonUtils.getString(rawChannel, "ID");
                if (TextUtils.isEmpty(ID)) {
                    PaymentChannelParser.class.getSimpleName();
                    new StringBuilder("ID absent:").append(rawChannel.toString());
                    LogUtils.w();
                    continue;
                }
                // Duplicate outer IDs are not merged: each matching entry produces its own
                // PayChannel.
                ChannelParser parser = channelParsers.get(ID);
                if (parser == null) {
                    PaymentChannelParser.class.getSimpleName();
                    LogUtils.w();
                    continue;
                }
                PayChannel payChannel = parser.parseChannel(ID, rawChannel);
                if (null != payChannel) {
                    channels.add(payChannel);
                }
            }
            return channels;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channels;
    }

    /**
     * Base for the per-channel parsers. parseChannel is final and does the shared work, while
     * subclasses override matchChannel to accept specific child IDs and set a payload of type T.
     * The default matchChannel returns false, so a subclass that does not override it rejects
     * every child, and its channels are dropped.
     */
    static abstract class ChannelParser<T> {

        /**
         * 尝试将JSONObject中的渠道专有信息填充到ChannelOption<T>对象中
         *
         * @param ID            类型标识
         * @param objChannel    用于转换的child对象
         * @param channelOption 输出对象
         * @return 是否转换成功
         */
        boolean matchChannel(String ID, JSONObject objChannel, ChannelOption<T> channelOption) {
            return false;
        }

        /**
         * Returns null when "Name" is empty, when "Channel" is not an array, or when no child
         * survives validation. Otherwise the PayChannel carries code set to the outer ID and the
         * surviving options in input order.
         */
        final PayChannel parseChannel(String ID, JSONObject channel) {
            PayChannel payChannel = new PayChannel();
            payChannel.code = ID;
            // 解析基本成员
            String name = JsonUtils.getString(channel, "Name");
            if (TextUtils.isEmpty(name)) {
                ChannelParser.class.getSimpleName();
                new StringBuilder("Name absent:").append(channel.toString());
                LogUtils.w();
                return null;
            }
            payChannel.name = name;
            String description = JsonUtils.getString(channel, "SpecialOfferDesc");
            if (!TextUtils.isEmpty(description)) {
                payChannel.description = description;
            }
            // ActionType is stored as priority only for 0 through 4. Another number such as 7
            // resets priority to 0, while text that is not an integer, such as "high", leaves
            // priority at whatever PayChannel starts with.
            String priority = JsonUtils.getString(channel, "ActionType");
            if (!TextUtils.isEmpty(priority)) {
                try {
                    int value = Integer.parseInt(priority);
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            payChannel.priority = value;
                            break;
                        default:
                            payChannel.priority = 0;
                            ChannelParser.class.getSimpleName();
                            new StringBuilder("ActionType format mismatch:").append(channel.toString());
                            LogUtils.w();
                            break;
                    }
                } catch (Exception e) {
                    ChannelParser.class.getSimpleName();
                    new StringBuilder("ActionType format mismatch:").append(channel.toString());
                    LogUtils.w();
                }
            }
            // 解析Child成员
            JSONArray objChildChannels = channel.optJSONArray("Channel");
            // Children are required: without a "Channel" array the whole channel is rejected.
            if (objChildChannels == null) {
                ChannelParser.class.getSimpleName();
                new StringBuilder("Channel absent:").append(channel.toString());
                LogUtils.w();
                return null;
            }
            // Wildcard ChannelOption type, so children of any payload type can share one list.
            List<ChannelOption<?>> optionList = new ArrayList<ChannelOption<?>>(1);
            // Each child is handled on its own: a JSONException from an element that is not an
            // object skips only that child, and the loop continues.
            for (int i = 0; i < objChildChannels.length(); i++) {
                try {
                    JSONObject objChild = objChildChannels.getJSONObject(i);
                    // The raw type lets the same option object be passed both to
                    // parseCommonFields, which takes a wildcard, and to the typed matchChannel
                    // without a cast.
                    ChannelOption channelOption = new ChannelOption<T>();
                    // 解析公共部分
                    if (!parseCommonFields(objChild, channelOption)) {
                        channelOption = null;
                    } else {
                        if (!matchChannel(channelOption.key, objChild, channelOption)) {
                            channelOption = null;
                        }
                    }
                    // channelOption为null表示解析失败或当前渠道类型不在我们的列表中
                    if (channelOption != null) {
                        optionList.add(channelOption);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ChannelParser.class.getSimpleName();
                    new StringBuilder("Channel mismatch:").append(channel.toString());
                    LogUtils.w();
                }
            }
            // A channel whose children were all rejected is dropped, so a returned PayChannel
            // always has at least one option.
            if (optionList.size() <= 0) {
                ChannelParser.class.getSimpleName();
                new StringBuilder("Channel absent:").append(channel.toString());
                LogUtils.w();
                return null;
            }
            payChannel.options = optionList;
            return payChannel;
        }

        /**
         * 解析公共信息
         *
         * @param objChild  待解析的JSONObject对象
         * @param outputObj 保存到的目标对象
         * @return 是否解析成功
         */
        private static boolean parseCommonFields(JSONObject objChild, ChannelOption<?> outputObj) {
            // key and value are set before any check, using optString, so a missing child ID
            // becomes an empty string that none of the matchChannel overrides accepts.
            outputObj.key = objChild.optString("ID");
            outputObj.value = objChild.optString("Name");
            // parse PayID
            String PayID = JsonUtils.getString(objChild, "PayID");
            // PayID and PayType are mandatory; if either is empty the child is rejected.
            if (TextUtils.isEmpty(PayID)) {
                PaymentChannelParser.class.getSimpleName();
                new StringBuilder("PayID absent:").append(objChild.toString());
                LogUtils.w();
                return false;
            }
            outputObj.summary = PayID;
            // parse PayType
            String PayType = JsonUtils.getString(objChild, "PayType");
            if (TextUtils.isEmpty(PayType)) {
                PaymentChannelParser.class.getSimpleName();
                new StringBuilder("PayType absent:").append(objChild.toString());
                LogUtils.w();
                return false;
            }
            outputObj.name = PayType;
            // parse AmountLimit
            String AmountLimit = JsonUtils.getString(objChild, "AmountLimit");
            // An absent AmountLimit is allowed and becomes the range 0 to Long.MAX_VALUE, but a
            // value without a comma or with a non-numeric side rejects the child. The identity
            // test against Boolean.FALSE works because parseAmountRange returns that constant.
            Pair2<Boolean, Pair2<Long, Long>> amountLimit = parseAmountRange(AmountLimit);
            if (amountLimit.first == Boolean.FALSE) {
                PaymentChannelParser.class.getSimpleName();
                LogUtils.w();
                return false;
            }
            // The lower and upper bounds land in startTime and expireTime respectively; the card
            // parsers later overwrite expireTime.
            outputObj.startTime = amountLimit.second.first;
            outputObj.expireTime = amountLimit.second.second;
            // parse QueryTime
            String QueryTime = JsonUtils.getString(objChild, "QueryTime");
            // QueryTime is optional, but if present it must be an integer after trimming: " 30 "
            // becomes 30, while "30s" rejects the child. When it is absent, status keeps its
            // default.
            if (!TextUtils.isEmpty(QueryTime)) {
                QueryTime = QueryTime.trim();
                try {
                    outputObj.status = Integer.parseInt(QueryTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    PaymentChannelParser.class.getSimpleName();
                    LogUtils.w();
                    return false;
                }
            }
            // parse HintText
            String HintText = JsonUtils.getString(objChild, "HintText");
            // extra is never left null; it becomes an empty string when HintText is absent.
            if (!TextUtils.isEmpty(HintText)) {
                outputObj.extra = HintText;
            } else {
                outputObj.extra = "";
            }
            // parse AmountList
            String AmountList = JsonUtils.getString(objChild, "AmountList");
            // Trimmed first so that a whitespace-only AmountList counts as absent instead of
            // failing the parse. Otherwise every entry must be a number, and the sorted list goes
            // to timestamps.
            if (AmountList != null) {
                AmountList = AmountList.trim();
            }
            if (!TextUtils.isEmpty(AmountList)) {
                Pair2<Boolean, List<Long>> amountList = parseAmountList(AmountList);
                if (amountList.first == Boolean.FALSE) {
                    PaymentChannelParser.class.getSimpleName();
                    LogUtils.w();
                    return false;
                }
                outputObj.timestamps = amountList.second;
            }
            return true;
        }
    }

    /**
     * Like the other single-ID parsers, it accepts exactly one child ID and sets a DEFAULT payload
     * plus a tag; here the registry key, child ID and tag are all "WeixinWallet".
     */
    static final class WeixinWalletParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String ID, JSONObject objChannel, ChannelOption<PayChannelType> channelOption) {
            if ("WeixinWallet".equals(ID)) {
                channelOption.payload = PayChannelType.DEFAULT;
                channelOption.tag = "WeixinWallet";
                return true;
            }
            return false;
        }
    }
    
    /**
     * Registered under the outer ID "QQWalletPay" but matches the child ID "QQWallet"; the tag
     * repeats the registry key.
     */
    static final class QQWalletParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String ID, JSONObject objChannel, ChannelOption<PayChannelType> channelOption) {
            if ("QQWallet".equals(ID)) {
                channelOption.payload = PayChannelType.DEFAULT;
                channelOption.tag = "QQWalletPay";
                return true;
            }
            return false;
        }
    }

    /**
     * Builds a GameCardConfig from the required BankID, AmountList and Ratio, plus optional
     * card-number and password length lists. Any failure returns false and the child is dropped.
     */
    static class GameCardParser extends ChannelParser<GameCardConfig> {
        @Override
        final boolean matchChannel(String ID, JSONObject objChannel, ChannelOption<GameCardConfig> channelOption) {
            if (!"GameCard".equals(ID)) {
                return false;
            }
            GameCardConfig gameCardConfig = new GameCardConfig();
            // parse BankID
            String BankID = JsonUtils.getString(objChannel, "BankID");
            if (TextUtils.isEmpty(BankID)) {
                GameCardParser.class.getSimpleName();
                new StringBuilder("BankID absent:").append(objChannel.toString());
                LogUtils.w();
                return false;
            }
            gameCardConfig.cardName = BankID;
            // parse AmountList
            String AmountList = JsonUtils.getString(objChannel, "AmountList");
            // The raw AmountList is not trimmed before this check. A whitespace-only value still
            // fails, because parseAmountList trims it to an empty piece that Double.parseDouble
            // rejects.
            if (TextUtils.isEmpty(AmountList)) {
                GameCardParser.class.getSimpleName();
                new StringBuilder("AmountList absent:").append(objChannel.toString());
                LogUtils.w();
                return false;
            }
            Pair2<Boolean, List<Long>> longList = parseAmountList(AmountList);
            if (longList.first == Boolean.FALSE || longList.second.size() <= 0) {
                GameCardParser.class.getSimpleName();
                LogUtils.w();
                return false;
            }
            gameCardConfig.amounts = longList.second;
            // Lists come back sorted ascending, so the last element is the largest amount. For
            // "50,10,30" expireTime gets the converted 50.
            channelOption.expireTime = longList.second.get(longList.second.size() - 1);
            // parse Ratio
            String Ratio = JsonUtils.getString(objChannel, "Ratio");
            if (TextUtils.isEmpty(Ratio)) {
                GameCardParser.class.getSimpleName();
                new StringBuilder("Ratio absent:").append(objChannel.toString());
                LogUtils.w();
                return false;
            }
            // Ratio must parse as a double, e.g. "0.8"; non-numeric text rejects the child.
            try {
                gameCardConfig.ratio = Double.parseDouble(Ratio);
            } catch (Exception e) {
                e.printStackTrace();
                GameCardParser.class.getSimpleName();
                LogUtils.w();
                return false;
            }
            // parse CardNoLengthLimit
            String CardNoLengthLimit = JsonUtils.getString(objChannel, "CardNoLengthLimit");
            if (CardNoLengthLimit != null) {
                CardNoLengthLimit = CardNoLengthLimit.trim();
            }
            // Optional, but when present every comma-separated entry must be an integer: "16,19"
            // gives [16, 19], while "," splits to no entries and is rejected by the size check.
            if (!TextUtils.isEmpty(CardNoLengthLimit)) {
                Pair2<Boolean, List<Integer>> intList = parseIntList(CardNoLengthLimit);
                if (intList.first == Boolean.FALSE || intList.second.size() <= 0) {
                    GameCardParser.class.getSimpleName();
                    LogUtils.w();
                    return false;
                }
                gameCardConfig.numberLengths = intList.second;
            }
            // parse CardPswLengthLimit
            String CardPswLengthLimit = JsonUtils.getString(objChannel, "CardPswLengthLimit");
            if (CardPswLengthLimit != null) {
                CardPswLengthLimit = CardPswLengthLimit.trim();
            }
            // Optional password lengths, parsed the same way; here only a parse failure rejects
            // the child.
            if (!TextUtils.isEmpty(CardPswLengthLimit)) {
                Pair2<Boolean, List<Integer>> intList = parseIntList(CardPswLengthLimit);
                if (intList.first == Boolean.FALSE) {
                    GameCardParser.class.getSimpleName();
                    LogUtils.w();
                    return false;
                }
                gameCardConfig.pwdLengths = intList.second;
            }
            // payload and tag are set only after every check has passed.
            channelOption.payload = gameCardConfig;
            channelOption.tag = "GameCardPay";
            return true;
        }
    }

    /**
     * Accepts only the child ID "BaiduBean", tagged "BaiduBeanPay".
     */
    static final class BaiduBeanParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String ID, JSONObject objChannel, ChannelOption<PayChannelType> channelOption) {
            if ("BaiduBean".equals(ID)) {
                channelOption.payload = PayChannelType.DEFAULT;
                channelOption.tag = "BaiduBeanPay";
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only the child ID "Kubi", tagged "KubiPay".
     */
    static final class KubiParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String ID, JSONObject objChannel, ChannelOption<PayChannelType> channelOption) {
            if ("Kubi".equals(ID)) {
                channelOption.payload = PayChannelType.DEFAULT;
                channelOption.tag = "KubiPay";
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only the child ID "Bean91", tagged "Bean91Pay".
     */
    static final class Bean91Parser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String ID, JSONObject objChannel, ChannelOption<PayChannelType> channelOption) {
            if ("Bean91".equals(ID)) {
                channelOption.payload = PayChannelType.DEFAULT;
                channelOption.tag = "Bean91Pay";
                return true;
            }
            return false;
        }
    }

    /**
     * Same shape as GameCardParser, but it builds RechargeCardInfo, reads no Ratio, and requires a
     * non-empty list for both length limits when they are present.
     */
    static class RechargeCardParser extends ChannelParser<RechargeCardInfo> {
        @Override
        final boolean matchChannel(String ID, JSONObject objChannel, ChannelOption<RechargeCardInfo> channelOption) {
            if (!"RechargeCard".equals(ID)) {
                return false;
            }
            RechargeCardInfo rechargeCardInfo = new RechargeCardInfo();
            // parse BankID
            String BankID = JsonUtils.getString(objChannel, "BankID");
            if (TextUtils.isEmpty(BankID)) {
                RechargeCardParser.class.getSimpleName();
                new StringBuilder("BankID absent:").append(objChannel.toString());
                LogUtils.w();
                return false;
            }
            rechargeCardInfo.bankId = BankID;
            // parse AmountList
            String AmountList = JsonUtils.getString(objChannel, "AmountList");
            // Trimmed before the emptiness check, so a whitespace-only AmountList is reported as
            // absent.
            if (AmountList != null) {
                AmountList = AmountList.trim();
            }
            if (TextUtils.isEmpty(AmountList)) {
                RechargeCardParser.class.getSimpleName();
                new StringBuilder("AmountList absent:").append(objChannel.toString());
                LogUtils.w();
                return false;
            }
            Pair2<Boolean, List<Long>> longList = parseAmountList(AmountList);
            if (longList.first == Boolean.FALSE || longList.second.size() <= 0) {
                RechargeCardParser.class.getSimpleName();
                LogUtils.w();
                return false;
            }
            rechargeCardInfo.amounts = longList.second;
            // As with game cards, expireTime becomes the largest amount in the sorted list,
            // replacing the upper bound taken from AmountLimit.
            channelOption.expireTime = longList.second.get(longList.second.size() - 1);
            // parse CardNoLengthLimit
            String CardNoLengthLimit = JsonUtils.getString(objChannel, "CardNoLengthLimit");
            if (CardNoLengthLimit != null) {
                CardNoLengthLimit = CardNoLengthLimit.trim();
            }
            if (!TextUtils.isEmpty(CardNoLengthLimit)) {
                Pair2<Boolean, List<Integer>> intList = parseIntList(CardNoLengthLimit);
                if (intList.first == Boolean.FALSE || intList.second.size() <= 0) {
                    RechargeCardParser.class.getSimpleName();
                    LogUtils.w();
                    return false;
                }
                rechargeCardInfo.numberLengths = intList.second;
            }
            // parse CardPswLengthLimit
            String CardPswLengthLimit = JsonUtils.getString(objChannel, "CardPswLengthLimit");
            if (CardPswLengthLimit != null) {
                CardPswLengthLimit = CardPswLengthLimit.trim();
            }
            if (!TextUtils.isEmpty(CardPswLengthLimit)) {
                Pair2<Boolean, List<Integer>> intList = parseIntList(CardPswLengthLimit);
                if (intList.first == Boolean.FALSE || intList.second.size() <= 0) {
                    RechargeCardParser.class.getSimpleName();
                    LogUtils.w();
                    return false;
                }
                rechargeCardInfo.pwdLengths = intList.second;
            }
            channelOption.payload = rechargeCardInfo;
            channelOption.tag = "RechargeCardPay";
            return true;
        }

    }

    /**
     * Registered as "Mo9Pay", but the child ID it accepts is "Mo9Credit".
     */
    static final class Mo9Parser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String ID, JSONObject objChannel, ChannelOption<PayChannelType> channelOption) {
            if ("Mo9Credit".equals(ID)) {
                channelOption.payload = PayChannelType.DEFAULT;
                channelOption.tag = "Mo9Pay";
                return true;
            }
            return false;
        }
    }

    /**
     * Registered as "TencentPay"; it accepts the child ID "TencentWap".
     */
    static final class TencentWapParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String ID, JSONObject objChannel, ChannelOption<PayChannelType> channelOption) {
            if ("TencentWap".equals(ID)) {
                channelOption.payload = PayChannelType.DEFAULT;
                channelOption.tag = "TencentPay";
                return true;
            }
            return false;
        }
    }

    /**
     * The one parser that accepts two child IDs, "AliKuai" and "AliFast", giving both the same
     * payload and the "AliPay" tag.
     */
    static final class AliParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String ID, JSONObject objChannel, ChannelOption<PayChannelType> channelOption) {
            if ("AliKuai".equals(ID)) {
                channelOption.payload = PayChannelType.DEFAULT;
                channelOption.tag = "AliPay";
                return true;
            }
            if ("AliFast".equals(ID)) {
                channelOption.payload = PayChannelType.DEFAULT;
                channelOption.tag = "AliPay";
                return true;
            }
            return false;
        }
    }

    /**
     * 将整数逗号分割字符串解析为整数列表
     *
     * @param raw 输入字符串
     * @return 解析结果
     */
    private static Pair2<Boolean, List<Integer>> parseIntList(String raw) {
        // Splits on commas and parses each piece with Integer.parseInt, which does not skip
        // spaces, so "16, 19" fails as a whole while "16,19" gives [16, 19]. One bad entry returns
        // (FALSE, null); otherwise the list is sorted ascending. String.split drops trailing empty
        // pieces, so "16," yields [16], but ",16" fails on its leading empty piece.
        raw = raw.trim();
        List<Integer> intList = new ArrayList<Integer>(1);
        // split input
        String[] intArray = raw.split(",");
        for (int i = 0; i < intArray.length; i++) {
            String value = intArray[i];
            try {
                int intValue = Integer.parseInt(value);
                intList.add(intValue);
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, List<Integer>>(Boolean.FALSE, null);
            }
        }
        Collections.sort(intList);
        return new Pair2<Boolean, List<Integer>>(Boolean.TRUE, intList);
    }

    /**
     * 解析金额范围
     *
     * @param raw 输入字符串
     * @return 解析结果, 包含最小值与最大值
     */
    private static Pair2<Boolean, Pair2<Long, Long>> parseAmountRange(String raw) {
        // The defaults make each side of the comma optional: "10,500" sets both bounds, ",500"
        // keeps min at 0, "10," keeps max at Long.MAX_VALUE, and "10" with no comma fails. Each
        // side that is given goes through MoneyUtils.toCents.
        long min = 0;
        long max = Long.MAX_VALUE;
        if (raw != null) {
            raw = raw.trim();
        }
        if (TextUtils.isEmpty(raw)) {
            return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.TRUE, new Pair2<Long, Long>(min, max));
        }
        // split input
        int commaPos = raw.indexOf(",");
        if (commaPos == -1) {
            return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.FALSE, null);
        }
        String left = raw.substring(0, commaPos);
        if (!TextUtils.isEmpty(left)) {
            left = left.trim();
            try {
                min = MoneyUtils.toCents(Double.parseDouble(left));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.FALSE, null);
            }
        }
        String right = raw.substring(commaPos + 1);
        if (!TextUtils.isEmpty(right)) {
            right = right.trim();
            try {
                max = MoneyUtils.toCents(Double.parseDouble(right));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.FALSE, null);
            }
        }
        return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.TRUE, new Pair2<Long, Long>(min, max));
    }

    /**
     * 解析逗号分割的金额字符串为金额（分）的列表
     *
     * @param raw 输入字符串
     * @return 解析结果
     */
    private static Pair2<Boolean, List<Long>> parseAmountList(String raw) {
        // Each comma-separated piece is parsed with Double.parseDouble, which tolerates
        // surrounding spaces, then converted with MoneyUtils.toCents. One unparsable piece such as
        // "abc" returns (FALSE, null).
        raw = raw.trim();
        List<Long> intList = new ArrayList<Long>(1);
        // split input
        String[] intArray = raw.split(",");
        for (int i = 0; i < intArray.length; i++) {
            String value = intArray[i];
            try {
                long longValue = MoneyUtils.toCents(Double.parseDouble(value));
                intList.add(longValue);
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, List<Long>>(Boolean.FALSE, null);
            }
        }
        // Sorting ascending is what lets the card parsers take the last element as the largest
        // amount.
        Collections.sort(intList);
        return new Pair2<Boolean, List<Long>>(Boolean.TRUE, intList);
    }

}
