/*
 * Edits or deletes one staff record passed in the launching intent, and lets the user pick a new
 * role from a popup list at the bottom of the screen. onCreate fills the name, phone and role
 * fields from that record and reads cached permission entries from shared preferences. It then
 * starts two signed POST requests: one loads the selectable roles into the popup list, and one
 * fetches the current user to decide whether the delete control stays visible. roleId is shared
 * state: it starts from the record, is replaced when a role is picked, and is what editStaff
 * sends.
 */
package com.draretia.haipi.home;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RootBean;
import com.draretia.haipi.entity.Staff;
import com.draretia.haipi.entity.StaffEntity;
import com.draretia.haipi.entity.User;
import com.draretia.haipi.mine.SettingRolePermissionActivity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.SPUtils;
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

/**
 * Description	  ：员工编辑
 */
public class StaffManageDetailActivity extends BaseActivity implements PopupWindow.OnDismissListener {

	@ViewInject(R.id.tv_add)
	private TextView tv_add;
	@ViewInject(R.id.tv_delete)
	private TextView tv_delete;

	/**
	 * Staff record read from the intent extra "staff". When the extra is absent the fields stay
	 * empty, yet delete, editStaff and the role click still read this record's id or boss flag
	 * directly.
	 */
	private StaffEntity entity;

	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;

	@ViewInject(R.id.tv_role)
	private TextView tv_role;

	/**
	 * Popup holding the role list; it is created once in onCreate and shown again on each role
	 * tap.
	 */
	private PopupWindow lijiPopup;
	private ListView listview;
	private CommonAdapter<Staff> roleAdapter;
	/**
	 * Backing list of roleAdapter, filled only by getClientData; the popup is empty until that
	 * request succeeds.
	 */
	private List<Staff> clientList;
	/**
	 * Role id that editStaff sends. It is set from the record in onCreate and overwritten by each
	 * popup selection.
	 */
	private String roleId;
	/**
	 * Permission entries from the cached QUERY_USER_PERMISSION JSON. It stays null when the cache
	 * is empty or its list is empty, and the add action then always shows the no-permission toast.
	 */
	private List<RootBean> dataResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_manage_detail);
		ViewUtils.inject(this);

		entity = (StaffEntity) getIntent().getSerializableExtra("staff");

		View screenView = LayoutInflater.from(this).inflate(R.layout.staff_popup, null);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and true makes the popup
		// focusable so it takes touches and the back key.
		lijiPopup = new PopupWindow(screenView, -1, -2, true);
		listview = (ListView) screenView.findViewById(R.id.listview);
		// A non-null background is what lets touches outside the popup dismiss it on older
		// platform versions.
		lijiPopup.setBackgroundDrawable(new BitmapDrawable());

		lijiPopup.setOnDismissListener(this);
		clientList = new ArrayList<Staff>();
		roleAdapter = new CommonAdapter<Staff>(this, clientList, R.layout.item_staff_layout) {
			@Override
			public void convert(ViewHolder helper, Staff item) {
				helper.setText(R.id.text_item1, item.getName());
			}
		};

		listview.setAdapter(roleAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter was built over clientList itself, so position indexes the same list
				// the rows were drawn from.
				Staff staff = clientList.get(position);
				roleId = staff.getId();
				tv_role.setText(staff.getName());
				lijiPopup.dismiss();
			}
		});

		TextView tv_nameText = (TextView) findViewById(R.id.tv_nameText);
		TextView tv_phoneText = (TextView) findViewById(R.id.tv_phoneText);
		// The ranges 0–2 and 0–4 stop just before the trailing asterisk (3 and 5 characters long),
		// so only the label part gets the given colour.
		tv_nameText.setText(CommonUtils.change("姓名*", 0, 2, "#000000"));
		tv_phoneText.setText(CommonUtils.change("联系电话*", 0, 4, "#000000"));
		if (entity != null) {
			tv_name.setText(entity.getStaffName());
			tv_phone.setText(entity.getMobile());
			roleId = entity.getRoleId();
			tv_role.setText(entity.getRoleName());
			// An isBoss value of 2 marks the boss record. Delete is hidden for it, and the role
			// tap in onClick also refuses to open the popup for it.
			if (entity.getIsBoss() == 2) {
				//老板
				tv_delete.setVisibility(View.GONE);
			}
		}

		String query_user_permission = (String) SPUtils.get(this, "QUERY_USER_PERMISSION", "");
		if (!TextUtils.isEmpty(query_user_permission)) {
			ResponseList<RootBean> root = ResponseList.fromJson(query_user_permission, RootBean.class);
			if (root != null) {
				if (root.getDataResult() != null && root.getDataResult().size() > 0) {
					dataResult = root.getDataResult();
				}
			}
		}

		// Both requests run at the same time, and their callbacks can arrive in either order.
		getClientData();
		getUserInfo();

	}

	/**
	 * Asks the server for the logged-in user. On respCode "1" it hides the delete control unless
	 * roleCode is "boss", so a hide from here or from the isBoss check in onCreate is never
	 * undone. A network failure is ignored and leaves the control as it was.
	 */
	private void getUserInfo() {
		Map<String, String> map = new HashMap<>();

		map.put("version", "1");

		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.app.example/mobile/member/userinfo.jspx";
		HttpUtils http = XutilsHttpClient.getInstance(StaffManageDetailActivity.this);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				try {
					ResponseData<User> info = ResponseData.fromJson(arg0.result, User.class);
					if ("1".equals(info.getRespCode())) {

						User user = info.getDataResult();
						String roleCode = user.getRoleCode();
						if (!"boss".equals(roleCode)) {//老板角色
							tv_delete.setVisibility(View.GONE);
						}

					}  else if ("-1".equals(info.getRespCode())) {
						// "-1" means the login must be refreshed. After a "success" result the
						// same request is sent again, so each further "-1" repeats this cycle.
						// Unlike the other requests, this handler has no "-4" logout branch.
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
									@Override
									public void secretSuccess(String result) {
										if ("success".equals(result)) {
											getUserInfo();
										}
									}
								}
						);
					}

				} catch (Exception e) {
					// Parse errors, or a null user in a "1" response, are only printed, and the
					// view is left unchanged.
					e.printStackTrace();
				}
			}
		});
	}

	@OnClick({R.id.back, R.id.tv_add, R.id.btn_save, R.id.tv_delete, R.id.tv_role})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_save:

				editStaff();

				break;
			case R.id.tv_delete:

				delete();
				break;
			case R.id.tv_add:
				// tag becomes true if any cached entry has resCode "zhjsqx". The loop keeps going
				// after a match, but the result is the same.
				boolean tag = false;
				if (dataResult != null && dataResult.size() > 0) {
					for (int i = 0; i < dataResult.size(); i++) {
						if (TextUtils.equals("zhjsqx", dataResult.get(i).getResCode())) {
							tag = true;
						}
					}
				}
				if (tag) {
					SettingRolePermissionActivity.open(StaffManageDetailActivity.this, null, "add");
				} else {
					CommonUtils.showMyToast(StaffManageDetailActivity.this, "暂无权限");
				}

				break;
			case R.id.tv_role:

				// The boss record keeps its role: a toast is shown and the method returns before
				// the popup opens.
				if (entity.getIsBoss() == 2) {
					CommonUtils.showMyToast(activity, "老板角色不能修改");
					return;
				}
				// Anchored at the bottom of the R.id.main view, with no offset.
				lijiPopup.showAtLocation((View) StaffManageDetailActivity.this.findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.back:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * Deletes the record by its id. "1" closes the screen and shows a toast, "-1" re-logs in and
	 * retries, "-4" logs out, and any other code shows the server's respMsg. Parse failures are
	 * swallowed, so nothing is shown for them.
	 */
	private void delete() {
		Map<String, String> map = new HashMap<String, String>();

		map.put("version", "1");
		map.put("staffId", entity.getId());

		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.app.example/sale/staff/deleteStaff.sjspx";
		HttpUtils http = XutilsHttpClient.getInstance(StaffManageDetailActivity.this);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Network failure shows the checkNetword text, and the screen stays open.
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jb = new JSONObject(arg0.result);
					String code = jb.getString("respCode");
					if ("1".equals(code)) {

						finish();
						CommonUtils.showMyToast(activity, "删除成功");

					} else if ("-1".equals(code)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
									@Override
									public void secretSuccess(String result) {
										if ("success".equals(result)) {
											delete();
										}
									}
								}
						);
					} else if ("-4".equals(code)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, jb.getString("respMsg"));
					}
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Sends whatever the name and phone views hold, with no check here, together with roleId and
	 * the record's id. The outcome handling matches delete: "1" toasts and closes, "-1" re-logs in
	 * and resends, "-4" logs out, and other codes show respMsg.
	 */
	private void editStaff() {
		String staffName = tv_name.getText().toString();
		String phone = tv_phone.getText().toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("roleId", roleId);
		map.put("staffName", staffName);
		map.put("mobile", phone);
		map.put("id", entity.getId());
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.app.example/sale/staff/editStaff.sjspx";
		HttpUtils http = XutilsHttpClient.getInstance(StaffManageDetailActivity.this);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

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
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
									@Override
									public void secretSuccess(String result) {
										if ("success".equals(result)) {
											editStaff();
										}
									}
								}
						);
					} else if ("-4".equals(code)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, jb.getString("respMsg"));
					}
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Nothing needs to happen on dismiss. The listener is registered only to meet the interface.
	 */
	@Override
	public void onDismiss() {
	}

	/**
	 * Loads the selectable roles. On "1" they are appended to clientList and the adapter is
	 * refreshed, and the retry after re-login runs only after a non-"1" reply, so this path fills
	 * the list at most once per successful reply.
	 */
	private void getClientData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.app.example/sale/staff/findStaffRole.sjspx";
		HttpUtils http = XutilsHttpClient.getInstance(StaffManageDetailActivity.this);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					ResponseList<Staff> result = ResponseList
							.fromJson(arg0.result, Staff.class);

					if ("1".equals(result.getRespCode())) {

						clientList.addAll(result.getDataResult());
						roleAdapter.notifyDataSetChanged();

					} else if ("-1".equals(result.getRespCode())) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
									@Override
									public void secretSuccess(String result) {
										if ("success".equals(result)) {
											getClientData();
										}
									}
								}
						);
					} else if ("-4".equals(result.getRespCode())) {
						CommonUtils.logout(activity);
					}
				} catch (Exception e) {

				}
			}
		});
	}
}
