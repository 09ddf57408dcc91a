/*
 * Binds each path in the shared static Bimp.drr list to a grid cell, loading it from disk when a
 * file exists at that path and over HTTP otherwise. The list is edited in place, so any other code
 * reading Bimp.drr sees deletions made here.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.draretia.haipi.R;
import com.draretia.haipi.library.takepicture.Bimp;
import com.draretia.haipi.util.ImageLoaderUtils;

import java.io.File;

/**
 * Picture grid over the shared Bimp.drr (server URLs or local paths). In edit mode each picture has
 * a delete mark and an add cell follows at position drr.size() while fewer than Bimp.maxSize are
 * held; the screens open the picture source when that cell is tapped.
 */
public class GridPicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private boolean isEdit;

	public GridPicAdapter(Context context) {
		this(context, false);
	}

	public GridPicAdapter(Context context, boolean isEdit) {
		inflater = LayoutInflater.from(context);
		this.isEdit = isEdit;
	}

	/**
	 * getCount depends on isEdit, so the grid is redrawn to add or drop the add cell and the
	 * delete marks.
	 */
	public void setEdit(boolean edit) {
		isEdit = edit;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 3 pictures in edit mode with room left give 4 cells, and the last one, at
		// position 3, is the add cell.
		if (isEdit && Bimp.drr.size() < Bimp.maxSize) {
			return Bimp.drr.size() + 1;
		}
		return Bimp.drr.size();
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so null comes back for it.
		return position < Bimp.drr.size() ? Bimp.drr.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_grid_pic, null);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled views keep their old image and listener, so each branch resets both the picture
		// and the delete mark.
		if (position == Bimp.drr.size()) {
			// 添加图片
			holder.iv_pic.setImageResource(R.drawable.icon_addpic_unfocused);
			holder.iv_delete.setVisibility(View.GONE);
		} else {
			String path = Bimp.drr.get(position);
			// 本地文件尚未上传，其余为服务器地址
			if (new File(path).exists()) {
				ImageLoaderUtils.displayFromSDCard(path, holder.iv_pic);
			} else {
				ImageLoaderUtils.displayFromHttp(path, holder.iv_pic);
			}
			holder.iv_delete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
			// The listener is set again on every bind so it removes this row's current position;
			// after removal the later paths shift down one and the refresh redraws them.
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bimp.drr.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_pic;
		ImageView iv_delete;
	}
}
