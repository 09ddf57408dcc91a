/*
 * Renders a list of Property entries as a form. Entries that have attribute values get a pick row,
 * whose tap goes to the caller's listener; the rest get a free-text field. Typed text is stored
 * back at once as the entry's checked AttrValues, so the list always holds the current form
 * contents. The index field remembers the last touched text field so focus can return to it when
 * rows are rebound. setEdit turns on the rule that disables the "货号" field.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.AttrValues;
import com.draretia.haipi.entity.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品属性的值
 */
public class PropertyAdapter extends BaseAdapter {
    private List<Property> list = new ArrayList<Property>();
    private LayoutInflater inflater;
    /**
     * Shared by every pick row; it finds the tapped entry through the position stored in
     * tv_content's tag.
     */
    private View.OnClickListener listener;
    /**
     * Read only in getView, so rows already on screen keep the old state until they are rebound.
     */
    private boolean isEdit;

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public PropertyAdapter(Context context, List<Property> list, View.OnClickListener listener) {
        this.list = list;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Position of the text field last touched, or -1 before any touch.
     */
    private int index = -1;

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
        // With two layouts, the ListView only hands back a recycled view of the same type, and the
        // holder cast in getView relies on that.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // An entry with three attribute values is type 1 (pick row); null or empty values give
        // type 0 (text field).
        Property entity = (Property) getItem(position);
        if (entity.getAttrValues() != null && entity.getAttrValues().size() > 0)
            return 1;
        else
            return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // 文本输入类型
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_property1, null);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_red = (TextView) convertView.findViewById(R.id.tv_red);
                holder.et_content = (EditText) convertView.findViewById(R.id.et_content);
                holder.et_content.addTextChangedListener(new TextChangedListener(holder));
                holder.et_content.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Records which row is being edited; returning false leaves normal focus
                        // and cursor handling in place.
                        index = (Integer) v.getTag();
                        return false;
                    }
                });
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            Property entity = list.get(position);
            // Set before the setText below, because setText fires the watcher, which reads this
            // tag as the position.
            holder.et_content.setTag(position);
            holder.tv_type.setText(entity.getName() + "：");
            if (entity.isRequired())
                holder.tv_red.setVisibility(View.VISIBLE);
            else
                holder.tv_red.setVisibility(View.GONE);
            if (isEdit && "货号".equals(entity.getName())) {
                // 货号不能修改
                holder.et_content.setEnabled(false);
            } else
                holder.et_content.setEnabled(true);
            // Every bound text field drops focus except the remembered one, so a recycled view
            // does not keep focus for a row it no longer shows.
            holder.et_content.clearFocus();
            if (index != -1 && index == position)
                holder.et_content.requestFocus();
            AttrValues value = entity.getCheckAttrValues();
            if (value != null && !TextUtils.isEmpty(value.getName()))
                holder.et_content.setText(value.getName());
            else
                holder.et_content.setText("");
        } else {
            // 下拉选择类型
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_property2, null);
                holder = new ViewHolder();
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_red = (TextView) convertView.findViewById(R.id.tv_red);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                // Attached once on inflation; the position tag set below tells the listener which
                // entry to fill in.
                holder.tv_content.setOnClickListener(listener);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            Property entity = list.get(position);
            holder.tv_content.setTag(position);
            holder.tv_type.setText(entity.getName() + "：");
            if (entity.isRequired())
                holder.tv_red.setVisibility(View.VISIBLE);
            else
                holder.tv_red.setVisibility(View.GONE);
            AttrValues value = entity.getCheckAttrValues();
            if (value != null && !TextUtils.isEmpty(value.getName())) {
                holder.tv_content.setText(value.getName());
                holder.tv_content.setTextColor(Color.BLACK);
            } else {
                // Grey placeholder when nothing is chosen. Black is set again for chosen values
                // because a recycled row may still be grey.
                holder.tv_content.setText("请输入");
                holder.tv_content.setTextColor(Color.parseColor("#919191"));
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_red;
        TextView tv_type;
        TextView tv_content;
        EditText et_content;
    }

    public class TextChangedListener implements TextWatcher {
        public ViewHolder holder;

        public TextChangedListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder == null)
                return;
            int i = (Integer) holder.et_content.getTag();
            String countStr = s.toString();
            // Replaces the checked value on every edit with a new AttrValues built from the whole
            // text.
            list.get(i).setCheckAttrValues(new AttrValues(countStr));
        }
    }
}
