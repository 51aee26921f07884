/*
 * Builds the cashier's payment channel list from a ChannelLoader's channelList and marks the
 * chosen row with a checked box and a tinted background. The constructor must run after the
 * loader's callback has filled its fields, because initView copies loader.channelList once and the
 * adapter reads only that copy. A row click records the selection, redraws the rows and tells the
 * page listener. The ListView's height is set to the total of all measured rows plus dividers, so
 * it displays every row at once.
 */
package com.baidu.platformsdk.pay.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.flow.PayPage;
import com.baidu.platformsdk.res.ResIdUtils;

import java.util.List;

@SuppressLint("NewApi")
public final class ChannelSelectView {
    List<PayChannel> channels;
    PayChannel selectedChannel;
    ChannelAdapter adapter;
    Context context;
    public View rootView;
    PayPage.PayPageListener listener;
    private ListView listView;
    private BaseController payHost;
    private ChannelLoader loader;
    private int layoutMode = 2;
    private boolean expanded = false;
    private boolean priorChannelOpen;

    /**
     * 充值中心，支付渠道View。
     *
     * @param payHost  支付主要入口类
     * @param loader   支付渠道加载器
     * @param listener 支付中心加载监听器
     */
    public ChannelSelectView(BaseController payHost, ChannelLoader loader, PayPage.PayPageListener listener) {
        this.payHost = payHost;
        this.listener = listener;
        context = this.payHost.getContext();
        this.loader = loader;
        layoutMode = 2;
        // The preference file is read only when the user is an activity user and the loader kept a
        // separate game card channel; otherwise the flag is false.
        priorChannelOpen = loader.payPage.isActivityUser() && loader.gameCardChannel != null ? loader.isPriorChannelOpen() : false;
        initView();
    }

    /**
     * 按全部条目的高度设置 ListView 的高度
     */
    private static void measureListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row is inflated fresh with no recycled view and measured with an unspecified spec
        // (0 means UNSPECIFIED), so it reports its natural height.
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px, since only
        // the gaps between rows carry a divider.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));

        listView.setLayoutParams(params);
    }

    /**
     * 初始化视图
     */
    public final void initView() {
        rootView = LayoutInflater.from(context).inflate(
                ResIdUtils.getResId(context, "bdp_paycenter_layout_channel_new", "layout"), null);

        listView = (ListView) rootView.findViewById(ResIdUtils.getResId(context, "bdp_lv_paychannel", "id"));
        // Only the reference is taken; if the loader later assigns a new list, this view keeps
        // showing the old one.
        channels = loader.channelList;
        adapter = new ChannelAdapter();
        listView.setAdapter(adapter);

        // Must follow setAdapter, because measureListHeight returns early when the list has no
        // adapter.
        measureListHeight(listView);
        /*
         * ListView 的监听
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (channels != null && !channels.isEmpty()) {
                    // Position indexes channels directly, which holds because each adapter row
                    // maps one-to-one to a channel.
                    selectedChannel = channels.get(position);
                    setSelectedChannel(selectedChannel);
                    adapter.notifyDataSetChanged();
                    if (listener != null) {
                        // The listener receives null as its first argument, with the chosen
                        // channel as the second.
                        listener.onVoucherSelected(null, selectedChannel);
                    }
                }
            }
        });
    }

    /**
     * 设置相应支付渠道的选中
     *
     * @param channel 支付渠道
     */
    public final void setSelectedChannel(PayChannel channel) {
        // getView compares against this field by reference, so the channel passed here must be the
        // same instance held in channels for its row to show as checked.
        selectedChannel = channel;
        adapter.notifyDataSetChanged();
    }

    /**
     * 视图处理者类
     */
    final class ViewHolder {
        ImageView iconView;
        ImageView markView;
        TextView nameView;
        TextView descView;
        CheckBox checkBox;
    }

    /**
     * ListView 适配器
     */
    final class ChannelAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            // Reports no rows if channelList was null when the view was built.
            return channels == null ? 0 : channels.size();
        }

        @Override
        public final Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches the child views in a ViewHolder tag only for new rows; recycled
            // rows reuse the cached lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ResIdUtils.getResId(context, "bdp_paycenter_paymode_item", "layout"),
                        null);
                holder = new ViewHolder();
                holder.markView = (ImageView) convertView.findViewById(
                        ResIdUtils.getResId(context, "bdp_paycenter_iv_payment_ic_mark", "id"));
                holder.iconView = (ImageView) convertView.findViewById(
                        ResIdUtils.getResId(context, "bdp_paycenter_iv_payment_icon", "id"));
                holder.nameView = (TextView) convertView.findViewById(
                        ResIdUtils.getResId(context, "bdp_paycenter_tv_payment_text", "id"));
                holder.descView = (TextView) convertView.findViewById(
                        ResIdUtils.getResId(context, "bdp_paycenter_tv_specialofferdesc_text", "id"));
                holder.checkBox = (CheckBox) convertView
                        .findViewById(ResIdUtils.getResId(context, "bdp_checkbox_paychannel", "id"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PayChannel channel = channels.get(position);

            // The drawable name comes from the channel code through PayChannelIcons, which returns
            // null for a code it does not map.
            holder.iconView.setImageResource(ResIdUtils.getResId(context, PayChannelIcons.getChannelIconName(channels.get(position).code),
                    "drawable"));
            holder.nameView.setText(channels.get(position).name);

            String desc = channels.get(position).description;
            if (!TextUtils.isEmpty(desc)) {
                holder.descView.setText(desc);
                holder.descView.setVisibility(View.VISIBLE);
            }

            int iconMarkResId = PayChannelIcons.getIconMarkResId(context, channels.get(position));
            if (iconMarkResId != 0) {
                holder.markView.setImageResource(iconMarkResId);
                holder.markView.setVisibility(View.VISIBLE);
            }

            // Reference equality decides the checked row, and both branches set the checkbox and
            // background so a recycled row never keeps another row's highlight.
            if (channel == selectedChannel) {
                holder.checkBox.setChecked(true);
                convertView.setBackgroundColor(Color.parseColor("#dbf1ff"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }
    }

}
