/*
 * Renders one page as a grid of Icon cells and forwards taps. The click listener comes in through
 * the constructor, and createView inflates the GridView. Each UpdateUI call then builds a fresh
 * adapter over that page's icon list and replaces the item-click listener.
 */
package com.draretia.haipi.library.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.draretia.haipi.R;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.Icon;

import java.util.List;

public class WorkHolderView implements Holder<List<Icon>>{
	
	private GridView view;
	private OnGridClick mOnGridClick;


	@SuppressLint("InflateParams")
	@Override
	public View createView(Context context) {
		view = (GridView) LayoutInflater.from(context).inflate(R.layout.viewpager_one, null, false);
		return view;
	}

	@Override
	public void UpdateUI(Context context, int position, final List<Icon> list) {
		// A new adapter per call keeps a reused page from showing the previous list.
		final CommonAdapter<Icon> adapter = new CommonAdapter<Icon>(context, list, R.layout.grid_item) {

			@Override
			public void convert(ViewHolder helper, Icon item) {
				helper.setImageResource(R.id.image, item.getIcon());
				helper.setText(R.id.text, item.getText());
			}
		};
		
		view.setAdapter(adapter);

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Icon icon =  (Icon) adapter.getItem(position);
				// The callback receives the tapped item's getIcon value, the same value drawn as
				// the cell image, not the grid position.
				mOnGridClick.onclick(icon.getIcon());
			}
		});
	
	}

	public interface OnGridClick{
		public void onclick(int position);
	}

	public WorkHolderView(OnGridClick onGridClick) {
		mOnGridClick = onGridClick;
	}

}
