/*
 * Searches orders by order number or by customer name and shows the results page by page. From any
 * row the user can cancel the order, collect payment, or pick a shipping method. The search
 * button's label, switched by a text watcher, decides whether a click searches or leaves; a search
 * resets paging and calls getOrderData, and load-more raises pageNo and calls it again. Collecting
 * payment builds a fresh popup, fetches the allowed payment ways into its wheel, then posts the
 * repayment. Every request treats respCode "1" as success, "-1" as a prompt to log in again and
 * retry, and "-4" as a forced logout.
 */
package com.draretia.haipi.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.OrderManageAdapter;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for its own injected views and for the buttons inside both popups,
 * and as the dismiss listener for both popups.
 */
public class SearchOrderNumActvity extends BaseActivity implements
		PopupWindow.OnDismissListener, CanRefreshLayout.OnLoadMoreListener, View.OnClickListener{

	@ViewInject(R.id.can_refresh_footer) private ClassicRefreshView refreshFooter;
	@ViewInject(R.id.can_refresh_header) private ClassicRefreshView refreshHeader;
	@ViewInject(R.id.spinner) private Spinner spinner;
	private CommonAdapter<String> sAdapter;
	private List<OrderManage> list;
	private OrderManageAdapter adapter;
	/**
	 * One-based page index sent to the server. Failed loads step it back, so the next load-more
	 * asks for the same page again.
	 */
	private int pageNo=1;
	/**
	 * A page that comes back with exactly this many rows is taken to mean more may follow, which
	 * turns load-more on.
	 */
	private int pageSize=20;
	@ViewInject(R.id.refresh) private CanRefreshLayout refresh;
	@ViewInject(R.id.can_content_view) private ListView lv;
	@ViewInject(R.id.btn_quXiao) private TextView btn_quXiao;
	@ViewInject(R.id.et_orderNum)private EditText et_orderNum;
	@ViewInject(R.id.grey_layout) private View grey_layout;
	private Dialog cancelPd;
	/**
	 * Search text captured when the search button is pressed. Load-more and the reload after a
	 * cancel reuse it, so later edits to the field do not change paging until the user searches
	 * again.
	 */
	private String orderNum;
	private PopupWindow lijiPopup;
	private TextView tv_dealSum;
	/**
	 * Order picked for shipping. It is read when the shipping choice is confirmed.
	 */
	private OrderManage om;
	private PopupWindow kdPopup;
	private WheelView kdWv;
	private WheelView wheelView;
	/**
	 * Labels shown in the payment wheel. It is cleared each time the payment popup opens, so
	 * entries from an earlier order do not pile up.
	 */
	private List<String> payWaylist=new ArrayList<String>();
	/**
	 * Payment mode of the last confirmed collection: 1 for WeChat or Alipay, 2 for POS, 3 for
	 * cash, 4 for Alipay face-to-face. It is passed on to OrderImmedActivity.
	 */
	private int way=0;
	/**
	 * Order picked for payment. showDialog, getShippingPayway and confirmModify all read it,
	 * including when they retry after logging in again.
	 */
	private OrderManage item;
	/**
	 * Shipping options for the shipping wheel. onClick compares the selected text against these
	 * exact strings.
	 */
	private static final String[] strs={"物流寄货","快递寄货"};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_good_manage);
		ViewUtils.inject(this);
		// 禁用下拉刷新
		refresh.setRefreshEnabled(false);
		// Load-more stays off until a result page comes back full.
		refresh.setLoadMoreEnabled(false);
		refresh.setOnLoadMoreListener(this);

		refreshHeader.setPullStr("下拉刷新");
		refreshHeader.setRefreshingStr("正在刷新");
		refreshHeader.setReleaseStr("释放刷新");

		refreshFooter.setPullStr("上拉加载");
		refreshFooter.setRefreshingStr("正在加载");
		refreshFooter.setReleaseStr("释放加载");
		
		// The shipping popup is built once here and reused for every row; only om changes between
		// uses.
		View kdView = LayoutInflater.from(this).inflate(
				R.layout.popup_kd_service, null);
		kdPopup = new PopupWindow(kdView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		kdWv = (WheelView) kdView.findViewById(R.id.main_wv);
		kdView.findViewById(R.id.btn_kdcancel).setOnClickListener(this);
		kdView.findViewById(R.id.btn_kdConfirm).setOnClickListener(this);
		kdWv.setOffset(1);
		kdWv.setItems(Arrays.asList(strs));
		// A background drawable lets the focusable popup close on an outside touch on older
		// Android releases.
		kdPopup.setBackgroundDrawable(new BitmapDrawable());
		kdPopup.setOnDismissListener(this);
		
		final List<String> spinnerlist = new ArrayList<String>();
		spinnerlist.add("订单号");
		spinnerlist.add("客户");
		// The text of these two entries is also compared in getOrderData to pick the request key,
		// so renaming one changes the search behaviour.
		sAdapter = new CommonAdapter<String>(this, spinnerlist,
				R.layout.spinner_item_black) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.text_item1, item);
			}
		};
		spinner.setAdapter(sAdapter);
		
		
		list = new ArrayList<OrderManage>();
		adapter=new OrderManageAdapter(list, this);
		adapter.setOnCheckListener(new OrderManageAdapter.OnCheckListener() {

			@Override
			public void onCheckListener(int type, OrderManage item) {
				switch (type) {
				case 1:// 取消
					// Type 1 asks for confirmation before cancelling.
					showCancelPd(item);
					break;
				case 2:// 立即付款
					// prepareLiji must run before getShippingPayway and showDialog, because it
					// creates lijiPopup, tv_dealSum and wheelView, which both of them use.
					SearchOrderNumActvity.this.item = item;
					payWaylist.clear();
					prepareLiji();
					getShippingPayway();
					showDialog();
					break;
				case 3:// 寄货
					om = item;
					// The grey overlay dims the screen behind the popup; onDismiss hides it again.
					grey_layout.setVisibility(View.VISIBLE);
					kdPopup.showAtLocation((View) findViewById(R.id.main),
							Gravity.BOTTOM, 0, 0);
					break;
				}
			}
		});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(activity, OrderManageDetailActivity.class);
				intent.putExtra("", list.get(arg2).getId());
				startActivity(intent);
			}
		});
		
		// Only the button label changes here. onClick later reads that label to decide between
		// searching and leaving.
		et_orderNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if(TextUtils.isEmpty(arg0)){
					btn_quXiao.setText("取消");
				}else{
					btn_quXiao.setText("搜索");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}
	
	/**
	 * Shows the difference between payPrice and unpaidAmount, formatted with CommonUtils.df. For
	 * example, a pay price of 100 with 30 unpaid displays 70. The wheel may still be empty at this
	 * point, because getShippingPayway fills it asynchronously.
	 */
	private void showDialog(){
		grey_layout.setVisibility(View.VISIBLE);
		double payAmount = CommonUtils.sub(item.getPayPrice(), item.getUnpaidAmount());
		tv_dealSum.setText("交易金额：¥"+CommonUtils.df.format(payAmount));
		lijiPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Inflates a new payment popup on every call, so the wheel starts with no items each time.
	 */
	private void prepareLiji(){
		View skView=LayoutInflater.from(this).inflate(R.layout.popup_liji_shoukuan, null);
		lijiPopup=new PopupWindow(skView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		tv_dealSum=(TextView) skView.findViewById(R.id.tv_dealSum);
		wheelView=(WheelView) skView.findViewById(R.id.main_wv);
		skView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		skView.findViewById(R.id.btn_liJiConfirm).setOnClickListener(this);
		lijiPopup.setBackgroundDrawable(new BitmapDrawable());
		lijiPopup.setOnDismissListener(this);
	}
	
	/**
	 * Modal dialog that ignores outside touches. Confirming dismisses it, then sends the cancel
	 * request for the same item.
	 */
	private void showCancelPd(final OrderManage item){
		cancelPd=new Dialog(this,R.style.mydialog);
		cancelPd.setCanceledOnTouchOutside(false);
		View v=LayoutInflater.from(this).inflate(R.layout.dialog_cancel_order, null);
		TextView tv_orderNum=(TextView) v.findViewById(R.id.tv_orderNum);
		tv_orderNum.setText("订单号："+item.getId());
		v.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cancelPd.dismiss();
				cancelOrder(item);
			}
		});
		v.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cancelPd.dismiss();
			}
		});
		cancelPd.setContentView(v);
		cancelPd.show();
	}
	
	/**
	 * Posts a signed cancel request. On success it clears the list and reloads page 1 with the
	 * current search text and spinner mode. On "-1" it retries the same order once login succeeds.
	 * On "-4" it logs out. Any other code shows respMsg when that message is non-empty.
	 */
	private void cancelOrder(final OrderManage item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("orderId", item.getId());
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/cancelOrder.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jb=new JSONObject(arg0.result);
							String code=jb.getString("respCode");
							if("1".equals(code)){
								CommonUtils.showMyToast(activity, "订单取消成功");
								pageNo=1;
								list.clear();
								adapter.notifyDataSetChanged();
								getOrderData();
							}else if("-1".equals(code)){
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String loginStatus) {
												if ("success"
														.equals(loginStatus)) {
													cancelOrder(item);
												}
											}
										});
							}else if("-4".equals(code)){
								CommonUtils.logout(activity);
							}else{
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
	public void onDismiss() {
		// Shared by both popups. The overlay stays visible while the payment popup is still
		// showing, and is hidden otherwise.
		if (lijiPopup == null || !lijiPopup.isShowing()) {
			grey_layout.setVisibility(View.GONE);
		}else{
			grey_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sends one page request. The spinner selection puts the search text under "id" or
	 * "customerName"; with neither selected, no filter is sent. Rows are appended to list, so
	 * callers must clear it first when starting over.
	 */
	private void getOrderData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("pageNo", pageNo + "");
		map.put("pageSize", pageSize + "");
		String text=(String) spinner.getSelectedItem();
		if("订单号".equals(text)){
			map.put("id", orderNum);
		}else if("客户".equals(text)){
			map.put("customerName", orderNum);
		}
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/orderList.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(activity, checkNetword);
						refresh.loadMoreComplete();
						// Step back so a retry asks for the same page. For example, a failed page
						// 3 leaves pageNo at 2, and the next onLoadMore requests 3 again.
						if (pageNo > 1) {
							pageNo--;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							refresh.loadMoreComplete();
							ResponseData<OrderManageEntity> data=ResponseData.fromJson(arg0.result, OrderManageEntity.class);
							if("1".equals(data.getRespCode())){
								List<OrderManage> rows = data.getDataResult().getRows();
								if(rows.size()>0){
									list.addAll(rows);
									adapter.notifyDataSetChanged();
									// With pageSize 20, a 20-row page enables load-more and a
									// 7-row page disables it.
									if (rows.size() == pageSize) {
										refresh.setLoadMoreEnabled(true);
									} else {
										refresh.setLoadMoreEnabled(false);
									}
								}else {
									// On later pages an empty result ends paging; on page 1 the
									// load-more flag is left as it is.
									if(pageNo!=1){
										refresh.setLoadMoreEnabled(false);
									}
									// The empty-result message depends on which search mode was
									// used.
									String text=(String) spinner.getSelectedItem();
									if("订单号".equals(text)){
										CommonUtils.showMyToast(activity, "暂无相关订单信息");
									}else if("客户".equals(text)){
										CommonUtils.showMyToast(activity, "该客户暂无订单");
									}
								}
							}else if("-1".equals(data.getRespCode())){
								DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
									
									@Override
									public void secretSuccess(String loginStatus) {
										if("success".equals(loginStatus)){
											// After a successful re-login, the same page is
											// requested again with the unchanged pageNo.
											getOrderData();
										}
									}
								});
							}else if("-4".equals(data.getRespCode())){
								CommonUtils.logout(activity);
							}else{
								// A server-side error also rolls back the page index.
								if (pageNo > 1) {
									pageNo--;
								}
								CommonUtils.showToast(activity,data.getRespMsg());
							}
						} catch (Exception e) {
							CommonUtils.showToast(activity, "数据加载失败");
						}
					}
				});
	}

	/**
	 * Also receives clicks from the popup buttons wired in onCreate and prepareLiji, so all cases
	 * share this single switch.
	 */
	@OnClick({R.id.back,R.id.btn_quXiao,R.id.tv_click})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_click:
			spinner.performClick();
			break;
		case R.id.btn_quXiao://取消或者搜索
			String text=btn_quXiao.getText().toString();
			// Each search starts over from page 1 with an empty list. The list is cleared even
			// when the input turns out to be empty.
			if("搜索".equals(text)){//搜索
				pageNo=1;
				list.clear();
				adapter.notifyDataSetChanged();
				orderNum=et_orderNum.getText().toString();
				if(TextUtils.isEmpty(orderNum)){
					CommonUtils.showToast(activity,"请输入商品名称或货号");
					return;
				}
				getOrderData();
			}else if("取消".equals(text)){
				finish();
			}
			break;
		// Closing the payment popup fires onDismiss, which then hides the overlay.
		case R.id.btn_cancel:
			lijiPopup.dismiss();
			break;
		case R.id.btn_kdcancel:// 寄货
			if (kdPopup != null) {
				kdPopup.dismiss();
			}
			break;
		case R.id.btn_kdConfirm:

			// The wheel returns the selected label. The chosen screen receives the order id and
			// address id of om.
			String selected = kdWv.getSeletedItem();
			if ("物流寄货".equals(selected)) {
				if (om != null) {
					Intent intent = new Intent(activity,
							SenderWuliuOrderActivity.class);
					intent.putExtra("id", om.getId());
					intent.putExtra("addressId", om.getAddressId());
					startActivity(intent);
				}
			} else if ("快递寄货".equals(selected)) {
				Intent intent = new Intent(activity, SenderOrderActivity.class);
				intent.putExtra("id", om.getId());
				intent.putExtra("addressId", om.getAddressId());
				startActivity(intent);
			}

			break;
		// The popup is closed before the request is sent, so the overlay goes away immediately.
		case R.id.btn_liJiConfirm://立即收款
			lijiPopup.dismiss();
			confirmModify();
			break;
		}
	}
	
	/**
	 * Maps the wheel label to request fields. For example, WeChat sends payWay 1 with payType 2,
	 * and Alipay sends payWay 1 with payType 1. If the label matches no branch, payWay is left out
	 * and way keeps its last value. A retry after re-login reads the wheel selection again.
	 */
	private void confirmModify() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("id", item.getId());
		map.put("payAmount", item.getPayAmount()+"");
		map.put("payPrice", item.getPayPrice()+"");
		String selected = wheelView.getSeletedItem();
		if ("微信支付".equals(selected)) {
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
		} else if ("支付宝当面付".equals(selected)) {
			way = 4;
			map.put("payWay", "4");
		}

		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/doRepay.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jb = new JSONObject(arg0.result);
							String code = jb.getString("respCode");
							if ("1".equals(code)) {
								Intent intent = new Intent(activity,
										OrderImmedActivity.class);
								// The amount passed on uses the same payPrice minus unpaidAmount
								// formula as showDialog.
								double payAmount = CommonUtils
										.sub(item.getPayPrice(),
												item.getUnpaidAmount());
								intent.putExtra("sum", payAmount);
								intent.putExtra("payWay", way);
								// Only the online modes, 1 and 4, carry the server's dataResult
								// string to the next screen.
								if (way == 1 || way == 4) {
									String dataResult = jb
											.getString("dataResult");
									intent.putExtra("dataResult", dataResult);
								}
								startActivity(intent);
							} else if ("-1".equals(code)) {
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String loginStatus) {
												if ("success"
														.equals(loginStatus)) {
													confirmModify();
												}
											}
										});
							} else if ("-4".equals(code)) {
								CommonUtils.logout(activity);
							} else {
								String respMsg = jb.getString("respMsg");
								if (!TextUtils.isEmpty(respMsg)) {
									CommonUtils.showMyToast(activity, respMsg);
								}
							}
						} catch (Exception e) {
							CommonUtils.showToast(activity, "收款结果异常，请稍后重试");
						}
					}
				});
	}
	
	/**
	 * Fetches the payment ways allowed for item and turns them into wheel labels. Code 1 adds both
	 * Alipay and WeChat; codes 2 to 4 add one label each. When face-to-face Alipay is present,
	 * plain Alipay is dropped. For example, codes [1,3,4] give Alipay, WeChat, cash, face-to-face,
	 * and end as WeChat, cash, face-to-face.
	 */
	private void getShippingPayway() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("orderId", item.getId());
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/getPayWayByOrderId.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(activity, checkNetword);
						// A network failure closes the payment popup, because the wheel would have
						// nothing to offer.
						lijiPopup.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							ResponseList<Integer> result = ResponseList
									.fromJson(arg0.result, Integer.class);
							String respCode = result.getRespCode();
							if ("1".equals(respCode)) {
								List<Integer> data = result.getDataResult();
								if (data != null) {
									for (int i = 0; i < data.size(); i++) {
										int index = data.get(i);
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
									if (payWaylist.contains("支付宝当面付")
											&& payWaylist.contains("支付宝支付")) {
										payWaylist.remove("支付宝支付");
									}
									// The wheel is filled only when a success response carries a
									// non-null list; otherwise it stays empty.
									wheelView.setOffset(1);
									wheelView.setItems(payWaylist);
								}
							} else if ("-1".equals(respCode)) {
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
							} else if ("-4".equals(respCode)) {
								CommonUtils.logout(activity);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Advances the page before fetching; getOrderData steps pageNo back if the request fails.
	 */
	@Override
	public void onLoadMore() {
		pageNo++;
		getOrderData();
	}
}
