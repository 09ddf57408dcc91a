/*
 * Binds a list of AuthList rows to item views showing auth name, resource owner, company name and
 * an authorised or unauthorised label, plus an authorise button and a cancel button whose
 * visibility follows each row's status and id. The caller supplies click listeners through
 * setOnZdClickListener. Each button carries its row's AuthList as its tag, so one shared listener
 * can tell which row was tapped. Row views are recycled through a ViewHolder kept in the view's
 * tag.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.custom.timeselector.TextUtil;
import com.draretia.haipi.R;
import com.draretia.haipi.entity.AuthList;

import java.util.ArrayList;
import java.util.List;

public class AuthListAdapter extends BaseAdapter {

	private List<AuthList> list = new ArrayList<AuthList>();
	private LayoutInflater inflater;
	private View.OnClickListener authListener;
	private View.OnClickListener cancelAuthListener;

	public AuthListAdapter(Context arg0,List<AuthList> rows) {
		list = rows;
		inflater = LayoutInflater.from(arg0);
	}
	
	/**
	 * Listeners are attached only when getView first inflates a row view, so calling this after
	 * rows exist leaves those rows without the new listeners.
	 */
	public void setOnZdClickListener(View.OnClickListener listener,View.OnClickListener cancelListener) {
		this.authListener = listener;
		this.cancelAuthListener = cancelListener;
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_auth_list, null);
			holder = new ViewHolder();
			holder.tv_authStatus = (TextView) convertView.findViewById(R.id.tv_authStatus);
			holder.tv_eStoreName = (TextView) convertView.findViewById(R.id.tv_eStoreName);
			holder.tv_accountName = (TextView) convertView.findViewById(R.id.tv_account);
			holder.tv_auth = (TextView) convertView.findViewById(R.id.tv_auth);
			holder.tv_noAuth = (TextView) convertView.findViewById(R.id.tv_noAuth);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			
			if(authListener !=null){
				holder.tv_auth.setOnClickListener(authListener);
			}
			if(cancelAuthListener !=null){
				holder.tv_noAuth.setOnClickListener(cancelAuthListener);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AuthList authList = (AuthList) list.get(position);
		// Tags are reset on every bind because a recycled view may have shown another row.
		holder.tv_auth.setTag(authList);
		holder.tv_noAuth.setTag(authList);
		holder.tv_type.setText(authList.getAuthName());
		holder.tv_accountName.setText(authList.getResourceOwner());
		holder.tv_eStoreName.setText(authList.getCompanyName());
		// A null status falls into the unauthorised branch, since equalsIgnoreCase returns false
		// for null. Both branches set both buttons' visibility, so no state leaks from a recycled
		// row. An empty id hides whichever action button would otherwise show.
		if("Y".equalsIgnoreCase(authList.getAuthStatus())){
			holder.tv_authStatus.setText("已授权");
			holder.tv_auth.setVisibility(View.GONE);
			if(!TextUtil.isEmpty(authList.getId())){
				holder.tv_noAuth.setVisibility(View.VISIBLE);
			}else{
				holder.tv_noAuth.setVisibility(View.GONE);
			}
		}else{
			holder.tv_authStatus.setText("未授权");
			if(!TextUtil.isEmpty(authList.getId())){
				holder.tv_auth.setVisibility(View.VISIBLE);
			}else{
				holder.tv_auth.setVisibility(View.GONE);
			}
			holder.tv_noAuth.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView tv_type;
		TextView tv_authStatus;
		TextView tv_accountName;
		TextView tv_eStoreName;
		TextView tv_auth;
		TextView tv_noAuth;
	}
}
