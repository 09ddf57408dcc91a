/*
 * Renders quantity price tiers as text: each tier ends where the next one starts, and the last one
 * is open-ended. Text uses the unit set by setUnit, or 件 when none is set. The text built for each
 * row is also stored back into its AutoGe through setAutoText, so only rows that have been
 * rendered carry it.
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
import com.draretia.haipi.entity.AutoGe;

import java.util.List;

public class EditCountAdapter extends BaseAdapter {

	private List<AutoGe> list;
	private LayoutInflater inflater;
	private String unit;
	
	public EditCountAdapter(List<AutoGe> rows,Context context) {
		list = rows;
		inflater = LayoutInflater.from(context);
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
		this.notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_edit2, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AutoGe autoGe = list.get(position);
		// Tiers starting at 1 with price 10 and at 50 with price 8, with no unit, read as 1-50件 at
		// price 10 and ≥50件 at price 8.
		if(position == list.size()-1){
			String autoText;
			if(!TextUtils.isEmpty(unit)){
				autoText = "≥"+autoGe.getStartQuantity()+unit+"："+autoGe.getPrice()+"元/"+unit;
			}else{
				autoText = "≥"+autoGe.getStartQuantity()+"件："+autoGe.getPrice()+"元/件";
			}
			autoGe.setAutoText(autoText);
			holder.tv.setText(autoText);
		}else{
			// The next row's start quantity serves as this tier's upper bound, so rows must be in
			// ascending start order for the ranges to read correctly.
			AutoGe ge2 = (AutoGe) getItem(position+1);
			String autoText;
			if(!TextUtils.isEmpty(unit)){
				autoText = autoGe.getStartQuantity()+"-"+ge2.getStartQuantity()+unit+"："+autoGe.getPrice()+"元/"+unit;
			}else{
				autoText = autoGe.getStartQuantity()+"-"+ge2.getStartQuantity()+"件："+autoGe.getPrice()+"元/件";
			}
			autoGe.setAutoText(autoText);
			holder.tv.setText(autoText);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}

}
