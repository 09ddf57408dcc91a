/*
 * Edits a stock count and a wholesale price for each type row, writing typed values straight back
 * into the StockCountEntity list through text watchers. Each watcher is bound to one ViewHolder
 * and finds its row through the position tag that getView sets on every bind, so a recycled view
 * writes to the row it currently shows. countindex and priceindex remember the last touched row so
 * focus can be restored to it when the list is redrawn. setCanEdit enables or disables both fields
 * on every row.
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
import com.draretia.haipi.entity.StockCountEntity;
import com.draretia.haipi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class EditStockAdapter extends BaseAdapter {

	private boolean canEdit;
	
	//库存数量与批发价格
	private List<StockCountEntity> list = new ArrayList<StockCountEntity>();
	
	private LayoutInflater inflater;
	
	public EditStockAdapter(Context context, List<StockCountEntity> data) {
		inflater = LayoutInflater.from(context);
		list = data;
	}
	
	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_edit_stock, null);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.et_count = (EditText) convertView.findViewById(R.id.et_stockCount);
			holder.et_price = (EditText) convertView.findViewById(R.id.et_stockPrice);
			// Watchers are added only at inflation, so a recycled field keeps exactly one watcher
			// of each kind.
			holder.et_count.addTextChangedListener(new MyTextChangedListener(holder));
			holder.et_price.addTextChangedListener(new PriceTextChangedListener(holder));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final StockCountEntity sc = list.get(position);
		
		// Tags must be set before the setText calls below, because setText fires afterTextChanged,
		// which writes the shown value back into the row named by the tag.
		holder.et_count.setTag(position);
		holder.et_price.setTag(position);
		holder.tv_type.setText(sc.getType());
		
		// On a finger lift the touched row's position is recorded. Returning false lets the
		// EditText handle the touch as usual. For example, touching row 3's count sets countindex
		// to 3, and the next bind of row 3 focuses its count field and resets the index to -1.
		holder.et_count.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					countindex = position;
				}
				return false;
			}
		});
		// Focus is cleared first so a recycled view does not keep focus meant for another row.
		holder.et_count.clearFocus();
		if (countindex != -1 && countindex == position) {
			holder.et_count.requestFocus();
			countindex = -1;
		}
		holder.et_count.setText(""+sc.getCount());
		holder.et_count.setSelection(holder.et_count.getText().length());
		
		holder.et_price.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					priceindex = position;
				}
				return false;
			}
		});
		holder.et_price.clearFocus();
		if (priceindex != -1 && priceindex == position) {
			holder.et_price.requestFocus();
			priceindex = -1;
		}
		// A zero price shows an empty field, and an empty field stores 0 through the price
		// watcher, so the two map onto each other.
		if(sc.getPifaPrice() == 0.0){
			holder.et_price.setText("");
		}else{
			holder.et_price.setText(CommonUtils.formatAmount(Double.valueOf(sc.getPifaPrice())));
		}
		// Enabled state is applied on every bind, so a change through setCanEdit reaches all rows
		// after the redraw it triggers.
		holder.et_count.setEnabled(canEdit);
		holder.et_price.setEnabled(canEdit);
		
		holder.et_price.setSelection(holder.et_price.getText().length());
		return convertView;
	}



	private class ViewHolder {
		TextView tv_type;
		EditText et_count;
		EditText et_price;
	}


	/**
	 * 处理当输入价格得时候更新adapter中的数据
	 */
	public class PriceTextChangedListener implements TextWatcher {
		public ViewHolder holder;
		public PriceTextChangedListener(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (holder != null) {
				// The position tag is read when the text changes, not captured at inflation, so
				// the write follows the row currently bound.
				int postion = (Integer) holder.et_price.getTag();
				String text = s.toString();
				if (TextUtils.isEmpty(text)) {
					list.get(postion).setPifaPrice(0d);
				} else {
					// Text that does not parse as a double leaves the stored price unchanged.
					try {
						Double price = Double.parseDouble(text);
						list.get(postion).setPifaPrice(price);
					} catch (NumberFormatException e) {
					}
				}
			}
		};
	}
	
	/**
	 * A value of -1 means no field is waiting for focus. Each index is reset after one use so
	 * focus is restored only once.
	 */
	private int countindex=-1;
	private int priceindex=-1;
	/**
	 * 处理当输入库存数量得时候更新adapter中的数据
	 */
	public class MyTextChangedListener implements TextWatcher {
		public ViewHolder holder;
		public MyTextChangedListener(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (holder != null) {
				// The tag is the Integer position set in getView, and the parsed count is written
				// to that row.
				int position = (Integer) holder.et_count.getTag();
				String text = s.toString();
				// An empty count field stores 0, as an empty price field does. Text that does not
				// parse as an int leaves the stored count unchanged.
				if (TextUtils.isEmpty(text)) {
					list.get(position).setCount(0);
				} else {
					try {
						int count = Integer.parseInt(text);
						list.get(position).setCount(count);
					} catch (NumberFormatException e) {
					}
				}
			}
		};
	}
}
