/*
 * Feeds the bean-detail list with the logged-in account's order records, one page at a time. The
 * PaginationAdapter base asks for a page through onNextPageRequested, and the reply callback hands
 * the OrderPage to onReceiveSuccess or calls onReceiveFail. parse pulls the row list from a page,
 * and hasMorePage decides whether paging continues. Each row is bound through a BeanDetailHolder,
 * and selectedPosition marks the single row whose detail section is expanded, toggled by
 * onItemClick.
 */
package com.baidu.platformsdk.pay.beandetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.listener.EmptyListener;
import com.baidu.platformsdk.pay.order.OrderItem;
import com.baidu.platformsdk.pay.order.OrderListRequest;
import com.baidu.platformsdk.pay.order.OrderPage;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.DateUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.NdListItemHolder;
import com.baidu.platformsdk.widget.PaginationAdapter;

import java.util.Date;
import java.util.List;

public final class OrderListAdapter extends PaginationAdapter {

	// 当前被点击到的item的位置
	private int selectedPosition = -1;
	/**
	 * Package-visible so the owning controller can assign it; onEmptyView forwards to it only when
	 * it is non-null.
	 */
	EmptyListener emptyListener;

	public OrderListAdapter(Context context) {
		super(context);
	}

	@Override
	public final void bindData(int position, Object data, NdListItemHolder holder) {
		OrderItem item = (OrderItem) data;
		// A null item binds nothing and leaves the row's views as they were.
		if (null != item) {
			BeanDetailHolder viewHolder = (BeanDetailHolder) holder;
			viewHolder.nameView.setText(item.commodityName);
			String signString = "";
			// States 1 and 8 show a recharge label, the origin price and a plus sign; states 2 and
			// 4 show a consume label, the receipt number and a minus sign. Any other state leaves
			// both money views unchanged and the sign empty. For example, state 4 with goodsNumber
			// 30 shows -30.
			switch (item.paymentState) {
			case 1:
			case 8:
				viewHolder.moneyLabelView.setText(ResIdUtils.getResId(getContext(),
						"bdp_paycenter_order_list_recharge_money_label", "string"));
				viewHolder.moneyView.setText(getContext().getString(ResIdUtils.getResId(getContext(),
						"bdp_paycenter_order_list_recharge_money", "string"), item.originPrice));
				signString = "+";
				break;
			case 2:
			case 4:
				viewHolder.moneyLabelView.setText(ResIdUtils.getResId(getContext(),
						"bdp_paycenter_order_list_consume_content", "string"));
				viewHolder.moneyView.setText(item.receiptNumber);
				signString = "-";
				break;
			}
			viewHolder.beanView.setText(signString + item.goodsNumber);

			// The stored time is reformatted with no leading zeros on month and day; if it does
			// not parse, timeView keeps its earlier text.
			Date date = DateUtils.parse(item.orderTime, "yyyyMMdd HH:mm:ss");
			if (null != date) {
				viewHolder.timeView.setText(DateUtils.format(date, "yyyy.M.d HH:mm"));
			}
			viewHolder.orderNoView.setText(item.orderNumber);

			// Only the selected row shows its details and the triangle, with the more icon hidden;
			// every other row shows the reverse.
			if (position == selectedPosition) {
				viewHolder.detailLayout.setVisibility(View.VISIBLE);
				viewHolder.moreView.setVisibility(View.INVISIBLE);
				viewHolder.triangleView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.detailLayout.setVisibility(View.GONE);
				viewHolder.moreView.setVisibility(View.VISIBLE);
				viewHolder.triangleView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public final boolean hasMorePage(Object data) {
		OrderPage orderPage = (OrderPage) data;
		// A null page, a null list or an empty list ends paging.
		boolean hasMorePage = null != orderPage && null != orderPage.orderList
				&& orderPage.orderList.size() > 0;

		// The no-more-pages toast appears only when more than 20 rows are already loaded.
		if (!hasMorePage && getCount() > 20) {
			ToastUtil.show(getContext(), ResIdUtils.getResId(getContext(),
					"bdp_amazing_loading_no_more_page", "string"));
		}

		return hasMorePage;
	}

	@Override
	public final List parse(Object data) {
		// data must be a non-null OrderPage; its list is returned as is.
		OrderPage orderPage = (OrderPage) data;
		return orderPage.orderList;
	}

	@Override
	public final View inflateView() {
		return LayoutInflater.from(getContext()).inflate(ResIdUtils.getResId(getContext(),
				"bdp_adapter_pay_baidu_bean_detail", "layout"), null);
	}

	@Override
	public final NdListItemHolder initHolder(View itemView) {
		BeanDetailHolder holder = new BeanDetailHolder();
		holder.initView(itemView);
		holder.applyClick(itemView, this);

		return holder;
	}

	@Override
	public final void onEmptyView(boolean isEmpty) {
		if (null != emptyListener) {
			emptyListener.onEmptyStateChanged(isEmpty);
		}
	}

	@Override
	public final void onItemClick(int position) {
		// Clicking the expanded row collapses it. Clicking another row expands that one, and the
		// full rebind collapses the old one. With 3 selected, clicking 3 gives -1 and clicking 5
		// gives 5.
		if (selectedPosition == position) {
			selectedPosition = -1;
		} else {
			selectedPosition = position;
		}

		notifyDataSetChanged();

		super.onItemClick(position);
	}

	@Override
	public final void unbindData(NdListItemHolder holder) {
	}

	@Override
	public final void onNextPageRequested(int nextPageNo) {
		// Every page request sends the current month, as yyyyMM from the device clock; only the
		// page number changes between requests.
		String cursor = DateUtils.format(new Date(), "yyyyMM");
		Context context = getContext();
		ICallback callback = new ICallback() {

			@Override
			public void onCallback(int resultCode, String resultMsg, Object data) {
				OrderPage orderPage = (OrderPage) data;

				// Result code 0 is success; any other code shows the returned message and reports
				// the failure to the base adapter.
				if (0 == resultCode) {
					onReceiveSuccess(orderPage);

				} else {
					ToastUtil.show(getContext(), resultMsg);
					onReceiveFail();
				}
			}
		};

		boolean isSendSuccess = false;
		// A request is sent only when a login user exists; isSendSuccess records that it was
		// dispatched, not that it succeeded.
		if (null != SessionManager.InstanceHolder.instance.getLoginUser()) {
			OrderListRequest request = OrderListRequest.create(context, SessionManager.InstanceHolder.instance.getAccountName(),
					"15", cursor, "20", String.valueOf(nextPageNo));
			ExecutorPool.createInstance().send(request, callback);
			isSendSuccess = true;
		}

		// With no login user no callback will ever arrive, so the token-invalid toast is shown and
		// onReceiveFail is called at once.
		if (!isSendSuccess) {
			ToastUtil.show(getContext(),
					ResIdUtils.getResId(getContext(), "bdp_error_token_invalid", "string"));
			onReceiveFail();
		}
	}

	/**
	 * Caches the row's views, looked up once in initView, so bindData only sets their contents.
	 */
	final class BeanDetailHolder extends NdListItemHolder {

		private TextView nameView;

		private TextView beanView;

		private TextView timeView;

		private LinearLayout detailLayout;

		private TextView moneyLabelView;

		private TextView moneyView;

		private TextView orderNoView;

		private ImageView triangleView;

		private ImageView moreView;

		@Override
		public void initView(View view) {
			nameView = (TextView) view.findViewById(ResIdUtils.getResId(getContext(), "txt_name", "id"));
			beanView = (TextView) view.findViewById(ResIdUtils.getResId(getContext(), "txt_bean", "id"));
			timeView = (TextView) view.findViewById(ResIdUtils.getResId(getContext(), "txt_time", "id"));
			detailLayout = (LinearLayout) view.findViewById(ResIdUtils.getResId(getContext(), "lin_detail", "id"));
			moneyLabelView = (TextView) view.findViewById(ResIdUtils.getResId(getContext(), "txt_money_label", "id"));
			moneyView = (TextView) view.findViewById(ResIdUtils.getResId(getContext(), "txt_money", "id"));
			orderNoView = (TextView) view.findViewById(ResIdUtils.getResId(getContext(), "txt_order_no", "id"));
			triangleView = (ImageView) view.findViewById(ResIdUtils.getResId(getContext(), "img_triangle", "id"));
			moreView = (ImageView) view.findViewById(ResIdUtils.getResId(getContext(), "img_have_more", "id"));
		}

	}

}
