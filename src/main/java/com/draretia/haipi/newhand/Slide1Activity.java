/*
 * Shows one of four guide pages chosen by the "which" extra, in the same help-page layout as the
 * other guide screens; Slide2 to Slide4 extend it unchanged, so the page shown depends only on the
 * extra.
 */
package com.draretia.haipi.newhand;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 新手指南：按 "which"（1~4）显示一页功能说明，Slide2~4Activity 共用
 */
public class Slide1Activity extends BaseActivity {
	/**
	 * TITLES and CONTENTS are parallel: index i holds the title and text of page i+1.
	 */
	private static final String[] TITLES = { "快速入库", "商品管理", "快速开单", "销售报表" };
	private static final String[] CONTENTS = {
			"首页点击“商品入库”，选择类目，填写商品名称、规格、价格和库存，上传图片后保存即可完成入库；也可扫码录入条形码。",
			"在“商品管理”中可搜索、筛选商品，查看和编辑商品详情，批量下架、删除、同步到1688，以及打印条码标签。",
			"在“快速开单”中扫码或搜索商品加入购物车，选择客户和业务员，用现金或支付宝收款，完成后可直接发货。",
			"在“销售报表”中按日、周、月查看营收、商品和客户统计，点击客户可查看其订单并收取欠款。" };

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_page);
		ViewUtils.inject(this);
		// Default 1 opens 快速入库; a value outside 1 to 4, such as 5, skips both setText calls and
		// leaves the layout's own text.
		int which = getIntent().getIntExtra("which", 1);
		if (which >= 1 && which <= 4) {
			tv_title.setText(TITLES[which - 1]);
			tv_content.setText(CONTENTS[which - 1]);
		}
	}

	@OnClick({ R.id.back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
