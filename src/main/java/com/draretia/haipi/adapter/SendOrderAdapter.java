/*
 * Shows ExpressOrder entries in rows built from item_send_order, with each field written after a
 * text label. getView inflates a row only when no view is handed in for reuse, and keeps the
 * looked-up views in a ViewHolder stored as the row tag. One listener, set through
 * setCuiDanListener, is shared by every btn_cuiDan. It finds the tapped order from the
 * ExpressOrder placed in the button's tag on each bind.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.ExpressOrder;

import java.util.ArrayList;
import java.util.List;

public class SendOrderAdapter extends BaseAdapter {
	private List<ExpressOrder> list = new ArrayList<ExpressOrder>();
	private LayoutInflater inflater;
	/**
	 * Attached only when a row is first inflated, so it has to be set before the list first draws
	 * for the buttons to get it.
	 */
	private View.OnClickListener cuiDanListener;
	public void setCuiDanListener(View.OnClickListener cuiDanListener) {
		this.cuiDanListener = cuiDanListener;
	}
	/**
	 * Keeps the caller's list object itself, so edits to it appear after notifyDataSetChanged.
	 */
	public SendOrderAdapter(Context context,List<ExpressOrder> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_send_order, null);
			vh = new ViewHolder();
			vh.tv_wuliuNum = (TextView) convertView
					.findViewById(R.id.tv_wuliuNum);
			vh.tv_orderStatus = (TextView) convertView
					.findViewById(R.id.tv_orderStatus);
			vh.tv_orderDate = (TextView) convertView
					.findViewById(R.id.tv_orderDate);
			vh.tv_yundanNum = (TextView) convertView
					.findViewById(R.id.tv_yundanNum);
			vh.tv_senderName = (TextView) convertView
					.findViewById(R.id.tv_senderName);
			vh.tv_companyName = (TextView) convertView
					.findViewById(R.id.tv_companyName);
			vh.btn_cuiDan = (TextView) convertView.findViewById(R.id.btn_cuiDan);
			if(cuiDanListener != null){
				vh.btn_cuiDan.setOnClickListener(cuiDanListener);
			}

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ExpressOrder item = list.get(position);
		// Re-tagged on every bind because a reused row may have shown a different order, and the
		// shared listener reads the order from this tag.
		vh.btn_cuiDan.setTag(item);
		vh.tv_wuliuNum.setText("物流订单号："+item.getId());
		vh.tv_companyName.setText("物流公司：" + item.getExpressCompanyName());
		// Statuses 1 and 2 show btn_cuiDan; 3 and 4 hide it.
		if(item.getOrderStatus() == 1){
			vh.tv_orderStatus.setText("订单状态：下单成功");
			vh.btn_cuiDan.setVisibility(View.VISIBLE);
		}
		else if(item.getOrderStatus() == 2){
			vh.tv_orderStatus.setText("订单状态：等待取件");
			vh.btn_cuiDan.setVisibility(View.VISIBLE);
		}
		else if(item.getOrderStatus() == 3){
			vh.tv_orderStatus.setText("订单状态：发货中");
			vh.btn_cuiDan.setVisibility(View.GONE);
		}
		else if(item.getOrderStatus() == 4){
			vh.tv_orderStatus.setText("订单状态：已完成");
			vh.btn_cuiDan.setVisibility(View.GONE);
		}
		vh.tv_orderDate.setText("订单日期：" + item.getOrderDateText());
		// An empty or null express number leaves only the label.
		if(!TextUtils.isEmpty(item.getExpressNo()))
			vh.tv_yundanNum.setText("运单号：" + item.getExpressNo());
		else
			vh.tv_yundanNum.setText("运单号：");
		vh.tv_senderName.setText("收件人："+item.getRecipientName());
		return convertView;
	}

	class ViewHolder {
		TextView tv_wuliuNum, tv_orderStatus, tv_orderDate, tv_yundanNum,
				tv_senderName,tv_companyName,btn_cuiDan;
	}

}
