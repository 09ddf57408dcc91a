/*
 * Shows colors as checkboxes with single selection, storing check state on each ColorAll. One
 * listener per inflated row reads the position from the checkbox tag, keeps exactly the tapped
 * item checked, redraws, and reports the index to the optional callback.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.ColorAll;

import java.util.ArrayList;
import java.util.List;

public class MyColorAdapter extends BaseAdapter {
	private List<ColorAll> list = new ArrayList<ColorAll>();
	private LayoutInflater inflater;
	private CbCheckChangeListener cbCheckChangeListener;
	
	public MyColorAdapter(Context context, List<ColorAll> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ColorAll getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.item_place_order_color, null);
			vh.cb = (CheckBox) convertView.findViewById(R.id.cb);
			vh.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				private int index;

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Reads the position from the tag rather than the captured one, since recycled
					// rows change position.
					index = (Integer) buttonView.getTag();
					if (isChecked) {

						// 单选：只保留当前项为选中
						for (int i = 0; i < list.size(); i++) {
							if (index == i) {
								{
									list.get(i).setCheck(true);
								}
							} else {
								{
									list.get(i).setCheck(false);
								}
							}
						}

						notifyDataSetChanged();
						if (cbCheckChangeListener != null) {
							cbCheckChangeListener.onCbCheckChangeListener(index);
						}
					} else {
						// 已选中项不允许取消选中
						if (list.get(index).isCheck()) {
							list.get(index).setCheck(true);
							notifyDataSetChanged();
							if (cbCheckChangeListener != null) {
								cbCheckChangeListener
										.onCbCheckChangeListener(index);
							}
						}
					}
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Tagged before setChecked, so any listener call that setChecked fires on a recycled row
		// resolves to this position.
		vh.cb.setTag(position);
		ColorAll n = list.get(position);
		vh.cb.setText(n.getColor());
		vh.cb.setChecked(n.isCheck());
		return convertView;
	}

	/**
	 * 颜色选中变化回调
	 */
	public interface CbCheckChangeListener {
		public void onCbCheckChangeListener(int position);
	}

	public void setCbCheckChangeListener(CbCheckChangeListener cbCheckChangeListener) {
		this.cbCheckChangeListener = cbCheckChangeListener;
	}

	class ViewHolder {
		CheckBox cb;
	}
}
