/*
 * Displays the amount and a bitmap that CommonUtils.create2DCode builds from the "url" extra; both
 * values come from the intent, and tv_back closes the screen.
 */
package com.draretia.haipi.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CollectDebtActivity extends BaseActivity {
	@ViewInject(R.id.tv_money)
	private TextView tv_money;
	@ViewInject(R.id.iv)
	private ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_debt);
		ViewUtils.inject(this);
		String url=getIntent().getStringExtra("url");
		String amount=getIntent().getStringExtra("amount");
		tv_money.setText(amount);
		// When the bitmap comes back null, the ImageView keeps whatever the layout gave it.
		Bitmap bm = CommonUtils.create2DCode(url);
		if (bm != null) {
			iv.setImageBitmap(bm);
		}
	}

	@OnClick({ R.id.tv_back })
	public void onClick(View v) {
		// Only tv_back is bound through the annotation; any other id does nothing.
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
