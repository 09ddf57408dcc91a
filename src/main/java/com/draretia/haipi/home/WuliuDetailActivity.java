/*
 * Shows the details of one express order passed in the launching intent, including sender,
 * recipient, goods, fee and dates. For status 1 or 2 it shows the status block and hides both the
 * courier block and the tracking button. For status 3 or 4 it fills the courier name, waybill
 * number and ship date and shows the button. The button opens WuliuOrderDetailActivity with the
 * whole order and its id.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ExpressOrder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class WuliuDetailActivity extends BaseActivity {

	@ViewInject(R.id.btn_wuliuDetail)
	private TextView btn_wuliuDetail;

	@ViewInject(R.id.tv_wuliuName)
	private TextView tv_wuliuName;
	@ViewInject(R.id.tv_yundanhao)
	private TextView tv_yundanhao;
	@ViewInject(R.id.tv_fahuoDate)
	private TextView tv_fahuoDate;

	@ViewInject(R.id.tv_orderStatus)
	private TextView tv_orderStatus;
	@ViewInject(R.id.tv_wuliuNum)
	private TextView tv_wuliuNum;
	@ViewInject(R.id.tv_orderDate)
	private TextView tv_orderDate;
	@ViewInject(R.id.tv_senderName)
	private TextView tv_senderName;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;

	@ViewInject(R.id.tv_receiverName)
	private TextView tv_receiverName;
	@ViewInject(R.id.tv_receiverPhone)
	private TextView tv_receiverPhone;
	@ViewInject(R.id.tv_receiverAddress)
	private TextView tv_receiverAddress;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_beizhu)
	private TextView tv_beizhu;
	@ViewInject(R.id.tv_goodsMsg)
	private TextView tv_goodsMsg;
	@ViewInject(R.id.tv_wuliuFee)
	private TextView tv_wuliuFee;

	@ViewInject(R.id.wuliuLayout)
	private RelativeLayout wuliuLayout;
	@ViewInject(R.id.orderStatusLayout)
	private LinearLayout orderStatusLayout;
	private ExpressOrder item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wuliu_detail);
		ViewUtils.inject(this);

		// The launching intent must carry an ExpressOrder under "express", because every later
		// line reads from item without a null check.
		item = (ExpressOrder) getIntent().getSerializableExtra("express");
		// 状态 1: 下单成功, 2: 等待取件, 3: 发货中, 4: 已完成
		if (item.getOrderStatus() == 1
				|| item.getOrderStatus() == 2) {
			wuliuLayout.setVisibility(View.GONE);
		} else {
			orderStatusLayout.setVisibility(View.GONE);
			tv_wuliuName.setText(item.getExpressCompanyName());
			tv_yundanhao.setText(item.getExpressNo());
			tv_fahuoDate.setText(item.getDeliverDateText());
		}

		// A status outside 1–4 leaves the status text and the button as the layout defines them.
		if (item.getOrderStatus() == 1) {
			tv_orderStatus.setText("下单成功");
			btn_wuliuDetail.setVisibility(View.GONE);
		} else if (item.getOrderStatus() == 2) {
			tv_orderStatus.setText("等待取件");
			btn_wuliuDetail.setVisibility(View.GONE);
		} else if (item.getOrderStatus() == 3) {
			tv_orderStatus.setText("发货中");
			btn_wuliuDetail.setVisibility(View.VISIBLE);
		} else if (item.getOrderStatus() == 4) {
			tv_orderStatus.setText("已完成");
			btn_wuliuDetail.setVisibility(View.VISIBLE);
		}

		tv_wuliuNum.setText(item.getId());
		tv_orderDate.setText(item.getOrderDateText());
		tv_senderName.setText(item.getSenderName());
		tv_phone.setText(item.getSenderMobile());
		tv_address.setText(item.getSenderAddress());

		tv_receiverName.setText(item.getRecipientName());
		tv_receiverPhone.setText(item.getRecipientMobile());
		tv_receiverAddress.setText(item.getRecipientAddress());
		tv_time.setText(item.getHandleDateText());
		tv_beizhu.setText(item.getRemark());
		tv_goodsMsg.setText(item.getGoodsInfo());
		// Appending "" turns the amount into text before it is shown.
		tv_wuliuFee.setText(item.getAmount() + "");
	}

	/**
	 * Back closes the screen. The tracking button hands over the order itself and, separately, its
	 * id.
	 */
	@OnClick({ R.id.btn_wuliuDetail, R.id.back })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_wuliuDetail:
			Intent intent = new Intent(activity, WuliuOrderDetailActivity.class);
			intent.putExtra("ExpressOrder", item);
			intent.putExtra("id", item.getId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
