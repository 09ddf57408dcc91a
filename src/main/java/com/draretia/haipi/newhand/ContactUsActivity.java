/*
 * Shows a fixed 联系我们 page in the shared help-page layout: after ViewUtils.inject binds the views
 * and the back handler, the title and a multi-line body are set.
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
 * 新手指南：联系我们
 */
public class ContactUsActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_page);
		ViewUtils.inject(this);
		tv_title.setText("联系我们");
		// The \n breaks put each contact line on its own row in tv_content.
		tv_content.setText("客服邮箱：service@shop-portal.example\n工作时间：周一至周五 9:00-18:00\n您也可以在“意见反馈”中留言，我们会尽快回复。");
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
