/*
 * Binds a News item into one banner page: createView inflates the page layout once and keeps its
 * image and text views in fields. UpdateUI, which must follow createView, fills those views with
 * the title and loads the banner image from its URL.
 */
package com.draretia.haipi.library.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.News;
import com.draretia.haipi.util.ImageLoaderUtils;

public class AdverHolderView implements Holder<News>{
	
	private View view;
	private TextView textView;
	private ImageView imageView; 


	@SuppressLint("InflateParams")
	@Override
	public View createView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.viewfliper_item, null, false);
		imageView = (ImageView) view.findViewById(R.id.image);
		textView = (TextView) view.findViewById(R.id.text);
		return view;
	}

	@Override
	public void UpdateUI(Context context, int position, News data) {
		textView.setText(data.getTitle());
		ImageLoaderUtils.displayFromHttp(data.getBanner(), imageView);
	}


}
