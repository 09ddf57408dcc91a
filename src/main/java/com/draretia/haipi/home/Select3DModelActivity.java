package com.draretia.haipi.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.widget.NoDataView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Stand-in for the 3D scanner's model picker (精美版): the scanner is a device that is not here, so
 * the screen lists no models. ShituFastRukuActivity closes it through the static activity.
 */
public class Select3DModelActivity extends BaseActivity {

	public static Activity activity;

	private String categoryID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_3d_model);
		ViewUtils.inject(this);
		activity = this;
		categoryID = getIntent().getStringExtra("categoryID");
		new NoDataView(findViewById(R.id.nodata)).showNoData();
	}

	@OnClick(R.id.back)
	public void onClick(View v) {
		finish();
	}

}
