/*
 * Binds the caller's stock-count entities to editable list rows, each with a type label and fields
 * for count, cargo number and retail price. Edits flow back into the shared list through one
 * TextWatcher per field, and each watcher finds its row through the Integer position tag that
 * getView puts on its field. Only count edits call the OnChangeListener, so a caller can then
 * re-read getTotalCount. The countindex and priceindex fields carry the last touched row across
 * redraws, so that row's field can take focus again.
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

public class NoPriceCountAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	
	/**
	 * The constructor replaces this with the caller's list itself, so watcher edits are seen by
	 * the caller, and the caller's changes show after notifyDataSetChanged.
	 */
	private List<StockCountEntity>list=new ArrayList<>();
	
	private OnChangeListener changeListener;
	
	/**
	 * Position of the row whose count field was last released by touch, or -1 when there is none;
	 * getView uses it once and then resets it.
	 */
	private int countindex=-1;
	
	private int priceindex=-1;
	
	public NoPriceCountAdapter(Context context,List<StockCountEntity>data){
		inflater=LayoutInflater.from(context);
		this.list=data;
	}
	
	/**
	 * Sums the stored counts of all rows: counts 3, 0 and 5 give 8, and an empty list gives 0.
	 */
	public int getTotalCount(){
		int count=0;
		for (int i = 0; i < list.size(); i++) {
			count=count+list.get(i).getCount();
		}
		return count;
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
		ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_stock_count_no_price, null);
			holder.tv_type=(TextView) convertView.findViewById(R.id.tv_type);
			holder.et_count=(EditText) convertView.findViewById(R.id.et_stockCount);
			holder.et_huohao=(EditText) convertView.findViewById(R.id.et_huohao);
			holder.et_retailPrice=(EditText) convertView.findViewById(R.id.et_retailPrice);
			holder.tv_countText=(TextView) convertView.findViewById(R.id.tv_countText);
			// Watchers are attached once per inflated view and travel with it when it is recycled,
			// so they read the row position from the field tag at edit time instead of capturing
			// it.
			holder.et_count.addTextChangedListener(new MyTextChangedListener(holder));
			holder.et_huohao.addTextChangedListener(new huohaoListener(holder));
			holder.et_retailPrice.addTextChangedListener(new RetailPriceListener(holder));
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		StockCountEntity entity=list.get(position);
		// Tags must be set before the setText calls below, because setText fires the watchers,
		// which write the shown text back into the entity at the tagged position; with a stale tag
		// a recycled view would copy this row's values into its previous row.
		holder.et_count.setTag(Integer.valueOf(position));
		holder.et_huohao.setTag(Integer.valueOf(position));
		holder.et_retailPrice.setTag(Integer.valueOf(position));
		
		// The range 0 to 2 covers the first two characters, leaving the trailing asterisk outside
		// it.
		holder.tv_countText.setText(CommonUtils.change("库存*", 0, 2, "#000000"));
		holder.tv_type.setText(entity.getType());
		// Returning false leaves the touch to the EditText, so this listener only records which
		// row was tapped.
		holder.et_count.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					countindex = position;
				}
				return false;
			}
		});
		// Focus is cleared on every bind so a recycled view does not keep focus for another row;
		// only the row recorded by the touch listener gets it back, and the reset to -1 makes that
		// happen once.
		holder.et_count.clearFocus();
		if (countindex!=-1&&countindex==position) {
			holder.et_count.requestFocus();
			countindex=-1;
		}
		// A count of 0 shows as an empty field. The count watcher stores 0 for empty text, so the
		// two stay consistent.
		if (entity.getCount()==0) {
			holder.et_count.setText("");
		}else {
			holder.et_count.setText(""+entity.getCount());
			// Puts the cursor after the last digit.
			holder.et_count.setSelection(holder.et_count.getText().length());
		}
		
		holder.et_retailPrice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					priceindex = position;
				}
				return false;
			}
		});
		holder.et_retailPrice.clearFocus();
		if (priceindex!=-1&&priceindex==position) {
			holder.et_retailPrice.requestFocus();
			priceindex=-1;
		}
		// A zero price shows as empty, which matches the price watcher storing 0 for empty text.
		if (entity.getRetailPrice()==0) {
			holder.et_retailPrice.setText("");
		}else {
			holder.et_retailPrice.setText(CommonUtils.formatAmount(entity.getRetailPrice()));
		}
		holder.et_retailPrice.setSelection(holder.et_retailPrice.getText().length());
		
		holder.et_huohao.setText(entity.getCargoNumber());
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_type;
		EditText et_count;
		EditText et_huohao;
		EditText et_retailPrice;
		TextView tv_countText;
	}
	
	public interface OnChangeListener{
		void onChange();
	}
	
	public void setChangeListener(OnChangeListener changeListener) {
		this.changeListener = changeListener;
	}
	
	public class MyTextChangedListener implements TextWatcher{
		public ViewHolder holder;
		public MyTextChangedListener(ViewHolder holder) {
			super();
			this.holder=holder;
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (holder!=null) {
				// The tag was set in getView before any setText, so it names the row now shown in
				// this view.
				int position=(Integer) holder.et_count.getTag();
				String count_="";
				count_=s.toString();
				int count=0;
				// Empty or unparsable text stores a count of 0 and notifies changeListener.
				if (!TextUtils.isEmpty(count_)) {
					try {
						// For text "12" the stored count becomes 12; for "1a" parsing fails and 0
						// is stored.
						count=Integer.parseInt(count_);
					} catch (NumberFormatException e) {
						count=0;
					}
				}
				list.get(position).setCount(count);
				// This also runs for the setText done in getView, so the listener is called while
				// rows are being bound.
				if (changeListener!=null) {
					changeListener.onChange();
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	
	public class huohaoListener implements TextWatcher{
		public ViewHolder holder;
		public huohaoListener(ViewHolder holder) {
			super();
			this.holder=holder;
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (holder!=null) {
				int position=(Integer) holder.et_huohao.getTag();
				String text_="";
				text_=s.toString();
				// Both branches store the text as typed, so an empty field stores an empty string.
				if (TextUtils.isEmpty(text_)) {
					list.get(position).setCargoNumber("");
				}else {
					list.get(position).setCargoNumber(text_);
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}
	
	public class RetailPriceListener implements TextWatcher{
		public ViewHolder holder;
		public RetailPriceListener(ViewHolder holder) {
			super();
			this.holder=holder;
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (holder!=null) {
				int position=(Integer) holder.et_retailPrice.getTag();
				String price_="";
				price_=s.toString();
				double price=0;
				if (TextUtils.isEmpty(price_)) {
					list.get(position).setRetailPrice(0);
				}else {
					try {
						// For text "9.5" the stored price is 9.5; text that Double.parseDouble
						// rejects stores 0.
						price=Double.parseDouble(price_);
					} catch (NumberFormatException e) {
						price=0;
					}
					// Unlike count edits, price edits do not call changeListener.
					list.get(position).setRetailPrice(price);
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}

}
