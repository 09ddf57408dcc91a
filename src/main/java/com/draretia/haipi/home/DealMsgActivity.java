/*
 * Lets the user set two trade settings, online ordering supported ("1") or not ("2") and a
 * measuring unit, and returns both to the caller. Starting values come from the "support" and
 * "unit" extras, with support preselected when no support extra is given. The unit can be typed,
 * or picked from a wheel in a bottom popup that writes its choice into the unit field. Confirm
 * checks both values, writes them into the launching intent and finishes with result code 207.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.widget.WheelView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;

//我的--首页---交易信息
public class DealMsgActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	/**
	 * Choices shown in the unit wheel, in this order.
	 */
	private static final String[] strs = {"个","套","件","把","片","组","盒"};
	@ViewInject(R.id.tv_onlineOrderText)
	private TextView tv_onlineOrderText;
	@ViewInject(R.id.cb_support)
	private CheckBox cb_support ;
	@ViewInject(R.id.cb_notSupport)
	private CheckBox cb_notSupport ;
	@ViewInject(R.id.tv_unitText)
	private TextView tv_unitText;
	@ViewInject(R.id.et_unit)
	private EditText et_unit;
	@ViewInject(R.id.tv_choseUnit)
	private TextView tv_choseUnit;
	private PopupWindow kdPopup;
	private WheelView kdWv;
	/**
	 * The intent that launched this screen; the confirmed values are written back into it and
	 * returned with setResult.
	 */
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_msg);
		ViewUtils.inject(this);
		intent = getIntent();
		String support = getIntent().getStringExtra("support");
		String unit = getIntent().getStringExtra("unit");
		if (!TextUtils.isEmpty(support)) {
			// A support value other than "1" or "2" leaves both boxes unchecked, so confirm will
			// ask for a choice.
			if ("1".equals(support)) {
				cb_support.setChecked(true);
			}else if ("2".equals(support)) {
				cb_notSupport.setChecked(true);
			}
		}else {
			cb_support.setChecked(true);
		}
		if (!TextUtils.isEmpty(unit)) {
			et_unit.setText(unit);
		}
		// The range 0–4 covers the four label characters before the "*".
		tv_onlineOrderText.setText(CommonUtils.change("网上订购*", 0, 4, "#5E5E5E"));
		tv_unitText.setText(CommonUtils.change("计量单位*", 0, 4, "#5E5E5E"));
		jiliangDanwei();
		
		//选择框
		cb_support.setOnCheckedChangeListener(this);
		cb_notSupport.setOnCheckedChangeListener(this);
		
	}

	/**
	 * 计量单位
	 */
	private void jiliangDanwei() {
		// The popup is built once here and reused on every tap of tv_choseUnit; its buttons call
		// this activity's onClick.
		View view = LayoutInflater.from(this).inflate(R.layout.popup_kd_service, null);
		kdPopup = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		kdWv = (WheelView) view.findViewById(R.id.main_wv);
		View btn_cancel = view.findViewById(R.id.btn_kdcancel);
		View btn_confirm = view.findViewById(R.id.btn_kdConfirm);
		
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		
		kdWv.setOffset(1);
		// 设置List
		kdWv.setItems(Arrays.asList(strs));
		kdPopup.setBackgroundDrawable(new BitmapDrawable());
	}
	@OnClick({R.id.tv_choseUnit,R.id.btn_confirm,R.id.back})
	@Override
	public void onClick(View v) {
		// Handles both the injected views and the popup's two buttons, which were given this
		// listener in jiliangDanwei.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_choseUnit:
			kdPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			break;
			
		case R.id.btn_kdcancel:
			if (kdPopup!=null) {
				kdPopup.dismiss();
			}
			break;
			
		case R.id.btn_kdConfirm:
			//隐藏
			if(kdPopup!=null){
				kdPopup.dismiss();
			}
			// Overwrites whatever was typed in et_unit with the wheel's selection.
			String selected = kdWv.getSeletedItem();
			et_unit.setText(selected);
			break;
		case R.id.btn_confirm:
			String  unit =    et_unit.getText().toString();
			// Support must be chosen and the unit non-empty, checked in that order, before
			// anything is returned.
			if (cb_support.isChecked()||cb_notSupport.isChecked()) {
				if (!TextUtils.isEmpty(unit)) {
					if (cb_support.isChecked()) {//1	支持-2	不支持
						intent.putExtra("support", "1");
					}else if (cb_notSupport.isChecked()) {
						intent.putExtra("support", "2");
					}
					intent.putExtra("unit", unit);
					setResult(207, intent);
					finish();
				}else {
					CommonUtils.showMyToast(activity,"请输入计量单位");
				}
			}else {
				CommonUtils.showMyToast(activity,"请选择网上订购类型");
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Makes the two boxes act as a pair: checking one unchecks the other. The unchecked event
		// that follows does nothing, so the calls do not loop. Unchecking the checked box leaves
		// neither selected.
		switch (buttonView.getId()) {
		case R.id.cb_support:
			if (isChecked == true) {
				cb_notSupport.setChecked(false);
			}
			break;
			
		case R.id.cb_notSupport:
			if (isChecked == true) {
				cb_support.setChecked(false);
			}
			break;
		}
	}
}
