/*
 * Shows the resName of each RootBean as a text cell, reading the caller's list directly and never
 * changing it.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.RootBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色所含权限的名称格子(只读)。
 */
public class PerssionGridAdapter extends BaseAdapter {
    private List<RootBean> list = new ArrayList<>();
    private LayoutInflater inflater;

    public PerssionGridAdapter(Context context, List<RootBean> list) {
        // Replaces the empty default with the caller's list itself, so later changes to that list
        // appear here only after notifyDataSetChanged.
        this.list = list;
        inflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_perssion_grid, null);
            tv = (TextView) convertView.findViewById(R.id.tv_permission);
            // The text is the only view the row needs, so the TextView itself is stored as the tag
            // instead of a holder object.
            convertView.setTag(tv);
        } else {
            tv = (TextView) convertView.getTag();
        }
        tv.setText(list.get(position).getResName());
        return convertView;
    }
}
