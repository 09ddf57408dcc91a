/*
 * Shows a paged, pull-to-refresh list of staff entries fetched by signed POST requests, with
 * search by name and a swipe menu that deletes an entry after confirmation. Tapping a row either
 * opens its detail screen or, when the activity was started with isChose true, hands the tapped
 * entry back to the caller. pageNo, the shared list and the adapter form one piece of state: every
 * full reload sets pageNo to 1, clears the list and notifies the adapter before calling
 * getOrderData, which appends the returned page. Server replies are split on respCode: "1" is
 * success, "-1" runs secretLogin and retries, "-4" logs out, and any other code shows respMsg.
 */
package com.draretia.haipi.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.StaffEntity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.NoDataView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 员工管理
 */
public class StaffManageActivity extends BaseActivity implements
		CanRefreshLayout.OnLoadMoreListener, CanRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.can_refresh_header)
	private ClassicRefreshView refreshHeader;

	@ViewInject(R.id.refresh)
	private CanRefreshLayout refresh;
	@ViewInject(R.id.can_content_view)
	private SwipeMenuListView lv;

	@ViewInject(R.id.can_refresh_footer)
	private ClassicRefreshView refreshFooter;
	@ViewInject(R.id.et_searchStaff)
	private EditText et_searchStaff;

	/**
	 * Backing list of the adapter; pages are appended here, and click and swipe positions index
	 * straight into it, so clearing it must be followed by notifyDataSetChanged.
	 */
	private List<StaffEntity> list;
	private CommonAdapter<StaffEntity> adapter;

	/**
	 * pageNo is 1-based; pageSize is sent with each request and also decides load-more: only a
	 * page of exactly 15 items turns it on.
	 */
	private int pageNo = 1, pageSize = 15;
	private NoDataView noDataView;

	// 当前选择的用户
	private StaffEntity delete;

	// 是否是可选模式
	private boolean isChose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_manage);
		ViewUtils.inject(this);

		isChose = getIntent().getBooleanExtra("isChose", false);

		noDataView = new NoDataView(findViewById(R.id.nodata));

		refresh.setRefreshEnabled(true);
		// Load-more starts off and is switched on only by a full page in getOrderData's onSuccess.
		refresh.setLoadMoreEnabled(false);

		refresh.setOnLoadMoreListener(this);
		refresh.setOnRefreshListener(this);

		refreshHeader.setPullStr("下拉刷新");
		refreshHeader.setRefreshingStr("正在刷新");
		refreshHeader.setReleaseStr("释放刷新");

		refreshFooter.setPullStr("上拉加载");
		refreshFooter.setRefreshingStr("正在加载");
		refreshFooter.setReleaseStr("释放加载");
		list = new ArrayList<StaffEntity>();

		// Each row shows name, role and mobile from the StaffEntity at that position.
		adapter = new CommonAdapter<StaffEntity>(this, list,
				R.layout.item_staff) {
			@Override
			public void convert(ViewHolder helper, StaffEntity item) {
				helper.setText(R.id.tv_clientName, item.getStaffName());
				helper.setText(R.id.tv_roleType, item.getRoleName());
				helper.setText(R.id.tv_phone, "联系电话：" + item.getMobile());

			}
		};

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// In choose mode the launching intent itself is returned with result code 102 and
				// the tapped entry, and the screen closes.
				if (isChose) {
					Intent intent = getIntent();
					intent.putExtra("staff", (Serializable) list.get(arg2));
					setResult(102, intent);
					finish();
				} else {
					Intent intent = new Intent(activity, StaffManageDetailActivity.class);
					intent.putExtra("staff", (Serializable) list.get(arg2));
					startActivity(intent);
				}

			}
		});

		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// The creator gives every row the same single delete item, so the menu index is
				// always 0 and is ignored below.
				createMenu(menu);
			}
		};
		// set creator
		lv.setMenuCreator(creator);

		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// The entry is kept in the delete field because the request is sent later, from
				// the dialog's confirm button.
				delete = list.get(position);
				showDeleteDialog();
				return false;
			}
		});

		et_searchStaff
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						// Only the keyboard's search action starts a new query; returning true
						// consumes it, while other actions return false and keep their default
						// handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String staffName = et_searchStaff.getText()
									.toString();
							pageNo = 1;
							list.clear();
							adapter.notifyDataSetChanged();
							getOrderData(staffName);
							flag = true;
						}
						return flag;
					}

				});

	}

	/**
	 * 确认删除的dialog
	 * 
	 */

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确认删除该员工？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						delete();

					}
				});
		// A null listener means cancel just closes the dialog and leaves delete set.
		builder.setNegativeButton("取消", null);

		builder.show();
	}

	/**
	 * 删除员工
	 */
	private void delete() {

		// Does nothing when no entry has been picked from the swipe menu.
		if (delete != null) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("version", "1");
			map.put("staffId", delete.getId());
			RequestParams params = CommonUtils.getSignRequest(map);

			String url = "https://api.shop.example/sale/staff/deleteStaff.sjspx";
			HttpUtils httpUtils = XutilsHttpClient.getInstance(this);

			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jb = new JSONObject(
										responseInfo.result);
								String code = jb.getString("respCode");
								// respCode "1" reloads the list from page 1 with the same search, so paging
								// stays in line with the server, and then shows the toast.
								if ("1".equals(code)) {
									pageNo = 1;
									list.clear();
									adapter.notifyDataSetChanged();
									getOrderData(et_searchStaff.getText().toString());
									CommonUtils.showMyToast(activity, "删除成功");

								} else if ("-1".equals(code)) {
									// On "-1" the secret login runs, and on "success" delete() is
									// called again with the same chosen entry.
									DownloadUtils
											.secretLogin(
													activity,
													new DownloadUtils.OnSecretSuccess() {

														@Override
														public void secretSuccess(
																String msg) {
															if ("success"
																	.equals(msg)) {
																delete();
															}
														}
													});
								} else if ("-4".equals(code)) {
									// "-4" ends the session through CommonUtils.logout.
									CommonUtils.logout(activity);
								} else {
									CommonUtils.showMyToast(activity,
											jb.getString("respMsg"));
								}

							} catch (Exception e) {

							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// checkNetword comes from BaseActivity; on failure the list stays as
							// it was.
							CommonUtils.showToast(activity, checkNetword);

						}
					});

		}

	}

	/**
	 * 创建菜单
	 * 
	 */
	private void createMenu(SwipeMenu menu) {

		SwipeMenuItem deleteItem = new SwipeMenuItem(this);
		// Red background; the width is 150 and the item shows only the delete icon.
		deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
		deleteItem.setWidth(150);
		deleteItem.setIcon(R.drawable.ic_delete);
		menu.addMenuItem(deleteItem);

	}

	/**
	 * Bound through xUtils to the back and add views; on return from AddStaffActivity, onResume
	 * reloads the list.
	 */
	@OnClick({ R.id.back, R.id.tv_add })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_add:
			startActivity(new Intent(this, AddStaffActivity.class));
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Same reset order as search: page 1, empty list, adapter told, then request.
		pageNo = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		// Refresh queries with an empty staffName, so a search term typed earlier is dropped.
		et_searchStaff.setText("");
		getOrderData("");
	}

	@Override
	public void onLoadMore() {
		pageNo++;
		// pageNo moves forward before the request, so the request asks for the next page of the
		// same search.
		getOrderData(et_searchStaff.getText().toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the first load of the screen comes from here, and
		// each return from the detail or add screen refetches page 1 with no search term.
		pageNo = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		et_searchStaff.setText("");
		getOrderData("");
	}

	/**
	 * 获取员工列表
	 * 
	 * @param staffName
	 */
	private void getOrderData(final String staffName) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("pageNo", pageNo + "");
		map.put("pageSize", pageSize + "");
		// staffName is sent on every request, as an empty string when no search is active.
		map.put("staffName", staffName);
		RequestParams params = CommonUtils.getSignRequest(map);

		String url = "https://api.shop.example/sale/staff/staffList.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Only a first-page request resets the no-data view, so loading later
						// pages leaves the shown rows alone.
						if (pageNo == 1) {
							noDataView.reSet();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// Both are completed because either the header or the footer may have
						// started this request.
						refresh.loadMoreComplete();
						refresh.refreshComplete();
						if (pageNo == 1) {
							noDataView.showNoData();
						} else {
							// A failed later page rolls pageNo back so the next load-more asks for
							// it again; for example, pageNo 3 fails, becomes 2, and the next
							// onLoadMore requests 3 once more.
							pageNo--;
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {

							// Load-more is switched off before parsing and is switched back on
							// only for a full page: 15 items enable it, 9 items leave it off, so
							// the footer stops at the last partial page.
							refresh.setLoadMoreEnabled(false);
							refresh.loadMoreComplete();
							refresh.refreshComplete();

							ResponseList<StaffEntity> data = ResponseList
									.fromJson(responseInfo.result,
											StaffEntity.class);
							String respCode = data.getRespCode();

							if ("1".equals(respCode)) {
								List<StaffEntity> local = data.getDataResult();
								list.addAll(local);

								// A non-empty page is shown and hides the no-data view; an empty
								// page is added without a redraw.
								if (local.size() > 0) {
									adapter.notifyDataSetChanged();
									noDataView.hide();
									if (local.size() == pageSize) {
										refresh.setLoadMoreEnabled(true);
									}

								} else if (pageNo == 1 && local.size() == 0) {

									noDataView.showNoData();

								}

							} else if ("-1".equals(respCode)) {
								// After a successful secret login the same query is repeated with
								// the current pageNo and the staffName captured for this call.
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(String msg) {
												if ("success".equals(msg)) {
													getOrderData(staffName);
												}
											}
										});

							} else if ("-4".equals(respCode)) {
								CommonUtils.logout(activity);
							} else {
								CommonUtils
										.showMyToast(activity, data.getRespMsg());
								// Any other code shows the server message and the no-data view
								// without clearing the list.
								noDataView.showNoData();
							}

						} catch (Exception e) {
							// Any parse or handling error after the refresh indicators have
							// finished ends in the no-data view.
							noDataView.showNoData();
						}

					}
				});

	}

}
