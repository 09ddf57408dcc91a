/*
 * Lists LogisticsSteps as a timeline. Position 0 is inflated from item_new_wuliu_detail and every
 * other position from item_new_wuliu_detail1. Both kinds are bound the same way: remark and accept
 * time go into the text views, and the connector tv_xian is hidden only on the last row. Each
 * branch keeps its own holder in the view tag.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.LogisticsSteps;

import java.util.ArrayList;
import java.util.List;

public class NewWuliuAdapter extends BaseAdapter {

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
	 * Two types, matching the values 1 and 0 returned by getItemViewType, so the ListView only
	 * hands back a recycled view that was inflated from the same layout as the requested row.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// 第一项使用单独的布局
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 1;
		} else {
			return 0;
		}
	}

	private List<LogisticsSteps> list = new ArrayList<LogisticsSteps>();
	private LayoutInflater inflater;
	private String stateText;

	public NewWuliuAdapter(Context context, List<LogisticsSteps> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void setStateText(String s) {
		this.stateText = s;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		int type = getItemViewType(position);
		if (type == 1) {
			ViewHolder vh = null;
			if (view == null) {
				vh = new ViewHolder();
				view = inflater.inflate(R.layout.item_new_wuliu_detail, null);
				vh.iv1 = (ImageView) view.findViewById(R.id.iv1);
				vh.tv_content = (TextView) view.findViewById(R.id.tv_content);
				vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
				vh.tv_xian = (TextView) view.findViewById(R.id.tv_xian);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			LogisticsSteps entity = list.get(position);
			// With three steps the connector shows on positions 0 and 1 and is hidden on 2; a
			// single step is both the first-layout row and hidden.
			if (position == list.size() - 1) {
				vh.tv_xian.setVisibility(View.GONE);
			} else {
				vh.tv_xian.setVisibility(View.VISIBLE);
			}
			vh.tv_content.setText(entity.getRemark());
			vh.tv_time.setText(entity.getAcceptTime());

		} else {
			ViewHolder vh = null;
			if (view == null) {
				vh = new ViewHolder();
				view = inflater.inflate(R.layout.item_new_wuliu_detail1, null);
				vh.iv1 = (ImageView) view.findViewById(R.id.iv1);
				vh.tv_content = (TextView) view.findViewById(R.id.tv_content);
				vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
				vh.tv_xian = (TextView) view.findViewById(R.id.tv_xian);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			LogisticsSteps entity = list.get(position);
			if (position == list.size() - 1) {
				vh.tv_xian.setVisibility(View.GONE);
			} else {
				vh.tv_xian.setVisibility(View.VISIBLE);
			}
			vh.tv_content.setText(entity.getRemark());
			vh.tv_time.setText(entity.getAcceptTime());
		}
		return view;
	}

	class ViewHolder {
		TextView tv_content, tv_time, tv_xian;
		ImageView iv1;
	}

}
