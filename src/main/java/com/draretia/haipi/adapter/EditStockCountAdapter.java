/*
 * Shows an editable list of price tiers, each an AutoGe with a start quantity and a unit price,
 * and checks each edit when its field loses focus. getView fills each row, builds a range label
 * from this row's and the next row's start quantity, and tags both EditTexts with the row
 * position. onFocusChange reads that tag and hands the field to setCount or setPrice. Those keep
 * start quantities rising and prices falling down the list, write accepted values into the shared
 * list, and redraw only once the row's other field is set. countindex and priceindex remember the
 * last touched row so its field can take focus again after a redraw.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.AutoGe;
import com.draretia.haipi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑库存数量价格适配器
 */

public class EditStockCountAdapter extends BaseAdapter implements
		View.OnFocusChangeListener {

	private List<AutoGe> list = new ArrayList<AutoGe>();// 阶梯数据
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Row whose count field last got a touch-up; getView requests focus on that row's count field
	 * after a redraw, then resets this to -1.
	 */
	private int countindex = -1; // 标记数量输入位置
	/**
	 * Same as countindex, but for the price field.
	 */
	private int priceindex = -1; // 标记价格输入位置
	/**
	 * Unit word placed into every label and range text; setUnit changes it, and later binds pick
	 * it up.
	 */
	private String unit = "件";

	/**
	 * 设置单位
	 * @param unit 单位
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * 编辑库存数量价格适配器
	 * @param list 阶梯数据
	 * @param context
	 */
	public EditStockCountAdapter(List<AutoGe> list, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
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
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_new_edit_stock, null);
			vh.tv_autoGenerate = (TextView) convertView
					.findViewById(R.id.tv_autoGenerate);
			vh.et_count = (EditText) convertView.findViewById(R.id.et_count);
			vh.et_price = (EditText) convertView.findViewById(R.id.et_price);
			vh.tv_beizhu = (TextView) convertView.findViewById(R.id.tv_beizhu);
			vh.text2 = (TextView) convertView.findViewById(R.id.text2);
			// Registered only when a row is inflated; recycled rows keep this adapter as their
			// focus listener.
			vh.et_count.setOnFocusChangeListener(this);
			vh.et_price.setOnFocusChangeListener(this);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (position == 0) {
			vh.et_count.setHint("请输入起订量");
		} else {
			vh.et_count.setHint("请输入数量");
		}
		AutoGe n = list.get(position);
		// Re-tagged on every bind because recycled rows move between positions; setCount and
		// setPrice read this tag to find the AutoGe to change.
		vh.et_count.setTag(position);
		vh.et_price.setTag(position);
		vh.text2.setText("产品单价（元/" + unit + "）：");

		// Cleared first so a recycled row shows no stale label while its tier is incomplete.
		vh.tv_autoGenerate.setText("");
		// The last tier has no upper bound, so its label is open-ended with "≥".
		if (position == list.size() - 1) {
			if (n.getPrice() != 0 && n.getStartQuantity() != 0) {
				String autoText = "≥" + n.getStartQuantity() + unit + "："
						+ n.getPrice() + "元/" + unit;
				n.setAutoText(autoText);
				vh.tv_autoGenerate.setText(autoText);
			}
		} else {
			if (n.getPrice() != 0 && n.getStartQuantity() != 0) {
				AutoGe n2 = (AutoGe) getItem(position + 1);
				String autoText;
				// A next start quantity of 0 means not entered yet, so the label stays open-ended.
				// For example, quantity 10, next 50, price 5.0 and unit 件 give "10-50件：5.0元/件".
				if (n2.getStartQuantity() == 0) {
					autoText = "≥" + n.getStartQuantity() + unit + "："
							+ n.getPrice() + "元/" + unit;
				} else {
					autoText = n.getStartQuantity() + "-"
							+ n2.getStartQuantity() + unit + "：" + n.getPrice()
							+ "元/" + unit;
				}
				n.setAutoText(autoText);
				vh.tv_autoGenerate.setText(autoText);
			}
		}
		vh.et_count.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					countindex = position;
				}
				// Returning false lets the EditText still handle the touch and take focus.
				return false;
			}
		});
		if (countindex != -1 && countindex == position) {
			vh.et_count.requestFocus();
			countindex = -1;
		}
		if (n.getStartQuantity() == 0) {
			vh.et_count.setText("");
		} else {
			vh.et_count.setText(n.getStartQuantity() + "");
		}
		// Moves the cursor to the end of the refilled text.
		vh.et_count.setSelection(vh.et_count.getText().length());
		vh.et_price.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					priceindex = position;
				}
				return false;
			}
		});
		if (priceindex != -1 && priceindex == position) {
			vh.et_price.requestFocus();
			priceindex = -1;
		}
		if (n.getPrice() == 0) {
			vh.et_price.setText("");
		} else {
			vh.et_price.setText(CommonUtils.formatAmount(n.getPrice()) + "");
		}
		vh.et_price.setSelection(vh.et_price.getText().length());
		// The note view shows only under the last tier.
		if (position == list.size() - 1) {
			vh.tv_beizhu.setVisibility(View.VISIBLE);
		} else {
			vh.tv_beizhu.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_autoGenerate;
		EditText et_count, et_price;
		TextView tv_beizhu;
		TextView text2;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		boolean result = hasFocus;
		// Checks run only on focus loss. A parse failure, such as non-digit or overflowing input,
		// is printed here and leaves the entity unchanged.
		if (!result) {
			try {
				switch (v.getId()) {
				case R.id.et_count:
					EditText et = (EditText) v;
					setCount(et);
					break;
				case R.id.et_price:
					EditText et_price = (EditText) v;
					setPrice(et_price);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rejected input clears the field and shows a toast; accepted input is stored on the row's
	 * AutoGe.
	 */
	private void setCount(EditText et_count) {
		int index = (Integer) et_count.getTag();
		AutoGe n = (AutoGe) getItem(index);
		String text = et_count.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			int count = Integer.parseInt(text);
			if (index == 0) {
				// With a single tier, any non-zero quantity is accepted and 0 is rejected.
				if (list.size() == 1) {
					if (count == 0) {
						et_count.setText("");
						CommonUtils.showMyToast(context, "起订量必须>0");
					} else {
						n.setStartQuantity(count);
						if (n.getPrice() != 0) {
							notifyDataSetChanged();
						}
					}
				} else {
					AutoGe n2 = list.get(1);
					// The first of several tiers must be below the second's start, or the second
					// must still be empty (0) and the count positive.
					if (n2.getStartQuantity() > count
							|| (n2.getStartQuantity() == 0 && count > 0)) {
						n.setStartQuantity(count);
						if (n.getPrice() != 0) {
							notifyDataSetChanged();
						}
					} else {
						et_count.setText("");
						CommonUtils.showToast(context, "价格区间的数量必须后者大于前者");
					}
				}
			} else if (index == list.size() - 1) {
				AutoGe n2 = list.get(index - 1);
				// The last tier must start strictly above the previous tier's start.
				if (n2.getStartQuantity() < count) {
					n.setStartQuantity(count);
					if (n.getPrice() != 0) {
						notifyDataSetChanged();
					}
				} else {
					et_count.setText("");
					CommonUtils.showToast(context, "价格区间的数量必须后者大于前者");
				}
			} else {
				AutoGe n2 = list.get(index - 1);
				AutoGe n3 = list.get(index + 1);
				// A middle tier must lie strictly between its neighbours, and an empty next tier
				// lifts the upper bound. With neighbours 10 and 50, 30 is accepted while 10 or 50
				// is rejected.
				if (count > n2.getStartQuantity()
						&& (count < n3.getStartQuantity() || n3.getStartQuantity() == 0)) {
					n.setStartQuantity(count);
					if (n.getPrice() != 0) {
						notifyDataSetChanged();
					}
				} else {
					et_count.setText("");
					CommonUtils.showToast(context, "价格区间的数量必须后者大于前者");
				}
			}
		}
	}

	/**
	 * Same accept-or-clear pattern as setCount, but prices must fall from top to bottom.
	 */
	private void setPrice(EditText et_price) {
		int index = (Integer) et_price.getTag();
		AutoGe n = (AutoGe) getItem(index);
		String text = et_price.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			Double price = Double.parseDouble(text);
			if (index == 0) {
				if (list.size() == 1) {
					if (price == 0) {
						et_price.setText("");
						CommonUtils.showMyToast(context, "产品单价必须>0");
					} else {
						n.setPrice(price);
						if (n.getStartQuantity() != 0) {
							notifyDataSetChanged();
						}
					}
				} else {
					AutoGe n2 = list.get(1);
					// The first tier is rejected only when the next price is higher, so an equal
					// price or an unset (0) next price is accepted.
					if (n2.getPrice() > price) {
						et_price.setText("");
						CommonUtils.showToast(context, "产品单价必须下面价格小于上面价格");
					} else {
						n.setPrice(price);
						if (n.getStartQuantity() != 0) {
							notifyDataSetChanged();
						}
					}
				}
			} else if (index == list.size() - 1) {
				AutoGe n2 = list.get(index - 1);
				// The last tier must be strictly cheaper than the one above it.
				if (n2.getPrice() > price) {
					n.setPrice(price);
					if (n.getStartQuantity() != 0) {
						notifyDataSetChanged();
					}
				} else {
					et_price.setText("");
					CommonUtils.showToast(context, "产品单价必须下面价格小于上面价格");
				}
			} else {
				AutoGe n2 = list.get(index - 1);
				AutoGe n3 = list.get(index + 1);
				// A middle price must lie strictly between its neighbours. With 10.0 above and 6.0
				// below, 8.0 passes while 6.0 fails.
				if (price < n2.getPrice() && price > n3.getPrice()) {
					n.setPrice(price);
					if (n.getStartQuantity() != 0) {
						notifyDataSetChanged();
					}
				} else {
					et_price.setText("");
					CommonUtils.showToast(context, "产品单价必须下面价格小于上面价格");
				}
			}
		}
	}

}
