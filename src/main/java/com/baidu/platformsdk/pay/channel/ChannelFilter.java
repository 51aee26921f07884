/*
 * Loads the pay channel list through ChannelLoader, then filters and splits it before handing an
 * AvailableChannels result to the caller's wrapped callback. Channels are dropped according to the
 * logged-in user's credential type and whether device info is present. Then the channel named by
 * the "lpcg" preference and the BaiduBeanPay channel are moved out of the list into their own
 * fields. All code matching goes through isChannel, which ignores case.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.utils.ContextUtils;

import java.util.List;

public final class ChannelFilter {

	/**
	 * On success the callback gets code 0 and an AvailableChannels. If the loader delivers a null
	 * list, it gets Integer.MIN_VALUE and null data.
	 */
	public static void loadAvailableChannels(final Context context, final ICallback<AvailableChannels> callback) {
		ChannelLoader channelLoader = new ChannelLoader();
		ICallback<List<PayChannel>> iCallback = new ICallback<List<PayChannel>>() {

			@Override
			public final void onCallback(int resultCode, String message, List<PayChannel> data) {
				if (data != null) {
					AvailableChannels availableChannels = new AvailableChannels();	
					availableChannels.channels = data;
					UserSession kubiSession = SessionManager.InstanceHolder.instance.getLoginUser();
					// kubi
					if (kubiSession != null && kubiSession.credential.type == 2) {
						// Walks backwards so removing index i never shifts an unvisited element.
						// For [A, KubiPay, KubiPay], a forward walk would skip the second KubiPay.
						for (int i = availableChannels.channels.size() - 1; i >= 0; i--) {
							if (isChannel("KubiPay", availableChannels.channels.get(i))) {
								availableChannels.channels.remove(i);
							}
						}
					}
					// 91
					UserSession u91Session = SessionManager.InstanceHolder.instance.getLoginUser();
					if (u91Session != null && u91Session.credential.type == 1) {
						for (int i = availableChannels.channels.size() - 1; i >= 0; i--) {
							if (isChannel("Bean91Pay", availableChannels.channels.get(i))) {
								availableChannels.channels.remove(i);
							}
						}
					}
					// With empty device info, QuickPay and YiBaoCashCardPay are removed.
					if (TextUtils.isEmpty(ContextUtils.getDeviceInfo(context))) {
						for (int i = availableChannels.channels.size() - 1; i >= 0; i--) {
							if (isChannel("QuickPay", availableChannels.channels.get(i))
							|| isChannel ("YiBaoCashCardPay", availableChannels.channels.get(i))) {
								availableChannels.channels.remove(i);
							}
						}
					}
					
					// move out the channel stored under "lpcg"
					PayChannel lastPayChannel = null;
					// Only the first channel whose code matches the stored "lpcg" value, ignoring
					// case, is moved out. An empty or missing preference matches nothing, so
					// lastUsed stays null. The break right after the removal keeps the shifted
					// index from mattering.
					for (int i = 0; i < availableChannels.channels.size(); i++) {						
						PayChannel payChannel = availableChannels.channels.get(i);
						SharedPreferences pSharedPreferences = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
						String lpcg = pSharedPreferences.getString("lpcg", "");
						if (TextUtils.isEmpty(lpcg) ? false : lpcg.equalsIgnoreCase(payChannel.code)) {
							lastPayChannel = availableChannels.channels.get(i);
							availableChannels.channels.remove(i);
							break;
						}
					}
					availableChannels.lastUsed = lastPayChannel;
					
					// move out bean channel
					PayChannel beanPayChannel = null;
					// This runs after the last-used step. If BaiduBeanPay was the last-used
					// channel, it is already in lastUsed and bean stays null.
					for (int i = 0; i < availableChannels.channels.size(); i++) {
						if (isChannel("BaiduBeanPay", availableChannels.channels.get(i))) {
							beanPayChannel = availableChannels.channels.get(i);
							availableChannels.channels.remove(i);
							break;
						}
					}
					availableChannels.bean = beanPayChannel;
					CallbackWrapper.wrap(callback).onCallback(0, null, availableChannels);
					
				} else {
					CallbackWrapper.wrap(callback).onCallback(Integer.MIN_VALUE, null, null);
				}
			}
		};
		channelLoader.loadChannels(context, iCallback);
	}
	
	/**
	 * Any channel other than Mo9Pay counts as unexpired. A Mo9Pay channel counts only if some
	 * option has expireTime >= expiredLimit. An option with no expiry set keeps Long.MAX_VALUE and
	 * always passes. An empty option list gives false.
	 */
	public static boolean hasUnexpiredOption(PayChannel channel, long expiredLimit) {
		List<ChannelOption<?>> list = channel.options;
		if (isChannel ("Mo9Pay", channel)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).expireTime >= expiredLimit) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * A channel with a null or empty code never matches. For example, "kubipay" matches a channel
	 * whose code is "KubiPay".
	 */
	public static boolean isChannel(String code, PayChannel payChannel) {
		String channelCode = payChannel.code;
		return TextUtils.isEmpty(channelCode) ? false : code.equalsIgnoreCase(channelCode);
	}
}
