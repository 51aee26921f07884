/*
 * Builds the voucher picker page: it inflates a ListView and fills it through the inner
 * VoucherAdapter from the vouchers list of the given PayAmountState. The chosen voucher is kept
 * both in selected and in the PayAmountState through select. Tapping an enabled row selects it, or
 * clears the selection if it is already the state's selected voucher, then redraws the list and
 * reports to the PayPageListener. Each row shows amount or discount, title, description, expiry, a
 * diffConditionMoney line and a platform tag. KUDOU vouchers get a fixed title with most lines
 * hidden, and disabled ones get the disable background with no visible checkbox.
 */
package com.baidu.platformsdk.pay.paymode;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.pay.flow.PayPage;
import com.baidu.platformsdk.pay.order.Voucher;
import com.baidu.platformsdk.pay.order.Voucher.VoucherType;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public final class VoucherListView implements View.OnClickListener {
    private PayPage.PayPageListener callback;
    /**
     * Replaced in initView by payInfo.vouchers, so this page and the state share one list object.
     */
    public List<Voucher> vouchers = new ArrayList<>();

    public PayAmountState payInfo;
    /**
     * Row checkboxes are ticked by identity comparison against this field.
     */
    public Voucher selected;
    public View rootView;
    public ListView voucherList;
    public VoucherAdapter adapter;
    private LinearLayout emptyView;
    private BaseController host;

    /**
     * Taken from the host in initView; getView depends on it.
     */
    private Context context;

    public VoucherListView(BaseController baseController, PayAmountState payInfo, PayPage.PayPageListener callback) {
        this.host = baseController;
        this.payInfo = payInfo;
        this.callback = callback;
        // Must come after the field assignments, because initView reads host and payInfo.vouchers.
        initView();
    }

    public final class VoucherAdapter extends BaseAdapter {

        private VoucherAdapter() {
        }

        @Override
        public int getCount() {
            return vouchers.size();
        }

        @Override
        public Object getItem(int index) {
            return vouchers.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The position doubles as the id.
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // Holder reuse: a new row is inflated and its views looked up once, and recycled rows
            // take the holder from their tag. Because rows are recycled, the branches below set
            // both cases so no state carries over from a previous voucher.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(ResIdUtils.getResId(context, "bdp_paycenter_view_voucher_item_new", "layout"), null);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(ResIdUtils.getResId(context, "bdp_pay_voucher_name", "id"));
                holder.expire = (TextView) view.findViewById(ResIdUtils.getResId(context, "bdp_pay_voucher_expire", "id"));
                holder.checkBox = (CheckBox) view.findViewById(ResIdUtils.getResId(context, "bdp_voucher_check", "id"));
                holder.background = (RelativeLayout) view.findViewById(ResIdUtils.getResId(context, "rl_voucher_bg", "id"));
                holder.title = (TextView) view.findViewById(ResIdUtils.getResId(context, "bdp_pay_voucher_title", "id"));
                holder.yuan = (TextView) view.findViewById(ResIdUtils.getResId(context, "bdp_pay_voucher_yuan", "id"));
                holder.zhe = (TextView) view.findViewById(ResIdUtils.getResId(context, "bdp_pay_voucher_zhe", "id"));
                holder.des = (TextView) view.findViewById(ResIdUtils.getResId(context, "bdp_pay_voucher_des", "id"));
                holder.expireEnd = (TextView) view.findViewById(ResIdUtils.getResId(context, "bdp_pay_voucher_expire_end", "id"));
                holder.diffCondition = (TextView) view.findViewById(ResIdUtils.getResId(context, "bdp_pay_voucher_diffConditionMoney", "id"));
                holder.platformTag = ((TextView) view.findViewById(ResIdUtils.getResId(context, "is_platform", "id")));

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Voucher info = vouchers.get(index);
            // The discount is shown only when the type is PAY_MONEY and not PAYMENT; every other
            // voucher shows its amount. This pairs with the zhe or yuan label chosen further down.
            if (info.type != VoucherType.PAYMENT && info.type == VoucherType.PAY_MONEY) {
                holder.name.setText("" + info.discount);
            } else {
                holder.name.setText(String.valueOf(info.amount));
            }

            int type = info.type;
            String tip = info.title;
            // KUDOU rows get a fixed resource title. Otherwise the voucher title is used, prefixed
            // with the kudian string when sourceType is "15", and an empty title clears any text
            // left from a recycled row.
            if (type == VoucherType.KUDOU) {
                holder.title.setText(ResourceUtils.getString(context, "bdp_paycenter_baidu_balance_card"));
            } else if (!TextUtils.isEmpty(tip)) {
                if ("15".equals(info.sourceType)) {
                    String kudian = ResourceUtils.getString(context, "bdp_paycenter_str_kudian");
                    holder.title.setText(kudian + tip);
                } else {
                    holder.title.setText(tip);
                }
            } else {
                holder.title.setText("");
            }

            // KUDOU rows never show the description, expiry, expire-end or diffConditionMoney
            // lines.
            if (!TextUtils.isEmpty(info.description) && type != VoucherType.KUDOU) {
                holder.des.setVisibility(View.VISIBLE);
                holder.des.setText(info.description);
            } else {
                holder.des.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.expireTime) && type != VoucherType.KUDOU) {
                holder.expire.setVisibility(View.VISIBLE);
                // The resource string is a format with one argument, which is filled with
                // expireTime.
                holder.expire.setText(context.getString(ResIdUtils.getResId(context, "bdp_paycenter_voucher_expire", "string"), info.expireTime));
            } else {
                holder.expire.setVisibility(View.GONE);
            }
            // expireEndFlag "0" hides the marker and "1" shows it; any other value leaves its
            // visibility as it was.
            if (("0".equals(info.expireEndFlag) || type == VoucherType.KUDOU)) {
                holder.expireEnd.setVisibility(View.GONE);
            } else if ("1".equals(info.expireEndFlag)) {
                holder.expireEnd.setVisibility(View.VISIBLE);
            }

            String dif = info.diffConditionMoney;
            // Hidden for an empty value or "0"; otherwise, for example, "5" is inserted into the
            // bdp_paycenter_diffconditionmoney format string.
            if (!TextUtils.isEmpty(dif) && !dif.equals("0") && type != VoucherType.KUDOU) {
                holder.diffCondition.setVisibility(View.VISIBLE);
                holder.diffCondition.setText(String.format(ResourceUtils.getString(context, "bdp_paycenter_diffconditionmoney"), dif));
            } else {
                holder.diffCondition.setVisibility(View.GONE);
            }

            if (info == selected) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // A disabled non-KUDOU row gets the disable background and an INVISIBLE checkbox,
            // which keeps its space, and the item click listener ignores taps on it. KUDOU rows
            // are never drawn as disabled here.
            if ("1".equals(info.disabledFlag) && type != VoucherType.KUDOU) {
                holder.background.setBackgroundResource(ResIdUtils.getResId(context, "bd_voucher_disable", "drawable"));
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                if (info.type == VoucherType.PAY_MONEY) {
                    holder.background.setBackgroundResource(ResIdUtils.getResId(context, "bd_voucher_two", "drawable"));
                } else {
                    holder.background.setBackgroundResource(ResIdUtils.getResId(context, "bd_voucher_one", "drawable"));
                }
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            if (info.type == VoucherType.PAY_MONEY) {
                holder.yuan.setVisibility(View.GONE);
                holder.zhe.setVisibility(View.VISIBLE);
            } else {
                holder.yuan.setVisibility(View.VISIBLE);
                holder.zhe.setVisibility(View.GONE);
            }
            // The tag style follows disabledFlag first, whatever the type, then PAY_MONEY, then
            // the default style.
            if (info.isPlatform) {
                holder.platformTag.setVisibility(View.VISIBLE);
                if ("1".equals(info.disabledFlag)) {
                    holder.platformTag.setBackgroundResource(ResIdUtils.getResId(context, "bd_voucher_platform_shade_g", "drawable"));
                    holder.platformTag.setTextColor(0xFFF7F7F7);
                } else if (info.type == VoucherType.PAY_MONEY) {
                    holder.platformTag.setBackgroundResource(ResIdUtils.getResId(context, "bd_voucher_platform_shade_y", "drawable"));
                    holder.platformTag.setTextColor(0xFFEF7F3D);
                } else {
                    holder.platformTag.setBackgroundResource(ResIdUtils.getResId(context, "bd_voucher_platform_shade", "drawable"));
                    holder.platformTag.setTextColor(0xFFFFE8B2);
                }
            } else {
                holder.platformTag.setVisibility(View.GONE);
            }
            return view;
        }

    }

    /**
     * Runs once, so the empty view reflects the list only as it is now. payInfo.vouchers must be
     * non-null because isEmpty is called on it.
     */
    public final void initView() {
        context = host.getContext();
        this.rootView = LayoutInflater.from(context).inflate(ResIdUtils.getResId(context, "bdp_controller_voucher_list", "layout"), null);
        voucherList = (ListView) rootView.findViewById(ResIdUtils.getResId(context, "bdp_lv_vocher", "id"));
        this.vouchers = payInfo.vouchers;
        adapter = new VoucherAdapter();
        voucherList.setAdapter(adapter);
        emptyView = (LinearLayout) rootView.findViewById(ResIdUtils.getResId(context, "bdp_vocher_package_nothing", "id"));
        if (vouchers.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        voucherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards the get below; position comes from the adapter, which reads this same
                // list.
                if (vouchers != null && !vouchers.isEmpty()) {
                    Voucher item = vouchers.get(position);
                    // Vouchers with disabledFlag "1" are ignored entirely, with no callback.
                    if (!"1".equals(item.disabledFlag)) {
                        // tapping the already selected voucher clears the selection
                        if (payInfo.selectedVoucher != null && payInfo.selectedVoucher.equals(item)) {
                            select(null);
                            adapter.notifyDataSetChanged();
                            if (callback != null)
                                callback.onVoucherSelected(null, null);
                        } else {
                            // Selecting passes the new selected voucher to onVoucherSelected and
                            // clearing passes null; the second argument is null either way.
                            select(item);
                            adapter.notifyDataSetChanged();
                            if (callback != null)
                                callback.onVoucherSelected(selected, null);

                        }
                    }
                }
            }
        });
    }

    /**
     * Updates both the local selected field and the PayAmountState; pass null to clear.
     */
    public final void select(Voucher item) {
        this.selected = item;
        payInfo.setVoucher(this.selected);
    }

    /**
     * Requires a non-empty list, since get(0) throws IndexOutOfBoundsException otherwise.
     */
    public final Voucher getDefaultVoucher() {
        return vouchers.get(0);
    }

    /**
     * Caches one row's views in the row's tag so getView looks them up only when inflating.
     */
    static final class ViewHolder {
        RelativeLayout background;
        TextView name, expire, yuan, zhe, des;
        CheckBox checkBox;
        TextView title;
        TextView expireEnd;
        TextView platformTag;
        TextView diffCondition;

        private ViewHolder() {

        }
    }

    /**
     * Has the same non-empty precondition as getDefaultVoucher but works on any list passed in,
     * and it does not look at disabledFlag.
     */
    public static Voucher getFirst(List<Voucher> vouchers) {
        Voucher first = vouchers.get(0);
        return first;
    }

    @Override
    public void onClick(View v) {

    }
}
