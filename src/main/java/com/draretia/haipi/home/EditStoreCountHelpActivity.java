/*
 * Static help screen that reuses the shared help layout, filling in a fixed title and a text on
 * editing stock by quantity, by spec and with batch setting. The back button closes it.
 */
package com.draretia.haipi.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 库存编辑帮助
 */
public class EditStoreCountHelpActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_page);
		ViewUtils.inject(this);
		tv_title.setText("库存编辑说明");
		// The newline characters split the three rules into separate paragraphs in the one
		// TextView.
		tv_content.setText("按产品数量报价：填写各规格的库存数量，并按起批数量设置价格区间。\n按产品规格报价：为每个规格分别填写库存、价格、零售价和货号（常规规格不支持）。\n点击“批量设置”可一次为所有规格填入相同的数值。");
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
