/*
 * Shows one customer, passed in as the "client" parcelable extra, and lets the user edit and save
 * it, delete it after a confirmation, or record a payment against its debt through a dialog.
 * onCreate fills the form from the extra, builds the payment dialog, then calls getClient, whose
 * reply refreshes the initial charge and writes the accumulated total both to the total label and
 * to the dialog's debt label. editClient, deleteClient, collectMoney and getClient each post a map
 * signed by CommonUtils.getSignRequest and branch on respCode the same way: "1" succeeds, "-1"
 * runs DownloadUtils.secretLogin and reruns the same method when it reports "success", "-4" calls
 * CommonUtils.logout, and any other code shows respMsg.
 */
package com.draretia.haipi.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.contacts.ContactSortModel;
import com.draretia.haipi.entity.ResponseData;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClientDetailActivity extends BaseActivity {
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_beizhu)
	private EditText et_beizhu;
	@ViewInject(R.id.et_chuQi)
	private EditText et_chuQi;
	@ViewInject(R.id.et_1688UserName)
	private EditText et_1688UserName;
	@ViewInject(R.id.tv_newChannel)
	private TextView tv_newChannel;
	@ViewInject(R.id.cb_instantCustomer)
	private CheckBox cb_instantCustomer;
	@ViewInject(R.id.tv_autoLeiji)
	private TextView tv_autoLeiji;
	@ViewInject(R.id.tv_delete)
	private TextView tv_delete;
	@ViewInject(R.id.layout)
	private LinearLayout layout;
	@ViewInject(R.id.channellayout)
	private LinearLayout channellayout;
	@ViewInject(R.id.leijiLayout)
	private LinearLayout leijiLayout;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/**
	 * Customer read from the intent in onCreate; its id keys every request this screen sends.
	 */
	private ContactSortModel entity;
	/**
	 * Payment dialog built once in onCreate and reused, so reopening it shows whatever amount and
	 * remainder were left from the last use.
	 */
	private Dialog collectPd;
	/**
	 * Labels inside the payment dialog: tv1 is the debt the remainder is computed from, tv3 shows
	 * the remainder.
	 */
	private TextView tv1, tv3;
	private EditText et;
	/**
	 * Last payment parsed by collectMoney; it is sent in Java's double-to-text form, so an input
	 * of 40 goes out as "40.0".
	 */
	private double amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_client);
		// Binds the @ViewInject fields and the @OnClick handler; none of the injected views may be
		// touched before this call.
		ViewUtils.inject(this);
		channellayout.setVisibility(View.VISIBLE);
		leijiLayout.setVisibility(View.VISIBLE);
		tv_title.setText("客户详情");
		layout.setVisibility(View.VISIBLE);
		TextView tv_nameText = (TextView) findViewById(R.id.tv_nameText);
		TextView tv_phoneText = (TextView) findViewById(R.id.tv_phoneText);
		tv_nameText.setText(CommonUtils.change("姓名*", 0, 2, "#000000"));
		tv_phoneText.setText(CommonUtils.change("联系电话*", 0, 4, "#000000"));
		entity = (ContactSortModel) getIntent().getParcelableExtra("client");
		if (entity != null) {
			et_name.setText(entity.getName());
			et_phone.setText(entity.getMobile());
			et_beizhu.setText(entity.getRemark());
			// Only star value 2 checks the box; editClient writes 2 back when it is checked and 1
			// otherwise.
			if (entity.getStar() == 2) {
				cb_instantCustomer.setChecked(true);
			}
			if (!TextUtils.isEmpty(entity.getResourceOwner())) {
				et_1688UserName.setText(entity.getResourceOwner());
			}
			// Resource value 2 shows one fixed channel label; any other value shows the other.
			int resource = entity.getResource();
			if (resource == 2) {
				tv_newChannel.setText("1688");
			} else {
				tv_newChannel.setText("本平台");
			}
			et_chuQi.setText(entity.getInitialCharge() + "");
		}
		// Must run before the next line, because tv1 is only assigned inside showShoukuanPd.
		showShoukuanPd();
		tv1.setText(entity.getInitialCharge() + "");
		// The detail reply overwrites the initial charge set from the extra with the server's
		// value, and the dialog's debt with the accumulated total.
		getClient();
	}

	@OnClick({ R.id.back, R.id.btn_save, R.id.btn_shoukuan, R.id.tv_delete })
	public void onClick(View v) {
		// Only the four ids in the annotation are routed here; anything else falls to default and
		// does nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_save:
			editClient();
			break;
		case R.id.btn_shoukuan:
			collectPd.show();
			break;
		case R.id.tv_delete:
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the payment dialog: tv1 holds the client's debt, et takes this payment and tv3 shows
	 * what remains.
	 */
	private void showShoukuanPd() {
		collectPd = new Dialog(this, R.style.mydialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_collect_money_client, null);
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Cancel only hides the dialog; the entered amount stays in et for the
						// next opening.
						collectPd.dismiss();
					}
				});

		view.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirm does not dismiss the dialog itself; collectMoney dismisses it
						// only after a "1" reply, so on failure it stays open with the amount
						// kept.
						collectMoney();

					}
				});
		tv1 = (TextView) view.findViewById(R.id.tv1);
		et = (EditText) view.findViewById(R.id.editText2);

		tv3 = (TextView) view.findViewById(R.id.tv3);
		et.setText("");
		String huikuanText = et.getText().toString();
		if (!TextUtils.isEmpty(huikuanText)) {

			double debtd = Double.parseDouble("");
			double huikuan = Double.parseDouble(huikuanText);
			double shengyuDebt = CommonUtils.sub(debtd, huikuan);
			tv3.setText(CommonUtils.df.format(shengyuDebt));

		}

		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
				// The remainder is recomputed only when the keyboard's Done action fires, not
				// while the user types.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String iniText = tv1.getText().toString();
					String huikuanText = et.getText().toString();
					if (!TextUtils.isEmpty(huikuanText)) {
						// tv1 holds the initial charge from onCreate until the getClient reply
						// replaces it with the accumulated total.
						double debtd = Double.parseDouble(iniText);
						double huikuan;
						try {
							huikuan = Double.parseDouble(huikuanText);
						} catch (NumberFormatException e) {
							// An unparsable payment leaves tv3 showing its previous value.
							return false;
						}
						// Example: tv1 "150.00" and et "40" give CommonUtils.sub(150.0, 40.0), so
						// tv3 shows 110 in the CommonUtils.df format.
						double shengyuDebt = CommonUtils.sub(debtd, huikuan);
						tv3.setText(CommonUtils.df.format(shengyuDebt));
					}
				}
				// Returning false leaves the event unconsumed, so the default handling of the Done
				// action still runs.
				return false;
			}
		});
		collectPd.setContentView(view);
	}

	/**
	 * Sends the amount typed in the dialog as a payment for this customer; the retry after a "-1"
	 * reply calls it again and so reads et afresh.
	 */
	private void collectMoney() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("customerId", entity.getId());
		map.put("customerName", entity.getName());
		String huikuanText = et.getText().toString();
		// An empty and an unparsable amount get the same prompt, and no request is sent.
		if (TextUtils.isEmpty(huikuanText)) {
			CommonUtils.showMyToast(activity, "请输入本次回款金额");
		} else {
			try {
				amount = Double.parseDouble(huikuanText);
			} catch (NumberFormatException e) {
				CommonUtils.showMyToast(activity, "请输入本次回款金额");
				return;
			}
			map.put("amount", amount + "");
			map.put("payWay", "3");
			RequestParams params = CommonUtils.getSignRequest(map);
			String url = "https://www.wholesale.example/sale/supplementOrder/doPay.sjspx";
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
								ResponseData<String> data = ResponseData
										.fromJson(arg0.result, String.class);
								if ("1".equals(data.getRespCode())) {
									// On success the dialog is dismissed before the activity
									// finishes.
									collectPd.dismiss();
									finish();
									CommonUtils.showMyToast(activity, "支付成功");
								} else if ("-1".equals(data.getRespCode())) {
									// log in again, then retry
									DownloadUtils
											.secretLogin(
													activity,
													new DownloadUtils.OnSecretSuccess() {

														@Override
														public void secretSuccess(
																String value) {
															if ("success"
																	.equals(value)) {
																collectMoney();
															}
														}
													});
								} else if ("-4".equals(data.getRespCode())) {
									CommonUtils.logout(activity);
								} else {
									CommonUtils.showToast(activity,
											data.getRespMsg());
								}
							} catch (Exception e) {
								CommonUtils.showMyToast(activity, "数据异常");
							}
						}
					});
		}
	}

	/**
	 * Reached only from the positive button of showDeleteDialog; the retry after a "-1" reply
	 * resends the same id.
	 */
	private void deleteClient() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		// 传id
		map.put("customerId", entity.getId());
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale.example/sale/customer/deleteCustomer.sjspx";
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
							// getString throws if respCode or respMsg is absent. The catch below
							// reports it with a toast.
							JSONObject jb = new JSONObject(arg0.result);
							String code = jb.getString("respCode");
							if ("1".equals(code)) {
								CommonUtils.showMyToast(activity, "删除成功");
								finish();
							} else if ("-1".equals(code)) {
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String value) {
												if ("success".equals(value)) {
													deleteClient();
												}
											}
										});
							} else if ("-4".equals(code)) {
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showMyToast(activity,
										jb.getString("respMsg"));
							}
						} catch (Exception e) {
							CommonUtils.showMyToast(activity, "数据异常");
						}
					}
				});
	}

	/**
	 * Validates the form and posts every field to the edit endpoint; the retry after a "-1" reply
	 * calls it again, so it reads the fields afresh.
	 */
	private void editClient() {
		String staffName = et_name.getText().toString();
		String phone = et_phone.getText().toString();
		String account = et_1688UserName.getText().toString();
		String beizhu = et_beizhu.getText().toString();
		String chuqi = et_chuQi.getText().toString();
		// The name is checked before the phone, so only the first missing field is reported.
		if (TextUtils.isEmpty(staffName)) {
			CommonUtils.showToast(activity, "请输入姓名");
		} else if (TextUtils.isEmpty(phone)) {
			CommonUtils.showToast(activity, "请输入联系电话");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("version", "1");
			// initialCharge is sent only when the field is filled and parses: "12.5" goes out as
			// "12.5", while "abc" shows a toast and aborts the whole save.
			if (!TextUtils.isEmpty(chuqi)) {
				double initialCharge;
				try {
					initialCharge = Double.parseDouble(chuqi);
				} catch (NumberFormatException e) {
					CommonUtils.showToast(activity, "请输入正确的期初金额");
					return;
				}
				map.put("initialCharge", initialCharge + "");
			}
			// An empty account is left out of the request rather than sent as an empty value.
			if (!TextUtils.isEmpty(account)) {
				map.put("resourceOwner", account);
			}
			map.put("id", entity.getId());
			map.put("name", staffName);
			map.put("mobile", phone);
			// Unlike the account and the initial charge, remark is always sent, even when empty.
			map.put("remark", beizhu);
			if (cb_instantCustomer.isChecked()) {
				map.put("star", "2");
			} else {
				map.put("star", "1");
			}
			RequestParams params = CommonUtils.getSignRequest(map);
			String url = "https://www.wholesale.example/sale/customer/editCustomer.sjspx";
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
									CommonUtils.showMyToast(activity, "编辑成功");
									finish();
								} else if ("-1".equals(code)) {
									DownloadUtils.secretLogin(activity,
											new DownloadUtils.OnSecretSuccess() {

												@Override
												public void secretSuccess(
														String value) {
													if ("success".equals(value)) {
														editClient();
													}
												}
											});
								} else if ("-4".equals(code)) {
									CommonUtils.logout(activity);
								} else {
									CommonUtils.showMyToast(activity,
											jb.getString("respMsg"));
								}
							} catch (Exception e) {
								CommonUtils.showMyToast(activity, "数据异常");
							}
						}
					});
		}
	}

	/**
	 * Fetches fresh detail data to refresh the initial charge and the accumulated total, which is
	 * the debt the payment dialog starts from.
	 */
	private void getClient() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("customerId", entity.getId());
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale.example/sale/customer/detail.sjspx";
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
							ResponseData<ContactSortModel> data = ResponseData
									.fromJson(arg0.result,
											ContactSortModel.class);
							if ("1".equals(data.getRespCode())) {
								// The initial charge is passed through Double.valueOf and
								// CommonUtils.formatAmount before display, replacing the plain
								// text set in onCreate.
								ContactSortModel cd = data.getDataResult();
								et_chuQi.setText(CommonUtils
										.formatAmount(Double.valueOf(cd.getInitialCharge())));
								String leiji = CommonUtils.formatAmount(cd
										.getTotalCharge());
								tv_autoLeiji.setText(leiji);
								// From here on the dialog's debt is the accumulated total rather
								// than the initial charge.
								tv1.setText(leiji);
								// The total turns red when it is not the formatted zero; nothing
								// here sets the color back.
								if (!"0.00".equals(leiji)) {
									tv_autoLeiji.setTextColor(Color
											.parseColor("#FE0000"));
								}
							} else if ("-1".equals(data.getRespCode())) {
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String value) {
												if ("success".equals(value)) {
													getClient();
												}
											}
										});
							} else if ("-4".equals(data.getRespCode())) {
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showMyToast(activity,
										data.getRespMsg());
							}
						} catch (Exception e) {
							// Any failure while parsing or reading the reply shows the same toast,
							// and the fields keep their earlier values.
							CommonUtils.showMyToast(activity, "数据异常");
						}
					}
				});
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确认删除该商户？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteClient();
			}
		});
		// A null listener means the cancel button only closes the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
