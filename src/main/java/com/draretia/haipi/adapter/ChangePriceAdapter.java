/*
 * Shows order product lines with image, name, quantity, unit price, item amount, an optional
 * discount and the first two SKU values, and reports taps on a row's edit button. The adapter is
 * itself the click listener: getView tags the edit view with the row position, and onClick
 * forwards that position to the OnChangePriceClickListener set by the caller. ViewHolder.setData
 * fills a row's fields on each call to getView.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.timeselector.TextUtil;
import com.draretia.haipi.R;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.entity.SkuInfo;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangePriceAdapter extends BaseAdapter implements View.OnClickListener {
    private List<ProductItem> list = new ArrayList<>();
    private LayoutInflater inflater;
    private OnChangePriceClickListener mOnChangePriceClickListener;

    public ChangePriceAdapter(Context context, List<ProductItem> mList) {
        list = mList;
        inflater = LayoutInflater.from(context);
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_change_price, null);
            holder.mEdPrice = (EditText) convertView.findViewById(R.id.ed_price);
            holder.mEdit = (TextView) convertView.findViewById(R.id.tv_edit);
            holder.mSku = (TextView) convertView.findViewById(R.id.tv_sku);
            holder.mUnitPrice = (TextView) convertView.findViewById(R.id.tv_unit_price);
            holder.mCount = (TextView) convertView.findViewById(R.id.tv_count);
            holder.mDiscount = (TextView) convertView.findViewById(R.id.tv_discount);
            holder.mImgProduct = (ImageView) convertView.findViewById(R.id.img_product);
            holder.mName = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener and the position tag are set on every bind, not only at inflation, so a
        // recycled edit view always reports the position it currently shows.
        holder.mEdit.setOnClickListener(this);
        ProductItem bean = list.get(position);

        holder.mEdit.setTag(position);
        holder.setData(bean);

        return convertView;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                // The tag was stored as an Integer in getView and is unboxed here. Taps are
                // dropped when no listener has been set.
                int position = (int) v.getTag();
                if (null != mOnChangePriceClickListener) {
                    mOnChangePriceClickListener.onChangePriceClick(position);
                }
                break;

            default:
                break;
        }
    }

    public void setOnChangePriceClickListener(OnChangePriceClickListener mListener) {
        mOnChangePriceClickListener = mListener;
    }

    /**
     * Implemented by the screen that handles editing. The position is the index into the list
     * passed to the constructor.
     */
    public interface OnChangePriceClickListener {
        void onChangePriceClick(int position);
    }

    class ViewHolder {
        ImageView mImgProduct;
        TextView mName;
        TextView mCount;
        TextView mUnitPrice;
        EditText mEdPrice;
        TextView mDiscount;
        TextView mSku;
        TextView mEdit;

        public void setData(ProductItem bean) {
            // This uses the second image URL, or the first when there is only one, so the URL list
            // must be non-null and not empty.
            List<String> urls = bean.getProductImgUrl();
            String imgUrl = urls.get(urls.size() > 1 ? 1 : 0);
            if (!TextUtil.isEmpty(imgUrl)) {
                ImageLoaderUtils.displayFromHttp(imgUrl, mImgProduct);

            } else {
                ImageLoaderUtils.displayFromHttp(null, mImgProduct);
            }
            mName.setText(bean.getName());
            mCount.setText("数量X" + bean.getQuantity());
            mUnitPrice.setText("￥" + bean.getPrice());
            double totalPrice = bean.getPrice() * bean.getQuantity();
            // The editable price field shows the line's item amount formatted by formatAmount1,
            // not the unit price.
            mEdPrice.setText("￥" + CommonUtils.formatAmount1(Double.valueOf(bean.getItemAmount())));
            // The cast to double happens before the division, so the fraction survives: an entry
            // discount of 250 gives 2.5 and -250 gives -2.5, where integer division would give 2
            // and -2. Positive values show with a plus sign and the view selected, negative values
            // show their own minus sign with the view unselected, and zero hides the view.
            double d = (double) bean.getEntryDiscount() / 100;
            if (d > 0) {
                mDiscount.setVisibility(View.VISIBLE);
                mDiscount.setSelected(true);
                mDiscount.setText("折扣:￥+" + CommonUtils.formatAmount1(Double.valueOf(d)));
            } else if (d < 0) {
                mDiscount.setSelected(false);
                mDiscount.setVisibility(View.VISIBLE);
                mDiscount.setText("折扣:￥" + CommonUtils.formatAmount1(Double.valueOf(d)));
            } else {
                mDiscount.setVisibility(View.GONE);
            }
            // SKU text needs at least two SKU entries and joins the first two values with two
            // spaces. Otherwise the text is cleared, so a recycled row does not keep another
            // product's SKU.
            if ((bean.getSkuInfos() != null) && bean.getSkuInfos().size() > 1)
                mSku.setText(bean.getSkuInfos().get(0).getValue() + "  " + bean.getSkuInfos().get(1).getValue());
            else
                mSku.setText("");

        }
    }
}
