/*
 * Shows a fixed about page in the shared help-page layout: ViewUtils.inject binds the annotated
 * views and the back click handler, then the title and body text are set.
 */
package com.draretia.haipi.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于应用
 */
public class AboutAppActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_page);
		// inject must run after setContentView, since it finds tv_title and tv_content in the
		// inflated layout; called earlier they would stay null.
		ViewUtils.inject(this);
		tv_title.setText("关于嗨批");
		tv_content.setText("嗨批是一款面向批发商户的移动开店应用，帮助商户完成商品入库、开单收款、订单发货、1688店铺同步和经营数据统计。");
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
