/*
 * Backs a two-level expandable list for stock intake: each RuKuEntity is a group row with an
 * image, a name and an edit/done toggle, and each of its Ruku entries is a child row with color,
 * size, price and an editable quantity. Listeners are attached once per inflated row and read
 * their target from view tags set on each bind. Edit mode is kept per group and copied onto every
 * child. Leaving edit mode reports the group through OnStatusChangeListener. Deleting a group's
 * last child reports the group through OnCleaerChangeListener and then removes it. All changes go
 * straight into the list passed to the constructor.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.RuKuEntity;
import com.draretia.haipi.entity.Ruku;
import com.draretia.haipi.entity.Tag;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 入库的适配器
 */
public class MyRukuAdapter extends BaseExpandableListAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list, so every change made here
	 * lands in the caller's list.
	 */
	private List<RuKuEntity> list = new ArrayList<RuKuEntity>();
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public MyRukuAdapter(Context context, List<RuKuEntity> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
		// Group images that fail to load show this placeholder instead.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// Handlers are attached only when a row is first inflated, so they take their item or
		// position from tags that each bind refreshes.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ruku_expandlv_child_layout,
					null);
			holder = new ChildViewHolder();
			holder.tv_color = (TextView) convertView
					.findViewById(R.id.tv_color);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_jianDiao = (TextView) convertView
					.findViewById(R.id.tv_jianDiao);
			holder.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
			holder.tv_jia = (TextView) convertView.findViewById(R.id.tv_jia);
			// 数量
			holder.et_count = (EditText) convertView
					.findViewById(R.id.et_count);
			holder.et_count
					.addTextChangedListener(new MyTextChangedListener(holder));
			/**
			 * 删除
			 */
			holder.tv_jianDiao.setOnClickListener(new View.OnClickListener() {
				private Tag node;

				@Override
				public void onClick(View v) {
					node = (Tag) v.getTag();
					list.get(node.getGroup()).getItems().remove(node.getChild());
					// When the deletion empties the group, the listener is called first, while the
					// group is still in the list, and then the group itself is removed.
					if (list.get(node.getGroup()).getItems().size() == 0) {
						if (onCleaerChangeListener != null) {
							onCleaerChangeListener.onCleaerChangeListener(list.get(node.getGroup()));
						}
						list.remove(node.getGroup());
					}

					notifyDataSetChanged();
				}
			});
			/**
			 * +
			 */
			holder.tv_jia.setOnClickListener(new View.OnClickListener() {
				private Ruku node;

				@Override
				public void onClick(View v) {
					node = (Ruku) v.getTag();
					// Unlike the cart adapter, there is no stock limit here; each click adds one.
					node.setQuantity(node.getQuantity() + 1);
					notifyDataSetChanged();
				}
			});
			/**
			 * -
			 */
			holder.tv_jian.setOnClickListener(new View.OnClickListener() {
				private Ruku node;

				@Override
				public void onClick(View v) {
					node = (Ruku) v.getTag();
					int count = node.getQuantity();
					// The quantity stops at 0: 2 becomes 1 and 0 stays 0. The list is refreshed in
					// both cases.
					if (count > 0) {
						node.setQuantity(count - 1);
					}
					notifyDataSetChanged();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// This tag is set before the quantity is written below, because that setText fires the
		// watcher; the watcher then updates this item rather than the row's previous one.
		holder.et_count.setTag(new Tag(groupPosition, childPosition));
		Ruku item = (Ruku) list.get(groupPosition).getItems()
				.get(childPosition);
		// The child's own show flag, copied from its group by the edit toggle, decides whether the
		// delete, plus and minus controls are shown and the quantity is editable.
		if (item.isShow()) {
			holder.tv_jianDiao.setVisibility(View.VISIBLE);
			holder.tv_jian.setVisibility(View.VISIBLE);
			holder.tv_jia.setVisibility(View.VISIBLE);
			holder.et_count.setEnabled(true);
		} else {
			holder.tv_jianDiao.setVisibility(View.INVISIBLE);
			holder.tv_jian.setVisibility(View.GONE);
			holder.tv_jia.setVisibility(View.GONE);
			holder.et_count.setEnabled(false);
		}
		holder.tv_color.setText(item.getColor());
		holder.tv_size.setText(item.getSize());
		// The raw price value is prefixed with the currency sign; for example, 12.5 is shown as
		// "¥12.5".
		holder.tv_price.setText("¥" + item.getPrice());
		holder.et_count.setText(item.getQuantity() + "");

		/**
		 * 给键盘加号减号和叉字符加Tag（含有位置信息）
		 */
		holder.tv_jia.setTag(item);
		holder.tv_jian.setTag(item);
		holder.tv_jianDiao.setTag(new Tag(groupPosition, childPosition));

		// Touching the quantity field lets its parent pass focus to children so the field can be
		// focused; returning false keeps normal touch handling.
		holder.et_count.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				ViewGroup p = (ViewGroup) v.getParent();
				p.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				return false;
			}
		});
		// Touching the row itself blocks child focus until the quantity field is touched again.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ViewGroup p = (ViewGroup) v;
				p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				return false;
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		GroupViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_group_ruku_list, null);
			holder = new GroupViewHolder();
			holder.iv_editStatus = (ImageView) view
					.findViewById(R.id.iv_editStatus);// 编辑状态按钮
			holder.iv_goods = (ImageView) view.findViewById(R.id.iv_goods);// 商品图片
			holder.tv_goodsName = (TextView) view.findViewById(R.id.tv_goodsName);// 商品名称
			holder.iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);// 箭头
			holder.tv_edit = (TextView) view.findViewById(R.id.tv_edit);// 编辑

			// This handler and the one on tv_edit below do the same thing, so both the icon and
			// the text toggle the group.
			holder.iv_editStatus.setOnClickListener(new View.OnClickListener() {
				private RuKuEntity item;

				@Override
				public void onClick(View v) {
					item = (RuKuEntity) v.getTag();
					boolean editStatus;
					// The new state is the opposite of the group's current one. It is applied to
					// the group and to every child so that child rows rebind with matching
					// controls.
					if (!item.isShow()) {
						editStatus = true;
					} else {
						editStatus = false;
					}
					item.setShow(editStatus);
					for (int i = 0; i < item.getItems().size(); i++) {
						Ruku ruku = (Ruku) item.getItems().get(i);
						ruku.setShow(editStatus);
					}
					notifyDataSetChanged();
					// Only the switch out of edit mode, when editing is done, is reported to the
					// listener, after the rows are refreshed.
					if (onStatusChangeListener != null && !editStatus) {
						onStatusChangeListener.onStatusChangeListener(item);
					}
				}
			});
			holder.tv_edit.setOnClickListener(new View.OnClickListener() {
				private RuKuEntity item;

				@Override
				public void onClick(View v) {
					item = (RuKuEntity) v.getTag();
					boolean editStatus;
					if (!item.isShow()) {
						editStatus = true;
					} else {
						editStatus = false;
					}
					item.setShow(editStatus);
					for (int i = 0; i < item.getItems().size(); i++) {
						Ruku ruku = (Ruku) item.getItems().get(i);
						ruku.setShow(editStatus);
					}
					notifyDataSetChanged();
					if (onStatusChangeListener != null && !editStatus) {
						onStatusChangeListener.onStatusChangeListener(item);
					}
				}
			});

			view.setTag(holder);
		} else {
			holder = (GroupViewHolder) view.getTag();
		}
		RuKuEntity item = list.get(groupPosition);

		// Loads the group's image path into the view through the xUtils bitmap loader, which uses
		// the placeholder set in the constructor if loading fails.
		bitmapUtils.display(holder.iv_goods, item.getImagePath());// 商品图片
		holder.tv_goodsName.setText(item.getName());// 商品名称
		holder.iv_editStatus.setTag(groupPosition);
		// 标记编辑/完成
		if (item.isShow()) {
			holder.iv_editStatus.setImageResource(R.drawable.wangcheng);
			holder.tv_edit.setTextColor(Color.parseColor("#FF800F"));
			holder.tv_edit.setText("完成");
		} else {
			holder.iv_editStatus.setImageResource(R.drawable.bianji);
			holder.tv_edit.setTextColor(Color.parseColor("#0184FF"));
			holder.tv_edit.setText("编辑");
		}
		if (isExpanded) {
			holder.iv_arrow.setImageResource(R.drawable.xiangshang);
		} else {
			holder.iv_arrow.setImageResource(R.drawable.xiangxia);
		}
		// The click handlers cast this tag to RuKuEntity, so this assignment, made after the one
		// above, is the one they see.
		holder.iv_editStatus.setTag(item);
		holder.tv_edit.setTag(item);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift when children or groups are removed.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Both listeners are optional; each call site checks for null before using it.
	 */
	private OnStatusChangeListener onStatusChangeListener;
	private OnCleaerChangeListener onCleaerChangeListener;

	public void setOnStatusChangeListener(
			OnStatusChangeListener onStatusChangeListener) {
		this.onStatusChangeListener = onStatusChangeListener;
	}

	public void setOnCleaerChangeListener(
			OnCleaerChangeListener onCleaerChangeListener) {
		this.onCleaerChangeListener = onCleaerChangeListener;
	}

	/**
	 * 当一个商家的所有商品都被移出时的回调
	 */
	public interface OnCleaerChangeListener {
		/**
		 * Receives the group whose last child was just deleted; it is still in the adapter's list
		 * during this call.
		 */
		void onCleaerChangeListener(RuKuEntity item);
	}

	public interface OnStatusChangeListener {
		/**
		 * Receives the group whose edit mode has just been switched off, after its flags have been
		 * changed.
		 */
		void onStatusChangeListener(RuKuEntity item);
	}

	class GroupViewHolder {
		TextView tv_edit;
		TextView tv_goodsName;
		ImageView iv_arrow;
		ImageView iv_editStatus;
		ImageView iv_goods;

	}

	class ChildViewHolder {
		TextView tv_color;
		TextView tv_size;
		// 价钱
		TextView tv_price;
		// 删除子商品文本框
		TextView tv_jianDiao;
		TextView tv_jian;
		TextView tv_jia;
		EditText et_count;
	}

	/**
	 * 输入框数量变化的监听器
	 */
	public class MyTextChangedListener implements TextWatcher {

		public ChildViewHolder holder;

		public MyTextChangedListener(ChildViewHolder holder) {
			this.holder = holder;
		}

		/**
		 * 当文字改变之前调用
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * 当文字改变的时候调用
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * 当文字改变之后调用
		 */
		@Override
		public void afterTextChanged(Editable s) {
			if (holder != null) {
				// The position is read from the field's tag at change time, so input goes to
				// whichever item the row is bound to now.
				Tag tag = (Tag) holder.et_count.getTag();
				String numText = s.toString();
				// Empty text sets the quantity to 0; any other text is parsed as an int. Text it
				// rejects is cleared, which sets 0.
				if (TextUtils.isEmpty(numText)) {
					list.get(tag.getGroup()).getItems().get(tag.getChild())
							.setQuantity(0);
				} else {
					try {
						// For example, "12" stores 12 and "-1" stores -1. A number beyond int
						// range throws and is cleared, which stores 0.
						list.get(tag.getGroup()).getItems().get(tag.getChild())
								.setQuantity(Integer.parseInt(numText));
					} catch (NumberFormatException e) {
						s.clear();
					}
				}
			}
		}

	}
}
