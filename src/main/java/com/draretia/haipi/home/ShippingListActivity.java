/*
 * Loads the pending delivery order from the server into an expandable list grouped by product, and
 * lets the user pick a salesperson and customer, edit item quantities, clear the order, and settle
 * payment through a bottom popup. onResume reloads the list through getCartData, which fills the
 * shared list, shows the totals and prefills both amount fields. Those fields are cross-checked on
 * IME done and on focus loss, so the popup can show the discount and the debt. Settling runs the
 * onClick checks, then top() validation, then popupConfirm(), which posts the payment and opens
 * the success screen. Every request re-logs in and retries on respCode "-1", and logs out on "-4",
 * except the payment-method fetch, which does nothing on "-4".
 */
package com.draretia.haipi.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.custom.timeselector.TextUtil;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.MyExpandListViewAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.contacts.ContactSortModel;
import com.draretia.haipi.entity.AttrValue;
import com.draretia.haipi.entity.BigCartGoods;
import com.draretia.haipi.entity.CartGoods;
import com.draretia.haipi.entity.CartItem;
import com.draretia.haipi.entity.OrderSuccess;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.StaffEntity;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ShippingListActivity extends BaseActivity implements View.OnClickListener,
		PopupWindow.OnDismissListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

	/**
	 * Bottom sheet inflated in onCreate from popup_order_shippment; the amount, remark, spinner
	 * and confirm views below all live inside it.
	 */
	private PopupWindow popup;
	@ViewInject(R.id.expandLv)
	private ExpandableListView expandLv;
	/**
	 * Backing list shared with the adapter; it is only mutated in place (clear/addAll), so the
	 * adapter keeps seeing the same instance.
	 */
	private List<CartGoods> list;
	private MyExpandListViewAdapter adapter;
	private TextView tv_hejiSum;
	private Spinner payWaySpinner;
	/**
	 * Labels filled by getShippingPayway from server codes; cleared whenever customer or staff
	 * changes or the user leaves to add goods, so the next settle fetches them again.
	 */
	private List<String> payWaylist;
	private CommonAdapter<String> payWayAdapter;

	private CommonAdapter<String> deliverWayAdapter;

	@ViewInject(R.id.tv_salesmen)
	private TextView tv_salesmen;
	@ViewInject(R.id.tv_client)
	private TextView tv_client;

	/**
	 * Null until a customer is chosen; settling is refused while it is null, and getCartData
	 * filters by its id once set.
	 */
	ContactSortModel client;

	@ViewInject(R.id.grey_layout)
	private View grey_layout;
	@ViewInject(R.id.tv_money)
	private TextView tv_money;
	@ViewInject(R.id.tv_goodsCount)
	private TextView tv_goodsCount;
	private EditText et_shouldShou;
	private EditText et_shiShou;
	private TextView tv_youHui;
	private TextView tv_debt;
	private EditText et_beizhu;
	private TextView btn_popupConfirm;

	/**
	 * Raw text of the due and received fields captured at submit; payAmout is parsed again in the
	 * success callback for the "sum" extra.
	 */
	private String payPrice;
	private String payAmout;

	/**
	 * Payment code set in popupConfirm before the request and read in its callback to pick a
	 * branch; it keeps its previous value if no label matches.
	 */
	private int way = 0;
	@ViewInject(R.id.tv_edit)
	private TextView tv_edit;
	@ViewInject(R.id.iv_edit)
	private ImageView iv_edit;
	/**
	 * True while the list is in edit mode; tv_edit/iv_edit toggle it.
	 */
	private boolean notEdit;
	@ViewInject(R.id.bottom)
	private LinearLayout bottom;

	/**
	 * Defaults to the stored memberId; an empty value blocks settling.
	 */
	private String staffId;

	private String staffName;

	/**
	 * Label of the selected delivery option, handed to the success screen.
	 */
	private String deliverWay;
	/**
	 * 配送方式spinner
	 */
	private Spinner deliverWaySpinner;
	private List<String> deliverWaylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_list);
		ViewUtils.inject(this);
		// Created before the adapter so both share the same list instance.
		list = new ArrayList<CartGoods>();

		adapter = new MyExpandListViewAdapter(this, list);
		expandLv.setAdapter(adapter);

		View view = LayoutInflater.from(this).inflate(
				R.layout.popup_order_shippment, null);

		view.findViewById(R.id.btn_guanbi).setOnClickListener(this);
		view.findViewById(R.id.btn_delete).setOnClickListener(this);

		tv_hejiSum = (TextView) view.findViewById(R.id.tv_hejiSum);

		payWaySpinner = (Spinner) view.findViewById(R.id.payWaySpinner);
		// 配送方式
		deliverWaySpinner = (Spinner) view.findViewById(R.id.deliverWaySpinner);
		payWaylist = new ArrayList<String>();
		deliverWaylist = new ArrayList<String>();

		// 初始化配送方式，两种：买家自提和快递发货
		deliverWaylist.add("买家自提");
		deliverWaylist.add("快递发货");

		deliverWayAdapter = new CommonAdapter<String>(this, deliverWaylist,
				R.layout.spinner_item1) {

			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.text_item1, item);
			}
		};

		// Starts bound to an empty list; entries only appear after getShippingPayway responds.
		payWayAdapter = new CommonAdapter<String>(this, payWaylist,
				R.layout.spinner_item1) {

			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.text_item1, item);
			}

		};

		payWaySpinner.setAdapter(payWayAdapter);

		payWaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// When the recommended option is on offer, choosing any other method only shows a
				// warning that order syncing requires it; the choice itself is kept.
				if (payWaylist.contains("支付宝当面付（推荐）")) {
					if (!"支付宝当面付（推荐）".equals(payWaylist.get(arg2))) {

						CommonUtils.showMyToast(activity,
								"订单若需同步至1688，付款方式必须选择支付宝当面付");
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 选择配送方式
		deliverWaySpinner.setAdapter(deliverWayAdapter);

		deliverWaySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		et_shouldShou = (EditText) view.findViewById(R.id.et_shouldShou);
		tv_youHui = (TextView) view.findViewById(R.id.tv_youHui);
		et_shiShou = (EditText) view.findViewById(R.id.et_shiShou);
		tv_debt = (TextView) view.findViewById(R.id.tv_debt);

		// Both amount fields get the same validation on focus loss and on IME done, so either way
		// of leaving a field updates discount and debt.
		et_shouldShou.setOnFocusChangeListener(this);
		et_shiShou.setOnFocusChangeListener(this);

		et_shouldShou.setOnEditorActionListener(this);
		et_shiShou.setOnEditorActionListener(this);

		et_beizhu = (EditText) view.findViewById(R.id.et_beizhu);

		btn_popupConfirm = (TextView) view.findViewById(R.id.btn_popupConfirm);
		btn_popupConfirm.setOnClickListener(this);
		// Focusable popup; the background drawable lets it close on outside touch or back, and
		// onDismiss then hides the grey overlay.
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOnDismissListener(this);

		// Salesperson defaults to the logged-in values from shared preferences, each falling back
		// to an empty string.
		staffId = MyApp.sp.getString("memberId", "");
		staffName = MyApp.sp.getString("staffName", "");
		tv_salesmen.setText(staffName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before the request hides stale rows and keeps the later addAll in getCartData
		// from duplicating groups.
		list.clear();
		adapter.notifyDataSetChanged();
		getCartData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls see the newest one.
		setIntent(intent);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent arg2) {
		try {
		switch (v.getId()) {
		case R.id.et_shouldShou:

			// An empty due amount counts as 0 here, so with received 100 an empty due fails the
			// check and is cleared. With due 80 and received 100 the due field is also cleared
			// with a warning.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				String shouldText = et_shouldShou.getText().toString();
				String shiText = et_shiShou.getText().toString();
				if (!TextUtils.isEmpty(shiText)) {
					double should = 0.0;
					if (!TextUtils.isEmpty(shouldText)) {
						should = Double.parseDouble(shouldText);
					}
					double shi = Double.parseDouble(shiText);
					if (should < shi) {
						et_shouldShou.setText("");
						CommonUtils.showMyToast(activity, "应收金额不能比实际收款金额小");
						return true;
					}
				}
				if (!TextUtils.isEmpty(shouldText)) {
					double should = Double.parseDouble(shouldText);
					// Discount is cart sum minus due: sum 120, due 100 gives 20.
					double youhui = CommonUtils.sub(adapter.getSum(), should);
					tv_youHui.setText("优惠：" + CommonUtils.df.format(youhui)
							+ "元");
				}
				return true;
			}

			break;
		case R.id.et_shiShou:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				String shouldText = et_shouldShou.getText().toString();
				String shiText = et_shiShou.getText().toString();
				// Debt is only computed when both fields hold text. With due 100 and received 60
				// it shows 40; received 120 clears the received field instead.
				if (!TextUtils.isEmpty(shouldText)
						&& !TextUtils.isEmpty(shiText)) {
					double shishou = Double.parseDouble(shiText);

					double should = Double.parseDouble(shouldText);
					if (shishou > should) {
						et_shiShou.setText("");
						CommonUtils.showMyToast(activity, "应收金额不能比实际收款金额小");
						return true;
					}
					double debt = CommonUtils.sub(should, shishou);
					tv_debt.setText("欠款：" + CommonUtils.df.format(debt) + "元");
				}
				return true;
			}
			break;
		}
		} catch (NumberFormatException e) {
			CommonUtils.showMyToast(activity, "请输入正确的金额");
			return true;
		}

		return false;
	}

	@Override
	public void onFocusChange(View v, boolean arg1) {
		switch (v.getId()) {
		case R.id.et_shouldShou:
			if (!arg1) {
				try {
				String shouldText = et_shouldShou.getText().toString();
				String shiText = et_shiShou.getText().toString();
				if (!TextUtils.isEmpty(shiText)) {
					double should = 0.0;
					if (!TextUtils.isEmpty(shouldText)) {
						should = Double.parseDouble(shouldText);
					}
					double shi = Double.parseDouble(shiText);
					if (should < shi) {
						et_shouldShou.setText("");
						CommonUtils.showMyToast(activity, "应收金额不能比实际收款金额小");
						break;
					}
				}
				if (!TextUtils.isEmpty(shouldText)) {
					double should = Double.parseDouble(shouldText);
					double youhui = CommonUtils.sub(adapter.getSum(), should);
					tv_youHui.setText("优惠：" + CommonUtils.df.format(youhui)
							+ "元");
				}
				} catch (NumberFormatException e) {
					CommonUtils.showMyToast(activity, "请输入正确的金额");
				}
			}
			break;
		case R.id.et_shiShou:
			if (!arg1) {
				try {
				String shouldText = et_shouldShou.getText().toString();
				String shiText = et_shiShou.getText().toString();
				if (!TextUtils.isEmpty(shouldText)
						&& !TextUtils.isEmpty(shiText)) {
					double shishou = Double.parseDouble(shiText);

					double should = Double.parseDouble(shouldText);
					if (shishou > should) {
						et_shiShou.setText("");
						CommonUtils.showMyToast(activity, "应收金额不能比实际收款金额小");
						break;
					}
					double debt = CommonUtils.sub(should, shishou);
					tv_debt.setText("欠款：" + CommonUtils.df.format(debt) + "元");
				}
				} catch (NumberFormatException e) {
					CommonUtils.showMyToast(activity, "请输入正确的金额");
				}
			}
			break;
		}

	}

	@OnClick({ 2131689624, 2131690071, 2131690514, 2131690067, 2131690068,
			2131689664, 2131690394, 2131689675, 2131690062, 2131690066 })
	@Override
	public void onClick(View v) {
		// Handles the page buttons bound by the annotation and the popup buttons registered in
		// onCreate.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_add :
			
			// Clearing the payment methods forces a fresh fetch at the next settle after goods are
			// added elsewhere.
			payWaylist.clear();
			payWayAdapter.notifyDataSetChanged();

			Intent intent2 = new Intent(ShippingListActivity.this , PlaceOrderActivity.class);
			
			startActivity(intent2);

			break;
		case R.id.layout1:
			// Customer picker; request code 100 comes back with result 101 and a "client"
			// parcelable, handled in onActivityResult.
			Intent intent = new Intent(this, ClientDataActivity.class);

			intent.putExtra("isChose", true);

			startActivityForResult(intent, 100);

			break;
		case R.id.salesmenlayout:
			// Staff picker shares request code 100 but answers with result 102 and a serializable
			// "staff".
			Intent intt = new Intent(this, StaffManageActivity.class);
			intt.putExtra("isChose", true);
			startActivityForResult(intt, 100);
			break;
		case R.id.tv_addGoods:
			
			payWaylist.clear();
			payWayAdapter.notifyDataSetChanged();

			Intent intent3 = new Intent(activity , PlaceOrderActivity.class);
			
			startActivity(intent3);
			

			break;
		// Falls through so the icon and the text toggle edit mode alike.
		case R.id.iv_edit:

		case R.id.tv_edit:
			if (!notEdit) {

				// Entering edit mode hides the bottom bar and totals and marks every group and
				// item as shown, so the adapter renders their edit controls.
				bottom.setVisibility(View.GONE);
				tv_money.setVisibility(View.INVISIBLE);
				tv_goodsCount.setVisibility(View.INVISIBLE);

				iv_edit.setImageResource(R.drawable.wangcheng);
				tv_edit.setTextColor(Color.parseColor("#FF800F"));
				tv_edit.setText("完成");
				notEdit = true;

				for (int i = 0; i < list.size(); i++) {
					CartGoods cart = list.get(i);
					cart.setShow(true);
					List<CartItem> items = cart.getItems();
					for (int j = 0; j < items.size(); j++) {
						CartItem cartItem = items.get(j);
						cartItem.setShow(true);
					}
				}
				adapter.notifyDataSetChanged();

				break;
			}

			// Leaving edit mode restores the bar, hides the edit controls, then edit() uploads the
			// edited quantities.
			bottom.setVisibility(View.VISIBLE);
			tv_money.setVisibility(View.VISIBLE);
			tv_goodsCount.setVisibility(View.VISIBLE);

			iv_edit.setImageResource(R.drawable.bianji);
			tv_edit.setTextColor(Color.parseColor("#0184FF"));
			tv_edit.setText("编辑");
			notEdit = false;

			for (int i = 0; i < list.size(); i++) {
				CartGoods cart = list.get(i);
				cart.setShow(false);
				List<CartItem> items = cart.getItems();
				for (int j = 0; j < items.size(); j++) {
					CartItem cartItem = items.get(j);
					cartItem.setShow(false);
				}
			}
			adapter.notifyDataSetChanged();

			edit();

			break;

		case R.id.tv_settle:

			// The salesperson check comes before the customer check, so only the first missing
			// choice is reported.
			if (TextUtil.isEmpty(staffId)) {
				CommonUtils.showMyToast(activity, "请选择销售员");
				break;
			}

			if (client == null) {
				CommonUtils.showMyToast(activity, "请选择客户");
				break;
			}

			// The fetch is asynchronous: the popup opens at once and the spinner fills when the
			// response arrives, so top() may still see no selection.
			if (payWaylist.size() == 0) {
					getShippingPayway();
			}

			if (list.size() != 0) {
				popup.showAtLocation((View) findViewById(R.id.mainlayout),
						Gravity.BOTTOM, 0, 0);

				grey_layout.setVisibility(View.VISIBLE);

			}

			break;
		case R.id.btn_delete:

			clearCart();

			break;
		case R.id.btn_guanbi:
			popup.dismiss();
			break;
		case R.id.btn_popupConfirm:

			// Disabled to block double submission; every validation failure and every server error
			// path below enables it again.
			btn_popupConfirm.setEnabled(false);

			top();
			break;
		}

	}

	/**
	 * Only reached for cash payment; top() has already parsed this text, so it is numeric here.
	 */
	private void showCashDialog() {
		String shiText = et_shiShou.getText().toString();
		double shi = Double.parseDouble(shiText);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must pick a button and the confirm button is always
		// re-enabled or the order submitted.
		builder.setCancelable(false);
		builder.setMessage("确认已收款" + shi + "元");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				popupConfirm();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				btn_popupConfirm.setEnabled(true);

			}
		});

		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both results clear the payment methods, because a new customer or salesperson makes the
		// next settle fetch them again.
		if (requestCode == 100 && resultCode == 101) {
			payWaylist.clear();
			payWayAdapter.notifyDataSetChanged();
			client = (ContactSortModel) data.getParcelableExtra("client");
			tv_client.setText(client.getName());
		}
		if (requestCode == 100 && resultCode == 102) {
			payWaylist.clear();
			payWayAdapter.notifyDataSetChanged();
			StaffEntity staff = (StaffEntity) data
					.getSerializableExtra("staff");
			// Only a non-null staff replaces the current salesperson.
			if (staff != null) {
				staffId = staff.getId();
				staffName = staff.getStaffName();
				tv_salesmen.setText(staffName);
			}

		}
	}

	/**
	 * Posts a signed request holding only the version. On success it empties the local list,
	 * closes the popup and resets the count and money labels; adapter.getSum() is then taken over
	 * the empty list.
	 */
	private void clearCart() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/deliveryOrder/finishDelivery.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity,checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jb = new JSONObject(arg0.result);
					String respCode=jb.getString("respCode");
					if("1".equals(respCode)){
						CommonUtils.showMyToast(activity, "清空购物车成功");
						list.clear();
						adapter.notifyDataSetChanged();
						popup.dismiss();
						tv_goodsCount.setText("共" + 0 + "件，");
						tv_money.setText("¥" + CommonUtils.df.format(adapter.getSum()));
					} else if("-1".equals(respCode)) {
						// After a successful re-login the whole request is repeated.
						DownloadUtils.secretLogin(activity,
								new DownloadUtils.OnSecretSuccess() {

									@Override
									public void secretSuccess(String loginStatus) {
										if ("success".equals(loginStatus)) {
											clearCart();
										}
									}
								});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					}
					else {
						String respMsg=jb.getString("respMsg");
						if(!TextUtils.isEmpty(respMsg)){
							CommonUtils.showMyToast(activity, respMsg);
						}
						else {
							CommonUtils.showMyToast(activity, "操作失败");
						}
					}
				} catch (Exception e) {
					CommonUtils.showMyToast(activity, "操作失败");
				}

			}
		});
	}

	/**
	 * Checks run in order: due present, received present, both numeric, received not above due,
	 * payment method chosen. Due 100 with received 120 sets tooMuch and stops.
	 */
	private void top() {
		payPrice = et_shouldShou.getText().toString();
		if (TextUtils.isEmpty(payPrice)) {
			btn_popupConfirm.setEnabled(true);
			CommonUtils.showToast(this, "请输入应收金额");
			return;
		}

		payAmout = et_shiShou.getText().toString();
		if (TextUtils.isEmpty(payAmout)) {
			btn_popupConfirm.setEnabled(true);
			CommonUtils.showToast(this, "请输入本次收款金额");
			return;
		}
		boolean tooMuch;
		try {
			tooMuch = Double.parseDouble(payAmout) > Double.parseDouble(payPrice);
		} catch (NumberFormatException e) {
			btn_popupConfirm.setEnabled(true);
			CommonUtils.showToast(this, "请输入正确的金额");
			return;
		}
		if (tooMuch) {
			btn_popupConfirm.setEnabled(true);
			CommonUtils.showMyToast(activity, "应收金额不能比实际收款金额小");
			return;
		}

		String payWay = (String) payWaySpinner.getSelectedItem();
		// Null when the spinner is still empty, for example while the payment methods are loading.
		if (payWay == null) {
			btn_popupConfirm.setEnabled(true);
			CommonUtils.showMyToast(activity, "请选择付款方式");
			return;
		}
		if ("现金支付".equals(payWay)) {
			showCashDialog();
		} else {
			popupConfirm();
		}

	}

	private void popupConfirm() {
		// The fields are read again so that a retry after re-login sends the current text.
		payPrice = et_shouldShou.getText().toString();
		payAmout = et_shiShou.getText().toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "2");
		map.put("payPrice", payPrice);
		map.put("payAmount", payAmout);
		// Staff fields are sent only when a salesperson id exists.
		if (!TextUtil.isEmpty(staffId)) {
			map.put("staffId", staffId);
			map.put("staffName", staffName);
		}
		
		if (client != null) {
			map.put("customerId", client.getId());
			map.put("customerName", client.getName());
		} else {
			// Without a customer the order goes out with an empty id under the walk-in name.
			map.put("customerId", "");
			map.put("customerName", "散客");
		}

		// 付款方式
		String payWay = (String) payWaySpinner.getSelectedItem();
		if ("微信支付".equals(payWay)) {
			way = 1;
			map.put("payWay", "1");
			map.put("payType", "2");
		} 
		if ("支付宝支付".equals(payWay)) {
			way = 1;
			map.put("payWay", "1");
			map.put("payType", "1");
		} 
			else if ("POS机支付".equals(payWay)) {
			way = 2;
			map.put("payWay", "2");
		} else if ("现金支付".equals(payWay)) {
			way = 3;
			map.put("payWay", "3");
		} else if ("支付宝当面付（推荐）".equals(payWay)) {
			way = 4;
			map.put("payWay", "4");
		}
		// 配送方式
		deliverWay = "";
		deliverWay = (String) deliverWaySpinner.getSelectedItem();
		if ("买家自提".equals(deliverWay)) {
			map.put("logisticsType", "1");
		} else if ("快递发货".equals(deliverWay)) {
			map.put("logisticsType", "2");
		}

		String remark = et_beizhu.getText().toString();
		// Remark is sent only when non-empty.
		if (!TextUtils.isEmpty(remark)) {
			map.put("remark", remark);
		}
		RequestParams params = CommonUtils.getSignRequest(map);

		String url = "https://www.shop.example/sale/order/doPay.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity,checkNetword);
				btn_popupConfirm.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				// Both branches open the success screen with the amount, the way code, the result
				// and the delivery label, then close this screen.
				if (way != 4) {
					try {
						ResponseData<OrderSuccess> data = ResponseData
								.fromJson(arg0.result, OrderSuccess.class);
						if ("1".equals(data.getRespCode())) {
							Intent intent = new Intent(activity,
									OrderReceiveSucessActivity.class);

							intent.putExtra("sum", Double.parseDouble(payAmout));
							intent.putExtra("payWay", way);
							intent.putExtra("", data.getDataResult());
							intent.putExtra("deliverWay", deliverWay);
							startActivity(intent);
							finish();

						} else if ("-1".equals(data.getRespCode())) {
							// A successful re-login resubmits the payment with the current field
							// text.
							DownloadUtils.secretLogin(activity,
									new DownloadUtils.OnSecretSuccess() {

										@Override
										public void secretSuccess(
												String loginStatus) {
											if ("success".equals(loginStatus)) {
												popupConfirm();
											}
										}
									});
						} else if ("-4".equals(data.getRespCode())) {
							CommonUtils.logout(activity);
						}else {
							btn_popupConfirm.setEnabled(true);
							CommonUtils.showMyToast(activity,
									data.getRespMsg());
						}

					} catch (Exception e) {
						btn_popupConfirm.setEnabled(true);
						CommonUtils.showMyToast(activity, "操作失败");
					}

				} else if (way == 4) {
					try {
						ResponseData<OrderSuccess> data = ResponseData
								.fromJson(arg0.result, OrderSuccess.class);
						if ("1".equals(data.getRespCode())) {
							Intent intent = new Intent(activity,
									OrderReceiveSucessActivity.class);
							intent.putExtra("sum", Double.parseDouble(payAmout));
							intent.putExtra("payWay", way);

							intent.putExtra("", data.getDataResult());

							intent.putExtra("deliverWay", deliverWay);
							finish();
							startActivity(intent);
						} else if ("-1".equals(data.getRespCode())) {
							DownloadUtils.secretLogin(activity,
									new DownloadUtils.OnSecretSuccess() {

										@Override
										public void secretSuccess(
												String loginStatus) {
											if ("success".equals(loginStatus)) {
												popupConfirm();
											}
										}
									});
						} else if ("-4".equals(data.getRespCode())) {
							CommonUtils.logout(activity);
						}else {
							btn_popupConfirm.setEnabled(true);
							CommonUtils.showMyToast(activity,
									data.getRespMsg());
						}
					} catch (Exception e) {

						e.getMessage();
						btn_popupConfirm.setEnabled(true);
						CommonUtils.showMyToast(activity, "操作失败");
					}

				}

			}

		});

	}

	/**
	 * Builds one quantity entry for the upload in edit(); a JSON error yields null in place of the
	 * object.
	 */
	private JSONObject change1(CartItem node, String id) {
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("productId", id);
			object.put("goodsId", node.getGoodsId());
			object.put("goodsNum", node.getGoodsNum());
			object.put("payPrice", node.getPrice());

		} catch (Exception e) {
			object = null;
		}

		return object;
	}

	/**
	 * 编辑
	 */

	private void edit() {
		// Flattens every item of every group into one array, each entry tagged with its group's
		// productId, and sends it as the jsonStr body parameter next to the signed fields.
		JSONArray array = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			CartGoods cart = list.get(i);
			List<CartItem> items = cart.getItems();

			for (int j = 0; j < items.size(); j++) {
				CartItem node = items.get(j);

				JSONObject jb = change1(node, cart.getProductId());
				array.put(jb);

			}
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		params.addBodyParameter("jsonStr", array.toString());

		String url = "https://www.shop.example/sale/deliveryOrder/finishDelivery.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					ResponseData<String> data = ResponseData.fromJson(
							arg0.result, String.class);
					// After a successful upload the list is cleared and reloaded, so counts and
					// totals are recomputed from the server.
					if ("1".equals(data.getRespCode())) {
						list.clear();
						adapter.notifyDataSetChanged();

						getCartData();

					} else if ("-1".equals(data.getRespCode())) {
						DownloadUtils.secretLogin(activity,
								new DownloadUtils.OnSecretSuccess() {

									@Override
									public void secretSuccess(String loginStatus) {
										if ("success".equals(loginStatus)) {
											edit();
										}
									}
								});
					} else if ("-4".equals(data.getRespCode())) {
						CommonUtils.logout(activity);
					}else {
						CommonUtils.showToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
				}

			}

		});
	}

	/**
	 * Fetches the pending order, filtered by the chosen customer when one has an id. It appends to
	 * the list, so callers clear the list first.
	 */
	private void getCartData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		if (client != null && !TextUtils.isEmpty(client.getId())) {
			map.put("customerId", client.getId());
		}
		RequestParams params = CommonUtils.getSignRequest(map);

		String url = "https://www.shop.example/sale/deliveryOrder/queryDeliveryOrderList.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				CommonUtils.showToast(activity, checkNetword);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				try {
					ResponseData<BigCartGoods> data = ResponseData.fromJson(
							arg0.result, BigCartGoods.class);
					if ("1".equals(data.getRespCode())) {
						BigCartGoods big = data.getDataResult();
						List<CartGoods> local = big.getOrderProduct();

						for (int i = 0; i < local.size(); i++) {
							CartGoods cart = local.get(i);
							List<CartItem> items = cart.getItems();
							for (int j = 0; j < items.size(); j++) {
								CartItem item = items.get(j);
								List<AttrValue> attrValues = item
										.getAttrValues();
								// 第一个属性为颜色，第二个为尺码
								for (int z = 0; z < attrValues.size(); z++) {
									AttrValue av = attrValues.get(z);
									if (z == 0) {
										item.setColor(av.getAttrValue());

									} else if (z == 1) {
										item.setSize(av.getAttrValue());
									}

								}
							}
						}

						list.addAll(local);
						adapter.notifyDataSetChanged();
						// Every group is expanded so all items show without tapping.
						int count = adapter.getGroupCount();
						for (int i = 0; i < count; i++) {
							expandLv.expandGroup(i);
						}
						tv_goodsCount.setText("共" + adapter.getTotalCount()
								+ "件，");
						String sum = CommonUtils
								.formatAmount(adapter.getSum());
						tv_money.setText("¥" + sum);
						tv_hejiSum.setText("合计金额：¥" + sum);
						// Due and received are prefilled with the cart sum, so discount and debt
						// both start at zero.
						et_shouldShou.setText(sum);
						et_shiShou.setText(sum);
					} else if ("-1".equals(data.getRespCode())) {
						DownloadUtils.secretLogin(activity,
								new DownloadUtils.OnSecretSuccess() {

									@Override
									public void secretSuccess(String loginStatus) {
										if ("success".equals(loginStatus)) {
											getCartData();
										}
									}
								});
					} else if ("-4".equals(data.getRespCode())) {
						CommonUtils.logout(activity);
					}else {
						CommonUtils.showMyToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
					CommonUtils.showMyToast(activity, "加载失败");
				}

			}
		});

	}

	@Override
	public void onDismiss() {
		// Keeps the grey overlay only while the popup is still showing.
		if (popup.isShowing()) {
			grey_layout.setVisibility(View.VISIBLE);
		} else {
			grey_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Turns server payment codes into spinner labels, appending to payWaylist without clearing it,
	 * so callers only call it when the list is empty.
	 */
	private void getShippingPayway() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/getPayWay.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					ResponseList<Integer> result=ResponseList.fromJson(arg0.result, Integer.class);
					String respCode = result.getRespCode();
					if ("1".equals(respCode)) {
						String recommon="支付宝当面付（推荐）";
						List<Integer> data=result.getDataResult();
						if(data!=null){
							for (int i = 0; i < data.size(); i++) {
								// Code 4 adds the recommended option, 1 adds both Alipay and
								// WeChat, 2 POS and 3 cash; other codes are skipped.
								int index=data.get(i);
								if(index==4){
									payWaylist.add(recommon);
								}
								else if(index==1){
									payWaylist.add("支付宝支付");
								    payWaylist.add("微信支付");
								}
								else if(index==2){
									payWaylist.add("POS机支付");
								}
								else if(index==3){
									payWaylist.add("现金支付");
								}
							}
							// 有当面付时不再单独提供支付宝支付，并把当面付排在首位
							if(payWaylist.contains(recommon) && payWaylist.contains("支付宝支付")){
								payWaylist.remove("支付宝支付");
							}
							if(payWaylist.contains(recommon)){
								payWaylist.remove(recommon);
								payWaylist.add(0, recommon);
							}
							payWayAdapter.notifyDataSetChanged();
						}
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity,
								new DownloadUtils.OnSecretSuccess() {

									@Override
									public void secretSuccess(String loginStatus) {
										if ("success".equals(loginStatus)) {
											getShippingPayway();
										}
									}
								});
					} else if ("-4".equals(respCode)) {

                    }

				} catch (Exception e) {
				}
				
			}
			
			// A network failure leaves the spinner empty; top() then asks the user to choose a
			// payment method.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
		
	}

}
