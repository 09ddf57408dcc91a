/*
 * Lists PosGoods for management, each row with an image, details, a star rating, an optional
 * checkbox and an optional sync button. The caller supplies click listeners. Each bind tags the
 * checkbox and sync button with the current PosGoods, so one shared listener can tell which item
 * was clicked. Check state lives on PosGoods, and getChecklist collects it. Listeners attach only
 * when a row is inflated, so they must be set before the list first draws.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
 * 商品管理
 */

public class GoodsManageAdapter extends BaseAdapter {
	private List<PosGoods> list = new ArrayList<PosGoods>();
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private View.OnClickListener listener; // 用于item上的checked
	private View.OnClickListener syncToAlilistener;// 用于item 上同步1688按钮
	/**
	 * True hides the checkbox of every row; the two-argument constructor leaves it false.
	 */
	private boolean show; // 为true时隐藏选择框

	public GoodsManageAdapter(Context context, List<PosGoods> list) {
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
		inflater = LayoutInflater.from(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
	}

	/**
	 * @param context
	 * @param list
	 * @param flag 为true时隐藏选择框
	 */
	public GoodsManageAdapter(Context context, List<PosGoods> list, boolean flag) {
		this.show = flag;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.bitmapUtils = new BitmapUtils(context);
		this.bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
	}

	/**
	 * 选择按钮点击事件
	 * @param click
	 */
	public void setClickChange(View.OnClickListener click) {
		listener = click;
	}

	/**
	 * 同步到1688按钮点击事件
	 * @param syncToAlilistener
	 */
	public void setSyncToAlilistener(View.OnClickListener syncToAlilistener) {
		this.syncToAlilistener = syncToAlilistener;
	}

	/**
	 * 获取已选中数据
	 * @return 已选中的商品
	 */
	public List<PosGoods> getChecklist() {
		// Builds a new list in display order; it is empty when nothing is checked.
		List<PosGoods> g = new ArrayList<PosGoods>();
		for (int i = 0; i < list.size(); i++) {
			PosGoods good = list.get(i);
			if (good.isCheck()) {
				g.add(good);
			}
		}
		return g;
	}
	/**
	 * 设置是否隐藏选择框
	 * @param show
	 */
	public void setShow(boolean show) {
		this.show = show;
		// Redraws so the new checkbox visibility takes effect.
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
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bianji_layout, null);
			vh.iv_good = (ImageView) convertView.findViewById(R.id.iv_good);
			vh.tv_goodName = (TextView) convertView
					.findViewById(R.id.tv_goodName);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			vh.tv_stock = (TextView) convertView.findViewById(R.id.tv_stock);
			vh.tv_goodsStatus = (TextView) convertView
					.findViewById(R.id.tv_goodStatus);
			vh.tv_huohao = (TextView) convertView.findViewById(R.id.tv_huohao);
			vh.cb = (CheckBox) convertView.findViewById(R.id.cb);
			vh.btn_syncTo1688 = (TextView) convertView
					.findViewById(R.id.btn_syncTo1688);
			vh.ll_star = (LinearLayout) convertView.findViewById(R.id.ll_star);
			// Rows inflated before a listener was set never get it.
			if (listener != null) {
				vh.cb.setOnClickListener(listener);
			}
			if (syncToAlilistener != null) {
				vh.btn_syncTo1688.setOnClickListener(syncToAlilistener);
			}

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PosGoods g = list.get(position);
		// Tagging with the item rather than the position lets click listeners read the goods
		// directly.
		vh.cb.setTag(g);
		// 同步按钮的tag为当前商品
		vh.btn_syncTo1688.setTag(g);
		if (show) {
			vh.cb.setVisibility(View.GONE);

		} else {
			vh.cb.setVisibility(View.VISIBLE);
		}
		// The sync button shows only when the goods have a non-empty offer URL.
		if (!TextUtils.isEmpty(g.getOfferUrl())) {
			vh.btn_syncTo1688.setVisibility(View.VISIBLE);
		} else {
			vh.btn_syncTo1688.setVisibility(View.GONE);
		}
		// Shows 销售中 when synchro flag is 1 and status is "published", 未上架 when flag is 1 with any
		// other status, and 未同步 otherwise.
		if (g.getAliSynchro() == 1) {
			if ("published".equals(g.getAliProductStatus())) {
				vh.tv_goodsStatus.setText("销售中");
			} else {
				vh.tv_goodsStatus.setText("未上架");
			}

		} else {
			vh.tv_goodsStatus.setText("未同步");
		}

		ImageLoaderUtils.displayFromHttp(g.getImagePath(), vh.iv_good);
		// The checkbox only mirrors the model, and this adapter never writes isCheck, so the click
		// listener must update it.
		vh.cb.setChecked(g.isCheck());
		vh.tv_goodName.setText(g.getName());
		vh.tv_price.setText("价格：¥" + g.getPriceText());
		vh.tv_stock.setText("库存：" + g.getAvailableStore());
		vh.tv_huohao.setText("货号：" + g.getSn());

		// Each star's background level is (qualityLevel − i) × 10. For quality 2.5 the children
		// get 25, 15, 5 and −5.
		for (int i = 0; i < vh.ll_star.getChildCount(); i++) {
			vh.ll_star.getChildAt(i).getBackground()
					.setLevel((int) ((g.getQualityLevel() - i) * 10.0));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_good; // 商品图片
		TextView tv_goodName; // 商品名字
		TextView tv_price; // 商品价格
		TextView tv_stock; // 商品库存
		TextView tv_goodsStatus;// 商品状态
		TextView btn_syncTo1688; // 同步到1688按钮
		CheckBox cb; // 选择框
		LinearLayout ll_star;
		TextView tv_huohao;
	}
}
