/*
 * Backs an editing list in a popup where each goods variant row shows its size (or its color when
 * size is empty), available stock, editable price and quantity fields, and minus and plus buttons.
 * Every edit is written straight into the GoodsDetail objects of the caller's list and then
 * reported through the optional OnChangeListener, which passes no data, so the caller re-reads
 * those same objects. Text watchers and button listeners are attached once per inflated row and
 * find their item when they fire: the watchers through the position kept as the field's tag, and
 * the buttons through the GoodsDetail kept as their tag, both refreshed on every bind. Binding
 * sets the field texts, which runs the watchers too.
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
 * 详情修改弹框列表
 */
public class PopUpAdapter extends BaseAdapter{
    private List<GoodsDetail> list = new ArrayList<GoodsDetail>();
    private LayoutInflater inflater;
    /**
     * Used only to show the toast for a malformed price.
     */
    private Context mContext;
    public PopUpAdapter(List<GoodsDetail> list,Context context){
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.mContext = context;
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
        ViewHolder viewHolder;
        if(null == convertView){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_popup_detail_edit,null);

            viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            viewHolder.tv_stock = (TextView) convertView.findViewById(R.id.tv_stock);
            viewHolder.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
            viewHolder.tv_jia = (TextView) convertView.findViewById(R.id.tv_jia);
            viewHolder.et_price = (EditText) convertView.findViewById(R.id.et_price);
            // Watchers are added only when a row is first inflated; adding them on every bind
            // would stack extra watchers on recycled rows.
            viewHolder.et_price.addTextChangedListener(new PriceTextChangedListener(viewHolder));
            viewHolder.et_count = (EditText) convertView.findViewById(R.id.et_count);
            viewHolder.et_count.addTextChangedListener(new MyTextChangedListener(viewHolder));

            viewHolder.tv_jia.setOnClickListener(new View.OnClickListener() {

                private GoodsDetail node;
                @Override
                public void onClick(View v) {
                    // The item comes from the button's tag, set on each bind, so a recycled row
                    // always changes the item it currently shows.
                    node = (GoodsDetail) v.getTag();
                    int count = node.getQuantity();
                    count++;
                    node.setQuantity(count);
                    // The rebind sets et_count's text, which runs MyTextChangedListener and writes
                    // the same count back before the listener below is notified.
                    notifyDataSetChanged();//会更新所有的ListView
                    if(onChangeListener != null){
                        onChangeListener.onChangeListener();
                    }
                }
            });
            viewHolder.tv_jian.setOnClickListener(new View.OnClickListener() {
                private GoodsDetail node;
                @Override
                public void onClick(View v) {
                    node = (GoodsDetail) v.getTag();
                    int count = node.getQuantity();
                    // Minus stops at 0; a click at 0 still refreshes the list and notifies the
                    // listener.
                    if(count > 0){
                        count--;
                        node.setQuantity(count);
                    }
                    notifyDataSetChanged();//会更新所有的ListView
                    if(onChangeListener != null){
                        onChangeListener.onChangeListener();
                    }
                }
            });
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Tags are set before the setText calls below, because those calls run the watchers, which
        // must write into this position's item and not the one a recycled row showed before.
        viewHolder.et_count.setTag(position);
        viewHolder.et_price.setTag(position);
        GoodsDetail detailNode = list.get(position);
        // Rows without a size fall back to showing the color in the same field.
        if(!TextUtils.isEmpty(detailNode.getSize())){
            viewHolder.tv_size.setText(detailNode.getSize());
        }else{
            viewHolder.tv_size.setText(detailNode.getColor());
        }
        viewHolder.tv_stock.setText(detailNode.getAvailableStore()+"");
        // This setText runs PriceTextChangedListener, which parses the formatted text back into
        // the item's price and notifies the listener; the quantity setText below does the same for
        // the count.
        viewHolder.et_price.setText(CommonUtils.formatAmount(detailNode.getPrice()));
        viewHolder.et_count.setText(detailNode.getQuantity()+"");

        // The buttons carry the item itself, while the text fields carry only its position.
        viewHolder.tv_jian.setTag(detailNode);
        viewHolder.tv_jia.setTag(detailNode);

        //listview和item的点击事件冲突，设置item获取焦点，子控件不获取焦点
        viewHolder.et_count.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup parent = (ViewGroup) v.getParent();
                // Returning false lets the touch carry on to the field, now that the row allows
                // its children to take focus.
                parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS); //子控件可获取焦点
                return false;
            }
        });
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup parent = (ViewGroup) v;
                // Touching the row anywhere else blocks child focus again, so the row itself takes
                // the touch.
                parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); //子控件不获取焦点
                return false;
            }
        });
        return convertView;
    }
    private class ViewHolder{
        TextView tv_size,tv_stock,tv_jian,tv_jia;
        EditText et_count,et_price;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener){
        this.onChangeListener = onChangeListener;
    }
    private OnChangeListener onChangeListener;
    /**
     * Fired after every quantity or price change, including those made while binding rows.
     */
    public interface OnChangeListener{
        void onChangeListener();
    }

    //输入框监听器
    private class MyTextChangedListener implements TextWatcher {
        public ViewHolder holder;
        public MyTextChangedListener(ViewHolder holder) {
            this.holder = holder;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                // The tag holds the Integer set in getView, unboxed here to the row's current
                // position.
                int currentposition = (int) holder.et_count.getTag();
                String str = s.toString();
                // Clearing the field counts as a quantity of 0.
                if(TextUtils.isEmpty(str)){
                    GoodsDetail node = list.get(currentposition);
                    node.setQuantity(0);
                    if(onChangeListener != null){
                        onChangeListener.onChangeListener();
                    }
                }else{
                    GoodsDetail node = list.get(currentposition);
                    try {
                        // Text that is not a whole number or exceeds the int range, such as
                        // "99999999999", throws; clear() then re-enters this method with empty
                        // text, which sets the quantity to 0 and notifies.
                        node.setQuantity(Integer.parseInt(str));
                    } catch (NumberFormatException e) {
                        s.clear();
                        // Returning skips a second notification, as the re-entered call has
                        // already sent one.
                        return;
                    }
                    if(onChangeListener != null){
                        onChangeListener.onChangeListener();
                    }
                }
            }
        }
    }
    //价格输入框监听器
    private class PriceTextChangedListener implements TextWatcher {
        public ViewHolder holder;
        public PriceTextChangedListener(ViewHolder holder) {
            this.holder = holder;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                int currentposition = (int) holder.et_price.getTag();
                String str = s.toString();
                // An empty price field stores a price of 0.
                if(TextUtils.isEmpty(str)){
                    GoodsDetail node = list.get(currentposition);
                    node.setPrice(0);
                    if(onChangeListener != null){
                        onChangeListener.onChangeListener();
                    }
                }else {
                    try {
                        // This first parse checks the text before the item is touched, so "1.2.3"
                        // changes nothing here; Double.parseDouble also accepts forms such as
                        // "1e3", stored as 1000.0.
                        Double.parseDouble(str);
                        GoodsDetail node  = list.get(currentposition);
                        node.setPrice(Double.parseDouble(str));
                        if(onChangeListener != null){
                            onChangeListener.onChangeListener();
                        }
                    } catch (Exception e) {
                        // Clearing re-enters this method with empty text, which sets the price to
                        // 0 and notifies, before the toast reports the bad format.
                        s.clear();
                        CommonUtils.showMyToast(mContext,"您输入的金额格式有误");
                    }
                }
            }
        }
    }
}
