/*
 * Lists receiver addresses with name, phone and full address, plus modify and delete buttons. Both
 * click listeners come from the caller and are shared by all rows. Each bind stores the row's
 * ReceiverAddress in the buttons' tags, so a listener reads v.getTag() to know which address was
 * tapped.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.ReceiverAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货人列表适配
 */
public class ReceiverAdapter extends BaseAdapter {
    private List<ReceiverAddress> list = new ArrayList<>();
    private LayoutInflater inflater;
    private View.OnClickListener deleteListener;
    private View.OnClickListener modifylistener;

    /**
     * Either listener may be null, and its button then gets no click handler.
     */
    public ReceiverAdapter(List<ReceiverAddress> list, Context context, View.OnClickListener deleteListener, View.OnClickListener modifylistener) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.deleteListener = deleteListener;
        this.modifylistener = modifylistener;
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
            convertView = inflater.inflate(R.layout.item_receiver_address, null);
            holder = new ViewHolder();
            holder.tv_receiverNmae = (TextView) convertView.findViewById(R.id
                    .tv_receiverNmae);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.tv_address = (TextView) convertView.findViewById(R.id
                    .tv_address);
            holder.btn_modify = (TextView) convertView.findViewById(R.id.btn_modify);
            holder.btn_delete = (TextView) convertView.findViewById(R.id.btn_delete);
            // Set only on inflation because the listener does not change per row; the tags set
            // during bind are what change.
            if (deleteListener != null)
                holder.btn_delete.setOnClickListener(deleteListener);
            if (modifylistener != null)
                holder.btn_modify.setOnClickListener(modifylistener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReceiverAddress entity = list.get(position);
        holder.tv_receiverNmae.setText(entity.getRecipientName());
        holder.tv_phone.setText(entity.getRecipientMobile());
        holder.tv_address.setText(entity.getFullAddress());
        // Refreshed on every bind, so a recycled row's buttons point at the address now shown
        // rather than the one the row was first made for.
        holder.btn_delete.setTag(entity);
        holder.btn_modify.setTag(entity);
        return convertView;
    }

    class ViewHolder {
        TextView tv_receiverNmae;   //收货人姓名
        TextView tv_phone;  //收货人电话
        TextView tv_address;    //收货人地址
        TextView btn_modify;    //修改按钮
        TextView btn_delete;    //删除按钮
    }
}
