/*
 * Binds a list of GoodsDetail entries to rows. Each row shows a size (or the colour when the size
 * is empty), the stock, an editable price, and a quantity with plus and minus buttons. The adapter
 * edits the caller's entries in place: the buttons change the quantity and call
 * notifyDataSetChanged, and text watchers parse the two fields back into price and quantity. After
 * each change the optional OnChangeListener is told, so the owner can recompute from the same
 * list. Rows are reused through a ViewHolder, so per-row data travels in view tags rather than
 * inside the listeners.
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
import com.draretia.haipi.entity.GoodsDetail;
import com.draretia.haipi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情编辑 dialog的选择尺码适配器
 */
public class PopupAdapterEdit extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list itself, so every edit lands in the
     * caller's GoodsDetail objects.
     */
    private List<GoodsDetail> list = new ArrayList<GoodsDetail>();
    private LayoutInflater inflater;
    /**
     * Optional; every change path checks it for null before calling it.
     */
    private OnChangeListener onChangeListener;

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public PopupAdapterEdit(Context context, List<GoodsDetail> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_popup_detail, null);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            // 库存
            holder.tv_stock = (TextView) convertView.findViewById(R.id.tv_stock);
            holder.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
            holder.tv_jia = (TextView) convertView.findViewById(R.id.tv_jia);
            holder.et_price = (EditText) convertView.findViewById(R.id.et_price);
            // Added once per inflated row; the watcher resolves the current position from
            // et_price's tag each time it runs.
            holder.et_price.addTextChangedListener(new PriceTextChangedListener(holder));
            holder.et_count = (EditText) convertView.findViewById(R.id.et_count);
            holder.et_count.addTextChangedListener(new MyTextChangedListener(holder));
            holder.tv_jia.setOnClickListener(new View.OnClickListener() {
                private GoodsDetail node;

                @Override
                public void onClick(View v) {
                    node = (GoodsDetail) v.getTag();
                    // Quantity 3 becomes 4; this path has no upper limit.
                    int num = node.getQuantity();
                    num = num + 1;
                    node.setQuantity(num);
                    // Rebinding redraws the count field with the new value, and that setText also
                    // fires the quantity watcher.
                    notifyDataSetChanged();
                    if (onChangeListener != null)
                        onChangeListener.onChangeListener();
                }
            });
            holder.tv_jian.setOnClickListener(new View.OnClickListener() {
                private GoodsDetail node;

                @Override
                public void onClick(View v) {
                    node = (GoodsDetail) v.getTag();
                    int num = node.getQuantity();
                    // Keeps the quantity at 0 or above: 1 becomes 0 and 0 stays 0, but the
                    // listener is still called.
                    if (num > 0)
                        node.setQuantity(num - 1);
                    notifyDataSetChanged();
                    if (onChangeListener != null)
                        onChangeListener.onChangeListener();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These tags must be set before the setText calls below. setText fires the watchers, which
        // unbox the tag as the position. On a fresh row a missing tag would throw; on a recycled
        // row the old position's entry would be overwritten.
        holder.et_count.setTag(position);
        holder.et_price.setTag(position);
        GoodsDetail entity = list.get(position);
        if (TextUtils.isEmpty(entity.getSize()))
            holder.tv_size.setText(entity.getColor());
        else
            holder.tv_size.setText(entity.getSize());
        // Concatenating with "" passes text; an int passed straight to setText would be read as a
        // string resource id.
        holder.tv_stock.setText(entity.getAvailableStore() + "");
        // Binding fires both watchers, so the formatted price and the quantity are parsed back
        // into this entity, and OnChangeListener is called for each field.
        String price = CommonUtils.formatAmount(entity.getPrice());
        holder.et_price.setText(price);
        holder.et_count.setText(entity.getQuantity() + "");
        holder.tv_jian.setTag(entity);
        holder.tv_jia.setTag(entity);
        // 0、可编辑价格；1、固定价格
        if (entity.getType() == 1) {
            // 0x000000 has a zero alpha byte, so the background is transparent. Any type other
            // than 1 leaves the price editable.
            holder.et_price.setBackgroundColor(0x000000);
            holder.et_price.setEnabled(false);
        } else {
            holder.et_price.setBackgroundResource(R.drawable.bg_grey_stroke);
            holder.et_price.setEnabled(true);
        }
        // Touching the count field lets its parent pass focus to children so the field can take
        // focus. Touching elsewhere on the row blocks descendant focus again. Both return false,
        // so normal touch handling still runs.
        holder.et_count.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((ViewGroup) v.getParent()).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                return false;
            }
        });
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((ViewGroup) v).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                return false;
            }
        });

        return convertView;
    }

    /**
     * Holds one row's views; it is created once per inflated row and kept in the row's tag.
     */
    private class ViewHolder {
        TextView tv_size;
        TextView tv_stock;
        TextView tv_jian;
        TextView tv_jia;
        EditText et_price;
        EditText et_count;
    }

    /**
     * Writes the count field back as the quantity of the entry at the position in et_count's tag.
     */
    private class MyTextChangedListener implements TextWatcher {
        public ViewHolder holder;

        public MyTextChangedListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder == null)
                return;
            int i = (Integer) holder.et_count.getTag();
            String countStr = s.toString();
            // An empty field counts as 0; text that parseInt rejects (e.g. a number too long for
            // an int) is cleared, which runs this watcher again with an empty field.
            if (TextUtils.isEmpty(countStr))
                list.get(i).setQuantity(0);
            else {
                try {
                    list.get(i).setQuantity(Integer.parseInt(countStr));
                } catch (NumberFormatException e) {
                    s.clear();
                    // Returns without notifying; the listener is called once, from the nested run
                    // started by the clear above.
                    return;
                }
            }
            if (onChangeListener != null)
                onChangeListener.onChangeListener();
        }
    }

    /**
     * Writes the price field back to the entry; "12.5" stores 12.5. Unlike the quantity watcher,
     * unparsable text stays in the field while the stored price becomes 0.00.
     */
    private class PriceTextChangedListener implements TextWatcher {
        public ViewHolder holder;

        public PriceTextChangedListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder == null)
                return;
            int i = (Integer) holder.et_price.getTag();
            String price = s.toString();
            // An empty field, or text that Double.parseDouble rejects, counts as 0.00.
            if (TextUtils.isEmpty(price))
                list.get(i).setPrice(0.00);
            else {
                try {
                    list.get(i).setPrice(Double.parseDouble(price));
                } catch (NumberFormatException e) {
                    list.get(i).setPrice(0.00);
                }
            }
            if (onChangeListener != null)
                onChangeListener.onChangeListener();
        }
    }

    /**
     * Takes no arguments; the owner reads the updated values from its own list.
     */
    public interface OnChangeListener {
        void onChangeListener();
    }
}
