/*
 * Shows one row per ProductItem with its picture, name, unit price and rating details. getView
 * only recycles the row and hands the item to ViewHolder.setData. setData picks the image URL,
 * fills the star bar and buyer text from the first buyer Rate, and fills the seller text from the
 * first seller Rate. Rating views are reset first, so a recycled row never shows the previous
 * item's rating.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.OrderRateInfo;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.entity.Rate;
import com.draretia.haipi.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论详情
 */
public class RateDetailAdapter extends BaseAdapter {
    private List<ProductItem> list = new ArrayList<>();
    private LayoutInflater inflater;

    public RateDetailAdapter(Context context, List<ProductItem> list) {
        // Keeps the caller's list itself; the ArrayList assigned at declaration is replaced here.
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
            convertView = inflater.inflate(R.layout.item_rate_detail, null);
            holder.mUnitPrice = (TextView) convertView.findViewById(R.id.tv_unit_price);
            holder.mName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mImgProduct = (ImageView) convertView.findViewById(R.id.img_product);
            holder.mTvRate = (TextView) convertView.findViewById(R.id.tv_rate);
            holder.mRatingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            holder.mTvSellerRate = (TextView) convertView.findViewById(R.id.tv_seller_rate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProductItem bean = list.get(position);
        // All per-item work happens in setData, so the views are refilled on every bind, including
        // recycled ones.
        holder.setData(bean);
        return convertView;
    }

    class ViewHolder {
        TextView mName;
        TextView mUnitPrice;
        ImageView mImgProduct;
        RatingBar mRatingBar;
        TextView mTvRate;
        TextView mTvSellerRate;

        /**
         * Needs getProductImgUrl() to hold at least one entry and getOrderRateInfo() to be
         * non-null, or this throws.
         */
        public void setData(ProductItem bean) {
            // Uses the second URL, or the first when there is only one.
            List<String> urls = bean.getProductImgUrl();
            String imgUrl = urls.get(urls.size() > 1 ? 1 : 0);
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoaderUtils.displayFromHttp(imgUrl, mImgProduct);
            } else {
                // An empty URL still goes to the loader, as null, so the loader is called for
                // every bound row.
                ImageLoaderUtils.displayFromHttp(null, mImgProduct);
            }
            if (!TextUtils.isEmpty(bean.getName())) {
                mName.setText(bean.getName());
            }
            // The price is appended as-is after the ￥ sign, with no formatting.
            mUnitPrice.setText("￥" + bean.getPrice());

            OrderRateInfo orderRateInfo = bean.getOrderRateInfo();
            // Cleared before the checks below, so an item without ratings shows an empty bar and
            // blank texts instead of a recycled row's values.
            mRatingBar.setRating(0);
            mTvRate.setText("");
            mTvSellerRate.setText("");
            List<Rate> buyerRateList = orderRateInfo.getBuyerRateList();
            if (buyerRateList != null && buyerRateList.size() > 0) {
                // Only the first buyer rate is shown; a star level of 0 or less leaves the bar
                // empty.
                Rate rate = buyerRateList.get(0);
                if (rate.getStarLevel() > 0) {
                    mRatingBar.setRating(rate.getStarLevel());
                }
                if (!TextUtils.isEmpty(rate.getContent())) {
                    mTvRate.setText(rate.getContent());
                }
            }

            List<Rate> sellerRateList = orderRateInfo.getSellerRateList();
            // Same rule as for buyers: only the first seller Rate is used, and blank content
            // leaves the text empty.
            if (sellerRateList != null && sellerRateList.size() > 0) {
                Rate rate = sellerRateList.get(0);
                if (!TextUtils.isEmpty(rate.getContent())) {
                    mTvSellerRate.setText(rate.getContent());
                }
            }
        }
    }
}
