/*
 * Lists Sender addresses in rows from item_sender_address, each showing name, mobile and address
 * plus modify, delete and set-default buttons. The delete and modify listeners come in through the
 * constructor and the set-default one through setSetDefaultlistener. All three are shared across
 * rows and find their Sender from the button tag written on every bind. Rows are reused through a
 * ViewHolder kept in the row tag.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.Sender;

import java.util.ArrayList;
import java.util.List;

public class SenderAdapter extends BaseAdapter {
	private List<Sender> list = new ArrayList<Sender>();
	private LayoutInflater inflater;
	private View.OnClickListener setDefaultlistener;
	private View.OnClickListener deleteListener;
	private View.OnClickListener modifylistener;
	public SenderAdapter(List<Sender> list,Context context,View.OnClickListener deleteListener,View.OnClickListener modifylistener) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.deleteListener = deleteListener;
		this.modifylistener = modifylistener;
	}
	
	/**
	 * Listeners are wired only when a row is inflated, so call this before the list first draws
	 * for the set-default buttons to get it.
	 */
	public void setSetDefaultlistener(View.OnClickListener setDefaultlistener) {
		this.setDefaultlistener = setDefaultlistener;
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
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_sender_address, null);
			
			vh.tv_receiverNmae = (TextView) convertView
					.findViewById(R.id.tv_receiverNmae);
			vh.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			vh.btn_modify = (TextView) convertView.findViewById(R.id.btn_modify);
			vh.btn_delete = (TextView) convertView.findViewById(R.id.btn_delete);
			vh.btn_setDefault = (TextView) convertView.findViewById(R.id.btn_setDefault);
			if (deleteListener != null) {
				vh.btn_delete.setOnClickListener(deleteListener);
			}
			if (modifylistener != null) {
				vh.btn_modify.setOnClickListener(modifylistener);
			}
			if (setDefaultlistener != null) {
				vh.btn_setDefault.setOnClickListener(setDefaultlistener);
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Sender item = list.get(position);
		// getIsDefault() of 1 marks the default address, whose button reads 默认地址 instead of
		// 设为默认地址.
		if(item.getIsDefault()==1)
		vh.btn_setDefault.setText("默认地址");
		else
			vh.btn_setDefault.setText("设为默认地址");
		vh.tv_receiverNmae.setText(item.getSenderName());
		vh.tv_phone.setText(item.getMobile());
		vh.tv_address.setText(item.getAddress());
		// Written on every bind because a reused row may still carry the previous Sender, and the
		// shared listeners act on whatever this tag holds.
		vh.btn_delete.setTag(item);
		vh.btn_modify.setTag(item);
		vh.btn_setDefault.setTag(item);
       
		return convertView;
	}

	class ViewHolder {
		TextView tv_receiverNmae, tv_phone, tv_address,btn_modify,btn_delete,btn_setDefault;
	}

}
