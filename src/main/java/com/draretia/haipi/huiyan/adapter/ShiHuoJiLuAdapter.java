/*
 * Backs a ListView of recognition history with one row per PosGoods. The constructor keeps the
 * caller's list by reference, so a caller that changes that list must call notifyDataSetChanged
 * afterwards. getView inflates a row only when no recycled view is offered. It caches the row's
 * five child views in a ViewHolder stored as the row's tag, then ViewHolder.setData fills them
 * from the goods at that position.
 */
package com.draretia.haipi.huiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.PosGoods;
import com.draretia.haipi.util.ImageLoaderUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for recognition history rows: the goods image (loaded from its HTTP path), name, tier, price and date.
 */
public class ShiHuoJiLuAdapter extends BaseAdapter {
	private BitmapUtils bitmapUtils;
	/**
	 * The empty list is replaced by the constructor's argument; passing null there would make
	 * getCount throw a NullPointerException.
	 */
	private List<PosGoods> list = new ArrayList<PosGoods>();
	private LayoutInflater inflater;
	public ShiHuoJiLuAdapter(Context context, List<PosGoods> list){
		this.list = list;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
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
		// The row position serves as the id, so ids follow positions and do not stay with an item
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_shihuojilu_layout, null);
			vh.iv_good = (ImageView) convertView.findViewById(R.id.iv_good);
			vh.tv_goodName = (TextView) convertView.findViewById(R.id.tv_goodName);
			vh.tv_vertion = (TextView) convertView.findViewById(R.id.tv_version);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			vh.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
			convertView.setTag(vh);
		} else {
			// A recycled row already carries the ViewHolder that was set as its tag when it was
			// first inflated.
			vh = (ViewHolder) convertView.getTag();
		}
		PosGoods item = list.get(position);
		vh.setData(item);
		return convertView;
	}
	class ViewHolder {
		ImageView iv_good;
		TextView tv_goodName;
		TextView tv_vertion;
		TextView tv_price;
		TextView tv_create_time;
		public void setData(PosGoods posGoods) {
			ImageLoaderUtils.displayFromHttp(posGoods.getImagePath(), iv_good);
			tv_goodName.setText(posGoods.getName());
			tv_vertion.setText(posGoods.getVersion());
			tv_price.setText("¥" + posGoods.getPriceText());
			tv_create_time.setText(posGoods.getCreateDate());
		}
	}
}
