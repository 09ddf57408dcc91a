/*
 * Shows a paged list of one customer's orders, with a pay-status filter and an optional date
 * range, plus a dialog for recording a repayment. onCreate injects views, builds the date popup
 * and the collection dialog, and triggers the first load by clicking the first radio button; the
 * pay-way options are fetched separately into the dialog's spinner. A radio change,
 * pull-to-refresh and the popup's confirm or reset all go through common(), which resets pageNo to
 * 1 and clears the list before getOrderData appends the server's rows; load-more increments pageNo
 * instead. The date buttons' texts double as filter state, since getOrderData sends a date only
 * when a label differs from its placeholder. In the order-list and collection requests, response
 * code "-1" triggers a re-login and retry, and "-4" logs out.
 */
package com.draretia.haipi.home;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.OrderManage;
import com.draretia.haipi.entity.OrderManageEntity;
import com.draretia.haipi.entity.ResponseData;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 租户详细列表
 */
public class TenantDetailActivity extends BaseActivity implements CanRefreshLayout.OnLoadMoreListener,
		CanRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	@ViewInject(R.id.can_content_view)
	private ListView lv;
	@ViewInject(R.id.refresh)
	private CanRefreshLayout refresh;
	@ViewInject(R.id.can_refresh_header)
	private ClassicRefreshView refreshHeader;
	@ViewInject(R.id.can_refresh_footer)
	private ClassicRefreshView refreshFooter;
	/**
	 * Rows requested per page; a response of exactly this many rows enables load-more, and fewer
	 * disables it.
	 */
	private int pageSize = 20;
	/**
	 * One-based page index, reset by common(), incremented by onLoadMore and stepped back when a
	 * later page fails.
	 */
	private int pageNo = 1;
	/**
	 * Backing list shared by the adapter and getOrderData; it is cleared on every reload and
	 * appended to for each page.
	 */
	private List<OrderManage> list;
	private CommonAdapter<OrderManage> adapter;
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	/**
	 * Sent as-is to the order list: empty for rb1, "2" for rb2, "1" for rb3.
	 */
	private String payFlag;
	private String customerId;
	@ViewInject(R.id.tv_debt)
	private TextView tv_debt;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_totalSum)
	private TextView tv_totalSum;
	@ViewInject(R.id.titleLayout)
	private RelativeLayout titleLayout;
	private PopupWindow timeScreenWindow;
	/**
	 * Set to today in initWindow and overwritten by the date listener; months are zero-based, as
	 * Calendar and DatePicker use them.
	 */
	private int startYear, startMonth, startDay;
	private String startDateString;
	private DatePickerDialog startDialog;
	private TextView btn_startTime;
	private TextView btn_endTime;
	private DatePickerDialog endDialog;
	private int endYear, endMonth, endDay;
	private String endDateString;
	/**
	 * Raw debt string from the launching intent; it pre-fills the dialog and is parsed to compute
	 * the remaining debt.
	 */
	private String debt;
	private String customerName;
	private Dialog collectPd;
	private Spinner payWaySpinner;
	private CommonAdapter<String> payWayAdapter;
	/**
	 * Spinner labels built from server codes in getCollectPayway; collectMoney maps the selected
	 * label back to a code.
	 */
	private List<String> payWaylist;
	private EditText et;
	private TextView tv3;
	/**
	 * Repayment parsed in collectMoney and kept here so the success callback can pass it to the
	 * next screen.
	 */
	private double amount;
	private TextView tv1;

	/**
	 * Must run before the first getOrderData, which reads btn_startTime and btn_endTime. Both date
	 * dialogs open on today and share one listener, which tells them apart by their DatePicker.
	 */
	private void initWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
		btn_startTime = (TextView) view.findViewById(R.id.btn_startTime);
		btn_endTime = (TextView) view.findViewById(R.id.btn_endTime);
		btn_startTime.setOnClickListener(this);
		btn_endTime.setOnClickListener(this);
		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No dates are read here; the listener has already written them into the button
				// labels that getOrderData checks.
				timeScreenWindow.dismiss();
				common();
			}
		});
		view.findViewById(R.id.btn_chongZhi).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timeScreenWindow.dismiss();
				// Putting the placeholder labels back makes getOrderData leave out startDate and
				// endDate.
				btn_startTime.setText("开始时间");
				btn_endTime.setText("结束时间");
				common();
			}
		});
		timeScreenWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		timeScreenWindow.setBackgroundDrawable(new BitmapDrawable());
		Calendar calendar = Calendar.getInstance();
		startYear = calendar.get(Calendar.YEAR);
		startMonth = calendar.get(Calendar.MONTH);
		startDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed
		// unchanged.
		startDialog = new DatePickerDialog(this, listener, startYear, startMonth, startDay);
		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH);
		endDay = calendar.get(Calendar.DAY_OF_MONTH);
		endDialog = new DatePickerDialog(this, listener, endYear, endMonth, endDay);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views are injected before use, the popup exists before the first load
		// reads its labels, and list and adapter exist before common() clears them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenant_detail);
		ViewUtils.inject(this);
		initWindow();

		// 获取数据
		String amount = getIntent().getStringExtra("amount");
		String debtT = getIntent().getStringExtra("debtT");
		tv_totalSum.setText(CommonUtils.change(amount, 0, 4, "#000000"));
		tv_debt.setText(CommonUtils.change(debtT, 0, 4, "#000000"));
		customerName = getIntent().getStringExtra("customerName");
		customerId = getIntent().getStringExtra("customerId");
		debt = getIntent().getStringExtra("debt");
		tv_title.setText(customerName);
		// 设置适配器
		list = new ArrayList<OrderManage>();
		adapter = new CommonAdapter<OrderManage>(this, list, R.layout.item_danju) {

			@Override
			public void convert(ViewHolder helper, OrderManage item) {
				helper.setText(R.id.tv_date, item.getOrderDateText());
				helper.setText(R.id.tv_orderNum, "订  单  号：" + item.getId());
				// Pay-way codes outside 1–4 clear tv_payway.
				if (item.getPayWay() == 1) {
					helper.setText(R.id.tv_payway, "支付方式：扫码支付");
				} else if (item.getPayWay() == 2) {
					helper.setText(R.id.tv_payway, "支付方式：POS机支付");
				} else if (item.getPayWay() == 3) {
					helper.setText(R.id.tv_payway, "支付方式：现金支付");
				} else if (item.getPayWay() == 4) {
					helper.setText(R.id.tv_payway, "支付方式：支付宝当面付");
				} else {
					helper.setText(R.id.tv_payway, "");
				}
				// The paid amount is not sent by the server; it is derived with CommonUtils.sub
				// from the total price and the unpaid amount.
				double payAmount = CommonUtils.sub(item.getPayPrice(), item.getUnpaidAmount());
				helper.setText(R.id.tv_shishouAmout, "支付金额：¥" + CommonUtils.formatAmount(payAmount));
				helper.setText(R.id.tv_amount, CommonUtils.change("总  金  额：¥" + CommonUtils.formatAmount(item.getPayPrice()), 0, 8, "#000000"));
				helper.setText(R.id.tv_qiankuan, CommonUtils.change("欠        款：¥" + CommonUtils.formatAmount(item.getUnpaidAmount()), 0, 11, "#000000"));
			}

		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// 跳转到详情界面。
				Intent intent = new Intent(activity, OrderManageDetailActivity.class);
				intent.putExtra("", list.get(position).getId());
				startActivity(intent);
			}
		});
		// Load-more starts disabled and is turned on only after a full page arrives.
		refresh.setRefreshEnabled(true);
		refresh.setLoadMoreEnabled(false);
		refresh.setOnLoadMoreListener(this);
		refresh.setOnRefreshListener(this);
		refreshHeader.setPullStr("下拉刷新");
		refreshHeader.setRefreshingStr("正在刷新");
		refreshHeader.setReleaseStr("释放刷新");
		refreshFooter.setPullStr("上拉加载");
		refreshFooter.setRefreshingStr("正在加载");
		refreshFooter.setReleaseStr("释放加载");
		// 设置监听
		radioGroup.setOnCheckedChangeListener(this);
		// 首次加载数据
		radioGroup.getChildAt(0).performClick();
		// The dialog is built now but shown only from btn_collect; its spinner stays empty until
		// getCollectPayway's response fills it.
		showExplainPd();
		getCollectPayway();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case reloads from page 1; an id outside the three cases leaves payFlag and the list
		// unchanged.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.rb1:
			payFlag = "";
			common();
			break;
		case R.id.rb2:
			payFlag = "2";
			common();
			break;
		case R.id.rb3:
			payFlag = "1";
			common();
			break;
		}

	}

	/**
	 * Clearing and notifying before the request empties the list right away, so rows from the
	 * previous filter or page set are never mixed with the new ones.
	 */
	private void common() {
		pageNo = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getOrderData();
	}

	/**
	 * The annotation wires three ids; btn_startTime and btn_endTime reach this same method because
	 * initWindow sets this as their listener.
	 */
	@OnClick({ R.id.back, R.id.tv_srceen, R.id.btn_collect })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_srceen:
			timeScreenWindow.showAsDropDown(titleLayout);
			break;
		case R.id.btn_collect:
			collectPd.show();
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
	 * 收款对话框
	 */
	private void showExplainPd() {
		// Builds the repayment dialog once. The input is pre-filled with the full debt, and the
		// remaining debt is shown next to it.
		collectPd = new Dialog(this, R.style.mydialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_collect_money, null);
		payWaySpinner = (Spinner) view.findViewById(R.id.payWaySpinner);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				collectPd.dismiss();
			}
		});
		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				collectMoney();
			}
		});
		tv1 = (TextView) view.findViewById(R.id.tv1);
		et = (EditText) view.findViewById(R.id.editText2);
		tv3 = (TextView) view.findViewById(R.id.tv3);
		tv1.setText(debt);
		et.setText(debt);
		// The input was just set to debt, so this computes debt minus itself, the remainder when
		// the whole debt is paid.
		String huikuanText = et.getText().toString();
		if (!TextUtils.isEmpty(huikuanText)) {
			double debtd = Double.parseDouble(debt);
			double huikuan = Double.parseDouble(huikuanText);
			double shengyuDebt = CommonUtils.sub(debtd, huikuan);
			tv3.setText(CommonUtils.df.format(shengyuDebt));
		}
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The remaining debt is recomputed only when the IME Done action fires, not on
				// each keystroke. Returning false lets the default Done handling continue. An input
				// that is not a number (such as ".") leaves the remaining debt unchanged.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String huikuanText = et.getText().toString();
					if (!TextUtils.isEmpty(huikuanText)) {
						try {
							double debtd = Double.parseDouble(debt);
							double huikuan = Double.parseDouble(huikuanText);
							double shengyuDebt = CommonUtils.sub(debtd, huikuan);
							tv3.setText(CommonUtils.df.format(shengyuDebt));
						} catch (NumberFormatException e) {
							return false;
						}
					}
				}
				return false;
			}
		});
		// Starts empty; getCollectPayway appends labels and notifies the adapter.
		payWaylist = new ArrayList<String>();
		payWayAdapter = new CommonAdapter<String>(this, payWaylist, R.layout.spinner_item1) {

			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.text_item1, item);
			}
		};
		payWaySpinner.setAdapter(payWayAdapter);
		collectPd.setContentView(view);
	}

	/**
	 * 收款
	 */
	private void collectMoney() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("customerId", customerId);
		map.put("customerName", customerName);
		String huikuanText = et.getText().toString();
		if (TextUtils.isEmpty(huikuanText)) {
			CommonUtils.showMyToast(activity, "请输入本次回款金额");
		} else {
			// Kept in a field because the success callback reads it later for the next screen. A
			// value that is not a number shows the prompt and sends nothing.
			try {
				amount = Double.parseDouble(huikuanText);
			} catch (NumberFormatException e) {
				CommonUtils.showMyToast(activity, "请输入本次回款金额");
				return;
			}
			// String concatenation uses Double.toString, so an input of 50 is sent as "50.0".
			map.put("amount", amount + "");
			String select = (String) payWaySpinner.getSelectedItem();
			if (!TextUtils.isEmpty(select)) {
				if ("微信支付".equals(select)) {
					map.put("payWay", "1");
				} else if ("支付宝支付".equals(select)) {
					map.put("payWay", "2");
				} else if ("现金支付".equals(select)) {
					map.put("payWay", "3");
				}
			}
			RequestParams signRequest = CommonUtils.getSignRequest(map);
			String url = "https://www.wholesale-app.example/sale/supplementOrder/doPay.sjspx";
			HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, signRequest, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException e, String msg) {
					CommonUtils.showToast(activity, checkNetword);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						ResponseData<String> responseData = ResponseData.fromJson(responseInfo.result, String.class);
						String respCode = responseData.getRespCode();
						if ("1".equals(respCode)) {
							// The spinner is read again when the response arrives, not taken from
							// the value that was sent.
							String select = (String) payWaySpinner.getSelectedItem();
							if (!TextUtils.isEmpty(select)) {
								if ("微信支付".equals(select) || "支付宝支付".equals(select)) {
									collectPd.dismiss();
									finish();
									Intent intent = new Intent(activity, CollectDebtActivity.class);
									intent.putExtra("amount", amount + "");
									String dataResult = responseData.getDataResult();
									// The server's dataResult is passed on under "url" for the
									// online payment screen.
									intent.putExtra("url", dataResult);
									startActivity(intent);
								} else if ("现金支付".equals(select)) {
									collectPd.dismiss();
									finish();
									CommonUtils.showMyToast(activity, "支付成功");
								}
							}
						} else if ("-1".equals(respCode)) {// 重新登录后重试
							DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

								@Override
								public void secretSuccess(String msg) {
									if ("success".equals(msg)) {
										// The retry re-reads the current input and spinner, not
										// the values of the first attempt.
										collectMoney();
									}
								}
							});
						} else if ("-4".equals(respCode)) {
							CommonUtils.logout(activity);
						} else {
							CommonUtils.showToast(activity, responseData.getRespMsg());
						}
					} catch (Exception e) {
						CommonUtils.showMyToast(activity, "数据异常");
					}
				}
			});
		}

	}

	@Override
	public void onRefresh() {
		common();
	}

	@Override
	public void onLoadMore() {
		// pageNo is incremented before the request; onFailure undoes it so the next load-more asks
		// for the same page.
		pageNo++;
		getOrderData();
	}

	/**
	 * 获取流水列表
	 */
	private void getOrderData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("pageNo", pageNo + "");
		map.put("payFlag", payFlag);
		map.put("pageSize", pageSize + "");
		map.put("customerId", customerId);
		// The labels hold either a placeholder or a date set by the listener, and only real dates
		// are sent.
		String startTime = btn_startTime.getText().toString();
		String endTime = btn_endTime.getText().toString();
		if (!"开始时间".equals(startTime)) {
			map.put("startDate", startTime);
		}
		if (!"结束时间".equals(endTime)) {
			map.put("endDate", endTime);
		}
		RequestParams signRequest = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale-app.example/sale/order/orderList.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, signRequest, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				// Page 1 is never decremented, so pageNo stays at 1 or above.
				if (pageNo > 1) {
					pageNo--;
				}
				refresh.loadMoreComplete();
				refresh.refreshComplete();
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The refresh indicators are stopped first so they end even if parsing below
					// throws.
					refresh.loadMoreComplete();
					refresh.refreshComplete();
					ResponseData<OrderManageEntity> responseData = ResponseData.fromJson(responseInfo.result, OrderManageEntity.class);
					String respCode = responseData.getRespCode();
					if ("1".equals(respCode)) {
						OrderManageEntity entity = responseData.getDataResult();
						List<OrderManage> rows = entity.getRows();
						if (rows.size() > 0) {
							list.addAll(rows);
							adapter.notifyDataSetChanged();
							// A full page suggests more rows exist; with pageSize 20, 20 rows
							// enable load-more, while 13 rows disable it.
							if (rows.size() == pageSize) {
								refresh.setLoadMoreEnabled(true);
							} else {
								refresh.setLoadMoreEnabled(false);
							}
						} else {
							// An empty later page ends paging; an empty first page leaves the
							// load-more flag as it was.
							if (pageNo != 1) {
								refresh.setLoadMoreEnabled(false);
							}
						}
					} else if ("-1".equals(respCode)) {// 重新登录后重试
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String msg) {
								if ("success".equals(msg)) {
									// Retries with the same pageNo and filters after a successful
									// re-login.
									getOrderData();
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showToast(activity, responseData.getRespMsg());
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 日期选择监听器
	 */
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
			// The two dialogs share this listener, so the picker's identity is compared with each
			// dialog's DatePicker to choose which bound to update.
			if (picker == startDialog.getDatePicker()) {
				startYear = year;
				startMonth = monthOfYear;
				startDay = dayOfMonth;
				// monthOfYear is still zero-based here and is passed unchanged to
				// CommonUtils.getDateString.
				startDateString = CommonUtils.getDateString(startYear, startMonth, startDay);
				btn_startTime.setText(startDateString);
			} else if (picker == endDialog.getDatePicker()) {
				endYear = year;
				endMonth = monthOfYear;
				endDay = dayOfMonth;
				endDateString = CommonUtils.getDateString(endYear, endMonth, endDay);
				btn_endTime.setText(endDateString);
			}

		}
	};

	/**
	 * 获取收款方式
	 */
	private void getCollectPayway() {
		// Fetches the allowed collection methods. Codes 1, 2 and 3 become the labels that
		// collectMoney maps back to the same codes, and other codes are skipped.
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams signRequest = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale-app.example/sale/supplementOrder/getPayWay.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, signRequest, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseList<Integer> responseData = ResponseList.fromJson(responseInfo.result, Integer.class);
					String respCode = responseData.getRespCode();
					if ("1".equals(respCode)) {
						List<Integer> list = responseData.getDataResult();
						if (list != null) {
							for (int i = 0; i < list.size(); i++) {
								int payWay = list.get(i);
								if (payWay == 1) {
									payWaylist.add("微信支付");
								} else if (payWay == 2) {
									payWaylist.add("支付宝支付");
								} else if (payWay == 3) {
									payWaylist.add("现金支付");
								}
							}
							// Labels are appended to the existing list and the spinner adapter is
							// refreshed once after the loop.
							payWayAdapter.notifyDataSetChanged();
						}
					} else if ("-1".equals(respCode)) {// 重新登录后重试
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String msg) {
								if ("success".equals(msg)) {
									// Retries the whole fetch after a successful re-login.
									getCollectPayway();
								}
							}
						});
					} else if ("-8".equals(respCode)) {
					} else if ("-7".equals(respCode)) {
					} else if ("-4".equals(respCode)) {
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
