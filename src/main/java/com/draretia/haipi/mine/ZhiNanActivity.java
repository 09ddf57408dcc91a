/*
 * Shows a guide menu and opens a different screen for each button, while the back button just
 * closes it. Buttons 2 to 5 open four slide screens, and buttons 6 and 7 both open
 * NewHandActivity. Each of these passes an int "which" extra (1 to 4, then 6 and 7) that the
 * target can read to pick its content, and NewHandActivity switches on 6 and 7 to choose its
 * image. The launching context comes from a static field set in onCreate, so onCreate must run
 * before any click is handled.
 */
package com.draretia.haipi.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.newhand.CommitFeedbackActivity;
import com.draretia.haipi.newhand.ContactUsActivity;
import com.draretia.haipi.newhand.NewHandActivity;
import com.draretia.haipi.newhand.ProductInfoActivity;
import com.draretia.haipi.newhand.Slide1Activity;
import com.draretia.haipi.newhand.Slide2Activity;
import com.draretia.haipi.newhand.Slide3Activity;
import com.draretia.haipi.newhand.Slide4Activity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ZhiNanActivity extends BaseActivity{
	/**
	 * Assigned the current instance in onCreate; every Intent built in onClick uses it as the
	 * launching context.
	 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhi_nan);
		ViewUtils.inject(this);
		activity = this;
	}

	/**
	 * The order of ids in this list does not matter, because dispatch happens by the switch on the
	 * clicked view's id.
	 */
	@OnClick({ R.id.back,R.id.btn1,R.id.btn2,R.id.btn3,R.id.btn4,R.id.btn5,R.id.btn6,R.id.btn8,R.id.btn9,R.id.btn7 })
	public void onClick(View v){
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.btn1:
			startActivity(new Intent(activity, ProductInfoActivity.class));
			break;
		case R.id.btn2:
			Intent one = new Intent(activity, Slide1Activity.class);
			one.putExtra("which", 1);
			startActivity(one);
			break;
		case R.id.btn3:
			Intent two = new Intent(activity, Slide2Activity.class);
			two.putExtra("which", 2);
			startActivity(two);
			break;
		case R.id.btn4:
			Intent three = new Intent(activity, Slide3Activity.class);
			three.putExtra("which", 3);
			startActivity(three);
			break;
		case R.id.btn5:
			Intent four = new Intent(activity, Slide4Activity.class);
			four.putExtra("which", 4);
			startActivity(four);
			break;
		case R.id.btn6:
			Intent six = new Intent(activity, NewHandActivity.class);
			six.putExtra("which", 6);
			startActivity(six);
			break;
		case R.id.btn7:
			Intent seven = new Intent(activity, NewHandActivity.class);
			seven.putExtra("which", 7);
			startActivity(seven);
			break;
		case R.id.btn9:
			startActivity(new Intent(activity, CommitFeedbackActivity.class));
			break;
		case R.id.btn8:
			startActivity(new Intent(activity, ContactUsActivity.class));
			break;
		}
	}
}
