/*
 * Shows a fixed 产品介绍 page: the help-page layout is bound by ViewUtils.inject, then the title and a
 * one-paragraph description are set; back closes it.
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
 * 新手指南：产品介绍
 */
public class ProductInfoActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared with the other guide pages, so that layout must keep the tv_title, tv_content and
		// back ids.
		setContentView(R.layout.activity_help_page);
		ViewUtils.inject(this);
		tv_title.setText("产品介绍");
		tv_content.setText("嗨批是为批发商户打造的移动开店工具：商品拍照入库、慧眼识货一键发布到1688、门店开单收款、订单与物流管理、客户与员工管理、销售报表，一部手机即可管好店铺。");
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
