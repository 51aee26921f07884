/*
 * Registers itself as its own scroll listener in both constructors; a later setOnScrollListener
 * would replace it and stop the paging.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks its PaginationAdapter for the next page once the last row is in view.
 */
public class AmazingListView extends ListView implements AbsListView.OnScrollListener {

    public AmazingListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first row 10, 5 rows visible and 15 rows in all gives 15 >= 15, so the next
        // page is asked for. This repeats on every scroll callback while the last row shows, and
        // an empty list never asks.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && getAdapter() instanceof PaginationAdapter) {
            ((PaginationAdapter) getAdapter()).loadNextPage();
        }
    }
}
