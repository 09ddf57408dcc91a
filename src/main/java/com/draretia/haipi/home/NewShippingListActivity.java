/*
 * Shows the server-side shipping cart as an expandable list and lets the user pick a customer and
 * a salesperson. The user can switch into an edit mode that posts changed quantities back to the
 * server, or settle the order through a bottom popup. The popup collects the receivable and
 * received amounts, a pay way and a delivery way. Every server call is a signed POST built from a
 * map holding only "version", and each reply follows one code convention: "1" applies the result,
 * "-1" runs a secret re-login and repeats the same call if it reports "success", and "-4" logs
 * out. onCreate builds the popup before fetching the list and the totals, and the totals reply
 * pre-fills both amount fields. Confirming runs top() to validate, then an optional cash dialog,
 * then popupConfirm(), which picks the endpoint and opens the success screen.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.custom.timeselector.TextUtil;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.NewMyExpandListViewAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.contacts.ContactSortModel;
import com.draretia.haipi.entity.Attributes;
import com.draretia.haipi.entity.GoodsRukuModel;
import com.draretia.haipi.entity.OrderSuccess;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.SkuInfos;
import com.draretia.haipi.entity.StaffEntity;
import com.draretia.haipi.entity.Total;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.DownloadUtils.OnSecretSuccess;
import com.draretia.haipi.util.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the popup buttons, the popup's dismiss listener, and
 * the focus and editor-action listener for the two amount fields, so those callbacks all land in
 * this class.
 */
public class NewShippingListActivity extends BaseActivity implements
		OnClickListener,OnDismissListener,OnFocusChangeListener,OnEditorActionListener {
	@ViewInject(R.id.tv_client)
	private TextView tv_client;// 客户
	@ViewInject(R.id.tv_salesmen)
	private TextView tv_salesmen;// 销售员
	@ViewInject(R.id.expandLv)
	private ExpandableListView expandLv;
	@ViewInject(R.id.tv_goodsCount)
	private TextView tv_goodsCount;// 购物车商品数量
	@ViewInject(R.id.tv_money)
	private TextView tv_money;// 购物车商品总额

	@ViewInject(R.id.tv_edit)//编辑选中内容
	private TextView tv_edit;
	@ViewInject(R.id.iv_edit)
	private ImageView iv_edit;
	/**
	 * Read from the delivery spinner in popupConfirm() and forwarded to the success screen as
	 * "deliverWay".
	 */
	private String deliverWay;// 发货方式
	/**
	 * True while edit mode is on: set when the edit button enters the mode and cleared when it
	 * leaves, which is also when edit() posts the quantities.
	 */
	private boolean notEdit;// 是否处于编辑商品数量状态
	
	/**
	 * The popup views below come from the inflated popup layout, not the activity layout, so they
	 * are looked up by hand in onCreate.
	 */
	private TextView tv_hejiSum;// 合计金额
	private TextView btn_popupConfirm;
	private PopupWindow popup;// 结算弹框
	/**
	 * Made visible when settle opens the popup and hidden again by onDismiss.
	 */
	@ViewInject(R.id.grey_layout)
	private View grey_layout;
	
	private Spinner payWaySpinner;// 付款方式
	private List<String> payWaylist; // 付款方式列表
	private CommonAdapter<String> payWayAdapter;

	private Spinner deliverWaySpinner;// 发货方式
	private List<String> deliverWaylist;// 发货方式列表
	private CommonAdapter<String> deliverWayAdapter;
	
	private EditText et_shouldShou;// 输入本次应收款
	private EditText et_shiShou;// 输入本次实收款
	private TextView tv_debt;// 欠款
	private TextView tv_youHui;// 优惠
	private EditText et_beizhu;
	@ViewInject(R.id.bottom)
	private LinearLayout bottom;// 底部
	private NewMyExpandListViewAdapter adapter;// 适配器
	/**
	 * The same list instance the adapter was built with, so filling or clearing it in place and
	 * then calling notifyDataSetChanged refreshes the screen. It is never replaced.
	 */
	private List<GoodsRukuModel> list;// 购物车集合
	/**
	 * Starts from the "memberId" preference and is replaced when a staff pick returns with result
	 * code 102. If it is empty, settling is refused.
	 */
	private String staffId;// 员工ID
	private String staffName; // 员工姓名
	/**
	 * Both amount strings are read from the fields in top() and read again in popupConfirm(), so a
	 * re-login retry sends whatever the fields hold at that moment.
	 */
	private String payPrice;// 应收金额
	private String payAmout;// 实收款
	/**
	 * Set to 3 for cash and 4 otherwise in popupConfirm() before the request goes out; the
	 * response callback reads it to choose its branch.
	 */
	private int way = 0;
	/**
	 * Null until the customer picker returns with result code 101; settle refuses to open the
	 * popup while it is null.
	 */
	ContactSortModel client;// 选中的客户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_list);
		// Must run before any @ViewInject field is used, because injection fills those fields and
		// binds the @OnClick handler.
		ViewUtils.inject(this);

		list = new ArrayList<GoodsRukuModel>();
		// The adapter takes the list reference, so list must be created first and reused
		// afterwards.
		adapter = new NewMyExpandListViewAdapter(this, list);
		expandLv.setAdapter(adapter);
		// 弹出框
		View view = LayoutInflater.from(this).inflate(R.layout.popup_order_shippment, null);
		view.findViewById(R.id.btn_guanbi).setOnClickListener(this);// 关闭
		view.findViewById(R.id.btn_delete).setOnClickListener(this);// 清空购物车
		tv_hejiSum = (TextView) view.findViewById(R.id.tv_hejiSum);// 合计金额

		payWaySpinner = (Spinner) view.findViewById(R.id.payWaySpinner);// 付款方式
		deliverWaySpinner = (Spinner) view.findViewById(R.id.deliverWaySpinner);// 发货方式

		// The spinner starts on the first entry, so the non-cash option is the default, and the
		// cash check in top() and popupConfirm() compares against the second entry's text.
		payWaylist = new ArrayList<String>();
		payWaylist.add("支付宝当面付（推荐）");
		payWaylist.add("现金支付");
		
		deliverWaylist=new ArrayList<String>();
		deliverWaylist.add("买家自提");
		deliverWaylist.add("快递发货");
		
		deliverWayAdapter = new CommonAdapter<String>(this,
				deliverWaylist, R.layout.spinner_item1) {

			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.text_item1, item);
			}
		};
		
		payWayAdapter = new CommonAdapter<String>(this,
				payWaylist, R.layout.spinner_item1) {

			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.text_item1, item);
			}
		};
		payWaySpinner.setAdapter(payWayAdapter);
		
		payWaySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The contains check holds for this fixed list, so the warning toast shows
				// whenever any entry other than the first is selected. Re-selecting the first
				// entry shows nothing.
				if(payWaylist.contains("支付宝当面付（推荐）")&&!"支付宝当面付（推荐）".equals(payWaylist.get(position))){
					CommonUtils.showMyToast(activity, "订单若需同步至1688，付款方式必须选择支付宝当面付");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		deliverWaySpinner.setAdapter(deliverWayAdapter);
		
		deliverWaySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		et_shouldShou = (EditText) view.findViewById(R.id.et_shouldShou);// 应收款
		tv_youHui = (TextView) view.findViewById(R.id.tv_youHui);// 优惠
		
		et_shiShou = (EditText) view.findViewById(R.id.et_shiShou);// 实收款
		tv_debt = (TextView) view.findViewById(R.id.tv_debt);// 欠款

		// Both fields are checked in two places with the same logic, on focus loss and on the
		// keyboard's done action, so the discount and debt labels update either way.
		et_shouldShou.setOnFocusChangeListener(this);
		et_shiShou.setOnFocusChangeListener(this);
		
		et_shouldShou.setOnEditorActionListener(this);
		et_shiShou.setOnEditorActionListener(this);

		et_beizhu = (EditText) view.findViewById(R.id.et_beizhu);// 备注
		btn_popupConfirm = (TextView) view.findViewById(R.id.btn_popupConfirm);// 确认收款
		btn_popupConfirm.setOnClickListener(this);

		// Focusable so the popup's EditTexts can take keyboard input. The background drawable lets
		// outside taps and the back key close it, which ends in onDismiss.
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOnDismissListener(this);

		// Both values come from shared preferences, with an empty string when a value was never
		// stored.
		staffId = MyApp.sp.getString("memberId", "");
		staffName = MyApp.sp.getString("staffName", "");
		
		tv_salesmen.setText(staffName);

		// The two requests run independently: one fills the grouped goods list, the other fills
		// the count and total labels and pre-fills the amount fields.
		getListData();
		getCartData();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls return the newest one instead of
		// the launch intent.
		setIntent(intent);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		try {
		switch (v.getId()) {
		case R.id.et_shouldShou:// 应收
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				String shouldText = et_shouldShou.getText().toString();
				String shiText = et_shiShou.getText().toString();
				// 本次应收比实际收款小
				if(!TextUtils.isEmpty(shiText)){
					// An empty receivable counts as 0 here. For example, a received amount of 50
					// against an empty or 40 receivable clears the receivable field and returns
					// before the discount is computed.
					double should=0.00;
					if(!TextUtils.isEmpty(shouldText)){
						should=Double.parseDouble(shouldText);
					}
					double shi=Double.parseDouble(shiText);
					if(should < shi){
						et_shouldShou.setText("");
						CommonUtils.showMyToast(activity, "应收金额不能比实际收款金额小");
						return true;
					}
				}
				
				// 优惠 应收款
				if (!TextUtils.isEmpty(shouldText)) {
					// 优惠
					double should=Double.parseDouble(shouldText);
					// The discount is the adapter's cart sum minus the receivable. For example, a
					// sum of 120 with a receivable of 100 shows a discount of 20.00.
					double youhui=CommonUtils.sub(adapter.getSum(), should);

					tv_youHui.setText("优惠："+CommonUtils.df.format(youhui)+"元");
				}
				return true;
			}
			break;
		case R.id.et_shiShou:// 实收
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				String shouldText = et_shouldShou.getText().toString();
				String shiText = et_shiShou.getText().toString();
				
				// The debt needs both fields. A received amount above the receivable clears the
				// received field; otherwise, for example, 100 receivable and 70 received gives a
				// debt of 30.00.
				if (!TextUtils.isEmpty(shouldText)&&!TextUtils.isEmpty(shiText)) {
					// 欠款
					double shishou=Double.parseDouble(shiText);
					double should=Double.parseDouble(shouldText);
					
					// 本次应收比实际收款小
					if(shishou > should){
						et_shiShou.setText("");
						CommonUtils.showMyToast(activity, "应收金额不能比实际收款金额小");
						return true;
					}
					
					double debt=CommonUtils.sub(should, shishou);
					tv_debt.setText("欠款："+CommonUtils.df.format(debt)+"元");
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
	public void onFocusChange(View v, boolean hasFocus) {// 焦点
		switch (v.getId()) {
		case R.id.et_shouldShou:// 应收
			if (!hasFocus) {
				try {
				String shouldText = et_shouldShou.getText().toString();
				String shiText = et_shiShou.getText().toString();
				// 本次应收比实际收款小
				if(!TextUtils.isEmpty(shiText)){
					double should=0.00;
					if(!TextUtils.isEmpty(shouldText)){
						should=Double.parseDouble(shouldText);
					}
					double shi=Double.parseDouble(shiText);
					if(should < shi){
						et_shouldShou.setText("");
						CommonUtils.showMyToast(activity, "应收金额不能比实际收款金额小");
						return;
					}
				}
				
				// 优惠 应收款
				if (!TextUtils.isEmpty(shouldText)) {
					// 优惠
					double should=Double.parseDouble(shouldText);
					double youhui=CommonUtils.sub(adapter.getSum(), should);

					tv_youHui.setText("优惠："+CommonUtils.df.format(youhui)+"元");
				}
				} catch (NumberFormatException e) {
					CommonUtils.showMyToast(activity, "请输入正确的金额");
				}
			}
			break;
		case R.id.et_shiShou:// 实收
			if (!hasFocus) {
				try {
				String shouldText = et_shouldShou.getText().toString();
				String shiText = et_shiShou.getText().toString();
				
				if (!TextUtils.isEmpty(shouldText)&&!TextUtils.isEmpty(shiText)) {
					// 欠款
					double shishou=Double.parseDouble(shiText);
					double should=Double.parseDouble(shouldText);
					
					// 本次应收比实际收款小
					if(shishou > should){
						et_shiShou.setText("");
						CommonUtils.showMyToast(activity, "应收金额不能比实际收款金额小");
						return;
					}
					
					double debt=CommonUtils.sub(should, shishou);
					tv_debt.setText("欠款："+CommonUtils.df.format(debt)+"元");
				}
				} catch (NumberFormatException e) {
					CommonUtils.showMyToast(activity, "请输入正确的金额");
				}
			}

			break;
		}
	}
	
	/**
	 * The annotation binds the ids found in the activity layout. The popup's close, clear and
	 * confirm buttons reach this method through the manual setOnClickListener calls in onCreate.
	 */
	@OnClick({R.id.back, R.id.tv_settle, R.id.btn_delete,
			R.id.btn_guanbi, R.id.btn_popupConfirm, R.id.tv_add,
			R.id.layout1,R.id.salesmenlayout,
			R.id.tv_addGoods, R.id.tv_edit, R.id.iv_edit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		case R.id.tv_add:// 新增商品
			payWayAdapter.notifyDataSetChanged();
			startActivity(new Intent(NewShippingListActivity.this,PlaceOrderActivity.class));
			break;

		case R.id.layout1:// 选择客户
			Intent modifyClient = new Intent(this, ClientDataActivity.class);
			modifyClient.putExtra("isChose", true);
			// The customer and staff pickers share request code 100 and are told apart in
			// onActivityResult by result code 101 for a customer and 102 for a staff member.
			startActivityForResult(modifyClient, 100);//101
			break;
			
		case R.id.salesmenlayout:// 选择销售员
			Intent intent=new Intent(this, StaffManageActivity.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, 100);//102
			break;
			
		case R.id.tv_addGoods:// 加货(去下单活动)
			payWayAdapter.notifyDataSetChanged();
			// Request code 1111 makes onActivityResult reload the whole cart when the user
			// returns, whatever the result code.
			startActivityForResult(new Intent(activity, NewPlaceOrderActivity.class),1111);
			break;
		case R.id.iv_edit:
		case R.id.tv_edit:
			// Entering edit mode hides the bottom bar and the totals, then sets the show flag on
			// every group and every SKU so the adapter draws the editors. Leaving reverses each
			// step and then calls edit() to post the quantities.
			if (!notEdit) {
				bottom.setVisibility(View.GONE);
				tv_money.setVisibility(View.INVISIBLE);
				tv_goodsCount.setVisibility(View.INVISIBLE);
				iv_edit.setImageResource(R.drawable.wangcheng);
				tv_edit.setTextColor(Color.parseColor("#FF800F"));
				tv_edit.setText("完成");
				notEdit = true;

				for (int i = 0; i < list.size(); i++) {
					GoodsRukuModel cart = list.get(i);
					cart.setShow(true);

					List<SkuInfos> items = cart.getSkuInfos();
					for (int j = 0; j < items.size(); j++) {
						SkuInfos node = items.get(j);
						node.setShow(true);
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				bottom.setVisibility(View.VISIBLE);
				tv_money.setVisibility(View.VISIBLE);
				tv_goodsCount.setVisibility(View.VISIBLE);
				iv_edit.setImageResource(R.drawable.bianji);
				tv_edit.setTextColor(Color.parseColor("#0184FF"));
				tv_edit.setText("编辑");
				notEdit = false;
				for (int i = 0; i < list.size(); i++) {
					GoodsRukuModel cart = list.get(i);
					cart.setShow(false);

					List<SkuInfos> items = cart.getSkuInfos();
					for (int j = 0; j < items.size(); j++) {
						SkuInfos node = items.get(j);
						node.setShow(false);
					}
				}
				adapter.notifyDataSetChanged();
				edit();
			}
			break;
		
		case R.id.tv_settle://结算
			// Settling needs a salesperson, a customer and a non-empty cart. The popup and the
			// grey overlay open only when all three checks pass.
			if(TextUtil.isEmpty(staffId)){
				CommonUtils.showMyToast(activity, "请选择销售员");
				return;
			}			
			if(client==null){
				CommonUtils.showMyToast(activity, "请选择客户");
				return;
			}
			if (list.size() != 0) {
				popup.showAtLocation((View) findViewById(R.id.mainlayout),
						Gravity.BOTTOM, 0, 0);
				grey_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_delete://清空购物车
			clearCart();
			break;
		case R.id.btn_guanbi://关闭弹框
			popup.dismiss();
			break;
		case R.id.btn_popupConfirm://确认收款
			// Disabled to block double submission. Every rejection in top(), the cash dialog's
			// cancel and most request failures turn it back on, and a successful order finishes
			// the activity.
			btn_popupConfirm.setEnabled(false);
			//校验参数
			top();
			break;
		}
	}
	
	/**
	 * 校验参数
	 */
	private void top(){
		payPrice=et_shouldShou.getText().toString();
		if(TextUtils.isEmpty(payPrice)){
			btn_popupConfirm.setEnabled(true);
			CommonUtils.showToast(NewShippingListActivity.this, "请输入应收金额");
			return;
		}
		payAmout=et_shiShou.getText().toString();
		if(TextUtils.isEmpty(payAmout)){
			btn_popupConfirm.setEnabled(true);
			CommonUtils.showToast(NewShippingListActivity.this, "请输入本次收款金额");
			return;
		}
		
		// 本次应收比实际收款小
		try {
			if(Double.parseDouble(payAmout)>Double.parseDouble(payPrice)){
				btn_popupConfirm.setEnabled(true);
				CommonUtils.showMyToast(activity, "应收金额不能比实际收款金额小");
				return;
			}
		} catch (NumberFormatException e) {
			btn_popupConfirm.setEnabled(true);
			CommonUtils.showMyToast(activity, "请输入正确的金额");
			return;
		}
		
		// The selected item is the String from payWaylist, so the cash entry goes through a
		// confirmation dialog first and every other entry goes straight to popupConfirm().
		String payWay = (String) payWaySpinner.getSelectedItem();
		if("现金支付".equals(payWay)){
			showCashDialog();
		}else{
			popupConfirm();
		}
	}
	
	/**
	 * 现金支付确认
	 */
	private void showCashDialog(){
		String shiText = et_shiShou.getText().toString();
		double shi=Double.parseDouble(shiText);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must press a button; only the negative button re-enables
		// confirm, and the positive one submits the order.
		builder.setCancelable(false);
		builder.setMessage("确认已收款"+shi+"元");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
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
	
	/**
	 * Result 101 reads a Parcelable customer and shows its name. Result 102 reads a Serializable
	 * staff member and updates the id and name only when one is present. Any return from request
	 * 1111 clears the list and reloads both the goods and the totals.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		if (requestCode == 100 && resultCode==101) {//客户
			payWayAdapter.notifyDataSetChanged();
			client=(ContactSortModel) data.getParcelableExtra("client");
			tv_client.setText(client.getName());
			
		}
		if (requestCode == 100 && resultCode==102) {//销售员
			payWayAdapter.notifyDataSetChanged();
			StaffEntity staff=(StaffEntity) data.getSerializableExtra("staff");
			if(staff!=null){
				staffId=staff.getId();
				staffName=staff.getStaffName();
	
				tv_salesmen.setText(staffName);
			}			
		}
		// 加货
		if (requestCode == 1111) {
			// Cleared first because getListData() appends to the list rather than replacing it.
			list.clear();
			adapter.notifyDataSetChanged();
			getListData();
			getCartData();
		}
	}

	/**
	 * 清空购物车
	 */
	private void clearCart() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		
		RequestParams params =CommonUtils.getSignRequest(map);
		String url = "https://shop.example/sale/deliveryOrder/finishDelivery.sjspx";
		
		HttpUtils httpUtils = XutilsHttpClient
				.getInstance(NewShippingListActivity.this);
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject jb = new JSONObject(response.result);
							String respCode = jb.getString("respCode");

							if ("1".equals(respCode)) {
								CommonUtils.showMyToast(activity, "清空购物车成功");
								
								list.clear();
								adapter.notifyDataSetChanged();

								popup.dismiss();
								tv_goodsCount.setText("共0件，");
								tv_money.setText("¥"+CommonUtils.df.format(adapter.getSum()));
								
							} else if ("-1".equals(respCode)) {
								DownloadUtils.secretLogin(activity,
										new OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String loginStatus) {
												if ("success"
														.equals(loginStatus)) {
													clearCart();
												}
											}
										});
							} else if("-4".equals(respCode)){
								CommonUtils.logout(activity);
							}else {
								String respMsg = jb.getString("respMsg");
								if (!TextUtils.isEmpty(respMsg)) {
									CommonUtils.showMyToast(activity, respMsg);
								} else {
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
	 * 支付确认
	 */
	private void popupConfirm() {
		payPrice= et_shouldShou.getText().toString();
		payAmout = et_shiShou.getText().toString();

		String url = null;
		Map<String, String> map = new HashMap<String, String>();
		
		String payWay = (String) payWaySpinner.getSelectedItem();
		JSONObject jb = new JSONObject();
		try {
			jb.put("producTotalAmount", payPrice);
			jb.put("totalAmount", payAmout);
			
			deliverWay = (String) deliverWaySpinner.getSelectedItem();
			if("买家自提".equals(deliverWay)){
				jb.put("logisticsType", "1");
			}else if("快递发货".equals(deliverWay)){
				jb.put("logisticsType", "2");
			}
			
			String remark=et_beizhu.getText().toString();
			if(!TextUtils.isEmpty(remark)){
				jb.put("remark", remark);
			}
			if (!TextUtil.isEmpty(staffId)) {
				jb.put("staffId", staffId);
				jb.put("staffName", staffName);
			}
			if (client != null) {
				jb.put("customerId", client.getId());
				jb.put("customerName", client.getName());
			}else{
				jb.put("customerId", "");
				jb.put("customerName", "散客");
			}
			
			
			// The cash entry picks the cash-order endpoint with way 3. Every other selection picks
			// the pre-order endpoint with way 4.
			if ("现金支付".equals(payWay)) {// 现金支付
				url = "https://shop.example/sale/fastOrder/createCashOrder";
				way = 3;// 现金
			} else {//支付宝当面付
					way = 4;
					url = "https://shop.example/sale/fastOrder/createAlipayPreOrder";
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		map.put("version", "1");
		RequestParams params =CommonUtils.getSignRequest(map);
		// The signed params are built from the version map alone, and the order JSON is added to
		// them afterwards as the "jsonStr" body parameter.
		params.addBodyParameter("jsonStr", jb.toString());
		
		HttpUtils httpUtils = XutilsHttpClient.getInstance(NewShippingListActivity.this);
		httpUtils.send(HttpMethod.POST, url, params,new RequestCallBack<String>() {
			
					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.showToast(activity, checkNetword);
						btn_popupConfirm.setEnabled(true);
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> response) {
						// 现金支付下单
						if (way != 4) {
							try {
								ResponseData<OrderSuccess> data=ResponseData.fromJson(response.result, OrderSuccess.class);
								if ("1".equals(data.getRespCode())) {
									Intent intent = new Intent(activity,OrderReceiveSucessActivity.class);// 跳转到支付成功页面
									intent.putExtra("sum",Double.parseDouble(payAmout));
									intent.putExtra("payWay", way);
									intent.putExtra("deliverWay", deliverWay);
									
									startActivity(intent);
									finish();
								} else if ("-1".equals(data.getRespCode())) {
									DownloadUtils.secretLogin(activity,
											new OnSecretSuccess() {

												@Override
												public void secretSuccess(String loginStatus) {
													if ("success".equals(loginStatus)) {
														popupConfirm();
													}
												}
											});
								} else if ("-4".equals(data.getRespCode())) {// 没登陆
									CommonUtils.logout(activity);
								} else {
									btn_popupConfirm.setEnabled(true);
									CommonUtils.showMyToast(activity,data.getRespMsg());
								}

							} catch (Exception e) {
								btn_popupConfirm.setEnabled(true);
								CommonUtils.showMyToast(activity, "操作失败");
							}
						// ----------------------支付宝支付--------------------------
						} else if (way == 4) {// 支付宝
							try {
								ResponseData<OrderSuccess> data=ResponseData.fromJson(response.result, OrderSuccess.class);
								if("1".equals(data.getRespCode())){
									Intent intent=new Intent(activity, OrderReceiveSucessActivity.class);
									intent.putExtra("sum",Double.parseDouble(payAmout));
									intent.putExtra("payWay", way);
									intent.putExtra("", data.getDataResult());
									intent.putExtra("deliverWay", deliverWay);
									
									finish();
									startActivity(intent);
								}else if ("-1".equals(data.getRespCode())) {
									DownloadUtils.secretLogin(activity,
											new OnSecretSuccess() {

												@Override
												public void secretSuccess(String loginStatus) {
													if ("success".equals(loginStatus)) {
														popupConfirm();
													}
												}
											});
								} else if ("-4".equals(data.getRespCode())) {// 没登陆
									CommonUtils.logout(activity);
								} else {
									btn_popupConfirm.setEnabled(true);
									CommonUtils.showMyToast(activity,data.getRespMsg());
								}

							} catch (Exception e) {
								btn_popupConfirm.setEnabled(true);
								CommonUtils.showMyToast(activity, "操作失败");
							}
						}
					}
				});
	}
	
	/**
	 * 编辑商品数量库存
	 */
	private void edit() {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < list.size(); i++) {
				GoodsRukuModel cart = list.get(i);
				JSONObject out = new JSONObject();

				List<SkuInfos> items = cart.getSkuInfos();
				JSONArray outArr = new JSONArray();

				for (int j = 0; j < items.size(); j++) {
					SkuInfos node = items.get(j);
					JSONObject skuinn = new JSONObject();

					skuinn.put("skuId", node.getSkuId());
					skuinn.put("specId", node.getSpecId());
					skuinn.put("consignPrice", node.getConsignPrice());
					skuinn.put("quantity", node.getQuantity());

					JSONArray innArr = new JSONArray();
					for (int k = 0; k < node.getAttributes().size(); k++) {
						Attributes attributes = node.getAttributes().get(k);
						JSONObject attinn = new JSONObject();
						attinn.put("attributeID", attributes.getAttributeID());
						attinn.put("attributeName",
								attributes.getAttributeName());
						attinn.put("attributeValue",
								attributes.getAttributeValue());
						innArr.put(attinn);
					}
					skuinn.put("attributes", innArr);
					outArr.put(skuinn);
				}
				
				out.put("productId", cart.getProductId());
				out.put("subject", cart.getSubject());
				out.put("skuInfos", outArr);
				array.put(out);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");

		RequestParams params = CommonUtils.getSignRequest(map);
		params.addBodyParameter("jsonStr", array.toString());
		
		String url = "https://shop.example/sale/fastOrder/edit";
		
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Parse or callback errors are dropped here, so a failed edit leaves the
						// list as it was without any message.
						try {
							ResponseData<String> data=ResponseData.fromJson(response.result, String.class);

							if ("1".equals(data.getRespCode())) {
								list.clear();
								adapter.notifyDataSetChanged();
								
								getListData();
								getCartData();
							} else if ("-1".equals(data.getRespCode())) {
								DownloadUtils.secretLogin(activity,
										new OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String loginStatus) {
												if ("success"
														.equals(loginStatus)) {
													edit();
												}
											}
										});
							} else if("-4".equals(data.getRespCode())){
								CommonUtils.logout(activity);
							}else {
								CommonUtils.showToast(activity,data.getRespMsg());
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 获取购物车列表
	 */
	private void getListData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params =CommonUtils.getSignRequest(map);
		String url = "https://shop.example/sale/fastOrder/list";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(NewShippingListActivity.this);
		httpUtils.send(HttpMethod.POST, url, params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {							
							ResponseList<GoodsRukuModel> data=ResponseList.fromJson(response.result, GoodsRukuModel.class);
							String respCode=data.getRespCode();
							if("1".equals(respCode)){
								
								List<GoodsRukuModel> local= data.getDataResult();
								list.addAll(local);
								if(list.size()>0){
									adapter.notifyDataSetChanged();
									
									int count = adapter.getGroupCount();
									for (int i = 0; i < count; i++) {
										expandLv.expandGroup(i);
									}
								}
							} else if("-1".equals(data.getRespCode())){
								DownloadUtils.secretLogin(activity,
										new OnSecretSuccess() {

											@Override
											public void secretSuccess(String loginStatus) {
												if ("success".equals(loginStatus)) {
													getListData();
												}
											}
										});
							} else if("-4".equals(data.getRespCode())){
								CommonUtils.logout(activity);
							}else {
								CommonUtils.showMyToast(activity,data.getRespMsg());
							} 
							
						} catch (Exception e) {
							e.getMessage();
							CommonUtils.showMyToast(activity, "加载失败");
						}
					}
				});
	}

	/**
	 * 获取购物车商品总数量和总金额
	 */
	private void getCartData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		
		RequestParams params =CommonUtils.getSignRequest(map);
		String url = "https://shop.example/sale/fastOrder/totalInfo";
		
		HttpUtils httpUtils = XutilsHttpClient.getInstance(NewShippingListActivity.this);

		httpUtils.send(HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					ResponseData<Total> data=ResponseData.fromJson(response.result, Total.class);

					if ("1".equals(data.getRespCode())) {
						Total total= data.getDataResult();
						
						tv_goodsCount.setText("共" + total.getQuantity() + "件，");
						tv_money.setText("¥" + total.getAmount());
						
						String sum=CommonUtils.formatAmount(total.getAmount());// 格式化金额
						tv_hejiSum.setText("合计金额：¥" + total.getAmount());// 给合计金额赋值
						et_shouldShou.setText(sum);// 给应收款赋值
						et_shiShou.setText(sum);// 给实收款赋值
					} else if ("-1".equals(data.getRespCode())) {
						DownloadUtils.secretLogin(activity,
								new OnSecretSuccess() {

									@Override
									public void secretSuccess(String loginStatus) {
										if ("success".equals(loginStatus)) {
											getCartData();
										}
									}
								});
					} else if("-4".equals(data.getRespCode())){
						CommonUtils.logout(activity);
					}

				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Runs when the popup closes, whether through the close button, a successful clear, or an
	 * outside tap or back key, and sets the grey overlay to match the popup's showing state.
	 */
	public void onDismiss() {
		if (popup.isShowing()) {
			grey_layout.setVisibility(View.VISIBLE);
		} else {
			grey_layout.setVisibility(View.GONE);
		}
	}
}
