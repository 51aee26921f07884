/*
 * Shows a paged list of the account's bean orders on a controller-hosted screen. createView
 * inflates the layout, keeps the list and empty-text views, and builds the title bar.
 * onViewCreated relies on those views: it attaches an OrderListAdapter whose empty-state reports
 * decide which of the two views is visible, then starts the first load. The title bar is rebuilt
 * on every orientation change, and its back and close buttons both finish the host.
 */
package com.baidu.platformsdk.pay.beandetail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.listener.EmptyListener;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ContextUtils;
import com.baidu.platformsdk.widget.AmazingListView;

public final class BeanDetailController extends BaseController implements
        View.OnClickListener {

    private TextView titleView;

    private View backButton;

    private View closeButton;

    private AmazingListView listView;

    private TextView emptyView;

    private OrderListAdapter adapter;

    /**
     * Kept from createView so setupTitleBar can inflate a fresh title layout on every orientation
     * change.
     */
    protected LayoutInflater inflater;

    /**
     * Holds exactly one title layout at a time, because setupTitleBar empties it before adding a
     * new one.
     */
    private FrameLayout titleFrame;

    public BeanDetailController(ControllerHost host) {
        super(host);

    }

    @Override
    public View createView(Activity activity) {
        View rootView = LayoutInflater.from(activity).inflate(
                ResIdUtils.getResId(
                        getContext(),
                        "bdp_view_controller_pay_baidu_bean_detail",
                        "layout"), null);
        inflater = LayoutInflater.from(getContext());
        titleFrame = (FrameLayout) rootView.findViewById(ResIdUtils.getResId(
                getContext(), "bdp_paycenter_title_frame", "id"));

        listView = (AmazingListView) rootView.findViewById(ResIdUtils
                .getResId(getContext(), "alsv_baidu_bean", "id"));
        emptyView = (TextView) rootView.findViewById(ResIdUtils.getResId(
                getContext(), "txt_empty", "id"));

        setupTitleBar();

        return rootView;
    }

    private void setupTitleBar() {
        int layoutID = 0;
        // A value of 1 from getOrientation selects the layout whose name ends in land; every other
        // value uses the default title layout.
        if (ContextUtils.getOrientation(getContext()) == 1) {
            layoutID = ResIdUtils.getResId(getContext(),
                    "bdp_paycenter_title_land", "layout");
        } else {
            layoutID = ResIdUtils.getResId(getContext(), "bdp_paycenter_title",
                    "layout");
        }

        // Without clearing, each orientation change would stack another title bar under the old
        // one.
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(layoutID, null),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
        // The old title views are dropped with the previous layout, so the fields and click
        // listeners must be bound again to the new views.
        titleView = (TextView) titleFrame.findViewById(ResIdUtils.getResId(
                getContext(), "bdp_paycenter_tv_title", "id"));
        backButton = titleFrame.findViewById(ResIdUtils.getResId(getContext(),
                "bdp_paycenter_btn_back", "id"));
        closeButton = titleFrame.findViewById(ResIdUtils.getResId(getContext(),
                "bdp_paycenter_iv_close", "id"));
        titleView
                .setText(ResIdUtils.getResId(getContext(),
                        "bdp_paycenter_order_list_title_baidu_bean", "string"));
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(Activity activity, View view) {
        adapter = new OrderListAdapter(getContext());
        listView.setAdapter(adapter);
        // The listener is set before startLoad so that any empty-state report from loading reaches
        // these views; empty shows only the text, otherwise only the list.
        adapter.emptyListener = new EmptyListener() {

            @Override
            public void onEmptyStateChanged(boolean isEmpty) {
                if (isEmpty) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        };

        adapter.startLoad();

        super.onViewCreated(activity, view);
    }

    @Override
    public void onOrientationChanged() {
        setupTitleBar();
        super.onOrientationChanged();
    }

    @Override
    public void onClick(View v) {
        // Compares identity against the current title buttons, which are replaced on each rebuild.
        if (v == backButton || v == closeButton) {
            host.finish();
        }
    }

}
