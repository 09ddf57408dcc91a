/*
 * Builds rows for a goods list, switching each row between an on-sale layout and an off-shelf
 * layout according to the show flag. Row views are recycled through a holder stored in the view's
 * tag. The sync button carries the current PosGoods as its tag, so one shared click listener can
 * tell which item was tapped. That listener is attached only when a row view is first inflated, so
 * setSyncToAlilistener has to be called before the list first builds its rows.
 */
package com.draretia.haipi.huiyan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.PosGoods;
import com.draretia.haipi.util.ImageLoaderUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品管理Adapter
 */
public class NewGoodsManageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    private List<PosGoods> list = new ArrayList<PosGoods>();
    private boolean show;
    private View.OnClickListener syncToAlilistener;

    public NewGoodsManageAdapter(Context context, List<PosGoods> list, boolean show) {
        this.show = show;
        // Keeps the caller's list by reference; changes made to it appear after
        // notifyDataSetChanged.
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
    }

    /**
     * Takes effect only for row views inflated after this call; rows that already exist keep
     * whatever listener they had.
     */
    public void setSyncToAlilistener(View.OnClickListener syncToAlilistener) {
        this.syncToAlilistener = syncToAlilistener;
    }

    /**
     * 切换显示状态并刷新
     */
    public void setShow(boolean show) {
        this.show = show;
        notifyDataSetChanged();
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
        // The id is the position, so it changes whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        // A new row view is inflated and its children looked up once; recycled views reuse the
        // holder from their tag.
        if (view == null) {
            vh = new ViewHolder();
            view = inflater.inflate(R.layout.item_goodsmanage_layout, null);
            vh.iv_good = (ImageView) view.findViewById(R.id.iv_good);
            vh.tv_goodName = (TextView) view.findViewById(R.id.tv_goodName);
            vh.tv_price = (TextView) view.findViewById(R.id.tv_price);
            vh.tv_stock = (TextView) view.findViewById(R.id.tv_stock);
            vh.tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            vh.tv_change_time = (TextView) view.findViewById(R.id.tv_change_time);
            vh.btn_syncTo1688 = (TextView) view.findViewById(R.id.btn_syncTo1688);
            vh.ll_star = (LinearLayout) view.findViewById(R.id.ll_star);
            vh.ll_rating = (LinearLayout) view.findViewById(R.id.ll_rating);
            if (syncToAlilistener != null) {
                vh.btn_syncTo1688.setOnClickListener(syncToAlilistener);
            }
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        PosGoods home = list.get(position);
        // Rebinding the tag on every call keeps a recycled button pointing at the item now shown,
        // not the one it was created for.
        vh.btn_syncTo1688.setTag(home);
        // The button appears only when the item has a non-empty offer URL, whatever its sale
        // state.
        if (!TextUtils.isEmpty(home.getOfferUrl())) {
            vh.btn_syncTo1688.setVisibility(View.VISIBLE);
        } else {
            vh.btn_syncTo1688.setVisibility(View.GONE);
        }

        //图片
        ImageLoaderUtils.displayFromHttp(home.getImagePath(), vh.iv_good);

        //在售商品，已下架商品根据不同的状态 展示内容
        if (show) {
            //在售商品展示
            vh.btn_syncTo1688.setText("1688详情");
            vh.tv_stock.setVisibility(View.VISIBLE);
            vh.tv_change_time.setVisibility(View.GONE);
            vh.ll_rating.setVisibility(View.VISIBLE);

        } else {
            //已下架商品展示
            vh.btn_syncTo1688.setText("立即上架");
            vh.tv_stock.setVisibility(View.GONE);
            vh.tv_change_time.setVisibility(View.VISIBLE);
            vh.ll_rating.setVisibility(View.GONE);

        }
        //商品名称name
        vh.tv_goodName.setText(home.getName());
        //价格
        vh.tv_price.setText("价格：¥" + home.getPriceText());
        //库存
        vh.tv_stock.setText("库存：" + home.getAvailableStore());

        // 按质量等级设置星级显示
        for (int i = 0; i < vh.ll_star.getChildCount(); i++) {
            Drawable drawable = vh.ll_star.getChildAt(i).getBackground();
            drawable.setLevel((int) ((home.getQualityLevel() - i) * 10.0));
        }
        return view;
    }

    /**
     * Caches the row's child views so getView does not call findViewById on recycled rows.
     */
    class ViewHolder {
        ImageView iv_good;//商品图片
        TextView tv_goodName; //商品名称
        TextView tv_price;//商品价格
        TextView tv_stock;//商品库存
        TextView tv_create_time;//上架时间
        TextView tv_change_time;//下架时间
        TextView btn_syncTo1688;
        LinearLayout ll_star;
        LinearLayout ll_rating;
    }

}
