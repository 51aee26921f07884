/*
 * Per-row view holder: a subclass finds its child views in initView, and applyClick wires the row
 * so a tap reports whatever position the row holds when it is tapped.
 */
package com.baidu.platformsdk.widget;

import android.view.View;

/**
 * Holds the child views of one list row; PaginationAdapter keeps it as the row's tag and updates
 * its position on every bind.
 */
public abstract class NdListItemHolder {

    /**
     * PaginationAdapter.getView writes this on every bind, and the click listener reads it only at
     * tap time, so a recycled row reports its new item.
     */
    int position;

    public abstract void initView(View view);

    /**
     * A tap on the row is reported to the adapter with the row's current position.
     */
    public final void applyClick(View view, final PaginationAdapter adapter) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onItemClick(position);
            }
        });
    }
}
