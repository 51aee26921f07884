/*
 * Shows a paged list of consume orders under a title bar that is rebuilt when the screen rotates.
 * createView inflates the page and finds the title frame, the list and the empty-text view, then
 * builds the title bar. onViewCreated attaches an OrderListAdapter2 and links its empty-state
 * reports to switch between the empty text and the list, then starts loading. The back and close
 * buttons both finish the host.
 */
package com.baidu.platformsdk.pay.beandetail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.ViewGroup;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.listener.EmptyListener;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ContextUtils;
import com.baidu.platformsdk.widget.AmazingListView;

public final class OrderDetailController extends BaseController implements View.OnClickListener {
    /**
     * Assigned in createView before setupTitleBar runs, because setupTitleBar inflates the title
     * layout through this field.
     */
    protected LayoutInflater inflater;
    private OrderListAdapter2 adapter;
    /**
     * Replaced on every setupTitleBar call; onClick compares the clicked view by identity against
     * whichever instances were found last.
     */
    private View backButton;
    private View closeButton;
    private TextView emptyView;
    private AmazingListView orderList;
    private FrameLayout titleFrame;
    private TextView titleView;

    public OrderDetailController(ControllerHost host) {
        super(host);
    }

    private void setupTitleBar() {
        int resId;
        // When getOrientation returns 1 the "_land" title layout is used; any other value uses the
        // plain one.
        if (ContextUtils.getOrientation(getContext()) == 1) {
            resId = ResIdUtils.getResId(getContext(), "bdp_paycenter_title_land", "layout");
        } else {
            resId = ResIdUtils.getResId(getContext(), "bdp_paycenter_title", "layout");
        }
        // Clearing first keeps a single title bar in the frame when this runs again after a
        // rotation; without it the old and new bars would stack.
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(resId, null), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // These lookups run against the newly inflated title, so the fields point at the views now
        // on screen rather than the ones that were removed.
        titleView = (TextView) titleFrame.findViewById(ResIdUtils.getResId(getContext(), "bdp_paycenter_tv_title", "id"));
        backButton = titleFrame.findViewById(ResIdUtils.getResId(getContext(), "bdp_paycenter_btn_back", "id"));
        closeButton = titleFrame.findViewById(ResIdUtils.getResId(getContext(), "bdp_paycenter_iv_close", "id"));
        // The int overload of setText resolves a string resource id, not a literal number.
        titleView.setText(ResIdUtils.getResId(getContext(), "bdp_paycenter_order_list_title_consume", "string"));
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public final View createView(Activity activity) {
        View inflate = LayoutInflater.from(activity).inflate(ResIdUtils.getResId(getContext(), "bdp_view_controller_pay_order_detail", "layout"), null);
        // Must be set before setupTitleBar below, which inflates through it.
        inflater = LayoutInflater.from(getContext());
        titleFrame = (FrameLayout) inflate.findViewById(ResIdUtils.getResId(getContext(), "bdp_paycenter_title_frame", "id"));
        orderList = (AmazingListView) inflate.findViewById(ResIdUtils.getResId(getContext(), "alsv_order", "id"));
        emptyView = (TextView) inflate.findViewById(ResIdUtils.getResId(getContext(), "txt_empty", "id"));
        setupTitleBar();
        return inflate;
    }

    @Override
    public final void onViewCreated(Activity activity, View view) {
        adapter = new OrderListAdapter2(getContext());
        orderList.setAdapter(adapter);
        // Set before startLoad so that an empty-state report made during loading reaches this
        // listener instead of being dropped by the adapter's null check.
        adapter.emptyListener = new EmptyListener() {
            @Override
            public final void onEmptyStateChanged(boolean isEmpty) {
                // Exactly one of the two views is visible: empty text with no rows, otherwise the
                // list.
                if (isEmpty) {
                    emptyView.setVisibility(View.VISIBLE);
                    orderList.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    orderList.setVisibility(View.VISIBLE);
                }
            }
        };
        adapter.startLoad();
        super.onViewCreated(activity, view);
    }

    @Override
    public final void onOrientationChanged() {
        setupTitleBar();
        super.onOrientationChanged();
    }

    @Override
    public final void onClick(View view) {
        // Both buttons end the whole controller; clicks from any other view are ignored.
        if (view == backButton || view == closeButton) {
            host.finish();
        }
    }
}
