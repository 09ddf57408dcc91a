/*
 * Binds SkuInfos rows from item_popup_detail with the same tagging scheme: fields carry the row
 * position and the plus/minus buttons carry the entity, so listeners created per inflated row
 * survive recycling. The plus button and typed quantity accept any value without comparing it to
 * on-sale stock. The price field is disabled for entities whose getType is 1. Price text that
 * fails to parse stays in the field without changing the entity. Both watchers notify the optional
 * OnChangeListener after every pass, whether the text is empty or not. The exception is a quantity
 * too long for an int, which clears the field and re-enters instead.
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

public class NewPopupAdapterEdit extends BaseAdapter {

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
	 * The constructor replaces this with the caller's list, so edits land in the caller's SkuInfos
	 * objects.
	 */
	private List<SkuInfos> list = new ArrayList<SkuInfos>();
	private LayoutInflater inflater;

	public NewPopupAdapterEdit(Context context, List<SkuInfos> data) {
		inflater = LayoutInflater.from(context);
		this.list = data;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder vh = null;
		if (view == null) {
			vh = new ViewHolder();
			view = inflater.inflate(R.layout.item_popup_detail, null);
			vh.tv_size = (TextView) view.findViewById(R.id.tv_size);
			vh.tv_stock = (TextView) view.findViewById(R.id.tv_stock);
			vh.tv_jian = (TextView) view.findViewById(R.id.tv_jian);
			vh.tv_jia = (TextView) view.findViewById(R.id.tv_jia);
			vh.et_price = (EditText) view.findViewById(R.id.et_price);
			vh.et_price.addTextChangedListener(new PriceTextChangedListener(vh));
			vh.et_count = (EditText) view.findViewById(R.id.et_count);
			vh.et_count.addTextChangedListener(new MyTextChangedListener(vh));
			// Increments the quantity with no comparison to the on-sale stock, then refreshes the
			// rows and notifies.
			vh.tv_jia.setOnClickListener(new View.OnClickListener() {

				private SkuInfos node;

				@Override
				public void onClick(View v) {
					node = (SkuInfos) v.getTag();
					int count = node.getQuantity() + 1;
					node.setQuantity(count);
					notifyDataSetChanged();
					if (onChangeListener != null) {
						onChangeListener.onChangeListener();
					}
				}
			});
			// The minus button stops at zero, but it refreshes and notifies even when nothing
			// changed.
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
		// The position tags are set before the setText calls below because those calls fire the
		// watchers, which write back into the entity at the tagged position.
		vh.et_count.setTag(Integer.valueOf(position));
		vh.et_price.setTag(Integer.valueOf(position));
		SkuInfos entity = list.get(position);
		if (!TextUtils.isEmpty(entity.getSize())) {
			vh.tv_size.setText(entity.getSize());
		} else {
			vh.tv_size.setText(entity.getColor());
		}
		vh.tv_stock.setText(entity.getAmountOnSale() + "");
		// The setText below fires the price watcher, which parses this formatted text back into
		// the entity's price.
		String price = CommonUtils.formatAmount(entity.getConsignPrice());
		vh.et_price.setText(price);
		vh.et_count.setText(entity.getQuantity() + "");

		vh.tv_jian.setTag(entity);
		vh.tv_jia.setTag(entity);
		// 类型为1时价格不可编辑
		if (entity.getType() == 1) {
			// Both branches set the background and the enabled state, because a recycled row may
			// arrive with the other type's state still applied.
			vh.et_price.setBackgroundColor(0);
			vh.et_price.setEnabled(false);
		} else {
			vh.et_price.setBackgroundResource(R.drawable.bg_grey_stroke);
			vh.et_price.setEnabled(true);
		}
		// 触摸数量输入框时允许子项获取焦点
		vh.et_count.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				((ViewGroup) view.getParent())
						.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				return false;
			}
		});
		// 触摸列表项时阻止子项获取焦点
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				((ViewGroup) view)
						.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				return false;
			}
		});

		return view;
	}

	private class ViewHolder {
		TextView tv_size, tv_stock, tv_jian, tv_jia;
		EditText et_price, et_count;
	}

	private OnChangeListener onChangeListener;

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * Fired after each watcher pass and each button press so the host can react to the updated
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
					try {
						// Any text that parses as an int is stored with no stock check; e.g.
						// typing 999 with stock 10 stores 999.
						list.get(position).setQuantity(Integer.parseInt(newCount));
					} catch (NumberFormatException e) {
						// Too long for an int: clearing runs this watcher again with an empty field.
						s.clear();
						// Returning here skips the listener; the cleared field's second pass
						// stores zero and notifies instead.
						return;
					}
				}
				if (onChangeListener != null) {
					onChangeListener.onChangeListener();
				}
			}
		}
	}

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
				} else {
					try {
						list.get(position).setConsignPrice(
								Double.parseDouble(newPrice));
					} catch (NumberFormatException e) {
						// Text that is not a number leaves the price as it was.
					}
				}
				// This runs after every pass, including one whose text failed to parse and left
				// the price unchanged.
				if (onChangeListener != null) {
					onChangeListener.onChangeListener();
				}
			}
		}
	}
}
