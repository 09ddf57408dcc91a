/*
 * Creates a warehouse from a typed name, a two-choice scope spinner and a show-stock checkbox, and
 * posts it to the server. onCreate fills the spinner and reads the isFastRuku flag from the
 * launching intent. The save click disables the button and calls createCk, which validates the
 * input, builds signed parameters and posts them. The button is re-enabled when the name is
 * missing, on network failure and whenever a response arrives. On success the screen closes, first
 * returning result code 101 if isFastRuku was set.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.CartGoods;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCangkuActivity extends BaseActivity{
	@ViewInject(R.id.et_cangkuName)
	private EditText et_cangkuName;
	@ViewInject(R.id.cb_showStock)
	private CheckBox cb_showStock;

	@ViewInject(R.id.btn_keep)
	private TextView btn_keep;
	@ViewInject(R.id.ckSpinner)
	private Spinner ckSpinner;
	
	private CommonAdapter<String> adapter;
	private List<String> list;
	private Intent intent;
	/**
	 * True when the launcher passed isFastRuku; it decides whether a result is returned on
	 * success.
	 */
	private boolean isFastRuku;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cangku_setting_detail);
		ViewUtils.inject(this);
		intent=getIntent();
		isFastRuku=intent.getBooleanExtra("isFastRuku", false);
		list = new ArrayList<String>();
		// These labels fix the spinner order, and createCk maps each label back to an attribute
		// code by exact text, so a renamed label must be changed there too.
		list.add("公共");
		list.add("指定门店");
		adapter = new CommonAdapter<String>(AddCangkuActivity.this, list,
				R.layout.spinner_item1) {

			@Override
			public void convert(ViewHolder helper, String t) {
				helper.setText(R.id.text_item1, t);
			}
		};
		ckSpinner.setAdapter(adapter);
	}
	@OnClick({R.id.back,R.id.btn_keep})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.btn_keep://保存
			// Disabling the button before the request keeps repeated taps from posting the same
			// warehouse again while one request is still running.
			btn_keep.setEnabled(false);
			createCk();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void createCk(){
		String cangku=et_cangkuName.getText().toString();
		
		Map<String, String> map=new HashMap<String, String>();
		if(TextUtils.isEmpty(cangku)){
			CommonUtils.showMyToast(this, "请输入仓库名称");
			btn_keep.setEnabled(true);
			return;
		}else{
			// The selection is compared by its label: the first entry sends repertoryAttribute 1
			// and the second sends 2. Any other label leaves the field out.
			String attr=(String) ckSpinner.getSelectedItem();
			if("公共".equals(attr)){
				map.put("repertoryAttribute", "1");
			}else if("指定门店".equals(attr)){
				map.put("repertoryAttribute", "2");
			}
			
			map.put("version", "1");
			map.put("repertoryName", cangku);
			// Checked sends isOnline 1 and unchecked sends 2.
			if(cb_showStock.isChecked()){
				map.put("isOnline", "1");
			}else{
				map.put("isOnline", "2");
			}

			RequestParams params=CommonUtils.getSignRequest(map);
			String url="https://www.shop.example/sale/repertory/createRepertory.sjspx";
			HttpUtils httpUtils=XutilsHttpClient.getInstance(this);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException error, String arg1) {
					CommonUtils.showToast(activity, checkNetword);
					btn_keep.setEnabled(true);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseinfo) {
					// The button is re-enabled before parsing, so every response, including one
					// that fails to parse, leaves it usable.
					btn_keep.setEnabled(true);
					try {
						ResponseList<CartGoods> responList= ResponseList.fromJson(responseinfo.result,CartGoods.class);
						if("1".equals(responList.getRespCode())){
							if(isFastRuku){
								// The result is set before finish so that the caller receives code
								// 101 with the original intent.
								setResult(101, intent);
							}
							finish();
							CommonUtils.showToast(activity,"添加仓库成功");
						}else if("-1".equals(responList.getRespCode())){//轻登陆
							DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
								@Override
								public void secretSuccess(String result) {
									if("success".equals(result)){
										// After a successful secret login, createCk runs again
										// with the fields as they still are.
										createCk();
									}
								}
							});
						}else if("-4".equals(responList.getRespCode())){//退出登陆
							CommonUtils.logout(activity);
						}else{
							CommonUtils.showMyToast(activity, responList.getRespMsg());
						}
					} catch (Exception e) {
						
					}
				}
			});
		}
	}
}
