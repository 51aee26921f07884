/*
 * Wraps an AmazingListView in a focusable popup that is shown below an anchor view and sized on
 * each show from the anchor. Instances come from build, which creates the list at once, so the
 * adapter and item listener can be set at any time before showing.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public class PopAmazingListView extends PopupWindow {

    private Context mContext;

    private AmazingListView mAmazingListView;

    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;

    /**
     * setParam multiplies the anchor height by this, so an anchor 48 pixels tall gives a popup 144
     * pixels tall, with the same width as the anchor.
     */
    private static final int MAX_ITEMS = 3;

    private PopAmazingListView(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    public static PopAmazingListView build(Context context) {
        return new PopAmazingListView(context);
    }

    /**
     * The list is created in the constructor, so a listener set afterwards is attached to it by
     * the setter.
     */
    private void buildAmazingListView() {
        mAmazingListView = new AmazingListView(mContext);
        if (mOnItemSelectedListener != null) {
            mAmazingListView.setOnItemSelectedListener(mOnItemSelectedListener);
        }

        setContentView(mAmazingListView);
    }

    private void initView() {
        setFocusable(true);
        setOutsideTouchable(true);

        buildAmazingListView();
    }

    public void setAdapter(ListAdapter adapter) {
        mAmazingListView.setAdapter(adapter);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
        mAmazingListView.setOnItemSelectedListener(listener);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The size is recomputed from the anchor before every show, so the popup follows the
        // anchor's current size.
        setParam(anchor);

        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        setParam(anchor);

        super.showAsDropDown(anchor, xoff, yoff);
    }

    private void setParam(View anchor) {
        setWidth(anchor.getWidth());
        setHeight(anchor.getHeight() * MAX_ITEMS);
    }
}
