/*
 * Binds a list of StockCountEntity rows to editable list items, each showing a type label and
 * fields for count, price, cargo number and retail price. Every EditText carries its row position
 * as a tag, refreshed on each getView, and the watchers attached once per inflated view read that
 * tag to write edits straight back into the caller's list. Count edits also notify an optional
 * OnChangeListener, so a caller can re-read getTotalCount. Focus on the count and price fields is
 * carried across rebinds by countindex and priceindex, which are set on touch-up and used up when
 * that row is next drawn.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.StockCountEntity;
import com.draretia.haipi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MyStockCountAdapter extends BaseAdapter {
    /**
     * Replaced in the constructor by the caller's list reference, so every watcher edit changes
     * the caller's entities directly.
     */
    private List<StockCountEntity> list = new ArrayList<StockCountEntity>();
    private LayoutInflater inflater;
    private OnChangeListener changeListener;
    /**
     * Position of the row whose count field was last touched, or -1 when nothing is pending;
     * getView gives that row's count field focus once, then resets it to -1.
     */
    private int countindex = -1;
    /**
     * Same scheme as countindex, for the price field.
     */
    private int priceindex = -1;

    public MyStockCountAdapter(Context c, List<StockCountEntity> l) {
        inflater = LayoutInflater.from(c);
        list = l;
    }

    /**
     * Sums every row's count; an empty list gives 0. A row whose count field was cleared counts as
     * 0, because empty text is written back as 0.
     */
    public int getTotalCount() {
        int sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum = sum + list.get(i).getCount();
        }
        return sum;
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
        // The row position doubles as the item ID.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and watchers attached only here. The watchers hold the holder rather
        // than a position, so they stay correct when the view is recycled for another row, because
        // the tags below are refreshed on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_stock_count, null);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.et_count = (EditText) convertView
                    .findViewById(R.id.et_stockCount);
            holder.et_price = (EditText) convertView
                    .findViewById(R.id.et_stockPrice);
            holder.et_huohao = (EditText) convertView
                    .findViewById(R.id.et_huohao);
            holder.et_retailPrice = (EditText) convertView
                    .findViewById(R.id.et_retailPrice);
            holder.tv_countText = (TextView) convertView
                    .findViewById(R.id.tv_countText);
            holder.tv_priceText = (TextView) convertView
                    .findViewById(R.id.tv_priceText);
            holder.et_count.addTextChangedListener(new MyTextChangedListener(
                    holder));
            holder.et_price.addTextChangedListener(new PriceTextChangedListener(
                    holder));
            holder.et_retailPrice.addTextChangedListener(new RetailListener(
                    holder));
            holder.et_huohao.addTextChangedListener(new HuohaoListener(holder));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StockCountEntity entity = list.get(position);
        // The tags must be set before any setText below. setText fires the watchers, which use the
        // tag to pick the row; with a stale tag from a recycled view, this row's values would be
        // written into the row the view showed before. Binding the count also fires
        // changeListener, since the count watcher runs.
        holder.et_count.setTag(position);
        holder.et_price.setTag(position);
        holder.et_huohao.setTag(position);
        holder.et_retailPrice.setTag(position);
        holder.tv_countText.setText(CommonUtils.change("库存*", 0, 2, "#000000"));
        holder.tv_priceText.setText(CommonUtils.change("价格*", 0, 2, "#000000"));
        String type = entity.getType();

        holder.tv_type.setText(type);
        // A new listener is set on each bind so it captures this call's position. Returning false
        // lets the EditText still handle the touch and take focus.
        holder.et_count.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {//触摸了,抬起（即触摸完毕）
                    countindex = position;//把当前点击的输入框 的下标赋给全局变量
                }
                return false;
            }
        });
        // Focus is cleared on every bind so a recycled view does not keep focus from its previous
        // row. Only the row recorded by the last touch-up gets focus back, and only once, because
        // the index is then reset.
        holder.et_count.clearFocus();
        if (countindex != -1) {
            if (countindex == position) {
                holder.et_count.requestFocus();
                countindex = -1;
            }
        }
        // Zero is shown as an empty field. The count watcher stores 0 for empty text, so the two
        // stay consistent.
        if (entity.getCount() == 0) {
            holder.et_count.setText("");
        } else {
            holder.et_count.setText(entity.getCount() + "");
            // Puts the cursor after the last digit.
            holder.et_count.setSelection(holder.et_count
                    .getText().length());
        }
        holder.et_price.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {//触摸了,抬起（即触摸完毕）
                    priceindex = position;//把当前点击的输入框 的下标赋给全局变量
                }
                return false;
            }
        });
        holder.et_price.clearFocus();
        if (priceindex != -1) {
            if (priceindex == position) {
                holder.et_price.requestFocus();
                priceindex = -1;
            }
        }
        // A price of 0.0 is shown as an empty field, which the price watcher turns back into 0.00.
        // Unlike the count field, the cursor is moved to the end in both cases.
        if (entity.getPifaPrice() == 0.0) {
            holder.et_price.setText("");
        } else {
            holder.et_price.setText(CommonUtils.formatAmount(entity.getPifaPrice()));
        }
        holder.et_price.setSelection(holder.et_price
                .getText().length());
        // HuohaoListener ignores empty text, so clearing this field in the UI leaves the old
        // stored cargo number.
        holder.et_huohao.setText(entity.getCargoNumber());
        if (entity.getRetailPrice() == 0.0) {
            holder.et_retailPrice.setText("");
        } else {
            // Plain double-to-string concatenation: 12.5 shows "12.5" and 12.0 shows "12.0".
            holder.et_retailPrice.setText(entity.getRetailPrice()+"");
        }
        return convertView;
    }

    /**
     * One holder is made per inflated view and kept as that view's tag.
     */
    private class ViewHolder {
        TextView tv_type, tv_priceText, tv_countText;
        EditText et_count, et_price, et_huohao, et_retailPrice;
    }

    /**
     * Writes non-empty text to the tagged row's cargo number. Empty text is ignored, so an emptied
     * field never clears the stored value.
     */
    public class HuohaoListener implements TextWatcher {
        public ViewHolder holder;

        public HuohaoListener(ViewHolder h) {
            this.holder = h;
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                int postion = (Integer) holder.et_huohao.getTag();
                String content = s.toString();
                if (!TextUtils.isEmpty(content)) {
                    list.get(postion).setCargoNumber(content);
                }
            }
        }
    }

    /**
     * Empty text stores 0.00; otherwise text that Double.parseDouble accepts sets the tagged row's
     * retail price, and other text leaves it as it was.
     */
    public class RetailListener implements TextWatcher {
        public ViewHolder holder;

        public RetailListener(ViewHolder h) {
            this.holder = h;
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                int postion = (Integer) holder.et_retailPrice.getTag();
                String content = s.toString();
                if (TextUtils.isEmpty(content)) {
                    list.get(postion).setRetailPrice(0.00);
                } else {
                    // Text such as "1.2." stays visible while the stored retail price keeps its
                    // last valid value.
                    try {
                        list.get(postion)
                                .setRetailPrice(Double.parseDouble(content));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
    }

    /**
     * Follows the same rule as RetailListener, applied to the tagged row's pifa price through
     * setPifaPrice. For example, "8.5" stores 8.5, an empty field stores 0.00, and "8..5" leaves
     * the stored value unchanged.
     */
    public class PriceTextChangedListener implements TextWatcher {
        public ViewHolder holder;

        public PriceTextChangedListener(ViewHolder h) {
            this.holder = h;
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                int postion = (Integer) holder.et_price.getTag();
                String content = s.toString();
                if (TextUtils.isEmpty(content)) {
                    list.get(postion).setPifaPrice(0.00);
                } else {
                    try {
                        list.get(postion)
                                .setPifaPrice(Double.parseDouble(content));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
    }

    /**
     * Non-empty text that parses as an int is stored as the tagged row's count, and empty text
     * stores 0; either way changeListener is then told. Unparsable text changes nothing and sends
     * no notice.
     */
    public class MyTextChangedListener implements TextWatcher {
        public ViewHolder holder;

        public MyTextChangedListener(ViewHolder h) {
            this.holder = h;
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                // Set in getView before the field's text, so this is the row currently bound to
                // the view.
                int postion = (Integer) holder.et_count.getTag();
                String count = s.toString();
                if (TextUtils.isEmpty(count)) {
                    list.get(postion).setCount(0);
                    if (changeListener != null) {
                        changeListener.onChange();
                    }
                } else {
                    try {
                        // Integer.parseInt rejects text such as "12a" or "3000000000" (beyond int
                        // range). These leave the count unchanged and send no notice.
                        int c = Integer.parseInt(count);
                        list.get(postion).setCount(c);
                        if (changeListener != null) {
                            changeListener.onChange();
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
    }

    /**
     * Fired only after a count is stored (0 for an emptied field), never for price, retail price or
     * cargo number edits.
     */
    public interface OnChangeListener {
        public void onChange();
    }

    /**
     * Only one listener is held: a later call replaces it, and null stops the notices.
     */
    public void setChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

}
