/*
 * Lists Wuliu tracking entries in two row layouts. Position 0 uses item_wuliu_detail, which adds
 * tv_fahuoStatus for the text given to setStateText; every other position uses item_wuliu_detail1.
 * Both layouts get the entry's content and time, and the last row hides tv_xian. Rows are reused
 * through a ViewHolder kept in the row tag.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.Wuliu;

import java.util.ArrayList;
import java.util.List;

public class WuliuAdapter extends BaseAdapter {
	private List<Wuliu> list = new ArrayList<Wuliu>();
	private LayoutInflater inflater;
	/**
	 * Read only when the position 0 row is bound.
	 */
	private String stateText;
	public WuliuAdapter(Context context,List<Wuliu> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	public void setStateText(String stateText) {
		this.stateText = stateText;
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
	public int getViewTypeCount() {
	// Matches the two values from getItemViewType, so the list reuses a row only for a position of
	// the same type. This keeps each holder's fields matched to its layout.
	return 2;
	}
	
	// the first entry uses its own layout with the shipping status
	@Override
	public int getItemViewType(int position) {
	return position == 0 ? 1 : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// The two branches differ only in layout and in tv_fahuoStatus, which only the position 0
		// holder has.
		if(getItemViewType(position) == 1){
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_wuliu_detail, null);
				
				vh.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				vh.tv_fahuoStatus = (TextView) convertView.findViewById(R.id.tv_fahuoStatus);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_xian = (TextView) convertView.findViewById(R.id.tv_xian);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Wuliu item = list.get(position);
			// With three entries only position 2 hides tv_xian. With one entry, position 0 is both
			// first and last, so it gets the status layout with tv_xian hidden.
			if(position == list.size() - 1)
				vh.tv_xian.setVisibility(View.GONE);
			else
				vh.tv_xian.setVisibility(View.VISIBLE);
			// An empty or null stateText leaves the text the row already shows.
			if(!TextUtils.isEmpty(stateText))
				vh.tv_fahuoStatus.setText(stateText);
			vh.tv_content.setText(item.getContext());
			vh.tv_time.setText(item.getTime());
		}
		else{
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_wuliu_detail1, null);
				vh.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_xian = (TextView) convertView.findViewById(R.id.tv_xian);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Wuliu item = list.get(position);
			if(position == list.size() - 1)
				vh.tv_xian.setVisibility(View.GONE);
			else
				vh.tv_xian.setVisibility(View.VISIBLE);
			vh.tv_content.setText(item.getContext());
			vh.tv_time.setText(item.getTime());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv1;
		TextView tv_fahuoStatus,tv_content,tv_time,tv_xian;
	}

}
