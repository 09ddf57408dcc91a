/*
 * Lets the user pick a reason for cancelling an order and posts the cancellation to the server.
 * onCreate reads the order id that open() puts in the intent, builds the popup list, and maps a
 * tapped label to the server code kept in cancelReason. The confirm button checks that a reason
 * was chosen and asks for confirmation before cancelAliOrder sends the signed request. A -1 reply
 * runs a background login and then repeats the request, and a -4 reply logs the user out.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.SuccessBean;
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

public class CancelOrderActivity extends BaseActivity implements
		PopupWindow.OnDismissListener {
	@ViewInject(R.id.tv_reason)
	TextView tv_reason; // 取消原因
	@ViewInject(R.id.fl_reason)
	private FrameLayout fl_reason;
	@ViewInject(R.id.tv_arrows)
	private TextView arrows;
	@ViewInject(R.id.main)
	private View main;
	private PopupWindow popupWindow;
	private ListView listview;
	private List<String> list;
	private CommonAdapter<String> adapter;
	/** 订单ID */
	private String mOrderId;
	@ViewInject(R.id.ed_cancel_order_remark)
	EditText ed_cancel_order_remark;
	private String remark;
	/**
	 * Stays null until a popup row is tapped, which keeps the confirm button from sending.
	 */
	private String cancelReason;// 取消原因

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_order);
		 ViewUtils.inject(this);
		mOrderId = getIntent().getStringExtra("ORDER_ID");
		// Must run before the adapter is attached below, because it creates listview; swapping the
		// order would dereference a null listview.
		preStoreWindow();
		list = new ArrayList<>();
		list.add("买家取消订单");
		list.add("卖家库存不足");
		list.add("其它");
		adapter = new CommonAdapter<String>(activity, list,
				R.layout.spinner_item_erweima) {

			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.text_item1, item);
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each of the three labels matches exactly one branch, which sets both the sent
				// code and the shown text; for example tapping the second row sets cancelReason to
				// "sellerGoodsLack".
				String store = list.get(position);
				if ("买家取消订单".equals(store)) {
					cancelReason = "buyerCancel";
					tv_reason.setText("买家取消订单");
				}
				if ("卖家库存不足".equals(store)) {
					cancelReason = "sellerGoodsLack";
					tv_reason.setText("卖家库存不足");
				}
				if ("其它".equals(store)) {
					cancelReason = "other";
					tv_reason.setText("其它");
				}
				// Resets the arrow before closing; onDismiss also resets it, so either path leaves
				// the arrow unselected.
				arrows.setSelected(false);
				popupWindow.dismiss();
			}
		});

	}

	/** 构建取消原因选择弹窗 */
	private void preStoreWindow() {
		View popupView = LayoutInflater.from(CancelOrderActivity.this).inflate(
				R.layout.popup_shop_window, null);
		listview = (ListView) popupView.findViewById(R.id.listview);
		WindowManager manger = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Popup width is the display width divided by 1.1 and truncated, e.g. 1080 px becomes 981
		// px.
		int width = (int) (manger.getDefaultDisplay().getWidth() / 1.1);
		popupWindow = new PopupWindow(popupView, width,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A non-null background is what lets the focusable popup close on an outside touch or the
		// back key on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(this);
	}

	public static void open(Activity activity, String orderId) {
		Intent intent = new Intent(activity, CancelOrderActivity.class);
		// Uses the same key that onCreate reads the order id from.
		intent.putExtra("ORDER_ID", orderId); // 订单id
		activity.startActivity(intent);
	}

	@OnClick({ R.id.tv_back, R.id.tv_confirm, R.id.fl_reason })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_confirm:
			// isEmpty also treats null as empty, so confirming before choosing a reason only shows
			// the toast.
			if (TextUtils.isEmpty(cancelReason)) {
				CommonUtils.showMyToast(this, "关闭原因不能为空");
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelAliOrder();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.setTitle("您确定取消订单？");
			builder.setCancelable(true);
			builder.show();
			break;
		case R.id.fl_reason:
			// 选择关闭原因
			popupWindow.showAsDropDown(fl_reason);
			break;
		}
	}

	/** （卖家）取消订单 （post请求） */
	private void cancelAliOrder() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("orderId", mOrderId);
		map.put("cancelReason", cancelReason);
		// The remark is read each time the method runs, so a retry after login sends the current
		// text; an empty remark is left out of the request.
		remark = ed_cancel_order_remark.getText().toString();
		if (!TextUtils.isEmpty(remark)) {
		map.put("remark", remark);
		}
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/cancelAliOrder.sjspx?";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ResponseData<SuccessBean> data = ResponseData
									.fromJson(responseInfo.result,
											SuccessBean.class);
							String respCode = data.getRespCode();
							if ("1".equals(respCode)) {
								CommonUtils.showMyToast(activity, "取消订单成功");
								finish();
							} else if ("-1".equals(respCode)) {
								// After a successful background login the whole method runs again,
								// rebuilding and re-signing the parameters.
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String result) {
												if ("success".equals(result)) {
													cancelAliOrder();
												}
											}
										});
							} else if ("-4".equals(respCode)) {
								CommonUtils.logout(activity);
							} else {
								// 带返回信息的提示
								CommonUtils.showToast(activity,
										data.getRespMsg());
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 弹窗关闭时复位箭头状态
	 */
	@Override
	public void onDismiss() {
		// Only resets the arrow once the popup is really closed.
		if (!popupWindow.isShowing()) {
			arrows.setSelected(false);
		}
	}

}
