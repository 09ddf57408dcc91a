/*
 * Lists roles, each row holding the role name and a grid of that role's resources. The grid is
 * made non-clickable and disabled when the row is inflated. On each bind the ViewHolder builds a
 * new PerssionGridAdapter from the role's resource list. When that list is null or empty, it
 * removes the grid's adapter instead.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.RolePermissionBean;
import com.draretia.haipi.widget.ScrolGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色-权限  适配
 */
public class RolePermissionAdapter extends BaseAdapter {
    private List<RolePermissionBean> list = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Kept so each bind can build the nested grid adapter.
     */
    private Context mContext;

    public RolePermissionAdapter(Context context, List<RolePermissionBean> list) {
        this.list = list;
        mContext = context;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_role_permission_layout, null);
            holder.TvRole = (TextView) convertView.findViewById(R.id.tv_role);
            holder.GvPermission = (ScrolGridView) convertView.findViewById(R.id.gv_permission);
            // Done once per inflated row; recycled rows keep these settings.
            holder.GvPermission.setClickable(false);
            holder.GvPermission.setPressed(false);
            holder.GvPermission.setEnabled(false);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RolePermissionBean bean = list.get(position);
        holder.setData(bean);
        return convertView;
    }

    class ViewHolder {
        TextView TvRole;
        ScrolGridView GvPermission;
        PerssionGridAdapter adapter;

        /**
         * Name and grid are only filled when present; an empty name or resource list clears the
         * row's views.
         */
        public void setData(RolePermissionBean bean) {
            if (!TextUtils.isEmpty(bean.getName())) {
                TvRole.setText(bean.getName());
            } else {
                TvRole.setText("");
            }

            if (bean.getResourceList() != null && bean.getResourceList().size() > 0) {
                // A fresh adapter on every bind, so a recycled row never keeps another role's
                // resources; the adapter field holds only the latest one.
                adapter = new PerssionGridAdapter(mContext, bean.getResourceList());
                GvPermission.setAdapter(adapter);
            } else {
                adapter = null;
                GvPermission.setAdapter(null);
            }

        }
    }
}
