/*
 * Shows AttrValues as checkboxes and uses each value's isCheck field (1 for checked) as the
 * selection, changed through onAttrClick on every tap. Selection is multiple by default, or single
 * when built with isOnlyOneCheck true. After setCan(true), values whose getCanCancel() is 1 cannot
 * be cleared. Tapping the entry named 自定义 opens a dialog, built once in the constructor, for
 * typing a new value. That value is inserted before the last entry, given the ID and name from
 * setIdAndName, and passed to onAttrClick.
 */
package com.draretia.haipi.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.AttrValues;
import com.draretia.haipi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecBaseAdapter extends BaseAdapter {
	private Context context;
	private List<AttrValues> list = new ArrayList<AttrValues>();
	private LayoutInflater inflater;
	private OnTreeCheckBoxListener onTreeCheckBoxListener;
	private Dialog pd;
	private EditText editText;
	private boolean isCan = false;
	public void setCan(boolean isCan) {
		this.isCan = isCan;
	}

	//新增的值所属的属性的ID和名字
	private String attributeID;
	private String attributeName;
	public void setIdAndName(String attributeID,String attributeName){
		this.attributeID = attributeID;
		this.attributeName = attributeName;
	}
	/**
	 * Appends to the held list, which is the caller's own object since the constructors keep its
	 * reference.
	 */
	public void updateList(List<AttrValues> list){
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	public SpecBaseAdapter(Context context, List<AttrValues> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// showDialog inflates through inflater, so inflater must be assigned first.
		showDialog();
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
	
	//单选
	private boolean isOnlyOneCheck;
	public SpecBaseAdapter(Context context, List<AttrValues> list,boolean isOnlyOneCheck){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		showDialog();
		this.isOnlyOneCheck = isOnlyOneCheck;
	}
	
	/**
	 * Collects in list order the values whose isCheck is 1; an empty list or no selection gives an
	 * empty result.
	 */
	public ArrayList<AttrValues> getCheckList(){
		ArrayList<AttrValues> checklist = new ArrayList<AttrValues>();
		for (int i = 0; i < list.size(); i++) {
			AttrValues item = list.get(i);
			if(item.getIsCheck() == 1){
				checklist.add(item);
			}
		}
		return checklist;
	}
	
	public  void setUncheck(){
		for (int i = 0; i < list.size(); i++) {
			AttrValues item = list.get(i);
			if(item.getIsCheck() == 1){
				item.setIsCheck(0);
			}
		}
		notifyDataSetChanged();
	}
	
	public void showDialog() {
		pd = new Dialog(context, R.style.mydialog);
		View v = inflater.inflate(R.layout.standard_layout, null);
		editText = (EditText) v.findViewById(R.id.editText);
		v.findViewById(R.id.btn_yes).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A value with exactly the same name as an existing one is rejected with a
						// toast and the dialog stays open.
						String name = editText.getText().toString();
						for (int i = 0; i < list.size(); i++) {
							if(list.get(i).getName().equals(name)){
								CommonUtils.showToast(context, "该值已存在");
								return;
							}
						}
						// An empty name does nothing and leaves the dialog open.
						if (!TextUtils.isEmpty(name)) {
							AttrValues av = new AttrValues("",name,false,attributeID,attributeName);
							// Inserts before the last entry: with A, B, 自定义 the new value C goes
							// to index 2, giving A, B, C, 自定义. The list needs at least one entry,
							// since an empty one gives index -1.
							list.add(getCount() - 1,av);
							notifyDataSetChanged();
							pd.dismiss();
							editText.setText("");
							onAttrClick(av);
						}
					}
				});
		v.findViewById(R.id.btn_no).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						pd.dismiss();
					}
				});
		pd.setContentView(v);
	}

	private class ViewHolder {
		private CheckBox cb;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_standard_gv1, null);
			vh = new ViewHolder();
			vh.cb = (CheckBox) convertView.findViewById(R.id.cb_standard);
			// Created once per inflated row and reads its value from the checkbox tag, so it acts
			// on whichever value the row shows now.
			vh.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AttrValues item = (AttrValues) v.getTag();
					onAttrClick(item);
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		AttrValues entity = list.get(position);
		vh.cb.setTag(entity);
		vh.cb.setText(entity.getName());
	    // The box toggles itself on tap; notifyDataSetChanged rebinds it here from isCheck.
	    if (entity.getIsCheck() == 1)
			vh.cb.setChecked(true);
		else
			vh.cb.setChecked(false);
		return convertView;
	}

	public interface OnTreeCheckBoxListener {
		void onTreeCheckBoxListener();
	}

	public void setOnTreeCheckBoxListener(
			OnTreeCheckBoxListener onTreeCheckBoxListener) {
		this.onTreeCheckBoxListener = onTreeCheckBoxListener;
	}

	private void onAttrClick(AttrValues item) {
		// The 自定义 entry is never left checked and only opens the input dialog.
		if (item.getName().equals("自定义")) {
			item.setIsCheck(0);
			notifyDataSetInvalidated();
			pd.show();
		} else {
			if(isCan){
				// A value with getCanCancel() of 1 is forced back to checked, with a toast,
				// whatever its state was.
				if(item.getCanCancel()==1){
					CommonUtils.showMyToast(context, "已存在规格不能删除");
					item.setIsCheck(1);
				}
				
			else if(item.getIsCheck() != 1){
				// In single-choice mode every value is cleared first, so only the tapped one ends
				// up checked.
				if(isOnlyOneCheck){
					for (int i = 0; i < list.size(); i++) {
						AttrValues item1 = list.get(i);
						item1.setIsCheck(0);
					}
				 }
				// Runs before the tapped value is marked, so the listener still sees it unchecked.
				if (onTreeCheckBoxListener != null) {
					onTreeCheckBoxListener.onTreeCheckBoxListener();
				}
				item.setIsCheck(1);
			    }
 		    else{
				item.setIsCheck(0);
 		    }
			}
			else{
				if(item.getIsCheck() != 1){
					if(isOnlyOneCheck){
						for (int i = 0; i < list.size(); i++) {
							AttrValues item1 = list.get(i);
							   item1.setIsCheck(0);
						}
					 }
					if (onTreeCheckBoxListener != null) {
						onTreeCheckBoxListener.onTreeCheckBoxListener();
					}
					item.setIsCheck(1);
				    }
	 		    else{
					item.setIsCheck(0);
	 		    }
			}
           notifyDataSetChanged();
		}
	}

}
