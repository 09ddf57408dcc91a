/*
 * Shows the user's warehouse list from the server and lets them add, rename or delete entries
 * through one reused input dialog and a swipe menu. addOrCreate records what the dialog's confirm
 * button does (1 add, 2 edit, 0 once a request has been sent), and selectedPosition records which
 * row a swipe action targets. Every successful change clears the list and calls getData again, so
 * the adapter mirrors the server. When started with isFastRuku set, tapping a row returns that
 * Cangku with result code 101 and closes the screen. Each request answers -1 with a background
 * login followed by a retry of the same method, and -4 with a logout.
 */
package com.draretia.haipi.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.Cangku;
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

import org.json.JSONObject;

public class CangkuMangeActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.listView)
	private SwipeMenuListView listView;
	private List<Cangku> list;
	private CommonAdapter<Cangku> adapter;
	private Dialog dialog;
	private Intent intent;
	/**
	 * Row index set by the swipe menu and read later by delete and edit, which look the row up
	 * again in list at send time.
	 */
	private int selectedPosition;
	private EditText et_label;
	/**
	 * Mode for the dialog's confirm button: 1 runs add, 2 runs edit, and any other value makes it
	 * do nothing.
	 */
	private int addOrCreate;
	/**
	 * True when a caller wants a warehouse picked and returned instead of managed.
	 */
	private boolean isFastRuku;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cangku_manage);
		ViewUtils.inject(this);
		intent = getIntent();
		isFastRuku = intent.getBooleanExtra("isFastRuku", false);
		list = new ArrayList<>();
		// The adapter is backed by list, so list is always changed first and notifyDataSetChanged
		// called after.
		adapter = new CommonAdapter<Cangku>(this, list, R.layout.item_edit) {
			
			@Override
			public void convert(ViewHolder helper, Cangku item) {
				helper.setText(R.id.tv, item.getRepertoryName());
			}
		};
		listView.setAdapter(adapter);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				createMenu(menu);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// index is the position of the tapped item in the swipe menu; item 0 fills the
				// dialog with the row's current name and switches it to edit mode.
				switch (index) {
				case 0:
					selectedPosition = position;
					addOrCreate = 2;
					et_label.setText(list.get(position).getRepertoryName());
					dialog.show();
					break;
				case 1:
					// Stores the row first, because delete reads selectedPosition only after the
					// user confirms.
					selectedPosition = position;
					showDeleteDialog();
					break;
				}
				// Returning false lets the swipe menu close itself after the tap.
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// Outside picking mode a row tap does nothing.
				if(isFastRuku){
					Cangku cangku = list.get(position);
					intent.putExtra("", cangku);
					// The intent that started this screen is reused as the result data, so its
					// original extras go back to the caller together with the chosen Cangku.
					setResult(101, intent);
					finish();
				}
			}
		});
		getData();
		// Creates dialog and et_label, which the swipe and button handlers rely on before any tap
		// can reach them.
		showDialog();
	}

	private void showDialog() {
		// A single dialog instance serves both add and edit; only addOrCreate and the prefilled
		// text differ.
		dialog = new Dialog(this, R.style.mydialog);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_add_cangku, null);
		et_label = (EditText) v.findViewById(R.id.et_label);
		// The dialog buttons are routed to this activity's onClick, which is why it handles
		// btn_yes and btn_no next to the injected click ids.
		v.findViewById(R.id.btn_yes).setOnClickListener(this);
		v.findViewById(R.id.btn_no).setOnClickListener(this);
		dialog.setContentView(v);
	}

	/** 删除确认弹窗 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确认删除该分类？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				delete();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	@OnClick({R.id.back, R.id.tv_add})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_add:
			addOrCreate = 1;
			dialog.show();
			break;
		case R.id.btn_no:
			dialog.dismiss();
			break;
		case R.id.btn_yes:
			// After a request is sent the mode is 0, so a second confirm tap sends nothing.
			if(addOrCreate == 1){
				add();
			} else if(addOrCreate == 2){
				edit();
			}
			break;
		}
	}

	/** 获取数据 */
	private void getData() {
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		String url = "https://www.shop.example/sale/repertory/queryRepertoryList.sjspx";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseList<Cangku> data = ResponseList.fromJson(responseInfo.result, Cangku.class);
					String respCode = data.getRespCode();
					if("1".equals(respCode)){
						// addAll appends, so callers clear list before calling getData again to
						// avoid showing rows twice.
						list.addAll(data.getDataResult());
						adapter.notifyDataSetChanged();
					} else if("-1".equals(respCode)){
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String result) {
								if ("success".equals(result)) {
									// Retries the load once the background login reports success.
									getData();
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity,data.getRespMsg());
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/** 创建侧滑菜单 */
	private void createMenu(SwipeMenu menu) {
		// create "edit" item
		SwipeMenuItem openItem = new SwipeMenuItem(this);
		// set item background
		openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x8A, 0x00)));
		// set item width
		openItem.setWidth(120);
		// set item title
		openItem.setTitle("编辑");
		// set item title fontsize
		openItem.setTitleSize(18);
		// set item title font color
		openItem.setTitleColor(Color.WHITE);
		// add to menu
		menu.addMenuItem(openItem);
	}
	
	private void add() {
		String label = et_label.getText().toString();
		// An empty name returns with the dialog still open and the mode unchanged, so the user can
		// type and confirm again.
		if(TextUtils.isEmpty(label)){
			return;
		}
		// The mode is cleared before sending; a login retry calls add again, which rereads
		// et_label, whose text is only cleared on success.
		addOrCreate = 0;
		dialog.dismiss();
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		map.put("repertoryName", label);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/repertory/createRepertory.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					String code = jb.getString("respCode");
					if("1".equals(code)){
						CommonUtils.showMyToast(activity, "添加成功");
						// Clears the field so the next add dialog opens empty.
						et_label.setText("");
						// Empties the list and refreshes the view before reloading, so the
						// appended server data replaces the old rows.
						list.clear();
						adapter.notifyDataSetChanged();
						getData();
					} else if("-1".equals(code)){
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String result) {
								if("success".equals(result)){
									add();
								}
							}
						});
					} else if ("-4".equals(code)) {
						CommonUtils.logout(activity);
					} else{
						CommonUtils.showMyToast(activity, jb.getString("respMsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void delete() {
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		// The row is looked up when the request is built, so a retry after login sends the same id
		// unless list has changed meanwhile.
		map.put("id", list.get(selectedPosition).getId());
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/storeProductCate/deleteStoreProductCate.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					String code = jb.getString("respCode");
					if("1".equals(code)){
						CommonUtils.showMyToast(activity, "删除成功");
						list.clear();
						adapter.notifyDataSetChanged();
						getData();
					}else if("-1".equals(code)){
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String result) {
								if("success".equals(result)){
									delete();
								}
							}
						});
					} else if ("-4".equals(code)) {
						CommonUtils.logout(activity);
					} else{
						// Any other reply code shows a fixed failure message instead of the
						// server's message.
						CommonUtils.showMyToast(activity, "删除失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
	}

	private void edit() {
		String cangku = et_label.getText().toString();
		// As in add, an empty name leaves the dialog open for another try.
		if(TextUtils.isEmpty(cangku)){
			return;
		}
		addOrCreate = 0;
		dialog.dismiss();
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		map.put("repertoryName", cangku);
		// Sends the id of the row chosen from the swipe menu together with the new name.
		map.put("id", list.get(selectedPosition).getId());
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/repertory/editRepertory.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					String code = jb.getString("respCode");
					if ("1".equals(code)) {
						// Clears the prefilled name so a following add does not start with it.
						et_label.setText("");
						CommonUtils.showMyToast(activity, "编辑成功");
						list.clear();
						adapter.notifyDataSetChanged();
						getData();
					} else if ("-1".equals(code)) {
						DownloadUtils.secretLogin(activity,
								new DownloadUtils.OnSecretSuccess() {

									@Override
									public void secretSuccess(String result) {
										if ("success".equals(result)) {
											edit();
										}
									}
								});
					} else if ("-4".equals(code)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, jb.getString("respMsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
