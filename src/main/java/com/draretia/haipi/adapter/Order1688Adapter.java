/*
 * Shows one row per order from the caller's list: buyer login id, a status label, shipping fee,
 * creation time, number of product kinds and total amount. getView binds each row through
 * ViewHolder.setupData, which also decides from the order status which of the two action buttons
 * appear and what they say. Both buttons carry their order as a view tag and share this adapter as
 * click listener; onClick reads the tag back and hands the order to the left or right listener, if
 * one is set.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.AliOrder;
import com.draretia.haipi.entity.BaseInfo;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Order1688Adapter extends BaseAdapter implements android.view.View.OnClickListener{
	
	private LayoutInflater inflater;
	
	private List<AliOrder> list=new ArrayList<>();
	
	private OnLeftButtonClickListener mOnLeftButtonClickListener;
	
	private OnRightButtonClickListener mOnRightButtonClickListener;
	
	private Context mContext;
	
	/**
	 * Keeps the caller's list itself, so later changes to it show after notifyDataSetChanged.
	 */
	public Order1688Adapter(List<AliOrder> list,Context mContext){
		this.list=list;
		this.mContext=mContext;
		inflater=LayoutInflater.from(mContext);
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
		ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_order_1688, null);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_dealStatus=(TextView) convertView.findViewById(R.id.tv_dealStatus);
			holder.tv_yunfei=(TextView) convertView.findViewById(R.id.tv_yunfei);
			holder.tv_huopingCount=(TextView) convertView.findViewById(R.id.tv_huopingCount);
			holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_amount=(TextView) convertView.findViewById(R.id.tv_amount);
			holder.TvLeft=(TextView) convertView.findViewById(R.id.tv_left_button);
			holder.TvRight=(TextView) convertView.findViewById(R.id.tv_right_button);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		AliOrder order=list.get(position);
		// Tag and listener are set on every bind, since a recycled row's buttons still hold the
		// order they were last bound to.
		holder.TvLeft.setTag(order);
		holder.TvLeft.setOnClickListener(this);
		holder.TvRight.setTag(order);
		holder.TvRight.setOnClickListener(this);
		
		// Every order needs a non-null rate info, because its seller rate status is read here for
		// all statuses.
		holder.setupData(order.getBaseInfo(),list.get(position).getProductItems(),list.get(position).getOrderRateInfo().getSellerRateStatus());
		
		
		return convertView;
	}
	
	
	@Override
	public void onClick(View v) {
		// The view id picks the callback; the order comes from the tag set in getView, so a click
		// reports the order currently bound to that row.
		switch (v.getId()) {
		case R.id.tv_left_button:
			if (mOnLeftButtonClickListener != null) {
				mOnLeftButtonClickListener.OnLeftButtomClick((AliOrder) v.getTag());
			}
			break;
		case R.id.tv_right_button:
			if (mOnRightButtonClickListener != null) {
				mOnRightButtonClickListener.OnRightButtomClick((AliOrder) v.getTag());
			}
			break;
		default:
			break;
		}
		
	}
	
	class ViewHolder{
		AliOrder order;
		TextView tv_name;
		TextView tv_dealStatus;
		TextView tv_payStatus;
		TextView tv_yunfei;
		TextView tv_huopingCount;
		TextView tv_date;
		TextView tv_amount;
		TextView TvRight;
		TextView TvLeft;
		
		/**
		 * Fills the row from the order's base info and item list; sellerRateStatus only matters
		 * when the status is "success".
		 */
		public void setupData(BaseInfo info,List<ProductItem> items,int sellerRateStatus){
			tv_name.setText(info.getBuyerLoginId());
			String status=info.getStatus();
			String dealStatus="其它状态";
			// Both buttons start hidden on each call so a recycled row drops buttons from an
			// earlier status; each branch shows only what its status needs. waitlogisticstakein,
			// waitbuyersign and any unlisted status leave both hidden, and an unlisted status also
			// keeps the default label.
			TvLeft.setVisibility(View.INVISIBLE);
			TvRight.setVisibility(View.INVISIBLE);
			if ("waitbuyerpay".equals(status)) {
				dealStatus="等待买家付款";
				TvRight.setVisibility(View.VISIBLE);
				TvLeft.setVisibility(View.VISIBLE);
				TvLeft.setText("关闭交易");
				TvRight.setText("修改价格");
				// Text color and background are set in every branch that shows the right button,
				// because the cancel and terminated branches change them and the view may be
				// reused.
				TvRight.setTextColor(Color.parseColor("#32B0DF"));
				TvRight.setBackgroundResource(R.drawable.item_blue_shape);
			}else if ("waitsellersend".equals(status)) {
				dealStatus="等待卖家发货";
				TvRight.setVisibility(View.VISIBLE);
				TvLeft.setVisibility(View.INVISIBLE);
				TvRight.setText("发货");
				TvRight.setTextColor(Color.parseColor("#32B0DF"));
				TvRight.setBackgroundResource(R.drawable.item_blue_shape);
			}else if ("waitlogisticstakein".equals(status)) {
				dealStatus="等待物流公司揽件";
			}else if ("waitbuyerreceive".equals(status)) {
				dealStatus="等待买家收货";
				TvRight.setVisibility(View.VISIBLE);
				TvLeft.setVisibility(View.VISIBLE);
				TvLeft.setText("延长收货时间");
				TvRight.setText("查看物流");
				TvRight.setTextColor(Color.parseColor("#32B0DF"));
				TvRight.setBackgroundResource(R.drawable.item_blue_shape);
			}else if ("waitbuyersign".equals(status)) {
				dealStatus="等待买家签收";
			}else if ("signinsuccess".equals(status)) {
				dealStatus="买家已签收";
				TvRight.setVisibility(View.VISIBLE);
				TvLeft.setVisibility(View.INVISIBLE);
				TvRight.setText("查看物流");
				TvRight.setTextColor(Color.parseColor("#32B0DF"));
				TvRight.setBackgroundResource(R.drawable.item_blue_shape);
			}else if ("confirm_goods".equals(status)) {
				dealStatus="已收货";
				TvRight.setVisibility(View.VISIBLE);
				TvLeft.setVisibility(View.INVISIBLE);
				TvRight.setText("查看物流");
				TvRight.setTextColor(Color.parseColor("#32B0DF"));
				TvRight.setBackgroundResource(R.drawable.item_blue_shape);
			}else if("success".equals(status)){
				dealStatus="交易成功";
				// The left button shows only when the seller rate status is 5; any other value
				// hides it.
				if (sellerRateStatus==5) {
					TvLeft.setVisibility(View.VISIBLE);
					TvLeft.setText("评价");
				}else {
					TvLeft.setVisibility(View.INVISIBLE);
				}
				TvRight.setVisibility(View.VISIBLE);
				TvRight.setText("查看物流");
				TvRight.setTextColor(Color.parseColor("#32B0DF"));
				TvRight.setBackgroundResource(R.drawable.item_blue_shape);
			}else if ("cancel".equals(status)) {
				// Cancelled and terminated orders show the same right button text with the gray
				// fill and white text.
				dealStatus="交易取消";
				TvRight.setVisibility(View.VISIBLE);
				TvLeft.setVisibility(View.INVISIBLE);
				TvRight.setText("已取消");
				TvRight.setTextColor(Color.parseColor("#ffffff"));
				TvRight.setBackgroundResource(R.drawable.item_gray_fill);
			}else if ("terminated".equals(status)) {
				dealStatus="交易终止";
				TvRight.setVisibility(View.VISIBLE);
				TvLeft.setVisibility(View.INVISIBLE);
				TvRight.setText("已取消");
				TvRight.setTextColor(Color.parseColor("#ffffff"));
				TvRight.setBackgroundResource(R.drawable.item_gray_fill);
			}
			tv_dealStatus.setText(dealStatus);
			tv_yunfei.setText("运费：¥"+CommonUtils.formatAmount(info.getShippingFee()));
			String date=info.getCreateTime();
			// createTime is epoch milliseconds in a string, as the detail and rating screens read it.
			if (!TextUtils.isEmpty(date)) {
				tv_date.setText(TimeUtils.dateToStrLong(new Date(Long.parseLong(date))));
			}else {
				tv_date.setText("");
			}
			// A null item list shows zero kinds; otherwise the figure is the number of list
			// entries, not the sum of their quantities.
			if (items!=null) {
				tv_huopingCount.setText(items.size()+"种货品");
			}else {
				tv_huopingCount.setText("0种货品");
			}
			
			String amount="总金额（含运费）："+"¥"+CommonUtils.formatAmount(info.getTotalAmount());
			// The range 0 to 9 covers the nine characters of the label before the ¥ sign, leaving
			// the amount itself outside it.
			tv_amount.setText(CommonUtils.change(amount, 0, 9, "#525252"));
		}
	}
	
	/**
	 * Setting null turns the callback off, since onClick checks for null before calling.
	 */
	public void setOnLeftButtonClickListener(OnLeftButtonClickListener mOnLeftButtonClickListener) {
		this.mOnLeftButtonClickListener = mOnLeftButtonClickListener;
	}

	public void setOnRightButtonClickListener(OnRightButtonClickListener mOnRightButtonClickListener) {
		this.mOnRightButtonClickListener = mOnRightButtonClickListener;
	}

	public interface OnRightButtonClickListener
	{
		void OnRightButtomClick(AliOrder ali);
	}

	public interface OnLeftButtonClickListener
	{
		void OnLeftButtomClick(AliOrder ali);
	}

}
