/*
 * Backs a photo-picking grid over a list of ImageItem entries, toggling each item's isSelected
 * flag on tap. Picks made here are counted in selectTotal and their paths kept in the public
 * selected list. The cap adds that count to the entries already in Bimp.drr and compares the sum
 * with Bimp.maxSize. Each change in count goes to the optional TextCallback, and a tap past the
 * cap posts message 0 to the constructor's Handler instead.
 */
package com.draretia.haipi.library.takepicture;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
   /**
    * Paths in the order they were picked; a deselect removes the first equal path.
    */
   public ArrayList<String> selected = new ArrayList<String>();
   
   
	/**
	 * Views of one cell, stored in the cell's tag so recycled cells skip findViewById.
	 */
	class Holder {
		private ImageView iv;
		private ImageView selected;
		private TextView item_image_grid_text;
	}

	final String TAG = getClass().getSimpleName();
	private Handler mHandler;

	private LayoutInflater inflater; // 视图容器
	private List<ImageItem> list;
	private TextCallback textcallback = null;

	/**
	 * Counts only toggles made through this adapter; items already flagged isSelected when the
	 * list arrives are not included.
	 */
	private int selectTotal = 0;

	public interface TextCallback {
		public void onListen(int count);
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) {
		inflater = LayoutInflater.from(act);

		this.list = list;
		this.mHandler = mHandler;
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

		Holder holder = null;
		if (convertView == null) {

			holder = new Holder();

			convertView = inflater.inflate(R.layout.item_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView
					.findViewById(R.id.isselected);
			holder.item_image_grid_text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ImageItem item = list.get(position);

		// Clears the image left in a recycled cell and tags the view with this item's path before
		// loading it from storage.
		holder.iv.setImageResource(-1);
		holder.iv.setTag(item.imagePath);
		if (holder.iv.getTag() != null
				&& holder.iv.getTag().equals(item.imagePath)) {
			ImageLoaderUtils.displayFromSDCard(item.imagePath, holder.iv);
		}

		// The check mark and frame are redrawn from the item's flag, since a recycled cell may
		// still show another item's state.
		if (item.isSelected) {
			holder.selected.setImageResource(R.drawable.icon_data_select);
			holder.item_image_grid_text.setBackgroundResource(R.drawable.bgd_relatly_line);
		} else {
			holder.selected.setImageResource(-1);
			holder.item_image_grid_text.setBackgroundColor(Color.TRANSPARENT);
		}

		final Holder finalHolder = holder;
		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String path = list.get(position).imagePath;
				// With maxSize 9 and six paths in Bimp.drr, two picks here give 8 < 9, so a tap
				// toggles. After a third pick the sum is 9, and taps then only deselect; a tap on
				// an unselected cell sends the limit message.
				if (Bimp.drr.size() + selectTotal < Bimp.maxSize) {
					item.isSelected = !item.isSelected;
					if (item.isSelected == true) {
						finalHolder.selected
								.setImageResource(R.drawable.icon_data_select);
						finalHolder.item_image_grid_text.setBackgroundResource(R.drawable.bgd_relatly_line);
						selectTotal++;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						selected.add(path);
					} else if (item.isSelected == false) {
						finalHolder.selected.setImageResource(-1);
						finalHolder.item_image_grid_text.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						selected.remove(path);
					}
				} else if (Bimp.drr.size() + selectTotal >= Bimp.maxSize) {
					if (item.isSelected == true) {
						item.isSelected = !item.isSelected;
						finalHolder.selected.setImageResource(-1);
						finalHolder.item_image_grid_text.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						selected.remove(path);
					} else {
						// limit reached: let the handler notify the user
						Message message = Message.obtain(mHandler, 0);
						message.sendToTarget();
					}
				}
			}
		});

		return convertView;
	}

}
