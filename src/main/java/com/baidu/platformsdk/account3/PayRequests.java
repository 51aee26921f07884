/*
 * Starts payment-related server requests for the logged-in user. Each start method first reads the
 * login user from the SessionManager singleton and returns false without sending anything when
 * there is none, and for some channels also when the user is a guest. Otherwise it builds a
 * channel-specific request, attaches the action, goods and channel-info objects, and sends it
 * through ExecutorPool with the caller's callback wrapped by CallbackWrapper. A true result only
 * means the request was dispatched; the outcome arrives through the callback.
 * queryAnnounceInterval instead chains config and announcement callbacks behind a LoginTask.
 */
package com.baidu.platformsdk.account3;

import android.content.Context;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.AnnouncementIntervalCallback;
import com.baidu.platformsdk.account.ConfigManager;
import com.baidu.platformsdk.account.IntervalCallback;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.qqwallet.QqWalletRequest;
import com.baidu.platformsdk.pay.channel.qqwallet.QqWalletResult;
import com.baidu.platformsdk.pay.channel.wallet.WeixinPlugInRequest;
import com.baidu.platformsdk.pay.channel.wallet.WeixinOrder;
import com.baidu.platformsdk.pay.common.PayActions;
import com.baidu.platformsdk.pay.common.PayChannelInfo;
import com.baidu.platformsdk.pay.common.PayGoods;
import com.baidu.platformsdk.pay.common.PayTip;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.order.ActivityListRequest;
import com.baidu.platformsdk.pay.order.ActivityListResult;
import com.baidu.platformsdk.pay.order.Announcement;
import com.baidu.platformsdk.pay.order.BalanceQueryResult;
import com.baidu.platformsdk.pay.order.BalanceRequest;
import com.baidu.platformsdk.pay.order.CashOrderJumpRequest;
import com.baidu.platformsdk.pay.order.CashOrderQuery;
import com.baidu.platformsdk.pay.order.CashOrderResult;
import com.baidu.platformsdk.pay.order.CashOrderResult2;
import com.baidu.platformsdk.pay.order.PayBaseRequest;
import com.baidu.platformsdk.pay.order.PayJumpRequest;
import com.baidu.platformsdk.pay.order.PayOrderResult;
import com.baidu.platformsdk.pay.order.PayParameterRequest;
import com.baidu.platformsdk.pay.order.PayParameterResult;
import com.baidu.platformsdk.pay.order.PayPasswordState;
import com.baidu.platformsdk.pay.order.PayStatusRequest;
import com.baidu.platformsdk.pay.order.PayStatusResult;
import com.baidu.platformsdk.protocol.ExecutorPool;

import java.util.List;

public final class PayRequests {
	
	public static PayTip getPayInfo() {
		
		// Returns null when nobody is logged in, so callers must null-check before reading the
		// tip.
		UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        return user == null ? null : PayTip.fromResponse(user);
	}

    public static void queryAnnounceInterval(
    		Context context, ICallback<List<Announcement>> callback) {

    	// The chain is built inside out: the caller's callback is wrapped and fed to
    	// AnnouncementIntervalCallback, which goes into IntervalCallback and then into a
    	// BasicConfigTask for the AnnounceTimeInterval key; the same ConfigManager instance is
    	// shared by all three and the application context is used throughout.
    	ConfigManager cm = new ConfigManager();
    	Context appContext = context.getApplicationContext();
    	CallbackWrapper wrapper = CallbackWrapper.wrap(callback);
    	AnnouncementIntervalCallback queryCallback = new AnnouncementIntervalCallback(cm, appContext, wrapper);
    	ConfigManager.BasicConfigTask configTask = cm.new BasicConfigTask(appContext, "AnnounceTimeInterval", 
    			new IntervalCallback(cm, queryCallback));
    	
    	// LoginTask receives the config task and is started here; this method does not wait for
    	// it, so the callback fires later.
    	new LoginTask(appContext, configTask).start();
    }

	public static boolean startPay(Context context,
			ChannelOption<?> channel,
			PayChannelInfo payChannelInfo,
			PayGoods payGoods, PayActions actionInfo,
			OrderInfo order, ICallback<PayParameterResult> callback) {

        UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        // No login user means no request and a false return; the callback is not called in this
        // case.
        if(user == null)
        	return false;

        PayBaseRequest request = PayParameterRequest.create(context, channel, order);
        // These three fields are set the same way in every start method that builds a
        // PayBaseRequest: actionInfo, the goods as callbackInfo and the channel info as
        // mergePayment.
        request.actionInfo = actionInfo;
        request.callbackInfo = payGoods;
        request.mergePayment = payChannelInfo;

        ExecutorPool pool = ExecutorPool.createInstance();
        pool.send(request, CallbackWrapper.wrap(callback));
		// True reports dispatch only; payment success or failure is reported through the wrapped
		// callback.
		return true;
	}
	
	public static boolean startChannelPay(Context context, ChannelOption<?> channel,
			PayChannelInfo payChannelInfo, PayGoods payGoods, PayActions actionInfo,
			OrderInfo order, String channel_info, String channel_type,
            String channel_ver, ICallback<WeixinOrder> callback) {
		
		UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        if(user == null)
        	return false;

        // Same flow as startPay, but the WeixinPlugInRequest also carries the channel info, type
        // and version strings passed by the caller, and the callback expects a WeixinOrder.
        PayBaseRequest request = WeixinPlugInRequest.create(
                context, channel, order, channel_info, channel_type, channel_ver);
        request.actionInfo = actionInfo;
        request.callbackInfo = payGoods;
        request.mergePayment = payChannelInfo;

        ExecutorPool pool = ExecutorPool.createInstance();
        pool.send(request, CallbackWrapper.wrap(callback));
        return true;
	}
	
	public static boolean startPayQuery(Context context, OrderInfo order, 
			ICallback<PayPasswordState> callback) {
		
		UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        if(user == null)
        	return false;

        // The balance request is built from the session's account name and the order total in
        // cents, and purchaseBaiduGoods carries the order's channel name.
        String accountName = SessionManager.InstanceHolder.instance.getAccountName();
        BalanceRequest request = BalanceRequest.newAccountRequest(
        		context, accountName, order.totalPriceCent);
        request.purchaseBaiduGoods = order.payChannelName;

        ExecutorPool pool = ExecutorPool.createInstance();
        // The anonymous callback casts the raw data to PayPasswordState and wraps the caller's
        // callback on each invocation rather than once up front; null data passes through the cast
        // as null.
        pool.send(request, new ICallback<Object>() {

			@Override
			public void onCallback(int resultCode,
					String resultDesc, Object data) {
				
				ICallback<PayPasswordState> cb = CallbackWrapper.wrap(callback);
				cb.onCallback(resultCode, resultDesc, (PayPasswordState) data);
			}
        });
        return true;
	}
	
	public static boolean startSync(Context context, ICallback<ActivityListResult> callback) {
		
        UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        // Guests are refused here as well as missing users, so a guest gets false and no activity
        // list request is sent.
        if(user == null || user.isGuest)
        	return false;
        
        String accountName = SessionManager.InstanceHolder.instance.getAccountName();
        ActivityListRequest request = ActivityListRequest.create(context, accountName);
        
        ExecutorPool pool = ExecutorPool.createInstance();
        pool.send(request, CallbackWrapper.wrap(callback));
        return true;
	}
	
	public static boolean startAliPay(Context context,
			ChannelOption<?> channel, PayChannelInfo payChannelInfo,
			PayGoods payGoods, PayActions actionInfo, OrderInfo order,
			ICallback<CashOrderResult2> callback) {
		
        UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        if(user == null)
        	return false;
        
        // Same attachment and dispatch as startPay, but the request comes from CashOrderQuery and
        // the callback expects CashOrderResult2.
        PayBaseRequest request = CashOrderQuery.newCashOrderQuery(context, channel, order);
        request.actionInfo = actionInfo;
        request.callbackInfo = payGoods;
        request.mergePayment = payChannelInfo;

        ExecutorPool pool = ExecutorPool.createInstance();
        pool.send(request, CallbackWrapper.wrap(callback));
        
        return true;
	}
	
	public static boolean startCreditPay(Context context, ChannelOption<?> channel, 
			PayChannelInfo payChannelInfo, PayGoods payGoods, PayActions actionInfo,
			OrderInfo order, ICallback<PayStatusResult> callback) {
	
		UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        if(user == null)
        	return false;
        
        // Builds a PayStatusRequest; unlike startQuickPay below, guests pass the check above.
        PayBaseRequest request = PayStatusRequest.create(context, channel, order);
        request.actionInfo = actionInfo;
        request.callbackInfo = payGoods;
        request.mergePayment = payChannelInfo;

        ExecutorPool pool = ExecutorPool.createInstance();
        pool.send(request, CallbackWrapper.wrap(callback));
        
        return true;
	}
	
	public static boolean startQuickPay(Context context,
			ChannelOption<?> channel, PayChannelInfo payChannelInfo,
			PayGoods payGoods, PayActions actionInfo, OrderInfo order, ICallback<PayOrderResult> callback) {
		
        UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        // Guest sessions are rejected for this channel, as they are in startPhonePay and
        // startQqWalletPay.
        if(user == null || user.isGuest)
        	return false;
        
        PayBaseRequest request = PayJumpRequest.createPayJump(context, channel, order);
        request.actionInfo = actionInfo;
        request.callbackInfo = payGoods;
        request.mergePayment = payChannelInfo;

        ExecutorPool pool = ExecutorPool.createInstance();
        pool.send(request, CallbackWrapper.wrap(callback));
        
        return true;
	}
	
	public static boolean startPhonePay(Context context, ChannelOption<?> channel, 
			PayChannelInfo payChannelInfo, PayGoods payGoods, PayActions actionInfo,
			OrderInfo order, ICallback<CashOrderResult> callback) {
		
        UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        if(user == null || user.isGuest)
        	return false;
        
        // CashOrderJumpRequest builds the request, and the callback receives a CashOrderResult.
        PayBaseRequest request = CashOrderJumpRequest.create(context, channel, order);
        request.actionInfo = actionInfo;
        request.callbackInfo = payGoods;
        request.mergePayment = payChannelInfo;

        ExecutorPool pool = ExecutorPool.createInstance();
        pool.send(request, CallbackWrapper.wrap(callback));
        
        return true;
	}
	
	public static boolean startQqWalletPay(Context context, ChannelOption<?> channel, 
			PayChannelInfo payChannelInfo, PayGoods payGoods, PayActions actionInfo,
	        OrderInfo order, ICallback<QqWalletResult> callback) {
		
        UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        if(user == null || user.isGuest)
        	return false;
        
        // QqWalletRequest builds the request, and the callback receives a QqWalletResult.
        PayBaseRequest request = QqWalletRequest.create(context, channel, order);
        request.actionInfo = actionInfo;
        request.callbackInfo = payGoods;
        request.mergePayment = payChannelInfo;

        ExecutorPool pool = ExecutorPool.createInstance();
        pool.send(request, CallbackWrapper.wrap(callback));
        
        return true;
	}

	/**
	 * Hands a balance query result on to the main thread, cast to BalanceQueryResult.
	 */
	public static final class BalanceCallback implements ICallback<Object> {

		private final ICallback<BalanceQueryResult> callback;

		public BalanceCallback(ICallback<BalanceQueryResult> callback) {
			// The caller's callback is wrapped once at construction, so every later result goes
			// through the same wrapper.
			this.callback = CallbackWrapper.wrap(callback);
		}

		@Override
		public void onCallback(int resultCode, String resultDesc, Object data) {
			// The cast expects the balance request to yield BalanceQueryResult or null; any other
			// data type throws ClassCastException here.
			callback.onCallback(resultCode, resultDesc, (BalanceQueryResult) data);
		}
	}
}
