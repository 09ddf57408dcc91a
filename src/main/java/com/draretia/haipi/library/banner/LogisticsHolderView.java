/*
 * Binds a SendGoods shipment line into one page. createView inflates the item layout and keeps its
 * image and two text views. UpdateUI then shows the goods name, a whole-number quantity with its
 * unit, and the product image.
 */
package com.draretia.haipi.library.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.SendGoods;
import com.draretia.haipi.util.ImageLoaderUtils;

public class LogisticsHolderView implements Holder<SendGoods>{
	
	private View view;
	private ImageView imageView;
	private TextView tv_introduction,tv_count;


	@SuppressLint("InflateParams")
	@Override
	public View createView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.logistics_item, null, false);
		imageView = (ImageView) view.findViewById(R.id.img_product);
		tv_introduction = (TextView) view.findViewById(R.id.tv_introduction);
		tv_count = (TextView) view.findViewById(R.id.tv_count);
		return view;
	}

	@Override
	public void UpdateUI(Context context, int position, SendGoods data) {
		tv_introduction.setText(data.getGoodName());
		// The quantity string is parsed as a double and truncated toward zero, so "2.8" with unit
		// "box" shows "2box"; a null or non-numeric quantity throws.
		tv_count.setText((int)Double.parseDouble(data.getQuantity()) + data.getUnit());
		// With no image URL, the loader cancels a pending load and shows its placeholder.
		if (!TextUtils.isEmpty(data.getImgUrl())) {
			ImageLoaderUtils.displayFromHttp(data.getImgUrl(), imageView);
		} else {
			ImageLoaderUtils.displayFromHttp(null, imageView);
		}
	}


}
