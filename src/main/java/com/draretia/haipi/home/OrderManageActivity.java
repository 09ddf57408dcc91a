/*
 * Shows a paged, filterable list of the user's orders and lets them cancel an order, pick a
 * payment method to settle an unpaid one, or open a shipping-option wheel. Every list load goes
 * through getOrderData, which builds a signed POST from the current page number, the date texts in
 * the time popup and whichever order-type checkbox is checked, then appends the returned rows to
 * list. Pull-to-refresh, onResume, the filter popups and a successful cancel all reset pageNo to 1
 * and clear list before reloading, while load-more only advances pageNo. Each request handles
 * response code "-1" by calling DownloadUtils.secretLogin and repeating itself on "success", and
 * handles "-4" by logging out.
 */
package com.draretia.haipi.home;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.CanRefreshLayout.OnLoadMoreListener;
import com.canyinghao.canrefresh.CanRefreshLayout.OnRefreshListener;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.OrderManageAdapter;
import com.draretia.haipi.adapter.OrderManageAdapter.OnCheckListener;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.OrderManage;
import com.draretia.haipi.entity.OrderManageEntity;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.DownloadUtils.OnSecretSuccess;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.WheelView;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is itself the listener for popup dismissal, checkbox toggles, load-more, refresh
 * and the popup buttons, so these callbacks share the fields below instead of carrying state of
 * their own.
 */
public class OrderManageActivity extends BaseActivity implements OnDismissListener, OnCheckedChangeListener, OnLoadMoreListener, OnClickListener, OnRefreshListener {

	@ViewInject(R.id.cb_timeScreen)
	private CheckBox cb_timeScreen;

	@ViewInject(R.id.cb_orderType)
	private CheckBox cb_orderType;

	@ViewInject(R.id.fengeView)
	private View fengeView;

	@ViewInject(R.id.grey_layout)
	private View grey_layout;
	
	@ViewInject(R.id.refresh)
	private CanRefreshLayout refresh;
	@ViewInject(R.id.can_refresh_header)
	private ClassicRefreshView refreshHeader;
	@ViewInject(R.id.can_refresh_footer)
	private ClassicRefreshView refreshFooter;
	
	@ViewInject(R.id.can_content_view)
	private ListView lv;
	@ViewInject(R.id.tv_noDate)
	private TextView tv_noDate;
	
	
	/**
	 * Holds every row loaded so far across pages; the adapter is built on this same instance, so
	 * it must be cleared and refilled in place rather than reassigned.
	 */
	private List<OrderManage> list;
	private OrderManageAdapter adapter;
	
	/**
	 * One-based page requested next; a page counts as full, and load-more is enabled, only when
	 * exactly pageSize rows come back, e.g. 20 rows enables it and 13 disables it.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	
	@Override
	public void onLoadMore() {
		// Advances first so getOrderData requests the next page; its failure paths step pageNo
		// back so a retry asks for the same page again, e.g. a failed page 3 leaves pageNo at 2.
		pageNo++;
		getOrderData();
	}
	
	@Override
	public void onRefresh() {
		pageNo = 1;
		// Clearing and notifying before the request keeps the new page 1 from being appended to
		// stale rows.
		list.clear();
		adapter.notifyDataSetChanged();
		getOrderData();
	}
	
	@Override
	protected void onResume() {
		// Also runs right after onCreate, so this is where the first page is loaded; by then
		// initWindow has created the date texts and checkboxes that getOrderData reads.
		super.onResume();
		pageNo = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getOrderData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manage);
		// Injection must precede initWindow and the listener setup below, which all use the
		// injected views.
		ViewUtils.inject(this);
		
		initWindow();
		cb_timeScreen.setOnCheckedChangeListener(this);
		cb_orderType.setOnCheckedChangeListener(this);
		
		refresh.setRefreshEnabled(true);
		// Load-more stays off until a page comes back full.
		refresh.setLoadMoreEnabled(false);
		refresh.setOnLoadMoreListener(this);
		refresh.setOnRefreshListener(this);
		refreshHeader.setPullStr("下拉刷新");
		refreshHeader.setRefreshingStr("正在刷新");
		refreshHeader.setReleaseStr("释放刷新");
		refreshFooter.setPullStr("上拉加载");
		refreshFooter.setRefreshingStr("正在加载");
		refreshFooter.setReleaseStr("释放加载");
		
		View kdView = LayoutInflater.from(this).inflate(R.layout.popup_kd_service, null);
		kdPopup = new PopupWindow(kdView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		kdWv = (WheelView)kdView.findViewById(R.id.main_wv);
		kdView.findViewById(R.id.btn_kdcancel).setOnClickListener(this);
		kdView.findViewById(R.id.btn_kdConfirm).setOnClickListener(this);
		kdWv.setOffset(1);
		kdWv.setItems(Arrays.asList(strs));

		kdPopup.setBackgroundDrawable(new BitmapDrawable());
		kdPopup.setOnDismissListener(this);
		
		list = new ArrayList<OrderManage>();
		adapter = new OrderManageAdapter(list, this);
		adapter.setOnCheckListener(new OnCheckListener() {
			
			@Override
			public void onCheckListener(int type, OrderManage checkOm) {
				// The adapter reports which row action was taken: 1 asks to confirm a cancel, 2
				// starts the payment flow for that order, 3 opens the shipping-option wheel for
				// it.
				switch (type) {
				case 1:
					showCancelPd(checkOm);
					break;
				case 2:
					// The payment popup is rebuilt and the label list emptied before the request,
					// because the response handler fills payWaylist and calls showDialog, which
					// needs lijiPopup and tv_dealSum to exist for this order.
					item = checkOm;
					payWaylist.clear();
					prepareLiji();
					getShippingPayway();
					break;
				case 3:
					om = checkOm;
					grey_layout.setVisibility(View.VISIBLE);
					kdPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
					break;
				}
			}
		});
		lv.setAdapter(adapter);
		
		lv .setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, OrderManageDetailActivity.class);
				// Opens the detail screen with the tapped row's id; position indexes list
				// directly, which matches the adapter because both share the same list.
				intent.putExtra("", list.get(position).getId());
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Posts a signed cancel for the order; on code "1" it reloads from page 1 so the order's new
	 * state shows, on "-1" it calls itself again with the same order after a successful
	 * secretLogin, on "-4" it logs out, and otherwise shows respMsg if not empty. Parse errors are
	 * swallowed.
	 */
	private void cancelOrder(final OrderManage item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("orderId", item.getId());
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/cancelOrder.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				CommonUtils.showToast(activity,checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					String code = jb.getString("respCode");
					if ("1".equals(code)) {
						CommonUtils.showMyToast(activity, "订单取消成功");
						pageNo = 1;
						list.clear();
						adapter.notifyDataSetChanged();
						getOrderData();
					} else if ("-1".equals(code)) {
						DownloadUtils.secretLogin(activity,new OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String loginStatus) {
								if ("success".equals(loginStatus)) {
									cancelOrder(item);
								}
							}
						});
					} else if("-4".equals(code)){
						CommonUtils.logout(activity);
					}else {
						String respMsg = jb.getString("respMsg");
						if (!TextUtils.isEmpty(respMsg)) {
							CommonUtils.showMyToast(activity, respMsg);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	private Dialog cancelPd;

	/**
	 * Builds a fresh dialog on each call showing the order id; outside touches don't close it, and
	 * only the yes button calls cancelOrder, after dismissing the dialog.
	 */
	private void showCancelPd(final OrderManage item) {
		cancelPd = new Dialog(this, R.style.mydialog);
		cancelPd.setCanceledOnTouchOutside(false);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_order, null);
		TextView tv_orderNum = (TextView) v.findViewById(R.id.tv_orderNum);
		tv_orderNum.setText("订单号：" + item.getId());
		v.findViewById(R.id.btn_yes).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelPd.dismiss();
				cancelOrder(item);
			}
		});
		v.findViewById(R.id.btn_no).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelPd.dismiss();
			}
		});
		cancelPd.setContentView(v);
		cancelPd.show();
	}
	
	/**
	 * Labels for the shipping-option wheel; the confirm handler compares the wheel's selection
	 * against these same entries, so editing one here changes what it matches.
	 */
	private String[] strs={"物流寄货","快递寄货"};
	private WheelView kdWv;
	private WheelView wheelView;
	private TextView tv_dealSum;
	/**
	 * Inflates a new payment popup for each payment request; its cancel and confirm buttons route
	 * to onClick, and its dismissal to onDismiss, which hides the grey overlay.
	 */
	private void prepareLiji() {
		View skView = LayoutInflater.from(this).inflate(R.layout.popup_liji_shoukuan, null);
		lijiPopup = new PopupWindow(skView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		tv_dealSum = (TextView) skView.findViewById(R.id.tv_dealSum);
		wheelView = (WheelView)skView.findViewById(R.id.main_wv);
		skView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		skView.findViewById(R.id.btn_liJiConfirm).setOnClickListener(this);

		lijiPopup.setBackgroundDrawable(new BitmapDrawable());
		lijiPopup.setOnDismissListener(this);
	}
	
	private void showDialog() {
		grey_layout.setVisibility(View.VISIBLE);
		// The amount shown is whatever CommonUtils.sub returns for the order's payPrice and
		// unpaidAmount, formatted with CommonUtils.df; the overlay is made visible before the
		// popup opens and onDismiss hides it again.
		double payAmount = CommonUtils.sub(item.getPayPrice(), item.getUnpaidAmount());
		tv_dealSum.setText("交易金额：" + "¥" + CommonUtils.df.format(payAmount));
		lijiPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
	}
	
	private Calendar calendar;
	private DatePickerDialog startDialog;
	private DatePickerDialog endDialog;
	
	/**
	 * Shared reload used after any filter change: back to page 1, empty the list, then fetch with
	 * the current filters.
	 */
	private void common(){
		pageNo = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getOrderData();
	}

	private void initWindow() {
		// 设置弹窗显示布局
		View view = LayoutInflater.from(this).inflate(
				R.layout.popup_order_type, null);
		// 设置弹窗组件监听
		cb_orderTypeAll = (CheckBox) view.findViewById(R.id.cb_orderTypeAll);
		cb_orderTypeAll.setOnCheckedChangeListener(this);
		cb_daiZhifu = (CheckBox) view.findViewById(R.id.cb_daiZhifu);
		cb_paySuccess = (CheckBox) view.findViewById(R.id.cb_paySuccess);
		cb_paySuccess.setOnCheckedChangeListener(this);
		cb_daiZhifu.setOnCheckedChangeListener(this);
		cb_orderCancel = (CheckBox) view.findViewById(R.id.cb_orderCancel);
		cb_orderCancel.setOnCheckedChangeListener(this);
		

		// Checked only after all four filter boxes are assigned, because the resulting
		// onCheckedChanged call unchecks the other three and would fail on a still-null field.
		cb_orderTypeAll.setChecked(true);

		view.findViewById(R.id.btn_confirm).setOnClickListener(this);
		view.findViewById(R.id.btn_chongZhi).setOnClickListener(this);
		// 设置弹窗大小（宽度满屏）
		orderTypeWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// 非焦点区域可点击
		orderTypeWindow.setBackgroundDrawable(new BitmapDrawable());
		// 弹窗销毁时监听
		orderTypeWindow.setOnDismissListener(this);
		// 时间筛选弹窗布局
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.popup_window, null);
		btn_startTime = (TextView) popupView.findViewById(R.id.btn_startTime);
		btn_endTime = (TextView) popupView.findViewById(R.id.btn_endTime);
		btn_startTime.setOnClickListener(this);
		btn_endTime.setOnClickListener(this);
		// The time popup's confirm and reset buttons get their own listeners here; onClick's cases
		// for the same ids act on orderTypeWindow and are only reached from the order-type popup.
		popupView.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeScreenWindow.dismiss();
				common();
			}
		});
		popupView.findViewById(R.id.btn_chongZhi).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeScreenWindow.dismiss();
				
				// Restoring the placeholder texts is what drops the date filter, since
				// getOrderData omits startDate and endDate whenever the text equals these
				// placeholders.
				btn_startTime.setText("开始时间");
				btn_endTime.setText("结束时间");
				common();
			}
		});

		// 设置弹窗大小（宽度满屏）
		timeScreenWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// 非焦点区域可点击
		timeScreenWindow.setBackgroundDrawable(new BitmapDrawable());
		// 弹窗销毁时监听
		timeScreenWindow.setOnDismissListener(this);
		
		calendar = Calendar.getInstance();
		startYear = calendar.get(Calendar.YEAR);
		startMonth = calendar.get(Calendar.MONTH);// 西方从0开始
		startDay = calendar.get(Calendar.DATE);
		// Both dialogs open on today's date and share one listener, which tells them apart by
		// their DatePicker.
		startDialog = new DatePickerDialog(this, listener, startYear, startMonth, startDay);
		
		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH);// 西方从0开始
		endDay = calendar.get(Calendar.DATE);
		endDialog = new DatePickerDialog(this, listener, endYear, endMonth, endDay);

	}
	
	private PopupWindow timeScreenWindow;

	private TextView btn_startTime;
	private TextView btn_endTime;
	private PopupWindow orderTypeWindow;
	private CheckBox cb_orderTypeAll;
	private CheckBox cb_daiZhifu;
	private CheckBox cb_paySuccess;
	private CheckBox cb_orderCancel;

	/**
	 * Compares the picker instance against each dialog's own DatePicker to decide whether the
	 * start or end fields get the chosen date; the formatted string goes into the button text,
	 * which getOrderData later sends as the date filter.
	 */
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			if (view == startDialog.getDatePicker()) {
				startYear = year;
				startMonth = month;
				startDay = day;
				startDateString = CommonUtils.getDateString(startYear,startMonth, startDay);
				btn_startTime.setText(startDateString);
			} else if (view == endDialog.getDatePicker()) {
				endYear = year;
				endMonth = month;
				endDay = day;
				endDateString = CommonUtils.getDateString(endYear, endMonth, endDay);
				btn_endTime.setText(endDateString);
			}
		}
	};

	private int startYear;
	private int startMonth;
	private int startDay;
	private String startDateString;

	private int endYear;
	private int endMonth;
	private int endDay;
	private String endDateString;

	/**
	 * Shared by all four popups. When a filter popup closes by an outside touch, its toggle
	 * checkbox is unchecked to match; that unchecking reaches onCheckedChanged, which sees the
	 * popup already gone and skips dismissing it.
	 */
	@Override
	public void onDismiss() {
		if (timeScreenWindow != null && (!timeScreenWindow.isShowing()) && cb_timeScreen.isChecked()) {
			cb_timeScreen.setChecked(false);
		} else if (orderTypeWindow != null && !orderTypeWindow.isShowing() && cb_orderType.isChecked()) {
			cb_orderType.setChecked(false);
		}
		
		// The second check below runs last, so the final overlay visibility follows kdPopup:
		// hidden whenever it is not showing.
		if (lijiPopup != null && !lijiPopup.isShowing()) {
			grey_layout.setVisibility(View.GONE);
		} else {
			grey_layout.setVisibility(View.VISIBLE);
		}
		
		if (kdPopup != null && !kdPopup.isShowing()) {
			grey_layout.setVisibility(View.GONE);
		} else {
			grey_layout.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Builds the list request from the current page, the date texts and the filter checkboxes,
	 * then appends the response rows.
	 */
	private void getOrderData() {
		Map<String,String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("pageNo", ""+pageNo);
		map.put("pageSize", ""+pageSize);
		
		String startTime = btn_startTime.getText().toString();
		String endTime = btn_endTime.getText().toString();
		// Dates are sent only once picked; the placeholder text means no bound on that side.
		if (!"开始时间".equals(startTime)) {
			map.put("startDate", startTime);
		}
		
		if (!"结束时间".equals(endTime)) {
			map.put("endDate", endTime);
		}
		
		map.put("orderType", "");
		
		// Only the first checked box in this order contributes a filter: unpaid sends payStatus 1,
		// paid sends payStatus 2, cancelled sends orderStatus 3. With no box checked, no status
		// key is sent.
		if (cb_orderTypeAll.isChecked()) {
			map.put("", "");
		} else if(cb_daiZhifu.isChecked()){
			map.put("payStatus", "1");
		} else if(cb_paySuccess.isChecked()){
			map.put("payStatus", "2");
		} else if(cb_orderCancel.isChecked()){
			map.put("orderStatus", "3");
		}
		
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/orderList.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				refresh.loadMoreComplete();
				refresh.refreshComplete();
				CommonUtils.showToast(activity,checkNetword);
				// Page 1 failing shows the empty-state text; a later page steps pageNo back so the
				// next load-more requests the same page again.
				if (pageNo == 1) {
					tv_noDate.setVisibility(View.VISIBLE);
				} else {
					pageNo--;
					refresh.loadMoreComplete();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Both spinners are stopped first so neither keeps running whatever the
					// response turns out to be.
					refresh.loadMoreComplete();
					refresh.refreshComplete();
					
					ResponseData<OrderManageEntity> data = ResponseData.fromJson(
							responseInfo.result, OrderManageEntity.class);
					if ("1".equals(data.getRespCode())) {
						List<OrderManage> rows = data.getDataResult().getRows();
						// Rows are appended, not replaced, because earlier pages are already in
						// list; callers that want a fresh list clear it before calling.
						if (rows.size() > 0) {
							tv_noDate.setVisibility(View.GONE);
							list.addAll(rows);
							adapter.notifyDataSetChanged();
							if (rows.size() == pageSize) {
								refresh.setLoadMoreEnabled(true);
							} else {
								refresh.setLoadMoreEnabled(false);
							}
						} else {
							if (pageNo == 1) {//第一页都没有数据时显示“暂无数据”
								tv_noDate.setVisibility(View.VISIBLE);
							} else {
								// An empty later page means the previous one was the last, so
								// load-more is switched off.
								refresh.setLoadMoreEnabled(false);
							}
						}
					} else if ("-1".equals(data.getRespCode())) {
						// Repeats the whole request with the same pageNo once secretLogin reports
						// "success".
						DownloadUtils.secretLogin(activity,new OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String loginStatus) {
								if ("success".equals(loginStatus)) {
									getOrderData();
								}
							}
						});
					} else if ("-4".equals(data.getRespCode())) {
						CommonUtils.logout(activity);
					} else {
						// A server-side error on page 1 also shows the empty-state text. Later
						// pages keep the rows already loaded and step pageNo back.
						if (pageNo == 1) {
							tv_noDate.setVisibility(View.VISIBLE);
						} else {
							pageNo--;
						}
						CommonUtils.showToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
					// Parse failures on page 1 show the empty-state text; on later pages the
					// loaded rows stay as they are.
					if (pageNo == 1) {
						tv_noDate.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	
	/**
	 * The annotation binds only back and btn_kdcancel; every other id here reaches this method
	 * through setOnClickListener(this) calls in onCreate, initWindow and prepareLiji.
	 */
	@OnClick({R.id.back,R.id.btn_kdcancel})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_confirm:
			orderTypeWindow.dismiss();
			common();
			break;
		case R.id.btn_cancel:
			lijiPopup.dismiss();
			break;
		// Reset restores the "all" filter; checking it clears the other boxes through
		// onCheckedChanged before common reads them.
		case R.id.btn_chongZhi:
			orderTypeWindow.dismiss();
			cb_orderTypeAll.setChecked(true);
			cb_orderCancel.setChecked(false);
			common();
			break;
		case R.id.btn_kdcancel:
			if (kdPopup != null) {
				kdPopup.dismiss();
			}
			
			break;
		case R.id.btn_kdConfirm:
			
			if (kdPopup != null) {
				kdPopup.dismiss();
			}
			// Selection is matched against strs; om holds the order whose shipping action opened
			// this popup.
			String selected = kdWv.getSeletedItem();
			if (strs[0].equals(selected)) {
				if (om != null) {
					
				}
			} else if(strs[1].equals(selected)){
				
			}
			
			break;
		case R.id.btn_liJiConfirm:
			lijiPopup.dismiss();
			// Dismiss first, then submit the method currently selected on the payment wheel for
			// item.
			confirmModify();
			break;
		case R.id.btn_startTime:
			startDialog.show();
			break;
		case R.id.btn_endTime:
			endDialog.show();
			break;

		}
	}
	
	/**
	 * Set by confirmModify to the payWay code of the selected method.
	 */
	private int way = 0;
	/**
	 * Order being paid, set by adapter action 2 and read by showDialog, getShippingPayway and
	 * confirmModify.
	 */
	private OrderManage item;
	/**
	 * Order whose shipping wheel was opened, set by adapter action 3.
	 */
	private OrderManage om;
	private PopupWindow lijiPopup;
	private PopupWindow kdPopup;
	private List<String> payWaylist = new ArrayList<String>();
	/**
	 * Fetches the payment methods allowed for item and turns each returned code into wheel labels:
	 * code 1 adds two labels, codes 2, 3 and 4 one each, and other codes add nothing. The popup is
	 * shown on code "1" even when the data is null, in which case the wheel gets no items.
	 */
	private void getShippingPayway() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("orderId", item.getId());
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/getPayWayByOrderId.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				CommonUtils.showToast(activity,checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseList<Integer> data = ResponseList.fromJson(responseInfo.result, Integer.class);
					String respCode = data.getRespCode();
					if ("1".equals(respCode)) {
						showDialog();
						List<Integer> my = data.getDataResult();
						if (my != null) {
							for (int i = 0; i < my.size(); i++) {
								int index = my.get(i);
								if (index == 1) {
									payWaylist.add("支付宝支付");
									payWaylist.add("微信支付");
								} else if (index == 2) {
									payWaylist.add("POS机支付");
								} else if (index == 3) {
									payWaylist.add("现金支付");
								} else if (index == 4) {
									payWaylist.add("支付宝当面付");
								}
							}
							
							// If codes 1 and 4 both come back, the first label added for code 1 is
							// removed, e.g. codes [1, 4] yield three wheel entries instead of
							// four.
							if (payWaylist.contains("支付宝当面付")&&payWaylist.contains("支付宝支付")) {
								payWaylist.remove("支付宝支付");
							}
							wheelView.setOffset(1);
							wheelView.setItems(payWaylist);
						} 
						
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity,new OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String loginStatus) {
								if ("success".equals(loginStatus)) {
									getShippingPayway();
								}
							}
						});
					} else if("-4".equals(respCode)){
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Sends a repay request for item with the method chosen on the wheel: the two code-1 labels
	 * both send payWay 1 and differ only by payType 2 or 1, while the other labels send payWay 2,
	 * 3 or 4 with no payType. A selection matching none of the labels sends no payWay.
	 */
	private void confirmModify() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("id", item.getId());
		map.put("payAmount", ""+item.getPayAmount());
		map.put("payPrice", ""+item.getPayPrice());
		String selected = wheelView.getSeletedItem();
		if ("微信支付".equals(selected)) 
		 {
			way = 1;
			map.put("payWay", "1");
			map.put("payType", "2");
		} else if ("支付宝支付".equals(selected)) {
			way = 1;
			map.put("payWay", "1");
			map.put("payType", "1");
		} else if ("POS机支付".equals(selected)) {
			way = 2;
			map.put("payWay", "2");
		} else if ("现金支付".equals(selected)) {
			way = 3;
			map.put("payWay", "3");
		} else if("支付宝当面付".equals(selected)){
			way = 4;
			map.put("payWay", "4");
		}
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/doRepay.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				CommonUtils.showToast(activity,checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					String code = jb.getString("respCode");
					// Success has no follow-up here; the list is not reloaded.
					if ("1".equals(code)) {
					} else if ("-1".equals(code)) {
						// The retry reads the wheel selection as it stands at retry time.
						DownloadUtils.secretLogin(activity,new OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String loginStatus) {
								if ("success".equals(loginStatus)) {
									confirmModify();
								}
							}
						});
					} else if("-4".equals(code)){
						CommonUtils.logout(activity);
					}else {
						String respMsg = jb.getString("respMsg");
						if (!TextUtils.isEmpty(respMsg)) {
							CommonUtils.showMyToast(activity, respMsg);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_timeScreen:
			if (isChecked) {
				timeScreenWindow.showAsDropDown(fengeView);
			} else {
				if (timeScreenWindow.isShowing()) {
					timeScreenWindow.dismiss();
				}
			}
			break;
		case R.id.cb_orderType:
			if (isChecked) {
				orderTypeWindow.showAsDropDown(fengeView);
			} else {
				if (orderTypeWindow.isShowing()) {
					orderTypeWindow.dismiss();
				}
			}
			break;
		case R.id.cb_orderTypeAll:
			if (isChecked) {
				// Setting the other boxes false re-enters this method with isChecked false, which
				// is a no-op, and setting this one true fires nothing since it is already checked.
				cb_orderTypeAll.setChecked(true);
				cb_daiZhifu.setChecked(false);
				cb_paySuccess.setChecked(false);
				cb_orderCancel.setChecked(false);
			}
			break;

		case R.id.cb_daiZhifu:
			if (isChecked) {
				cb_orderTypeAll.setChecked(false);
				cb_daiZhifu.setChecked(true);
				cb_paySuccess.setChecked(false);
				cb_orderCancel.setChecked(false);
			}
			break;
		case R.id.cb_paySuccess:
			if (isChecked) {
				cb_orderTypeAll.setChecked(false);
				cb_daiZhifu.setChecked(false);
				cb_paySuccess.setChecked(true);
				cb_orderCancel.setChecked(false);
			}
			break;
		case R.id.cb_orderCancel:
			if (isChecked) {
				cb_orderTypeAll.setChecked(false);
				cb_daiZhifu.setChecked(false);
				cb_paySuccess.setChecked(false);
				cb_orderCancel.setChecked(true);
			}
			break;
		}
	}
}
