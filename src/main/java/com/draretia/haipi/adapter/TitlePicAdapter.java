/*
 * Binds each TitlePic group to a row with an editable title and an inner grid of its pictures.
 * Title edits flow back into the group through a watcher that finds the group by the position
 * stored in the EditText's tag. The inner PicAdapter works on the group's own picture list, so
 * deletions change the TitlePic directly.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.TitlePic;
import com.draretia.haipi.util.ImageLoaderUtils;
import com.draretia.haipi.widget.ScrolGridView;

import java.util.List;

/**
 * 图文详情分组：每组一个标题和一组图片(1688 图片路径)。图片格子最后是"添加"格，点它回调
 * OnLastPicListener 并带上组的位置。
 */
public class TitlePicAdapter extends BaseAdapter {
	private List<TitlePic> list;
	private LayoutInflater inflater;
	private OnLastPicListener onLastPicListener;

	public interface OnLastPicListener {
		void onLastPicListener(int index);
	}

	public TitlePicAdapter(Context context, List<TitlePic> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void setonLastPicListener(OnLastPicListener onLastPicListener) {
		this.onLastPicListener = onLastPicListener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_title_pic, null);
			holder.et_title = (EditText) convertView.findViewById(R.id.et_title);
			holder.gv_pic = (ScrolGridView) convertView.findViewById(R.id.gv_pic);
			// 标题按 tag 上的位置写回对应的组
			holder.et_title.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					int i = (Integer) holder.et_title.getTag();
					list.get(i).setTitle(s.toString());
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TitlePic item = list.get(position);
		// The tag must be set before setText, because setText fires the watcher; with the old tag
		// still in place, the new title would be written into the previous group.
		holder.et_title.setTag(position);
		holder.et_title.setText(item.getTitle());
		// A new inner adapter is made on every bind, over the group's own list rather than a copy.
		holder.gv_pic.setAdapter(new PicAdapter(item.getList()));
		holder.gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				// Only the trailing add cell, whose index equals the picture count, triggers the
				// callback, and the callback receives the outer group position.
				if (i == item.getList().size() && onLastPicListener != null) {
					onLastPicListener.onLastPicListener(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		EditText et_title;
		ScrolGridView gv_pic;
	}

	/**
	 * One group's pictures plus the add cell at the end.
	 */
	class PicAdapter extends BaseAdapter {
		private List<String> pics;

		PicAdapter(List<String> pics) {
			this.pics = pics;
		}

		@Override
		public int getCount() {
			// Always one more than the number of pictures, for the add cell; this adapter sets no
			// upper limit.
			return pics.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < pics.size() ? pics.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_grid_pic, null);
			}
			// No holder is used here, so both views are looked up on each bind.
			ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			ImageView iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			if (position == pics.size()) {
				iv_pic.setImageResource(R.drawable.icon_addpic_unfocused);
				iv_delete.setVisibility(View.GONE);
			} else {
				// Stored paths are relative and are joined to a fixed image host before loading.
				ImageLoaderUtils.displayFromHttp("https://cbu01.alicdn.com/" + pics.get(position), iv_pic);
				iv_delete.setVisibility(View.VISIBLE);
				iv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the picture from the shared group list and refreshes only this
						// inner grid; the positions after it move down one.
						pics.remove(position);
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
	}
}
