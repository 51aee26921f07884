/*
 * Keeps the loaded rows in one list that grows a page at a time, with three fields that gate
 * requests. loading blocks a second request while one is out, hasMore stops paging after the last
 * or a failed page, and pageNo counts pages received so the next request asks for pageNo + 1.
 * getView recycles rows through NdListItemHolder tags and updates each holder's position before
 * bindData. Every request must be answered through onReceiveSuccess or onReceiveFail, or loading
 * stays true and no further page is asked for.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that loads its rows page by page: startLoad() asks for page 1, and
 * AmazingListView asks for the next page when the last row comes into view. The subclass sends
 * the request in onNextPageRequested and answers with onReceiveSuccess or onReceiveFail.
 */
public abstract class PaginationAdapter extends BaseAdapter {

    private Context context;
    private List<Object> items = new ArrayList<Object>();
    /**
     * Pages received since startLoad; 0 means the next request is page 1.
     */
    private int pageNo;
    /**
     * True from loadNextPage until a reply arrives; without it, scrolling to the last row twice
     * would send the same page request twice.
     */
    private boolean loading;
    private boolean hasMore = true;

    public PaginationAdapter(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public abstract View inflateView();

    public abstract NdListItemHolder initHolder(View view);

    public abstract void bindData(int position, Object data, NdListItemHolder holder);

    /**
     * Called before a recycled row is bound to another item.
     */
    public abstract void unbindData(NdListItemHolder holder);

    public abstract void onNextPageRequested(int nextPageNo);

    public abstract boolean hasMorePage(Object data);

    public abstract List parse(Object data);

    public abstract void onEmptyView(boolean isEmpty);

    public void onItemClick(int position) {
    }

    /**
     * Drops the rows loaded so far and requests page 1.
     */
    public final void startLoad() {
        items.clear();
        pageNo = 0;
        // Cleared here too, so page 1 is requested even while an earlier page is still on its way.
        loading = false;
        hasMore = true;
        // The list shows empty at once, before page 1 arrives.
        notifyDataSetChanged();
        loadNextPage();
    }

    /**
     * Ignored while a page is on its way or after the last page.
     */
    public final void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        onNextPageRequested(pageNo + 1);
    }

    public final void onReceiveSuccess(Object data) {
        loading = false;
        // Counted even when data is null, so after pages 1 and 2 pageNo is 2 and the next request
        // asks for page 3.
        pageNo++;
        hasMore = hasMorePage(data);
        // A null reply adds no rows but still runs notifyDataSetChanged and onEmptyView.
        List list = data != null ? parse(data) : null;
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
        // Runs after every page, so an empty first page gives onEmptyView(true), while an empty
        // later page gives false because earlier rows remain.
        onEmptyView(items.isEmpty());
    }

    /**
     * Paging stops at a failed page, so scrolling does not repeat the failing request.
     */
    public final void onReceiveFail() {
        loading = false;
        // Only startLoad sets it back to true, so a retry means reloading from page 1.
        hasMore = false;
        onEmptyView(items.isEmpty());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever startLoad reloads the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NdListItemHolder holder;
        if (convertView == null) {
            convertView = inflateView();
            holder = initHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NdListItemHolder) convertView.getTag();
            // Only recycled views are unbound; a freshly inflated view goes straight to bindData.
            unbindData(holder);
        }
        // Set before bindData so the listener from applyClick reports this row's new position.
        holder.position = position;
        bindData(position, items.get(position), holder);
        return convertView;
    }
}
