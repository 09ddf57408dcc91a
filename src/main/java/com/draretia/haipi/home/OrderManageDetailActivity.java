/*
 * Shows one sales order and lets staff adjust the amount due, take payment immediately, and ship
 * online orders. onCreate builds the product list and two bottom popups, then requests the order
 * detail and the order's allowed pay ways. The detail response copies attribute values into color
 * and size, appends products to the list shared with the adapter, and fillData sets texts and
 * visibility from the order type and status codes. Popup and dialog buttons all route through
 * onClick to confirmModify or fahuo, which post to the server and reload the detail on success.
 * Each of the four requests signs a version-1 map with CommonUtils.getSignRequest and treats
 * respCode "1" as success, "-1" as a secret login followed by the same call again, and "-4" as
 * logout.
 */
package com.draretia.haipi.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.adapter.OrderExpandAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.Address;
import com.draretia.haipi.entity.AttrValue;
import com.draretia.haipi.entity.OrderProduct;
import com.draretia.haipi.entity.Product;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.SaleOrder;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.WheelView;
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

/**
 * The activity is its own click, focus and dismiss listener, so one handler of each kind serves
 * the layout, both popups and the delivery dialog, switching on view id.
 */
public class OrderManageDetailActivity extends BaseActivity implements PopupWindow.OnDismissListener,
		View.OnClickListener, View.OnFocusChangeListener {
	@ViewInject(R.id.expandlv)
	private ExpandableListView expandlv;
	@ViewInject(R.id.tv_orderNum)
	private TextView tv_orderNum;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	@ViewInject(R.id.tv_client)
	private TextView tv_client;
	@ViewInject(R.id.tv_staff)
	private TextView tv_staff;
	@ViewInject(R.id.tv_beizhu)
	private TextView tv_beizhu;
	@ViewInject(R.id.tv_source)
	private TextView tv_source;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	@ViewInject(R.id.tv_payWay)
	private TextView tv_payWay;
	@ViewInject(R.id.tv_nameAndPhone)
	private TextView tv_nameAndPhone;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_sum)
	private TextView tv_sum;
	@ViewInject(R.id.tv_zhifuJinE)
	private TextView tv_zhifuJinE;
	@ViewInject(R.id.tv_rmb)
	private TextView tv_rmb;
	@ViewInject(R.id.tv_debt)
	private TextView tv_debt;
	@ViewInject(R.id.tv_modifySum)
	private TextView tv_modifySum;
	@ViewInject(R.id.grey_layout)
	private View grey_layout;
	@ViewInject(R.id.tv_fahuoStatus)
	private TextView tv_fahuoStatus;
	@ViewInject(R.id.layout1)
	private RelativeLayout layout1;
	@ViewInject(R.id.receiverMsgLayout)
	private RelativeLayout receiverMsgLayout;
	@ViewInject(R.id.fenge1)
	private View fenge1;
	@ViewInject(R.id.tv_deliver)
	private TextView tv_deliver;
	@ViewInject(R.id.wuliulayout)
	private RelativeLayout wuliulayout;
	@ViewInject(R.id.tv_yunDanNum)
	private TextView tv_yunDanNum;
	@ViewInject(R.id.tv_packageSource)
	private TextView tv_packageSource;
	@ViewInject(R.id.tv_orderDetailYouhui)
	private TextView tv_orderDetailYouhui;
	@ViewInject(R.id.tv_immedShouKuan)
	private TextView tv_immedShouKuan;
	/**
	 * Lives in the immediate-payment popup rather than the activity layout, so it is bound with
	 * findViewById in prepareLiji instead of by injection.
	 */
	private TextView tv_dealSum;
	/**
	 * These views belong to the amount-change popup inflated in initWindow.
	 */
	private TextView tv_hejiSum;
	private EditText et_shouldShou;
	private EditText et_shiShou;
	private TextView tv_popupDebt;
	private TextView tv_youHui;
	private OrderExpandAdapter adapter;
	/**
	 * Latest order from the detail response; it is null until the first successful load, yet
	 * onFocusChange and confirmModify read it.
	 */
	private SaleOrder item;
	/**
	 * The same instance is handed to the adapter, so refreshes clear it first because a successful
	 * detail load appends to it.
	 */
	private List<OrderProduct> list;
	private Dialog deliverDg;
	private EditText et_company;
	private EditText et_kuaidiNum;
	private PopupWindow lijiPopup;
	private String id;
	private WheelView wheelView;
	/**
	 * Labels shown in the wheel; confirmModify matches the selected label by exact string, so
	 * labels added here must equal the ones compared there.
	 */
	private List<String> payWaylist;
	/**
	 * Pay-way code passed to OrderImmedActivity; set in confirmModify from the selected label and
	 * left unchanged when no label matches.
	 */
	private int way = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manage_detail);
		// Injection must come before initWindow, which sets the adapter on the injected list view.
		ViewUtils.inject(this);
		payWaylist = new ArrayList<String>();
		id = getIntent().getStringExtra("");
		// Both popups must exist before the detail request, because fillData writes into popup
		// views such as tv_dealSum, tv_hejiSum and the two amount fields.
		initWindow();
		prepareLiji();
		// false keeps the waybill block hidden on first load; it is forced visible only after a
		// delivery.
		getOrderDetailData(false);
		getShippingPayway();
	}
	private void prepareLiji() {
		View v = LayoutInflater.from(this).inflate(R.layout.popup_liji_shoukuan, null);
		lijiPopup = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		tv_dealSum = (TextView) v.findViewById(R.id.tv_dealSum);
		wheelView = (WheelView) v.findViewById(R.id.main_wv);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		v.findViewById(R.id.btn_liJiConfirm).setOnClickListener(this);
		// 这样设置才能点击屏幕外dismiss窗口  
        lijiPopup.setBackgroundDrawable(new BitmapDrawable());  
        // Both popups share onDismiss, which hides the grey overlay that onClick shows before
        // opening a popup.
        lijiPopup.setOnDismissListener(this);
	}
	private void initWindow() {
		list = new ArrayList<OrderProduct>();
		adapter = new OrderExpandAdapter(this, list);
		expandlv.setAdapter(adapter);
		View view = LayoutInflater.from(this).inflate(R.layout.popup_modify_sum, null);
		view.findViewById(R.id.btn_guanbi).setOnClickListener(this);
		view.findViewById(R.id.btn_confirm).setOnClickListener(this);
		tv_hejiSum = (TextView) view.findViewById(R.id.tv_hejiSum);
		et_shouldShou = (EditText) view.findViewById(R.id.et_shouldShou);
		et_shiShou = (EditText) view.findViewById(R.id.et_shiShou);
		tv_popupDebt = (TextView) view.findViewById(R.id.tv_debt);
		// Decimal input still allows text such as "." that Double.parseDouble rejects, so every
		// parse of these fields is guarded.
		et_shouldShou.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		et_shiShou.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		tv_youHui = (TextView) view.findViewById(R.id.tv_youHui);
		// Derived labels are recomputed when the user leaves a field, not on each keystroke.
		et_shouldShou.setOnFocusChangeListener(this);
		et_shiShou.setOnFocusChangeListener(this);
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// 这样设置才能点击屏幕外dismiss窗口  
        popup.setBackgroundDrawable(new BitmapDrawable());  
        popup.setOnDismissListener(this);
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only focus loss triggers a recalculation; gaining focus does nothing.
		switch (v.getId()) {
		case R.id.et_shouldShou:
			if(!hasFocus){
				String countText = et_shouldShou.getText().toString();
				if(!TextUtils.isEmpty(countText)){
					Double count;
					try {
						count = Double.parseDouble(countText);
					} catch (NumberFormatException e) {
						CommonUtils.showToast(activity, "请输入正确的金额");
						break;
					}
					// The discount is measured against the order total, not against the prefilled
					// amount: total 100 and an entered amount due of 90 give "优惠：10元" after
					// formatting.
					double youhui = CommonUtils.sub(item.getPayPrice(), count);
					tv_youHui.setText("优惠："+CommonUtils.formatAmount(youhui)+"元");
				}
			}
			break;
		case R.id.et_shiShou:
			if(!hasFocus){
				String countText = et_shiShou.getText().toString();
				String shouldText = et_shouldShou.getText().toString();
				// The debt needs both fields; amount due 90 and amount received 80 give a debt of
				// 10, and an overpayment yields a negative figure.
				if(!TextUtils.isEmpty(shouldText) && !TextUtils.isEmpty(countText)){
					Double count;
					double should;
					try {
						count = Double.parseDouble(countText);
						should = Double.parseDouble(shouldText);
					} catch (NumberFormatException e) {
						CommonUtils.showToast(activity, "请输入正确的金额");
						break;
					}
					double debt = CommonUtils.sub(should, count);
					tv_popupDebt.setText("欠款："+CommonUtils.formatAmount(debt)+"元");
				}
			}
			break;
		}
	}
	private PopupWindow popup;
	@Override
	@OnClick({2131689624, 2131689988, 2131689989, 2131690514, 2131689775, 2131690223, 2131690512, 2131689987})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_modifySum:
	        grey_layout.setVisibility(View.VISIBLE);
			// The overlay is made visible before the popup opens, and onDismiss hides it again.
			popup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_confirm:
			// The popup closes before validation, so a rejected amount shows a toast and the user
			// must reopen the popup to correct it.
			popup.dismiss();
			confirmModify(false);
			break;
		case R.id.tv_deliver:
			showDialog();
			break;
		case R.id.btn_yes:
			//发货-确定
			fahuo();
			break;
		case R.id.btn_no:
			// btn_no exists only inside the dialog built by showDialog, so deliverDg is set
			// whenever this branch runs.
			deliverDg.dismiss();
			break;
		case R.id.tv_immedShouKuan:
	        grey_layout.setVisibility(View.VISIBLE);
			lijiPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_cancel:
			lijiPopup.dismiss();
			break;
		case R.id.btn_liJiConfirm:
			lijiPopup.dismiss();
			// Immediate payment sends the pay way chosen on the wheel in the popup being closed.
			confirmModify(true);
			break;
		case R.id.btn_guanbi:
			popup.dismiss();
			break;
		}
	}
	/**
	 * Validates the company first, then the waybill number, showing one toast at a time, and posts
	 * both with the order id.
	 */
	private void fahuo() {
		String company = et_company.getText().toString();
		String expressNo = et_kuaidiNum.getText().toString();
		if(TextUtils.isEmpty(company)){
			CommonUtils.showToast(activity, "请输入快递公司");
		}else if(TextUtils.isEmpty(expressNo)){
			CommonUtils.showToast(activity, "请输入快递单号");
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("version", "1");
			map.put("id", id);
			map.put("expressCompany", company);
			map.put("expressNo", expressNo);
			RequestParams params = CommonUtils.getSignRequest(map);
			String url = "https://www.shop.example/sale/order/doDelivery.sjspx";
			HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					CommonUtils.showToast(activity, checkNetword);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try{
						JSONObject jb = new JSONObject(arg0.result);
						String code = jb.getString("respCode");
						if("1".equals(code)){
							//发货成功，刷新订单并隐藏发货按钮
							CommonUtils.showMyToast(activity, "操作成功");
							deliverDg.dismiss();
							// The list is cleared before reloading because the detail response
							// appends; passing true makes fillData show the waybill block with the
							// new number.
							list.clear();
							adapter.notifyDataSetChanged();
							getOrderDetailData(true);
							tv_deliver.setVisibility(View.GONE);
						}else if("-1".equals(code)){
							// On a retry after secret login, fahuo reads the dialog fields again,
							// so it sends whatever is typed at that moment.
							DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
								
								@Override
								public void secretSuccess(String msg) {
									if("success".equals(msg)){
										fahuo();
									}
								}
							});
						}else if("-4".equals(code)){
							CommonUtils.logout(activity);
						}else{
							String respMsg = jb.getString("respMsg");
							if(!TextUtils.isEmpty(respMsg)){
								CommonUtils.showMyToast(activity, respMsg);
							}
						}
					}catch(Exception e){
						
					}
				}
			});
		}
	}
	/**
	 * Each call builds a new dialog and replaces deliverDg and the two edit fields that fahuo
	 * reads.
	 */
	private void showDialog() {
		deliverDg = new Dialog(this, R.style.mydialog);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_deliver_goods, null);
		et_company = (EditText) v.findViewById(R.id.et_company);
		et_kuaidiNum = (EditText) v.findViewById(R.id.et_kuaidiNum);
		v.findViewById(R.id.btn_yes).setOnClickListener(this);
		v.findViewById(R.id.btn_no).setOnClickListener(this);
		deliverDg.setContentView(v);
		deliverDg.show();
	}
	/**
	 * In immediate mode the amounts come from item and the pay way from the wheel; in change mode
	 * they come from the popup fields and the pay way from item. Success then either opens the
	 * collection screen or reloads the order.
	 */
	private void confirmModify(final boolean isLiji) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("id", id);
		if(isLiji){
			// payAmount here is the paid figure that fillData stored on item: total minus unpaid.
			map.put("payAmount", item.getPayAmount()+"");
			map.put("payPrice", item.getPayPrice() + "");
			// WeChat and Alipay both send payWay 1 and are told apart by payType; an unmatched
			// label leaves payWay out of the request.
			String selected = wheelView.getSeletedItem();
			if("微信支付".equals(selected)){
				way = 1;
				map.put("payWay", "1");
				//支付方式：1.支付宝 2.微信
				map.put("payType", "2");
			}else if("支付宝支付".equals(selected)){
				way = 1;
				map.put("payWay", "1");
				map.put("payType", "1");
			}else if("POS机支付".equals(selected)){
				way = 2;
				map.put("payWay", "2");
			}else if("现金支付".equals(selected)){
				way = 3;
				map.put("payWay", "3");
			}else if("支付宝当面付".equals(selected)){
				way = 4;
				map.put("payWay", "4");
			}
		}else{
			// The amount due is checked before the amount received, and the method returns early
			// with a toast if either is empty or unparsable.
			String yingshou = et_shouldShou.getText().toString();
			String shishou = et_shiShou.getText().toString();
			if(TextUtils.isEmpty(yingshou)){
				CommonUtils.showToast(this, "请输入应收金额");
				return;
			}
			if(TextUtils.isEmpty(shishou)){
				CommonUtils.showToast(this, "请输入实收金额");
				return;
			}
			try {
				// Values are re-stringified after parsing, so an entry of "90" is sent as "90.0".
				map.put("payPrice", ""+Double.parseDouble(yingshou));
				map.put("payAmount", ""+Double.parseDouble(shishou));
			} catch (NumberFormatException e) {
				CommonUtils.showToast(this, "请输入正确的金额");
				return;
			}
			// Changing amounts keeps the order's existing pay way.
			map.put("payWay", item.getPayWay() + "");
		}
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/doRepay.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					ResponseData<String> data = ResponseData.fromJson(arg0.result, String.class);
					String respCode = data.getRespCode();
					if ("1".equals(respCode)) {
						if(isLiji){
							//跳转到收款界面
							Intent intent = new Intent(activity, OrderImmedActivity.class);
							// The sum is parsed back from the displayed paid amount, so
							// formatAmount's output must be parseable as a double.
							intent.putExtra("sum", Double.parseDouble(tv_zhifuJinE.getText().toString()));
							intent.putExtra("payWay", way);
							// Only the QR pay way (1) and face-to-face Alipay (4) forward the
							// server's dataResult.
							if(way == 1 || way == 4){
								intent.putExtra("dataResult", data.getDataResult());
							}
							startActivity(intent);
							finish();
						}else{
							// Clears before reloading for the same append reason as after
							// delivery.
							list.clear();
							adapter.notifyDataSetChanged();
							getOrderDetailData(false);
							CommonUtils.showMyToast(activity, "修改成功");
						}
						
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String loginStatus) {
								if ("success".equals(loginStatus)) {
									// The retry reuses the same mode, so immediate mode reads the
									// wheel selection again.
									confirmModify(isLiji);
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * isShow is passed through to fillData and kept across a secret-login retry.
	 */
	private void getOrderDetailData(final boolean isShow) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("orderId", id);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/orderDetail.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("怎么："+arg0.result);
				try {
					ResponseData<SaleOrder> data = ResponseData.fromJson(
							arg0.result, SaleOrder.class);
					String respCode = data.getRespCode();
					if ("1".equals(respCode)) {
						item = data.getDataResult();
						List<OrderProduct> orderProducts = item.getOrderProduct();
						// Only the first two attribute values are used: [red, L, cotton] gives
						// color red and size L, and the third is ignored.
						for (int i = 0; i < orderProducts.size(); i++) {
							OrderProduct pro = orderProducts.get(i);
							List<Product> items = pro.getItems();
							for (int j = 0; j < items.size(); j++) {
								Product small = items.get(j);
								List<AttrValue> attrValues = small.getAttrValues();
								// 第一个属性值为颜色，第二个为尺码
								for (int z = 0; z < attrValues.size(); z++) {
									AttrValue av = attrValues.get(z);
									if(z == 0){
										small.setColor(av.getAttrValue());
									}else if(z == 1){
										small.setSize(av.getAttrValue());
									}
								}
							}
						}
						// Products are appended after the color and size copy, so the adapter
						// shows the filled-in fields.
						list.addAll(item.getOrderProduct());
						adapter.notifyDataSetChanged();
						fillData(item, isShow);
						
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String loginStatus) {
								if ("success".equals(loginStatus)) {
									getOrderDetailData(isShow);
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					}
				} catch (Exception e) {
				}
			}
		});
	}
	/**
	 * Most branches only set views VISIBLE, so fillData relies on the layout's initial visibility
	 * for states it leaves untouched.
	 */
	private void fillData(SaleOrder item,boolean isShow) {
		tv_orderNum.setText(item.getId());
		tv_beizhu.setText(item.getRemark());
		if(TextUtils.isEmpty(item.getCustomerName())){
			tv_client.setText("散客");
		}else{
			tv_client.setText(item.getCustomerName());
		}
		// Logistics statuses 1 and 2 show the same text; any other value hides the logistics row
		// and its divider.
		if(item.getLogisticsStatus() == 1){
			tv_fahuoStatus.setText("等待发货");
		}else if(item.getLogisticsStatus() == 2){
			tv_fahuoStatus.setText("等待发货");
		}else if(item.getLogisticsStatus() == 3){
			tv_fahuoStatus.setText("发货中");
		}else if(item.getLogisticsStatus() == 4){
			tv_fahuoStatus.setText("已完成");
		}else{
			layout1.setVisibility(View.GONE);
			fenge1.setVisibility(View.GONE);
		}
		tv_staff.setText(item.getStaffName());
		// Store orders (type 1) offer the amount change only while payment is pending (payStatus
		// 1).
		if(item.getOrderType() == 1){
			tv_source.setText("门店订单");
			if(item.getPayStatus() == 1){
				tv_modifySum.setVisibility(View.VISIBLE);
			}else{
				tv_modifySum.setVisibility(View.GONE);
			}
		}else if(item.getOrderType() == 2){
			tv_source.setText("线上订单");
			receiverMsgLayout.setVisibility(View.VISIBLE);
			Address address = item.getAddress();
			if(item.getAddress() != null){
				tv_nameAndPhone.setText(address.getContactName() + "   " +address.getMobile());
			}
			tv_address.setText(item.getFullAddress());
			if(item.getPayStatus() == 1){
				tv_modifySum.setVisibility(View.VISIBLE);
			}else if(item.getPayStatus() == 2){
				tv_modifySum.setVisibility(View.GONE);
				if(item.getDeliveryStatus() == 1 && item.getOrderStatus() == 1){
					tv_deliver.setVisibility(View.VISIBLE);
				}else if(item.getDeliveryStatus() == 2){
					tv_deliver.setVisibility(View.GONE);
					wuliulayout.setVisibility(View.VISIBLE);
					tv_yunDanNum.setText(item.getExpressNo());
					tv_packageSource.setText(item.getExpressCompany());
				}
			}else{
				tv_modifySum.setVisibility(View.GONE);
			}
		}
		// The immediate-collection button is offered only while payment is pending.
		if(item.getPayStatus() == 1){
			tv_status.setText("待支付");
			tv_immedShouKuan.setVisibility(View.VISIBLE);
		}else if(item.getPayStatus() == 2){
			tv_immedShouKuan.setVisibility(View.GONE);
			tv_status.setText("支付成功");
		}else if(item.getPayStatus() == 3){
			tv_immedShouKuan.setVisibility(View.GONE);
			tv_status.setText("支付失败");
		}else if(item.getPayStatus() == 4){
			tv_immedShouKuan.setVisibility(View.GONE);
			tv_status.setText("取消支付");
		}
		// Code 1 is shown as scan-to-pay, while the wheel splits it into Alipay and WeChat.
		int payWay = item.getPayWay();
		if(payWay == 1){
			tv_payWay.setText("扫码支付");
		}else if(payWay == 2){
			tv_payWay.setText("POS机支付");
		}else if(payWay == 3){
			tv_payWay.setText("现金支付");
		}else if(payWay == 4){
			tv_payWay.setText("支付宝当面付");
		}
		// Total 200 with 50 unpaid gives 150, which fills the paid amount, the deal sum, item's
		// payAmount and both popup fields, so the popup first shows the amount due equal to the
		// amount received.
		double payAmount = CommonUtils.sub(item.getPayPrice(), item.getUnpaidAmount());
		tv_zhifuJinE.setText(CommonUtils.formatAmount(payAmount));
		tv_rmb.setVisibility(View.VISIBLE);
		tv_dealSum.setText("交易金额：¥"+CommonUtils.formatAmount(payAmount));
		item.setPayAmount(payAmount);
		tv_sum.setText("¥"+CommonUtils.formatAmount(item.getPayPrice()));
		item.setPayPrice(item.getPayPrice());
		tv_debt.setText("¥"+CommonUtils.formatAmount(item.getUnpaidAmount()));
		tv_orderDetailYouhui.setText("¥"+CommonUtils.formatAmount(item.getPreferentialAmount()));
		tv_date.setText(item.getPaymentDateText());
		
		tv_hejiSum.setText("订单应收金额："+"¥"+CommonUtils.formatAmount(payAmount));
		et_shouldShou.setText(CommonUtils.formatAmount(payAmount));
		et_shiShou.setText(CommonUtils.formatAmount(payAmount));
		// After a delivery the waybill block is shown even if deliveryStatus has not yet changed.
		if(isShow){
			wuliulayout.setVisibility(View.VISIBLE);
			tv_yunDanNum.setText(item.getExpressNo());
			tv_packageSource.setText(item.getExpressCompany());
		}
	}
	@Override
	public void onDismiss() {
		if(popup.isShowing()){
			grey_layout.setVisibility(View.VISIBLE);
		}else{
			grey_layout.setVisibility(View.GONE);
		}
		if(lijiPopup.isShowing()){
			grey_layout.setVisibility(View.VISIBLE);
		}else{
			grey_layout.setVisibility(View.GONE);
		}
	}
	/**
	 * Builds the wheel's pay-way labels from the integer codes the server allows for this order.
	 */
	private void getShippingPayway(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("orderId",id);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/getPayWayByOrderId.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try{
					ResponseList<Integer> result = ResponseList.fromJson(arg0.result, Integer.class);
					String respCode = result.getRespCode();
					if("1".equals(respCode)){
						List<Integer> data = result.getDataResult();
						if(data != null){
							for (int i = 0; i < data.size(); i++) {
								// Codes [1, 3, 4] first add Alipay, WeChat, cash and face-to-face
								// Alipay; the check below then drops plain Alipay, leaving WeChat,
								// cash and face-to-face Alipay.
								int index = data.get(i);
								if(index == 1){
									payWaylist.add("支付宝支付");
									payWaylist.add("微信支付");
								}else if(index == 2){
									payWaylist.add("POS机支付");
								}else if(index == 3){
									payWaylist.add("现金支付");
								}else if(index == 4){
									payWaylist.add("支付宝当面付");
								}
							}
							if(payWaylist.contains("支付宝当面付") && payWaylist.contains("支付宝支付")){
								payWaylist.remove("支付宝支付");
							}
							wheelView.setOffset(1);
							wheelView.setItems(payWaylist);
						}
					}else if("-1".equals(respCode)){
						DownloadUtils.secretLogin(activity,
								new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(
									String loginStatus) {
								if ("success"
										.equals(loginStatus)) {
									getShippingPayway();
								}
							}
						});
					}else if("-4".equals(respCode)){
						CommonUtils.logout(activity);
					}else{
						CommonUtils.showToast(activity, result.getRespMsg());
					}
				}catch(Exception e){
					
				}
			}
		});
	}
}
