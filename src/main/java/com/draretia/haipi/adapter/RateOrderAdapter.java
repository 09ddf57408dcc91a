/*
 * Fills one row per ProductItem with its first product image, name and price, reusing row views
 * through a ViewHolder stored as the view's tag. The list belongs to the caller and is read on
 * every call.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量评价：待评价的商品(图片、名称、单价)。
 */
public class RateOrderAdapter extends BaseAdapter {
    private List<ProductItem> list = new ArrayList<>();
    private LayoutInflater inflater;

    public RateOrderAdapter(Context context, List<ProductItem> list) {
        // Keeps the caller's list reference rather than a copy, so getCount and getView follow
        // later changes once the adapter is notified.
        this.list = list;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_rate_order, null);
            holder.mImgProduct = (ImageView) convertView.findViewById(R.id.img_product);
            holder.mName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mUnitPrice = (TextView) convertView.findViewById(R.id.tv_unit_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductItem bean = list.get(position);
        List<String> urls = bean.getProductImgUrl();
        // Only the first image URL is used; a null or empty list takes the other branch, which
        // still hands the recycled ImageView to the loader so the view is rebound on each pass.
        if (urls != null && urls.size() > 0) {
            ImageLoaderUtils.displayFromHttp(urls.get(0), holder.mImgProduct);
        } else {
            ImageLoaderUtils.displayFromHttp(null, holder.mImgProduct);
        }
        holder.mName.setText(bean.getName());
        // The price is shown as getPrice returns it, with the yuan sign in front and no extra
        // formatting.
        holder.mUnitPrice.setText("￥" + bean.getPrice());
        return convertView;
    }

    class ViewHolder {
        ImageView mImgProduct;
        TextView mName;
        TextView mUnitPrice;
    }
}
