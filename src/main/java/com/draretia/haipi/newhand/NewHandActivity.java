/*
 * Shows one guide image, chosen by the int "which" extra, and closes when back is pressed.
 */
package com.draretia.haipi.newhand;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class NewHandActivity extends BaseActivity{
	@ViewInject(R.id.iv_common)private ImageView iv_common;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_hand);
		ViewUtils.inject(this);
		
		// The default 0 matches no case, and neither does any value other than 6 or 7, so the
		// image view is then left unchanged. ZhiNanActivity sends 6 for btn6 and 7 for btn7.
		int which = getIntent().getIntExtra("which", 0);
		switch (which) {
		case 6:
			iv_common.setImageResource(R.drawable.kehuziliao_newhand);
			break;
		case 7:
			iv_common.setImageResource(R.drawable.yuangongguanli);
			break;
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
