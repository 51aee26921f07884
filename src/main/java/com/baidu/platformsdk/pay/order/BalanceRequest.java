/*
 * Builds and parses a pay-server request that fetches an account's money, its vouchers and its
 * Kudian coupons, in one of three forms chosen by a factory method. Each factory sets action type
 * 301, encryption type 4 and a balance type. It returns an anonymous subclass whose applyDefaults
 * fixes the discount rate and level for that form. buildRequestBody sends the token, balance type
 * and amount. handleResult turns a successful reply into a PayDiscount and then, by balance type,
 * wraps it in a PayPasswordState (0), wraps it in a BalanceQueryResult (2) or returns it bare (1).
 * A required field that is missing or malformed fails the whole reply, with a message in
 * result.first.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.PayActions;
import com.baidu.platformsdk.pay.common.PayDiscount;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceRequest extends BaseRequest<Object> {

    /**
     * Set to 0, 1 or 2 by the factory; it is both the BalanceType sent and the switch that decides
     * which result type handleResult builds.
     */
    private int balanceType;
    private long money;
    private String accessToken;
    /**
     * Public so a caller can set it after a factory call; it is sent only when it equals "true"
     * exactly.
     */
    public String purchaseBaiduGoods;

    /**
     * Private, so instances come only from the factories, each as an anonymous subclass created
     * inside this class.
     */
    private BalanceRequest(Context context, String url, ProtocolContext parameter) {
        super(context, url, parameter);
    }

    /**
     * Account form: balanceType 0 and discount level 0; its reply also carries the pay-password
     * state as a PayPasswordState.
     */
    public static BalanceRequest newAccountRequest(Context context, String accessToken, long money) {
    	BalanceRequest request = new BalanceRequest(context, ApiConfig.payUrl, ProtocolContext.getInstance()) {
	        @Override
	        protected void applyDefaults(PayDiscount discount) {
	            discount.rate = 1;
	            discount.level = 0;
	        }
    	};
        request.actionType = 301;
        request.setEncryptType(4);
        request.accessToken = accessToken;
        request.balanceType = 0;
        request.money = money;

        return request;
    }
    
    /**
     * Query form: balanceType 2 and discount level 2; its reply becomes a BalanceQueryResult whose
     * passwordSet flag accepts only the codes 0 and 2.
     */
    public static BalanceRequest newBalanceQueryRequest(Context context, String accessToken, long money) {
    	BalanceRequest request = new BalanceRequest(context, ApiConfig.payUrl, ProtocolContext.getInstance()) {
	        @Override
	        protected void applyDefaults(PayDiscount discount) {
	            discount.rate = 1;
	            discount.level = 2;
	        }
    	};
        request.actionType = 301;
        request.setEncryptType(4);
        request.accessToken = accessToken;
        request.balanceType = 2;
        request.money = money;

        return request;
    }
    
    /**
     * Info form: balanceType 1 and discount level 1; its reply is the PayDiscount itself.
     */
    public static BalanceRequest newBalanceInfoRequest(Context context, String accessToken, long money) {
    	BalanceRequest request = new BalanceRequest(context, ApiConfig.payUrl, ProtocolContext.getInstance()) {
	        @Override
	        protected void applyDefaults(PayDiscount discount) {
	            discount.rate = 1;
	            discount.level = 1;
	        }
    	};
        request.actionType = 301;
        request.setEncryptType(4);
        request.accessToken = accessToken;
        request.balanceType = 1;
        request.money = money;

        return request;
    }
    
    /**
     * ApiConfig.payUrl is read at call time, so a later change to it takes effect; when it is
     * empty the base URL is used.
     */
    @Override
    public String getUrl() {
        if (!TextUtils.isEmpty(ApiConfig.payUrl)) {
            return ApiConfig.payUrl;
        }

        return super.getUrl();
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext parameter) throws JSONException {
        JSONObject object = new JSONObject();

        object.put("AccessToken", accessToken);
        // Balance type and money go out as decimal strings, not JSON numbers.
        object.put("BalanceType", String.valueOf(balanceType));
        object.put("Money", String.valueOf(money));
        
        if ("true".equals(purchaseBaiduGoods)) {
        	object.put("isPurchaseBaiduGoods", purchaseBaiduGoods);
        }
        return object;
    }

    /**
     * Empty here; each factory subclass overrides it to set rate and level. handleResult calls it
     * after both lists are built and before the amount fields are set.
     */
    protected void applyDefaults(PayDiscount discount) {
    }

    @Override
    public boolean handleResult(ProtocolContext parameter, int errCode,
                                   Pair2<String, Object> result, JSONObject object) {

        // A non-zero errCode skips all parsing and still returns true, with result.second left
        // untouched.
        if (errCode == 0) {
        	
            String accountMoney = JsonUtils.getString(object, "AccountMoney");
            // AccountMoney is required even when there are no vouchers; a blank value reports an
            // absent-field message and returns false.
            if (TextUtils.isEmpty(accountMoney)) {
            	result.first = getAbsentMessage("AccountMoney");
                return false;
            }

            accountMoney = accountMoney.trim();

            PayDiscount discount = new PayDiscount();

            JSONArray voucherArray = JsonUtils.getJSONArray(object, "VouchersList");
            // itemList stays unset when the array is missing or empty; it is created only when
            // there is at least one entry.
            if (voucherArray != null && voucherArray.length() > 0) {
                int count = voucherArray.length();
                discount.itemList = new ArrayList<Voucher>();
                for (int i = 0; i < count; i++) {
                	
                	// One non-object entry, or one entry without money, expiry or action info,
                	// rejects the whole reply rather than skipping that voucher.
                	JSONObject jsonObject = voucherArray.optJSONObject(i);
                	if (jsonObject == null) {
                        result.first = getAbsentMessage("VouchersList");
                        return false;
                    }
                	
                    Number voucherMoney = JsonUtils.getNumber(jsonObject, "VouchersMoney");
                    if (voucherMoney == null) {
                        result.first = getAbsentMessage("VouchersMoney");
                        return false;
                    }
                    String money = JsonUtils.getString(jsonObject, "ExpireTime");
                    if (TextUtils.isEmpty(money)) {
                        result.first = getAbsentMessage("ExpireTime");
                        return false;
                    }	
                    
                    String actionInfo = JsonUtils.getString(jsonObject, "ActionInfo");
                    
                    if (TextUtils.isEmpty(actionInfo)) {
                        result.first = getAbsentMessage("ActionInfo");
                        return false;
                    }

                    // VoucherType is optional; codes 1 to 4 map to the Voucher constants, and any
                    // other or missing code leaves type 0.
                    Number voucherTypeNum = JsonUtils.getNumber(jsonObject, "VoucherType");
                    
                    int voucherType = 0;
                    
                    if(voucherTypeNum != null){
                        switch (voucherTypeNum.intValue()) {
    					case 1:
    						voucherType = Voucher.VoucherType.BALANCE;
    						break;
    					case 2:
    						voucherType = Voucher.VoucherType.PAYMENT;
    						break;
    					case 3:
    						voucherType = Voucher.VoucherType.PAY_MONEY;	
    						break;
    					case 4:
    						voucherType = Voucher.VoucherType.KUDOU;
    						break;

    					default:
    						break;
    				
                        }
                    }
                    // These fields are optional and are copied as read, so they may be null.
                    String conditionAvalibleDesc = JsonUtils.getString(jsonObject,
                    		"conditionAvalibleDesc");
                    
                    String aboutToExpire = JsonUtils.getString(jsonObject,
                    		"AboutToExpire");
                    
                    String useType = JsonUtils.getString(jsonObject,
                    		"UseType");
                    
                    String voucherName =  JsonUtils.getString(jsonObject,
                    		"VoucherName");
                    
                    String ableUser = JsonUtils.getString(jsonObject,
                    		"AbleUser");
                    
                    String diffConditionMoney = JsonUtils.getString(jsonObject,
                    		"DiffConditionMoney");
                    
                    String voucherDiscount = JsonUtils.getString(jsonObject,
                    		"VoucherDiscount");
                    
                    Boolean isPlatform =JsonUtils.getBoolean(jsonObject,
                    		"platform");
                    
                    Voucher item = new Voucher();
                    // 服务端金额以分为单位
                    item.amount = voucherMoney.doubleValue() / 100.0;
                    item.expireTime = money;     
                    item.type = voucherType;

                    PayActions channel = new PayActions();
                    channel.actionInfo = actionInfo;
                    
                    item.actions = channel;
                    
                    item.description = conditionAvalibleDesc;
                    item.expireEndFlag = aboutToExpire;
                    item.disabledFlag = useType;
                    item.title = voucherName;
                    item.ableUser = ableUser;
                    item.diffConditionMoney = diffConditionMoney;
                    item.discount = voucherDiscount;
                    item.isPlatform  = isPlatform;
                    
                    discount.itemList.add(item);
                }
            }

            // enabled is true only when VoucherIsSupFloat is present and equals 0; a missing value
            // or any non-zero value disables it.
            Number kudianNum=JsonUtils.getNumber(object, "VoucherIsSupFloat");
            if(null==kudianNum){
            	discount.enabled=false;
            }else{
            	if(kudianNum.intValue()==0){
            		discount.enabled=true;
            	}else{
            		discount.enabled=false;
            	}
            }
            
            // selected follows the same rule from KudianSupFloat: it is true only when the value
            // is present and equals 0.
            Number discountNum= JsonUtils.getNumber(object, "KudianSupFloat");
            if(null==discountNum){
            	discount.selected=false;
            }else{
            	if(discountNum.intValue()==0){
            		discount.selected=true;
            	}else{
            		discount.selected=false;
            	}
            }
            
            // Kudian entries get the same all-or-nothing checks as vouchers, and couponList is
            // likewise created only for a non-empty array.
            JSONArray kudianArray = JsonUtils.getJSONArray(object, "KudianList");
            if (kudianArray != null && kudianArray.length() > 0) {
                int count = kudianArray.length();
                discount.couponList = new ArrayList<PayInfo>();
                for (int i = 0; i < count; i++) {

                	JSONObject jsonObject = kudianArray.optJSONObject(i);
                	if (jsonObject == null) {
                        result.first = getAbsentMessage("KudianList");
                        return false;
                    }
                	
                    Number voucherMoney = JsonUtils.getNumber(jsonObject, "KudianMoney");
                    if (voucherMoney == null) {
                        result.first = getAbsentMessage("KudianMoney");
                        return false;
                    }
                    
                    String money = JsonUtils.getString(jsonObject, "ExpireTime");
                    if (TextUtils.isEmpty(money)) {
                        result.first = getAbsentMessage("ExpireTime");
                        return false;
                    }
                    
                    String actionInfo = JsonUtils.getString(jsonObject, "ActionInfo");
                    if (TextUtils.isEmpty(actionInfo)) {
                        result.first = getAbsentMessage("ActionInfo");
                        return false;
                    }
                    
                    Number TagKudianType = JsonUtils.getNumber(jsonObject, "KudianType");
                    int tagKudianType = 0;
                    
                    if(TagKudianType != null){
                    	switch (TagKudianType.intValue()) {
    					case 1:
    						tagKudianType = PayInfo.PayInfoType.TYPE_FIRST;
    						break;
    					case 2:
    						tagKudianType = PayInfo.PayInfoType.TYPE_SECOND;
    						
    						break;

    					default:
    						
    						break;
    				}
                    } 
                    PayInfo item = new PayInfo();
                    // Unlike voucher money, KudianMoney is stored as received, without dividing by
                    // 100.
                    item.amount = voucherMoney.doubleValue();
                    item.label = money;
                    // The KudianType code goes into the count field: 1 and 2 map to the PayInfo
                    // constants, and anything else gives 0.
                    item.count = tagKudianType;
                    PayActions channel = new PayActions();
                    channel.actionInfo = actionInfo;
                    item.channel = channel;
                    discount.couponList.add(item);
                }
            }

            applyDefaults(discount);
            
            // The amount is kept as the fraction amountCent/divisor, which is the toCents value
            // over 100 with trailing zeros cancelled. If toCents gives 1230, one pass makes it
            // 123/10. 1200 gives 120/10, then 12/1, and stops at divisor 1. A value of 0 skips the
            // loop and stays 0/100.
            int precision = 100;
            long temp = 0;
            
            try {
				temp = MoneyUtils.toCents(Double.parseDouble(accountMoney));
				while(temp != 0 && temp % 10 == 0) {
					temp /= 10;
					precision /= 10;
					// Stops after the second division, so divisor never falls below 1.
					if(precision == 1) {
						break;
					}
				}
				
				discount.amountCent = temp;
				discount.divisor = precision;
			} catch (Exception e) {
				// A non-numeric AccountMoney, caught from parseDouble or toCents, reports a format
				// message for that field.
				result.first = getFormatMessage("AccountMoney");
				return false;
			}
            
            if (balanceType == 0) {
                PayPasswordState state = new PayPasswordState();
                state.discount = discount;
                String payPasswordSet = JsonUtils.getString(object, "PayPasswordSet");
                
                try {
					// If PayPasswordSet is not an integer, parseInt throws and the catch reports a
					// format error. The codes 0, 1 and 2 are copied to pwdState, and any other
					// number fails.
					int val = Integer.parseInt(payPasswordSet);
					if (val == 0) { // 0: 未设置
					    state.pwdState = 0;
					} else if (val == 1) {
					    state.pwdState = 1;
					} else if (val == 2) { // 2: 已设置
					    state.pwdState = 2;
					} else {
					    result.first = getFormatMessage("PayPasswordSet");
					    return false;
					}
				} catch (Exception e) {
					result.first = getFormatMessage("PayPasswordSet");
					return false;
				}

                result.second = state;
                
            } else if (balanceType == 2) {
                BalanceQueryResult queryResult = new BalanceQueryResult();
                queryResult.discount = discount;
                String payPasswordSet = JsonUtils.getString(object, "PayPasswordSet");
                
                try {
					// Here code 1 is not accepted: only 0 (false) and 2 (true) map to passwordSet,
					// and anything else fails.
					int val = Integer.parseInt(payPasswordSet);
					if (val == 0) { // 0: 未设置
					    queryResult.passwordSet = false;
					} else if (val == 2) { // 2: 已设置
					    queryResult.passwordSet = true;
					} else {
					    result.first = getFormatMessage("PayPasswordSet");
					    return false;
					}
				} catch (Exception e) {
					result.first = getFormatMessage("PayPasswordSet");
					return false;
				}

                result.second = queryResult;
            } else {
                // balanceType 1, or any value other than 0 and 2, returns the PayDiscount
                // directly.
                result.second = discount;
            }
        }

        return true;
    }

}
