/*
 * Lists client classes as checkboxes that act as a single choice: checking one clears the check
 * flag on every other entity, and the list is redrawn from those flags. getCheck returns the first
 * entity whose flag is set, or null when none is set or the list is empty.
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
import com.draretia.haipi.entity.ClientClassEntity;

import java.util.List;

public class CheckBoxAdapter extends BaseAdapter {

	private List<ClientClassEntity> list;
	private LayoutInflater inflater;

	public CheckBoxAdapter(List<ClientClassEntity> rows,Context context) {
		list = rows;
		inflater = LayoutInflater.from(context);
	}
	
	public ClientClassEntity getCheck() {
		if(list.size()>0){
			for(int i=0;i<list.size();i++){
				if(list.get(i).isCheck()){
					return list.get(i);
				}
			}
			return null;
		}
		return null;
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
			convertView = inflater.inflate(R.layout.item_client_class, null);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			// Created once per inflated view, this listener reads the row's entity from the tag.
			// Unchecking stores nothing, so the rebind that follows sets the box checked again
			// from the entity flag.
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				ClientClassEntity item;
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					item = (ClientClassEntity)buttonView.getTag();
					if(isChecked){
						for(int i=0;i<list.size();i++){
							if(list.get(i).isCheck()){
								list.get(i).setCheck(false);
							}
						}
						item.setCheck(isChecked);
					}
					notifyDataSetChanged();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClientClassEntity item = (ClientClassEntity) list.get(position);
		// The tag is set before setChecked, so any change callback fired by setChecked acts on
		// this row's entity.
		holder.cb.setTag(item);
		holder.cb.setText(item.getGradeName());
		holder.cb.setChecked(item.isCheck());
		return convertView;
	}

	class ViewHolder {
		CheckBox cb;
	}

}
