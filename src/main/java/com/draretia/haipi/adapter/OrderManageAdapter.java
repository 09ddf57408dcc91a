/*
 * Binds a list of orders to rows showing number, source, customer, payment method, payment status,
 * date, total and unpaid amount, with integer codes on the order turned into fixed labels. Each
 * row also carries a spinner of order actions whose first entry is a placeholder; only orders with
 * pay status 1 get three more actions, and a row left with just the placeholder hides the
 * spinner's layout. Picking an action resets the spinner to the placeholder and reports a code (1
 * cancel, 2 collect, 3 express) with the order to the listener set through setOnCheckListener;
 * without a listener, selections do nothing.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.entity.OrderManage;
import com.draretia.haipi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */
public class OrderManageAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, which must not be null.
     */
    private List<OrderManage> list = new ArrayList<OrderManage>();
    private LayoutInflater inflater;
    /**
     * Kept so getView can build a fresh spinner adapter for each row it binds.
     */
    private Context context;

    public OrderManageAdapter(List<OrderManage> list, Context context) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final because the spinner listener created below reads this holder after getView
        // returns.
        final ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_order_mange, null);
            holder.tv_orderNum = (TextView) convertView.findViewById(R.id.tv_orderNum);
            holder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tv_client = (TextView) convertView.findViewById(R.id.tv_client);
            holder.tv_payWay = (TextView) convertView.findViewById(R.id.tv_payWay);
            holder.tv_payStatus = (TextView) convertView.findViewById(R.id.tv_payStatus);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
            holder.tv_debt = (TextView) convertView.findViewById(R.id.tv_debt);
            holder.spinner = (Spinner) convertView.findViewById(R.id.spinner);
            holder.spinnerlayout = (RelativeLayout) convertView.findViewById(R.id.spinnerlayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderManage node = this.list.get(position);
        // Shadows the field of the same name: from here on inside getView, list means this row's
        // spinner entries, and the order list is reached only as this.list.
        final List<String> list = new ArrayList<String>();
        // Index 0 is the placeholder the spinner returns to after every action, and the switch
        // below has no case for it.
        list.add("订单选项");

        holder.tv_orderNum.setText("订单号：" + node.getId());
        if (node.getOrderType() == 1) {
            holder.tv_source.setText("来源：门店订单");//1.门店订单，2.线上订单
        } else if (node.getOrderType() == 2) {
            holder.tv_source.setText("来源：线上订单");
        }
        // A null or empty customer name shows the walk-in label.
        if(TextUtils.isEmpty(node.getCustomerName())){
            holder.tv_client.setText("客户：散客");
        }else{
            holder.tv_client.setText("客户：" + node.getCustomerName());
        }

        // Codes 1 to 4 map to payment labels; any other code clears the text so a recycled row
        // drops its old value.
        if (node.getPayWay() == 1) {
            holder.tv_payWay.setText("支付方式：扫码支付");
        } else if (node.getPayWay() == 2) {
            holder.tv_payWay.setText("支付方式：POS机支付");
        } else if (node.getPayWay() == 3) {
            holder.tv_payWay.setText("支付方式：现金支付");
        } else if (node.getPayWay() == 4) {
            holder.tv_payWay.setText("支付方式：支付宝当面付");
        } else {
            holder.tv_payWay.setText("");
        }

        // Only pending orders (status 1) get actions, cancel, collect and express service, so only
        // they show the spinner.
        if (node.getPayStatus() == 1) {
            holder.tv_payStatus.setText("交易状态：待支付");
            list.add("取消订单");
            list.add("立即收款");
            list.add("快递服务");
        } else if (node.getPayStatus() == 2) {
            holder.tv_payStatus.setText("交易状态：支付成功");
        } else if (node.getPayStatus() == 3) {
            holder.tv_payStatus.setText("交易状态：支付失败");
        } else if (node.getPayStatus() == 4) {
            holder.tv_payStatus.setText("交易状态：取消支付");
        }

        holder.tv_date.setText(node.getOrderDateText());
        // The 0 and 4 line up with the four characters of the total label, as 0 and 3 below line
        // up with the three of the debt label, so a change to either label text needs those
        // numbers changed with it.
        holder.tv_sum.setText(CommonUtils.change("总金额：¥" + CommonUtils.formatAmount(node.getPayPrice()),0,4,"#000000"));

        // Only a nonzero unpaid amount shows a debt line; zero leaves it blank.
        if(node.getUnpaidAmount() != 0){
            holder.tv_debt.setText(CommonUtils.change("欠款：¥" + CommonUtils.formatAmount(node.getUnpaidAmount()),0,3,"#000000"));
        }else{
            holder.tv_debt.setText("");
        }

        // The bound order rides on the layout's tag, and the selection listener reads it from
        // there when an action is picked.
        holder.spinnerlayout.setTag(node);
        // A new adapter is built on every bind because the entries depend on this order's status.
        CommonAdapter<String> adapter = new CommonAdapter<String>(context, list, R.layout.spinner_item_order) {
            @Override
            public void convert(com.draretia.haipi.common.ViewHolder helper, String item) {
                helper.setText(R.id.text_item1, item);
            }
        };
        holder.spinner.setAdapter(adapter);
        // A size of 1 means only the placeholder, which happens for every status other than 1, so
        // the action area is hidden.
        if(list.size() == 1){
            holder.spinnerlayout.setVisibility(View.GONE);
        }else {
            holder.spinnerlayout.setVisibility(View.VISIBLE);
        }
        // Replaced on every bind, so it always captures this row's entries and holder; Android
        // calls it once for the initial selection at index 0, which matches no case and does
        // nothing.
        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (onCheckListener != null) {
                    // This position is the spinner entry's index, not the row's position that it
                    // shadows.
                    String str = list.get(position);
                    OrderManage node = (OrderManage) holder.spinnerlayout.getTag();
                    switch (str){
                        case "取消订单":
                            // Resetting to the placeholder before notifying lets the same action
                            // be picked again later, since a Spinner reports no new selection when
                            // the chosen entry is already selected; the reset's own callback lands
                            // on index 0 and is ignored.
                            holder.spinner.setSelection(0);
                            onCheckListener.onCheckListener(1,node);
                            break;
                        case "立即收款":
                            holder.spinner.setSelection(0);
                            onCheckListener.onCheckListener(2,node);
                            break;
                        case "快递服务":
                            holder.spinner.setSelection(0);
                            onCheckListener.onCheckListener(3,node);
                            break;
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_orderNum,tv_source,tv_client,tv_payWay,tv_payStatus,tv_date,tv_sum,tv_debt;
        RelativeLayout spinnerlayout;
        Spinner spinner;
    }

    /**
     * Passing null turns the action spinner into a no-op, as onItemSelected checks for a listener
     * first.
     */
    public void setOnCheckListener(OnCheckListener onCheckListener){
        this.onCheckListener = onCheckListener;
    }

    private OnCheckListener onCheckListener;
    /**
     * where is 1 for cancel, 2 for collect payment and 3 for express service, and node is the
     * order whose row raised it.
     */
    public interface OnCheckListener{
        void onCheckListener(int where, OrderManage node);
    }
}
