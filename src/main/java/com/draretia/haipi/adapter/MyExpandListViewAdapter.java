/*
 * Backs a two-level expandable cart list: each CartGoods is a group row and each of its CartItem
 * entries is a child row showing color, size, stock, an editable count and an editable price. Rows
 * use the view-holder pattern. Click handlers and text watchers are attached once, when a row is
 * inflated, and find their target through view tags that every bind resets, so a reused row acts
 * on the item it currently shows. Buttons and watchers change the shared list in place, and the
 * button handlers then call notifyDataSetChanged to rebind. getTotalCount and getSum read totals
 * from the groups for the caller.
 */
package com.draretia.haipi.adapter;

import android.annotation.SuppressLint;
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
import com.draretia.haipi.entity.CartGoods;
import com.draretia.haipi.entity.CartItem;
import com.draretia.haipi.entity.Tag;
import com.draretia.haipi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MyExpandListViewAdapter extends BaseExpandableListAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list, so every change made here
	 * lands in the caller's list.
	 */
	private List<CartGoods> list = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;
	public MyExpandListViewAdapter(Context context, List<CartGoods> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	/**
	 * 商品总数量
	 */
	public int getTotalCount() {
		// Adds each group's getProductNum. For example, groups with 2 and 3 give 5, and an empty
		// list gives 0.
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			count += list.get(i).getProductNum();
		}
		return count;
	}

	/**
	 * 商品的总金额
	 */
	public double getSum() {
		// Adds each group's getProductTotalPrice as a double; an empty list gives 0.
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			sum += list.get(i).getProductTotalPrice();
		}
		return sum;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final ChildViewHolder holder;
		// Listeners are attached only on this branch, so they must read position or item from tags
		// at event time, because the same views are later bound to other positions.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandlv_child_layout, null);
			holder = new ChildViewHolder();
			holder.tv_color = (TextView) convertView
					.findViewById(R.id.tv_color);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.tv_jianDiao = (TextView) convertView
					.findViewById(R.id.tv_jianDiao);
			holder.tv_stock = (TextView) convertView
					.findViewById(R.id.tv_stock);
			holder.tv_ganTan = (TextView) convertView
					.findViewById(R.id.tv_ganTan);
			holder.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
			holder.tv_jia = (TextView) convertView.findViewById(R.id.tv_jia);
			// 商品的价钱
			holder.et_price = (EditText) convertView.findViewById(R.id.et_price);
			// Each watcher keeps the holder it was created with and reads that holder's EditText
			// tag to find which item to update.
			holder.et_price.addTextChangedListener(new PriceChangedListener(holder));
			// 数量
			holder.et_count = (EditText) convertView
					.findViewById(R.id.et_count);
			holder.et_count.addTextChangedListener(new MyTextChangedListener(holder));
			
			/**
			 * 删除
			 */
			holder.tv_jianDiao.setOnClickListener(new View.OnClickListener() {
				private Tag node;

				@Override
				public void onClick(View v) {
					node = (Tag) v.getTag();
					// Removes the tagged child from its group; the group stays in the list even
					// when no children remain.
					list.get(node.getGroup()).getItems().remove(node.getChild());
					notifyDataSetChanged();
				}
			});
			/**
			 * +
			 */
			holder.tv_jia.setOnClickListener(new View.OnClickListener() {
				private CartItem node;
				@Override
				public void onClick(View v) {
					node = (CartItem) v.getTag();
					// The count may not exceed available stock. With a count of 5 and stock of 5,
					// 6 > 5 shows the toast and leaves the count unchanged.
					if((node.getGoodsNum()+1) > node.getAvaStock()){
						CommonUtils.showToast(context, "该商品库存不足");
						return;
					}
					node.setGoodsNum(node.getGoodsNum() + 1);
					notifyDataSetChanged();
				}
			});
			/**
			 * -
			 */
			holder.tv_jian.setOnClickListener(new View.OnClickListener() {
				private CartItem node;
				@Override
				public void onClick(View v) {
					node = (CartItem) v.getTag();
					int count = node.getGoodsNum();
					// The count stops at 0: 3 becomes 2 and 0 stays 0. The list is refreshed in
					// both cases.
					if (count > 0) {
						node.setGoodsNum(count - 1);
					}
					notifyDataSetChanged();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Tags are set before the setText calls below, because those calls fire the text watchers;
		// the watchers then write back into this item, not into the one the reused row showed
		// before.
		holder.et_count.setTag(new Tag(groupPosition, childPosition));
		holder.et_price.setTag(new Tag(groupPosition, childPosition));
		CartItem item = (CartItem) list.get(groupPosition).getItems()
				.get(childPosition);
		// In edit mode the delete, plus and minus controls appear and both fields accept input;
		// otherwise they are hidden and the fields are disabled.
		if (item.isShow()) {
			holder.tv_jianDiao.setVisibility(View.VISIBLE);
			holder.tv_jian.setVisibility(View.VISIBLE);
			holder.tv_jia.setVisibility(View.VISIBLE);
			holder.et_count.setEnabled(true);
			holder.et_price.setEnabled(true);
		} else {
			// INVISIBLE keeps the delete control's space in the layout, while GONE removes the
			// plus and minus controls from it.
			holder.tv_jianDiao.setVisibility(View.INVISIBLE);
			holder.tv_jian.setVisibility(View.GONE);
			holder.tv_jia.setVisibility(View.GONE);
			holder.et_count.setEnabled(false);
			holder.et_price.setEnabled(false);
		}

		holder.tv_color.setText(item.getColor());
		holder.tv_size.setText(item.getSize());
		holder.et_count.setText(item.getGoodsNum() + "");
		int stoce = item.getAvaStock();  // 从商品对象item中取库存
		// A count above stock shows the warning view and a different background. For example, a
		// count of 7 with stock 5 is flagged, and 5 with stock 5 is not.
		if (item.getGoodsNum() > stoce) {
			holder.tv_ganTan.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(Color.parseColor("#ffd2d2"));
		} else {
			holder.tv_ganTan.setVisibility(View.INVISIBLE);
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		holder.tv_stock.setText("(" + stoce + ")");
		holder.et_price.setText(CommonUtils.formatAmount(item.getPrice()));
		
		
		
		/**
		 * 给键盘加号减号和叉字符加Tag（含有位置信息）
		 */
		holder.tv_jia.setTag(item);
		holder.tv_jian.setTag(item);
		holder.tv_jianDiao.setTag(new Tag(groupPosition, childPosition));
		// Touching the count field lets its direct parent pass focus to children, so the field can
		// take focus. Returning false leaves the touch to normal handling.
		holder.et_count.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				ViewGroup p = (ViewGroup) v.getParent();
				p.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				return false;
			}
		});
		// Touching the row itself blocks focus to its children; the count field's own listener
		// above re-enables it.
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

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.expandlv_group_layout, null);
			holder = new GroupViewHolder();
			holder.tv_allGoodsName = (TextView) convertView
					.findViewById(R.id.tv_allGoodsName);
			holder.tv_totalCount = (TextView) convertView
					.findViewById(R.id.tv_totalCount);
			holder.iv_arrow = (ImageView) convertView
					.findViewById(R.id.iv_arrow);
			holder.tv_jianDiao = (TextView) convertView
					.findViewById(R.id.tv_jianDiao);
			holder.tv_jianDiao
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int group = (Integer) v.getTag();
							// Removes the whole group at the position tagged during the last bind,
							// along with all its children.
							list.remove(group);
							notifyDataSetChanged();
						}
					});
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		CartGoods cart = list.get(groupPosition);
		holder.tv_allGoodsName.setText(cart.getProductName());
		holder.tv_totalCount.setText("数量：" + cart.getProductNum());
		holder.tv_jianDiao.setTag(groupPosition);
		// In edit mode the group shows its delete control in place of the total count.
		if(cart.isShow()){
			holder.tv_jianDiao.setVisibility(View.VISIBLE);
			holder.tv_totalCount.setVisibility(View.GONE);
		}else{
			holder.tv_jianDiao.setVisibility(View.INVISIBLE);
			holder.tv_totalCount.setVisibility(View.VISIBLE);
		}
		if (isExpanded) {
			holder.iv_arrow.setImageResource(R.drawable.xiangshang);
		} else {
			holder.iv_arrow.setImageResource(R.drawable.xiangxia);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Positions shift after any removal, so ids are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected; all interaction goes through their own controls.
		return false;
	}

	class GroupViewHolder {
		TextView tv_allGoodsName;
		TextView tv_totalCount;
		TextView tv_jianDiao;
		ImageView iv_arrow;
	}

	class ChildViewHolder {
		TextView tv_color;
		TextView tv_size;
		TextView tv_jianDiao;
		TextView tv_stock;
		TextView tv_ganTan;
		TextView tv_jian;
		TextView tv_jia;
		EditText et_count;
		// 价钱
		EditText et_price;
	}

		/**
		 * 输入框数量变化的监听器
		 */
		private class MyTextChangedListener implements TextWatcher {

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
				// Empty text sets goodsNum to 0; any other text is parsed as an int. Text it rejects
				// is cleared, which sets 0.
				if (holder != null) {
					// The position is read when the text changes, so edits go to whichever item
					// the row is bound to at that moment.
					Tag tag = (Tag) holder.et_count.getTag();
					String numText = s.toString();
					if (TextUtils.isEmpty(numText)) {
						list.get(tag.getGroup()).getItems()
								.get(tag.getChild()).setGoodsNum(0);
					} else {
						// For example, "007" stores 7 and "-3" stores -3 unchanged. A value beyond
						// int range, such as "99999999999", throws and is cleared.
						try {
							list.get(tag.getGroup()).getItems()
									.get(tag.getChild()).setGoodsNum(Integer.parseInt(numText));
						} catch (NumberFormatException e) {
							s.clear();
						}
					}
				}
			}

		}

		private class PriceChangedListener implements TextWatcher {

			public ChildViewHolder holder;

			public PriceChangedListener(ChildViewHolder holder) {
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
					// The tag comes from the price field, which getChildView sets together with
					// the count field's tag.
					Tag tag = (Tag) holder.et_price.getTag();
					// The text is trimmed; empty text sets the price to 0, and anything else is
					// parsed as a double. Text that is not a number leaves the price as it was.
					String numText = s.toString().trim();
					if (TextUtils.isEmpty(numText)) {
						list.get(tag.getGroup()).getItems()
								.get(tag.getChild()).setPrice(0);
					} else {
						try {
							// For example, " 12.5 " stores 12.5 after trimming, and "1e3" stores
							// 1000.0.
							list.get(tag.getGroup()).getItems()
									.get(tag.getChild()).setPrice(Double.parseDouble(numText));
						} catch (NumberFormatException e) {
						}
					}
				}
			}

		}
}
