/*
 * Feeds an expandable list of an order's products, where each group is one OrderProduct from the
 * list given to the constructor and its children are the entries of that group's getItems(), each
 * shown as a Product. Group and child rows are inflated once and their views cached in holder
 * objects kept as the row's tag, so recycled rows only rebind data. The adapter keeps a reference
 * to the caller's list, so changes to that list appear the next time rows are bound.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.OrderProduct;
import com.draretia.haipi.entity.Product;
import com.draretia.haipi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *订单二级列表
 */
public class OrderExpandAdapter extends BaseExpandableListAdapter {

    /**
     * Replaced by the constructor's list, which must not be null, since every count and lookup
     * reads it directly.
     */
    private List<OrderProduct> list = new ArrayList<OrderProduct>();
    private LayoutInflater inflater;
    public OrderExpandAdapter(Context context, List<OrderProduct> list){
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children come from the group's own item list; getChildView casts them to Product, so
        // that list must hold Product entries.
        return list.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions inside their group, so the same id repeats across groups;
        // hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        // A new row gets its views looked up once and cached in the holder; a recycled row reuses
        // that holder from its tag.
        if (null == convertView) {
            viewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.item_order_child, null);

            viewHolder.tv_color = (TextView) convertView.findViewById(R.id.tv_color);
            viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Throws ClassCastException if the group's items hold anything other than Product.
        Product node = (Product) list.get(groupPosition).getItems().get(childPosition);

        String str = node.getColor();
        // An empty or null color hides the view so it leaves no gap; text and visibility are both
        // set because a recycled row may still show the previous item's color.
        if(!TextUtils.isEmpty(str)){
            viewHolder.tv_color.setText(str);
            viewHolder.tv_color.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tv_color.setText("");
            viewHolder.tv_color.setVisibility(View.GONE);
        }
        String size = node.getSize();
        // Unlike color, an empty size keeps its view visible but blank, and is cleared so a
        // recycled row does not keep an old size.
        if(!TextUtils.isEmpty(size)){
            viewHolder.tv_size.setText(size);
        }else{
            viewHolder.tv_size.setText("");
        }
        viewHolder.tv_price.setText("¥"+ CommonUtils.formatAmount(node.getPrice()));
        // Appending "" turns the count into text; an int handed straight to setText would be read
        // as a string resource id.
        viewHolder.tv_count.setText(node.getGoodsNum()+"");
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_order_group, null);
            viewHolder = new GroupViewHolder();

            viewHolder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
            viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        OrderProduct node = (OrderProduct) list.get(groupPosition);
        viewHolder.tv_goodsName.setText(node.getProductName());
        // The count label is rebuilt on every bind, so recycled group rows always show their own
        // product's quantity.
        viewHolder.tv_count.setText("数量："+ node.getProductNum());

        // The arrow image is set in both branches on each bind because the list reports the
        // current expanded state every time it draws the group.
        if(isExpanded){
            viewHolder.iv_arrow.setImageResource(R.drawable.xiangshang);
        }else{
            viewHolder.iv_arrow.setImageResource(R.drawable.xiangxia);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display-only; returning false keeps them from taking clicks or selection.
        return false;
    }
    class GroupViewHolder{
        TextView tv_goodsName,tv_count;
        ImageView iv_arrow;
    }
    class ChildViewHolder{
        TextView tv_color,tv_size,tv_price,tv_count;
    }
}
