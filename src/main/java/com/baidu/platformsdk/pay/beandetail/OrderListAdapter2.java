/*
 * Feeds the order list page by page and renders each consume order as a row that can expand. The
 * PaginationAdapter base drives paging: onNextPageRequested sends a consume-order list request and
 * passes the reply to onReceiveSuccess or onReceiveFail, parse takes the rows out of a page, and
 * hasMorePage stops paging at the first empty page. A tap toggles selectedPosition and bindData
 * expands only that row, so at most one row is open at a time. Empty-state changes are forwarded
 * to emptyListener, which OrderDetailController assigns.
 */
package com.baidu.platformsdk.pay.beandetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.listener.EmptyListener;
import com.baidu.platformsdk.pay.order.ConsumeOrder;
import com.baidu.platformsdk.pay.order.ConsumeOrderListRequest;
import com.baidu.platformsdk.pay.order.ConsumeOrderPage;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.DateUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.NdListItemHolder;
import com.baidu.platformsdk.widget.PaginationAdapter;

import java.util.Date;
import java.util.List;

public final class OrderListAdapter2 extends PaginationAdapter {
    /**
     * Package-visible so OrderDetailController can assign it; while null, empty-state changes are
     * ignored.
     */
    EmptyListener emptyListener;
    /**
     * -1 means no row is expanded; otherwise the adapter position of the single expanded row.
     */
    private int selectedPosition = -1;

    public OrderListAdapter2(Context context) {
        super(context);
    }

    @Override
    public final View inflateView() {
        return LayoutInflater.from(getContext()).inflate(ResIdUtils.getResId(getContext(), "bdp_adapter_pay_order_detail", "layout"), null);
    }

    @Override
    public final NdListItemHolder initHolder(View view) {
        OrderItemHolder orderListHolder = new OrderItemHolder();
        orderListHolder.initView(view);
        orderListHolder.applyClick(view, this);
        return orderListHolder;
    }

    @Override
    public final List parse(Object obj) {
        // The rows of one page are the page's orderList as returned by the server.
        return ((ConsumeOrderPage) obj).orderList;
    }

    @Override
    public final boolean hasMorePage(Object obj) {
        boolean z = true;
        ConsumeOrderPage consumeOrderPage = (ConsumeOrderPage) obj;
        // A null page, a null list or an empty list all end paging; any non-empty page, however
        // short, leads to another request.
        if (consumeOrderPage == null || consumeOrderPage.orderList == null || consumeOrderPage.orderList.size() <= 0) {
            z = false;
        }
        // The no-more-pages toast appears only when more than 20 rows are already loaded: an empty
        // page after 25 rows shows it, after 12 rows it does not.
        if (!z && getCount() > 20) {
            ToastUtil.show(getContext(), ResIdUtils.getResId(getContext(), "bdp_amazing_loading_no_more_page", "string"));
        }
        return z;
    }

    @Override
    public final void onNextPageRequested(final int currentPage) {
        // The month comes from the device clock at each request, so pages fetched on either side
        // of a month boundary ask for different months.
        final String month = DateUtils.format(new Date(), "yyyyMM");
        Context context = getContext();
        ICallback callback = new ICallback() {
            @Override
            public final void onCallback(int code, String msg, Object data) {
                ConsumeOrderPage consumeOrderPage = (ConsumeOrderPage) data;
                // Code 0 passes the page to the base adapter; any other code shows the server
                // message and reports failure.
                if (code == 0) {
                    OrderListAdapter2.this.onReceiveSuccess(consumeOrderPage);
                    return;
                }
                ToastUtil.show(OrderListAdapter2.this.getContext(), msg);
                OrderListAdapter2.this.onReceiveFail();
            }
        };
        boolean requested;
        // With no logged-in user nothing is sent, and failure is reported at once with the
        // invalid-token toast so the page does not wait for a reply.
        if (SessionManager.InstanceHolder.instance.getLoginUser() == null) {
            requested = false;
        } else {
            // currentPage is passed through unchanged from the base adapter.
            ExecutorPool.createInstance().send(ConsumeOrderListRequest.createConsumeOrderList(context, SessionManager.InstanceHolder.instance.getAccountName(), "7", month, currentPage), callback);
            requested = true;
        }
        if (!requested) {
            ToastUtil.show(getContext(), ResIdUtils.getResId(getContext(), "bdp_error_token_invalid", "string"));
            onReceiveFail();
        }
    }

    @Override
    public final void onEmptyView(boolean z) {
        if (this.emptyListener != null) {
            this.emptyListener.onEmptyStateChanged(z);
        }
    }

    @Override
    public final void onItemClick(int pos) {
        // Tapping the open row closes it and tapping another moves the expansion: open 3, tap 5
        // gives 5, tap 5 again gives -1.
        if (this.selectedPosition == pos) {
            this.selectedPosition = -1;
        } else {
            this.selectedPosition = pos;
        }
        // Redraws all rows, since both the previously open row and the new one change.
        this.notifyDataSetChanged();
        super.onItemClick(pos);
    }

    @Override
    public final void bindData(int position, Object data, NdListItemHolder holder) {
        ConsumeOrder order = (ConsumeOrder) data;
        // A null order leaves the row as it was last bound, so a recycled view keeps its older
        // content.
        if (order != null) {
            OrderItemHolder item = (OrderItemHolder) holder;
            item.nameView.setText(order.appName);
            item.moneyView.setText(order.amount);
            // The time is set only if startDateTime parses in the "yyyyMMdd HH:mm:ss" form;
            // otherwise timeView keeps whatever text it had.
            Date date = DateUtils.parse(order.startDateTime, "yyyyMMdd HH:mm:ss");
            if (date != null) {
                item.timeView.setText(DateUtils.format(date, "yyyy.M.d HH:mm"));
            }
            // Status "0", "1" and "2" pick the init, success and fail icons; any other value makes
            // the icon invisible.
            if ("0".equals(order.orderStatus)) {
                item.statusIcon.setImageResource(ResIdUtils.getResId(getContext(), "bdp_icon_pay_order_list_init", "drawable"));
            } else if ("1".equals(order.orderStatus)) {
                item.statusIcon.setImageResource(ResIdUtils.getResId(getContext(), "bdp_icon_pay_order_list_success", "drawable"));
            } else if ("2".equals(order.orderStatus)) {
                item.statusIcon.setImageResource(ResIdUtils.getResId(getContext(), "bdp_icon_pay_order_list_fail", "drawable"));
            } else {
                item.statusIcon.setVisibility(View.INVISIBLE);
            }
            item.itemNameView.setText(order.itemName);
            item.payNameView.setText(order.payName);
            item.orderNoView.setText(order.cashOrderSerial);
            // Stores the order on the complain button so its click handler can read which order
            // this row shows.
            item.complainButton.setTag(order);
            // The open row shows the detail section and triangle and hides the more icon; every
            // other row gets the reverse, which also resets recycled views that were open before.
            if (position == this.selectedPosition) {
                item.detailLayout.setVisibility(View.VISIBLE);
                item.moreIcon.setVisibility(View.INVISIBLE);
                item.triangleIcon.setVisibility(View.VISIBLE);
                return;
            }
            item.detailLayout.setVisibility(View.GONE);
            item.moreIcon.setVisibility(View.VISIBLE);
            item.triangleIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void unbindData(NdListItemHolder ndListItemHolder) {
    }

    /**
     * Caches one row's views; initView looks them up once when the row is inflated.
     */
    final class OrderItemHolder extends NdListItemHolder {
        private ImageView moreIcon;
        private TextView nameView;
        private ImageView statusIcon;
        private TextView timeView;
        private TextView moneyView;

        private LinearLayout detailLayout;
        private TextView itemNameView;
        private TextView payNameView;
        private TextView orderNoView;
        private Button complainButton;
        private ImageView triangleIcon;

        @Override
        public final void initView(View view) {
            nameView = (TextView) view.findViewById(ResIdUtils.getResId(OrderListAdapter2.this.getContext(), "txt_name", "id"));
            moneyView = (TextView) view.findViewById(ResIdUtils.getResId(OrderListAdapter2.this.getContext(), "txt_money", "id"));
            timeView = (TextView) view.findViewById(ResIdUtils.getResId(OrderListAdapter2.this.getContext(), "txt_time", "id"));
            statusIcon = (ImageView) view.findViewById(ResIdUtils.getResId(OrderListAdapter2.this.getContext(), "img_status", "id"));
            detailLayout = (LinearLayout) view.findViewById(ResIdUtils.getResId(OrderListAdapter2.this.getContext(), "lin_detail", "id"));
            itemNameView = (TextView) view.findViewById(ResIdUtils.getResId(OrderListAdapter2.this.getContext(), "txt_item_name", "id"));
            payNameView = (TextView) view.findViewById(ResIdUtils.getResId(OrderListAdapter2.this.getContext(), "txt_pay_name", "id"));
            orderNoView = (TextView) view.findViewById(ResIdUtils.getResId(OrderListAdapter2.this.getContext(), "txt_order_no", "id"));
            complainButton = (Button) view.findViewById(ResIdUtils.getResId(OrderListAdapter2.this.getContext(), "btn_complain", "id"));
            triangleIcon = (ImageView) view.findViewById(ResIdUtils.getResId(OrderListAdapter2.this.getContext(), "img_triangle", "id"));
            moreIcon = (ImageView) view.findViewById(ResIdUtils.getResId(OrderListAdapter2.this.getContext(), "img_have_more", "id"));
            complainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    complainButton.getTag();
                }
            });
        }
    }
}
