/*
 * Feeds an ExpandableListView where each group is one entry of the caller's list, shown with its
 * name, count and an arrow reflecting its expanded state, and each child is one of that entry's
 * product items. A child row shows up to two SKU values plus the item's price and quantity. Ids
 * are plain positions, hasStableIds returns false, and children report as not selectable.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.BigAli;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.entity.SkuInfo;
import com.draretia.haipi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderAliExpandAdapter extends BaseExpandableListAdapter{
	private LayoutInflater inflater;
	
	private List<BigAli>list=new ArrayList<>();
	
	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public OrderAliExpandAdapter(Context context,List<BigAli>list){
		inflater=LayoutInflater.from(context);
		this.list=list;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Every group's item list must be non-null, since getChild, getChildView and
		// getChildrenCount index into it directly.
		return list.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder=null;
		if (convertView==null) {
			holder=new ChildViewHolder();
			convertView=inflater.inflate(R.layout.item_order_child_1688, null);
			holder.tv_color=(TextView) convertView.findViewById(R.id.tv_color);
			holder.tv_size=(TextView) convertView.findViewById(R.id.tv_size);
			holder.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_count=(TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		}else {
			holder=(ChildViewHolder) convertView.getTag();
		}
		
		ProductItem item=list.get(groupPosition).getItems().get(childPosition);
		List<SkuInfo> skuInfos=item.getSkuInfos();
		// Both SKU fields are reset before binding, because a recycled child view may still hold
		// earlier values or a hidden color field.
		holder.tv_color.setText("");
		holder.tv_color.setVisibility(View.VISIBLE);
		holder.tv_size.setText("");
		// One SKU value goes to the size field and hides color; two go to color then size; a null
		// list, zero values or more than two leave both blank with color visible.
		if (skuInfos!=null) {
			if (skuInfos.size()==1) {
				holder.tv_color.setVisibility(View.GONE);
				holder.tv_size.setText(skuInfos.get(0).getValue());
			}else if(skuInfos.size()==2){
				holder.tv_color.setText(skuInfos.get(0).getValue());
				holder.tv_color.setVisibility(View.VISIBLE);
				holder.tv_size.setText(skuInfos.get(1).getValue());
			}
		}
		holder.tv_price.setText("¥"+CommonUtils.formatAmount(item.getPrice()));
		// Quantity is shown as a plain number with no label.
		holder.tv_count.setText(item.getQuantity()+"");
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {
		GroupViewHolder holder=null;
		if (convertView==null) {
			holder=new GroupViewHolder();
			convertView=inflater.inflate(R.layout.item_order_group_1688, null);
			holder.tv_goodsName=(TextView) convertView.findViewById(R.id.tv_goodsName);
			holder.tv_count=(TextView) convertView.findViewById(R.id.tv_count);
			holder.iv_arrow=(ImageView) convertView.findViewById(R.id.iv_arrow);
			convertView.setTag(holder);
		}else {
			holder=(GroupViewHolder) convertView.getTag();
		}
		
		BigAli bigAli=list.get(groupPosition);
		holder.tv_goodsName.setText(bigAli.getName());
		holder.tv_count.setText("数量："+bigAli.getCount());
		
		// The arrow is chosen from isExpanded on every bind, so a reused group view matches the
		// state of the group it now shows.
		if (isExpanded) {
			holder.iv_arrow.setImageResource(R.drawable.xiangshang);
		}else {
			holder.iv_arrow.setImageResource(R.drawable.xiangxia);
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Returning false makes the list treat every child row as disabled.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	class ChildViewHolder{
		TextView tv_color;
		TextView tv_size;
		TextView tv_price;
		TextView tv_count;
	}
	
	class GroupViewHolder{
		TextView tv_goodsName;
		TextView tv_count;
		ImageView iv_arrow;
	}

}
