/*
 * Drives an expandable list whose groups are GoodsRukuModel items, each showing its subject and
 * the sum of its SKU quantities. Its children are SkuInfos rows showing color, size, an editable
 * quantity and consign price, plus plus, minus and remove buttons. Field edits flow through
 * watchers into the SkuInfos found via a Tag of group and child position, which is set on every
 * bind. The buttons change the list or a SKU and call notifyDataSetChanged so counts are redrawn.
 * Each isShow flag switches a group or child between editable and read-only, and getSum totals
 * quantity times consign price.
 */
package com.draretia.haipi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.GoodsRukuModel;
import com.draretia.haipi.entity.SkuInfos;
import com.draretia.haipi.entity.Tag;
import com.draretia.haipi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class NewMyExpandListViewAdapter extends BaseExpandableListAdapter {
    private List<GoodsRukuModel> list = new ArrayList<GoodsRukuModel>();
    private LayoutInflater inflater;
    private Context context;

    public NewMyExpandListViewAdapter(Context context, List<GoodsRukuModel> l) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        list = l;
    }

    public int getTotalCount() {
        int sum = 0;
        return sum;
    }

    /**
     * Calls CommonUtils.mul with each SKU's quantity and consign price and folds the results in
     * with CommonUtils.add. An empty list, or groups with no SKUs, returns 0.00.
     */
    public double getSum() {
        double sum = 0.00;
        for (GoodsRukuModel cart : list) {
            for (SkuInfos sku : cart.getSkuInfos()) {
                sum = CommonUtils.add(sum, CommonUtils.mul(sku.getQuantity(), sku.getConsignPrice()));
            }
        }
        return sum;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getSkuInfos().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are the child position only, so they repeat across groups; hasStableIds returns
        // false accordingly.
        return childPosition;
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        // Views are inflated and listeners attached only here. Every listener finds its row
        // through view tags that are refreshed on each bind, so recycled views act on the row they
        // currently show.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandlv_child_layout, null);
            holder = new ChildViewHolder();
            holder.tv_color = (TextView) convertView
                    .findViewById(R.id.tv_color);
            holder.tv_size = (TextView) convertView
                    .findViewById(R.id.tv_size);
            holder.tv_jianDiao = (TextView) convertView
                    .findViewById(R.id.tv_jianDiao);
            holder.tv_stock = (TextView) convertView
                    .findViewById(R.id.tv_stock);
            holder.tv_ganTan = (TextView) convertView
                    .findViewById(R.id.tv_ganTan);
            holder.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
            holder.tv_jia = (TextView) convertView.findViewById(R.id.tv_jia);
            holder.et_price = (EditText) convertView
                    .findViewById(R.id.et_price);
            holder.et_price.addTextChangedListener(new PriceChangedListener(
                    holder));
            holder.et_count = (EditText) convertView
                    .findViewById(R.id.et_count);
            holder.et_count.addTextChangedListener(new MyTextChangedListener(
                    holder));
            // Removes the child recorded in the tag from its group's SKU list, then redraws so
            // positions and the group total are recomputed.
            holder.tv_jianDiao.setOnClickListener(new View.OnClickListener() {
                private Tag node;

                @Override
                public void onClick(View v) {
                    node = (Tag) v.getTag();
                    list.get(node.getGroup()).getSkuInfos()
                            .remove(node.getChild());
                    NewMyExpandListViewAdapter.this.notifyDataSetChanged();
                }
            });
            // Acts on the SkuInfos object stored as the tag, with no upper bound. Redrawing
            // updates both the field and the group total.
            holder.tv_jia.setOnClickListener(new View.OnClickListener() {
                private SkuInfos node;

                @Override
                public void onClick(View v) {
                    node = (SkuInfos) v.getTag();
                    int count = node.getQuantity();
                    node.setQuantity(count + 1);
                    NewMyExpandListViewAdapter.this.notifyDataSetChanged();
                }
            });
            holder.tv_jian.setOnClickListener(new View.OnClickListener() {
                private SkuInfos node;

                @Override
                public void onClick(View v) {
                    node = (SkuInfos) v.getTag();
                    int count = node.getQuantity();
                    // Quantity stops at 0: a SKU at 0 stays 0, but a redraw still happens.
                    if (count > 0) {
                        node.setQuantity(count - 1);
                    }
                    NewMyExpandListViewAdapter.this.notifyDataSetChanged();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Must come before the setText calls below. Those fire the watchers, which use these tags
        // to find the SKU, and a stale tag from a recycled view would write this row's values into
        // another SKU.
        holder.et_count.setTag(new Tag(groupPosition, childPosition));
        holder.et_price.setTag(new Tag(groupPosition, childPosition));
        SkuInfos item = list.get(groupPosition).getSkuInfos().get(childPosition);
        // Read-only rows keep the remove button's space (INVISIBLE) but drop the plus and minus
        // buttons entirely (GONE), and both fields are disabled.
        if (item.isShow()) {
            holder.tv_jianDiao.setVisibility(View.VISIBLE);
            holder.tv_jian.setVisibility(View.VISIBLE);
            holder.tv_jia.setVisibility(View.VISIBLE);
            holder.et_count.setEnabled(true);
            holder.et_price.setEnabled(true);
        } else {
            holder.tv_jianDiao.setVisibility(View.INVISIBLE);
            holder.tv_jian.setVisibility(View.GONE);
            holder.tv_jia.setVisibility(View.GONE);
            holder.et_count.setEnabled(false);
            holder.et_price.setEnabled(false);
        }
        // With two or more attributes, the first is shown as color and the second as size. With
        // exactly one, its ID picks the column: "3216" fills color and "450" fills size. Both are
        // cleared first, so any other ID, or no attributes, leaves both empty.
        holder.tv_color.setText("");
        holder.tv_size.setText("");
        if (item.getAttributes().size() > 1) {
            String color = item.getAttributes().get(0).getAttributeValue();
            String size = item.getAttributes().get(1).getAttributeValue();
            holder.tv_color.setText(color);
            holder.tv_size.setText(size);
        } else if (item.getAttributes().size() == 1) {
            String name = item.getAttributes().get(0).getAttributeValue();
            String id = item.getAttributes().get(0).getAttributeID();
            if (TextUtils.equals(id, "3216")) {
                holder.tv_color.setText(name);
            } else if (TextUtils.equals(id, "450")) {
                holder.tv_size.setText(name);
            }
        }
        // Fires MyTextChangedListener, which parses the same number back into this SKU.
        holder.et_count.setText(item.getQuantity() + "");
        holder.tv_ganTan.setVisibility(View.INVISIBLE);
        convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        holder.et_price.setText(CommonUtils.formatAmount(item.getConsignPrice()));
        // The plus and minus buttons carry the SkuInfos itself rather than a Tag, so they act on
        // the object bound at the last bind.
        holder.tv_jia.setTag(item);
        holder.tv_jian.setTag(item);
        holder.tv_jianDiao.setTag(new Tag(groupPosition, childPosition));
        // Touching the count field lets its parent pass focus to descendants again, undoing the
        // block set by the row listener below. Returning false keeps normal touch handling, so the
        // field still takes the cursor.
        holder.et_count.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup parentView = (ViewGroup) v.getParent();
                parentView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                return false;
            }
        });
        // 触摸整行时阻止子输入框获取焦点
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup parentView = (ViewGroup) v;
                parentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                return false;
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).getSkuInfos().size();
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

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandlv_group_layout, null);
            holder = new GroupViewHolder();
            holder.tv_allGoodsName = (TextView) convertView
                    .findViewById(R.id.tv_allGoodsName);
            holder.tv_totalCount = (TextView) convertView
                    .findViewById(R.id.tv_totalCount);
            holder.iv_arrow = (ImageView) convertView
                    .findViewById(R.id.iv_arrow);
            holder.tv_jianDiao = (TextView) convertView
                    .findViewById(R.id.tv_jianDiao);
            // t is an int, so List.remove(int) removes the group by position rather than by value.
            // Redrawing then rebinds every group with fresh position tags.
            holder.tv_jianDiao.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int t = (Integer) v.getTag();
                    list.remove(t);
                    NewMyExpandListViewAdapter.this.notifyDataSetChanged();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        GoodsRukuModel cart = list.get(groupPosition);

        holder.tv_allGoodsName.setText(cart.getSubject());
        // Sums the quantities of all SKUs in the group; for quantities 2, 0 and 3 the label reads
        // 数量：5.
        int totalCount = 0;
        for (int i = 0; i < cart.getSkuInfos().size(); i++) {
            SkuInfos sk = cart.getSkuInfos().get(i);
            int quan = sk.getQuantity();
            totalCount += quan;
        }
        holder.tv_totalCount.setText("数量：" + totalCount);
        holder.tv_jianDiao.setTag(groupPosition);
        // Editable groups show the remove button in place of the total.
        if (cart.isShow()) {
            holder.tv_jianDiao.setVisibility(View.VISIBLE);
            holder.tv_totalCount.setVisibility(View.GONE);
        } else {
            holder.tv_jianDiao.setVisibility(View.INVISIBLE);
            holder.tv_totalCount.setVisibility(View.VISIBLE);
        }
        if (isExpanded) {
            holder.iv_arrow.setImageResource(R.drawable.xiangshang);
        } else {
            holder.iv_arrow.setImageResource(R.drawable.xiangxia);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so interaction happens only through the buttons and fields
        // inside each row.
        return false;
    }

    class ChildViewHolder {
        TextView tv_color, tv_size, tv_stock, tv_jian, tv_jia, tv_ganTan,
                tv_jianDiao;
        EditText et_price, et_count;
    }

    class GroupViewHolder {
        TextView tv_allGoodsName, tv_totalCount, tv_jianDiao;
        ImageView iv_arrow;
    }

    /**
     * Empty text stores quantity 0; otherwise Integer.parseInt sets the quantity. Text it rejects
     * is cleared, which stores 0.
     */
    private class MyTextChangedListener implements TextWatcher {
        public ChildViewHolder holder;

        public MyTextChangedListener(ChildViewHolder h) {
            this.holder = h;
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                // Group and child positions from the last bind locate the SkuInfos to update.
                Tag t = (Tag) holder.et_count.getTag();
                String count = s.toString();
                if (TextUtils.isEmpty(count)) {
                    list.get(t.getGroup()).getSkuInfos()
                            .get(t.getChild()).setQuantity(0);
                } else {
                    try {
                        list.get(t.getGroup()).getSkuInfos()
                                .get(t.getChild())
                                .setQuantity(Integer.parseInt(count));
                    } catch (NumberFormatException e) {
                        // Clearing re-enters this watcher with empty text, and that pass stores
                        // the 0. For example, "3000000000" exceeds int range, so the field empties
                        // and the quantity becomes 0.
                        s.clear();
                    }
                }
            }
        }
    }

    /**
     * Trims the text, stores 0.00 when it is empty, and otherwise stores Double.parseDouble of it,
     * so " 12.5 " stores 12.5. Any exception clears the field and shows a toast; clearing
     * re-enters the watcher with empty text, which stores 0.00. For example, "12..5" ends as an
     * empty field and a price of 0.00.
     */
    private class PriceChangedListener implements TextWatcher {
        public ChildViewHolder holder;

        public PriceChangedListener(ChildViewHolder h) {
            this.holder = h;
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                Tag t = (Tag) holder.et_price.getTag();
                String price = s.toString().trim();
                if (TextUtils.isEmpty(price)) {
                    list.get(t.getGroup()).getSkuInfos()
                            .get(t.getChild()).setConsignPrice(0.00);
                } else {
                    try {
                        list.get(t.getGroup()).getSkuInfos()
                                .get(t.getChild())
                                .setConsignPrice(Double.parseDouble(price));
                    } catch (Exception e) {
                        s.clear();
                        CommonUtils.showMyToast(context, "您输入的金额格式有误");
                    }
                }
            }
        }
    }
}
