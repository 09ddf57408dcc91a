/*
 * Binds SkuInfos rows that have an editable price, an editable quantity and plus/minus buttons,
 * and shows the size (or the color when size is empty) and the on-sale stock. getView tags both
 * fields with the row position and both buttons with the row's entity. Listeners created once per
 * inflated row therefore still reach the right entity after the view is recycled. Each accepted
 * edit is written into that entity and then reported through the optional OnChangeListener.
 * Quantities above getAmountOnSale are refused with a toast, and the minus button stops at zero.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.SkuInfos;
import com.draretia.haipi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class NewPopUpAdapter extends BaseAdapter {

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

	/**
	 * The constructor replaces this with the caller's list, so the adapter reads and writes the
	 * caller's SkuInfos objects directly rather than a copy.
	 */
	private List<SkuInfos> list = new ArrayList<SkuInfos>();
	private LayoutInflater inflater;
	private Context mContext;

	public NewPopUpAdapter(List<SkuInfos> list, Context context) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		mContext = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder vh = null;
		if (view == null) {
			vh = new ViewHolder();
			view = inflater.inflate(R.layout.item_popup_detail_edit, null);
			vh.tv_size = (TextView) view.findViewById(R.id.tv_size);
			vh.tv_stock = (TextView) view.findViewById(R.id.tv_stock);
			vh.tv_jian = (TextView) view.findViewById(R.id.tv_jian);
			vh.tv_jia = (TextView) view.findViewById(R.id.tv_jia);
			vh.et_price = (EditText) view.findViewById(R.id.et_price);
			// A recycled row can stand for another position, so these watchers read the position
			// from the field's tag when the text changes instead of capturing it here.
			vh.et_price.addTextChangedListener(new PriceTextChangedListener(vh));
			vh.et_count = (EditText) view.findViewById(R.id.et_count);
			vh.et_count.addTextChangedListener(new MyTextChangedListener(vh));
			// Stores quantity + 1 only when it does not exceed getAmountOnSale; e.g. with stock 5
			// and quantity 5 the candidate 6 is refused, a toast is shown and the quantity stays
			// 5.
			vh.tv_jia.setOnClickListener(new View.OnClickListener() {

				private SkuInfos node;

				@Override
				public void onClick(View v) {
					node = (SkuInfos) v.getTag();
					int count = node.getQuantity() + 1;
					// 下单数量不能超过可售库存
					if (count <= node.getAmountOnSale()) {
						node.setQuantity(count);
						// Rebinding is what puts the new quantity into the count field; that
						// setText also fires the count watcher, which stores the same value again.
						notifyDataSetChanged();
						if (onChangeListener != null) {
							onChangeListener.onChangeListener();
						}
					} else {
						CommonUtils.showMyToast(mContext, "下单数量不得大于库存数量");
					}

				}
			});
			// The minus button stops at zero, but it still refreshes and notifies even when the
			// quantity was already zero and nothing changed.
			vh.tv_jian.setOnClickListener(new View.OnClickListener() {

				private SkuInfos node;

				@Override
				public void onClick(View v) {
					node = (SkuInfos) v.getTag();
					int count = node.getQuantity();
					if (count > 0) {
						node.setQuantity(count - 1);
					}
					notifyDataSetChanged();
					if (onChangeListener != null) {
						onChangeListener.onChangeListener();
					}
				}
			});
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		// These tags must be set before the setText calls below, because those calls fire the
		// watchers, which write the text back into the entity at the tagged position; a stale tag
		// from a recycled row would overwrite another entity.
		vh.et_count.setTag(Integer.valueOf(position));
		vh.et_price.setTag(Integer.valueOf(position));
		SkuInfos entity = list.get(position);
		if (!TextUtils.isEmpty(entity.getSize())) {
			vh.tv_size.setText(entity.getSize());
		} else {
			vh.tv_size.setText(entity.getColor());
		}
		vh.tv_stock.setText(entity.getAmountOnSale() + "");
		vh.et_price.setText(CommonUtils.formatAmount(Double.valueOf(entity.getConsignPrice())));
		vh.et_count.setText(entity.getQuantity() + "");

		vh.tv_jian.setTag(entity);
		vh.tv_jia.setTag(entity);

		vh.et_count.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// 触摸数量输入框时允许子项获取焦点
				((ViewGroup) view.getParent())
						.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				return false;
			}
		});

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// 触摸列表项时阻止子项获取焦点
				((ViewGroup) view)
						.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				return false;
			}
		});
		return view;
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	private class ViewHolder {
		TextView tv_size, tv_stock, tv_jian, tv_jia;
		EditText et_price, et_count;
	}

	private OnChangeListener onChangeListener;

	/**
	 * Fired after each accepted quantity or price change so the host can react to the updated
	 * entities.
	 */
	public interface OnChangeListener {
		public void onChangeListener();
	}

	private class MyTextChangedListener implements TextWatcher {

		public ViewHolder holder;

		public MyTextChangedListener(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		// 监听数量输入框变化
		@Override
		public void afterTextChanged(Editable s) {
			if (holder != null) {
				// 当前被修改的输入框位置
				int position = (Integer) holder.et_count.getTag();
				// 监听数量的输入框变化
				String newCount = s.toString();
				if (TextUtils.isEmpty(newCount)) {
					list.get(position).setQuantity(0);
					if (onChangeListener != null) {
						onChangeListener.onChangeListener();
					}
				} else {
					int count;
					try {
						count = Integer.parseInt(newCount);
					} catch (NumberFormatException e) {
						// Too long for an int: clearing runs this watcher again with an empty field.
						s.clear();
						return;
					}
					SkuInfos entity = list.get(position);
					// Over-stock input shows a toast and the field is reset to the entity's
					// quantity, capped at the on-sale stock.
					if(count <= entity.getAmountOnSale()){
						list.get(position).setQuantity(count);
						if (onChangeListener != null) {
							onChangeListener.onChangeListener();
						}
					}else{
						CommonUtils.showMyToast(mContext, "输入的下单数量不得大于库存数量");
						s.replace(0, s.length(), String.valueOf(
								Math.min(entity.getQuantity(), entity.getAmountOnSale())));
					}
				}
			}
		}
	}

	// 监听价格输入值的变化
	private class PriceTextChangedListener implements TextWatcher {

		public ViewHolder holder;

		public PriceTextChangedListener(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// 监听价格输入框变化
		@Override
		public void afterTextChanged(Editable s) {
			if (holder != null) {
				// 当前被修改的输入框位置
				int position = (Integer) holder.et_price.getTag();
				// 监听价格的输入框变化
				String newPrice = s.toString();
				if (TextUtils.isEmpty(newPrice)) {
					list.get(position).setConsignPrice(0.0);
					if (onChangeListener != null) {
						onChangeListener.onChangeListener();
					}
				} else {
					try {
						// This first parse only validates, so if it throws, neither the price nor
						// the listener is touched before the catch.
						Double.parseDouble(newPrice);
						list.get(position).setConsignPrice(
								Double.parseDouble(newPrice));
						if (onChangeListener != null) {
							onChangeListener.onChangeListener();
						}
					} catch (Exception e) {
						// Clearing re-enters this watcher with an empty field, which sets the
						// price to 0.0 and notifies before the toast appears; e.g. typing 1.2.3
						// ends with an empty field and price 0.0.
						s.clear();
						CommonUtils.showMyToast(mContext, "您输入的金额格式有误");
					}

				}
			}
		}
	}
}
