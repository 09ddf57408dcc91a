/*
 * Lists clients page by page, with pull-to-refresh, load-more and an optional keyword search.
 * onRefresh resets to page 1, empties the shared list and calls getData. onLoadMore advances
 * pageNo. getData appends each page to the list and turns load-more on only when a page comes back
 * full. A response code of -1 triggers a silent re-login that retries the same call on success,
 * and -4 logs out.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.contacts.ContactSortModel;
import com.draretia.haipi.entity.Client;
import com.draretia.haipi.entity.ResponseData;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户资料：客户列表。带 isChose=true 启动时为选择客户，点选后以 101 返回 "client"(ContactSortModel)。
 * 导入通讯录时带上全部客户("contacts")，已是客户的联系人标为已添加。
 */
public class ClientDataActivity extends BaseActivity implements CanRefreshLayout.OnLoadMoreListener, CanRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.can_content_view)
	private ListView lv;
	@ViewInject(R.id.refresh)
	private CanRefreshLayout refresh;
	@ViewInject(R.id.can_refresh_header)
	private ClassicRefreshView refreshHeader;
	@ViewInject(R.id.can_refresh_footer)
	private ClassicRefreshView refreshFooter;
	@ViewInject(R.id.et_searchClient)
	private EditText et_searchClient;

	private boolean isChose;
	private List<ContactSortModel> list;
	private CommonAdapter<ContactSortModel> adapter;
	private NoDataView ndv;
	/**
	 * pageNo is the page last requested, starting at 1. PAGE_COUNT is the page size; a page of
	 * exactly that many rows is taken to mean more may follow.
	 */
	private int pageNo = 1, PAGE_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_data);
		ViewUtils.inject(this);
		// When true, tapping a row hands it back to the caller instead of opening its details.
		isChose = getIntent().getBooleanExtra("isChose", false);
		ndv = new NoDataView(findViewById(R.id.nodata));

		refresh.setRefreshEnabled(true);
		// Load-more starts off and is switched on only after a full page arrives.
		refresh.setLoadMoreEnabled(false);
		refresh.setOnLoadMoreListener(this);
		refresh.setOnRefreshListener(this);
		refreshHeader.setPullStr("下拉刷新");
		refreshHeader.setRefreshingStr("正在刷新");
		refreshHeader.setReleaseStr("释放刷新");
		refreshFooter.setPullStr("上拉加载");
		refreshFooter.setRefreshingStr("正在加载");
		refreshFooter.setReleaseStr("释放加载");

		list = new ArrayList<ContactSortModel>();
		adapter = new CommonAdapter<ContactSortModel>(this, list, R.layout.item_client_data) {
			@Override
			public void convert(ViewHolder helper, ContactSortModel item) {
				helper.setText(R.id.tv_clientName, item.getName());
				// A null mobile is shown as an empty number; concatenation would otherwise print
				// the word null.
				helper.setText(R.id.tv_phone, "联系电话：" + (item.getMobile() == null ? "" : item.getMobile()));
				helper.setText(R.id.tv_debt, "欠款：¥" + CommonUtils.formatAmount(item.getTotalCharge()));
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactSortModel client = list.get(position);
				if (isChose) {
					// The launching intent is reused, so the result keeps the extras it came with
					// and adds the chosen client under "client".
					Intent intent = getIntent();
					intent.putExtra("client", client);
					setResult(101, intent);
					finish();
				} else {
					Intent intent = new Intent(activity, ClientDetailActivity.class);
					intent.putExtra("client", client);
					startActivity(intent);
				}
			}
		});

		et_searchClient.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Searching goes through onRefresh, so results start again from page 1 using
					// the keyword currently in the field.
					onRefresh();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Also runs right after onCreate, so this is the first load as well as the reload when the
	 * screen comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 从新增/详情返回后重新加载
		onRefresh();
	}

	@OnClick({R.id.back, R.id.tv_add, R.id.tv_contacts})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.tv_add:// 新增客户
				startActivity(new Intent(activity, AddClientActivity.class));
				break;
			case R.id.tv_contacts:// 导入通讯录
				getAllClients();
				break;
			default:
				break;
		}
	}

	@Override
	public void onLoadMore() {
		// If this request fails, the failure callback steps pageNo back so the same page is asked
		// for again next time.
		pageNo++;
		getData();
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		// The list is emptied before the request, so it stays empty while the first page loads;
		// rows are appended in onSuccess.
		list.clear();
		adapter.notifyDataSetChanged();
		getData();
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("pageNo", pageNo + "");
		map.put("pageSize", PAGE_COUNT + "");
		// The keyword is read on every request, so later pages are filtered by whatever the field
		// holds at that moment.
		String keyword = et_searchClient.getText().toString().trim();
		if (!TextUtils.isEmpty(keyword)) {
			map.put("keyword", keyword);
		}
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/customer/customerListForPage.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				CommonUtils.showToast(activity, checkNetword);
				refresh.loadMoreComplete();
				refresh.refreshComplete();
				// A failed first page shows the empty view. On a later page pageNo is undone: a
				// failure on page 3 leaves pageNo at 2, so the next load-more asks for page 3
				// again.
				if (pageNo == 1)
					ndv.showNoData();
				else
					pageNo--;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					refresh.loadMoreComplete();
					refresh.refreshComplete();
					// Load-more is switched off first and switched back on below only for a full
					// page, so a short, empty or failed page ends paging.
					refresh.setLoadMoreEnabled(false);
					ResponseData<Client> data = ResponseData.fromJson(responseInfo.result, Client.class);
					String respCode = data.getRespCode();
					if ("1".equals(respCode)) {
						List<ContactSortModel> local = data.getDataResult().getRows();
						if (local != null && local.size() > 0) {
							list.addAll(local);
							adapter.notifyDataSetChanged();
							ndv.hide();
							// With PAGE_COUNT 20, a page of 20 rows enables another load-more and
							// a page of 7 leaves it off. A total that is an exact multiple of 20
							// costs one extra request, which comes back empty.
							if (local.size() == PAGE_COUNT)
								refresh.setLoadMoreEnabled(true);
						} else if (pageNo == 1) {
							ndv.showNoData();
						}
					} else if ("-1".equals(respCode)) {
						// After a successful re-login, getData repeats with the current pageNo, so
						// the same page is requested again.
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String status) {
								if ("success".equals(status))
									getData();
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, data.getRespMsg());
						ndv.showNoData();
					}
				} catch (Exception e) {
					// Any parse error or unexpected response shape ends here and shows the empty
					// view.
					ndv.showNoData();
				}
			}
		});
	}

	/**
	 * 全部客户，带给通讯录页面
	 */
	private void getAllClients() {
		// Unlike the paged list, this request sends no page, size or keyword, and it reads
		// getResult rather than getRows.
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		String url = "https://www.shop.example/sale/customer/customerList1.sjspx";
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, CommonUtils.getSignRequest(map), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseData<Client> data = ResponseData.fromJson(responseInfo.result, Client.class);
					String respCode = data.getRespCode();
					if ("1".equals(respCode)) {
						Intent intent = new Intent(activity, ContactsActivity.class);
						// The client set is copied into a new ArrayList because a Parcelable list
						// extra must be an ArrayList; ContactsActivity receives it under
						// "contacts".
						intent.putParcelableArrayListExtra("contacts", new ArrayList<ContactSortModel>(data.getDataResult().getResult()));
						startActivity(intent);
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String status) {
								if ("success".equals(status))
									getAllClients();
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
					// Any failure while parsing the response or starting the contacts screen ends
					// in this single toast.
					CommonUtils.showMyToast(activity, "获取客户数据失败");
				}
			}
		});
	}
}
