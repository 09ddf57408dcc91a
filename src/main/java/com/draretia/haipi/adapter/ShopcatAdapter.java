/*
 * Backs an expandable checklist in which each group is a product and its children are that
 * product's order lines, looked up in the children map by the group's id. Check states live on the
 * model objects. Binding copies them into the checkboxes, and a click writes the new state back to
 * the model before it notifies the CheckInterface, if one is set.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.entity.ProductItemParent;
import com.draretia.haipi.entity.SkuInfo;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.ImageLoaderUtils;

import java.util.List;
import java.util.Map;

/**
 * 发货选择：一组一个商品(ProductItemParent)，组下为该商品的子订单(ProductItem)。复选框的勾选交给
 * CheckInterface，由页面统一改状态和合计。
 */
public class ShopcatAdapter extends BaseExpandableListAdapter {
    private List<ProductItemParent> groups;
    /**
     * Keyed by ProductItemParent.getId(). Every group shown needs an entry here, because the count
     * and child lookups index the map without a null check.
     */
    private Map<String, List<ProductItem>> children;
    private LayoutInflater inflater;
    private CheckInterface checkInterface;

    public interface CheckInterface {
        void checkGroup(int groupPosition, boolean isChecked);

        void checkChild(int groupPosition, int childPosition, boolean isChecked);
    }

    public ShopcatAdapter(List<ProductItemParent> groups, Map<String, List<ProductItem>> children, Context context) {
        this.groups = groups;
        this.children = children;
        inflater = LayoutInflater.from(context);
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: a group whose id maps to a list of 2 items shows 2 children.
        return children.get(groups.get(groupPosition).getId()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change when the lists change, so they are not declared
        // stable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.item_shopcat_group, null);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb_group);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_goods);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_goodsName);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        final ProductItemParent group = groups.get(groupPosition);
        ImageLoaderUtils.displayFromHttp(group.getImgUrl(), holder.iv);
        holder.tv_name.setText(group.getName());
        // The box is set from the model before the listener is attached. A click listener, unlike
        // a checked-change listener, does not fire on this setChecked, so binding never reports a
        // change.
        holder.cb.setChecked(group.isChoosed());
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is updated first, so the CheckInterface already sees the new state
                // when it is called. The listener is replaced on each bind so it carries the
                // recycled row's current group position.
                group.setChoosed(((CheckBox) v).isChecked());
                if (checkInterface != null)
                    checkInterface.checkGroup(groupPosition, ((CheckBox) v).isChecked());
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.item_shopcat_child, null);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb_child);
            holder.tv_sku = (TextView) convertView.findViewById(R.id.tv_sku);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        final ProductItem child = (ProductItem) getChild(groupPosition, childPosition);
        // Joins the SKU values with single spaces: values Red and XL give "Red XL", and a null SKU
        // list gives an empty label.
        StringBuilder sku = new StringBuilder();
        List<SkuInfo> skuInfos = child.getSkuInfos();
        if (skuInfos != null) {
            for (int i = 0; i < skuInfos.size(); i++) {
                if (i > 0)
                    sku.append(" ");
                sku.append(skuInfos.get(i).getValue());
            }
        }
        holder.tv_sku.setText(sku.toString());
        // The price goes through CommonUtils.formatAmount, and the count is shown as x followed by
        // the quantity, e.g. x3.
        holder.tv_price.setText("¥" + CommonUtils.formatAmount(child.getPrice()));
        holder.tv_count.setText("x" + child.getQuantity());
        holder.cb.setChecked(child.isChoosed());
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the group box: the child model changes first, then the callback
                // gets both positions.
                child.setChoosed(((CheckBox) v).isChecked());
                if (checkInterface != null)
                    checkInterface.checkChild(groupPosition, childPosition, ((CheckBox) v).isChecked());
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows take clicks from the list.
        return true;
    }

    class GroupHolder {
        CheckBox cb;
        ImageView iv;
        TextView tv_name;
    }

    class ChildHolder {
        CheckBox cb;
        TextView tv_sku;
        TextView tv_price;
        TextView tv_count;
    }
}
