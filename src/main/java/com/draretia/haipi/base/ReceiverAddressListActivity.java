/*
 * Shows the user's receiver addresses as a paged, searchable list fetched from the server, with
 * pull-to-refresh, load-more, and per-item delete and edit. Every reload sets page to 1, clears
 * the shared list, notifies the adapter and then calls getReceiverData. That method appends each
 * returned page to the list and turns load-more on only when a full page arrives. A failed page
 * past the first steps page back, so the next load-more asks for the same page again. Server code
 * -1 runs a secret login and repeats the request on success, and -4 logs out.
 */
package com.draretia.haipi.base;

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
import com.draretia.haipi.adapter.ReceiverAdapter;
import com.draretia.haipi.entity.ReceiverAddress;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.home.AddAddressActivity;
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

public class ReceiverAddressListActivity extends BaseActivity implements
		CanRefreshLayout.OnLoadMoreListener, CanRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.et_search)
	private EditText et_search;
	@ViewInject(R.id.can_content_view)
	private ListView listview;
	private ReceiverAdapter adapter;
	private List<ReceiverAddress> list;
	private NoDataView ndv;
	@ViewInject(R.id.refresh)
	private CanRefreshLayout refresh;
	@ViewInject(R.id.can_refresh_header)
	private ClassicRefreshView refreshHeader;
	@ViewInject(R.id.can_refresh_footer)
	private ClassicRefreshView refreshFooter;

	/**
	 * One-based page number sent as pageNo. onLoadMore raises it, every reload resets it to 1, and
	 * failure paths in getReceiverData lower it again.
	 */
	private int page = 1;
	/**
	 * Sent as pageSize. A reply holding exactly this many items enables load-more: 20 items
	 * enables it, 13 disables it.
	 */
	private int PAGE_COUNT = 20;
	/**
	 * Read from the "flag" intent extra, defaulting to false. Only while it is false does tapping
	 * a row return that address to the caller.
	 */
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiver_address_list);
		ViewUtils.inject(this);
		activity = ReceiverAddressListActivity.this;

		flag = getIntent().getBooleanExtra("flag", false);

		ndv = new NoDataView(findViewById(R.id.nodata));

		refresh.setRefreshEnabled(true);
		// Load-more starts off and is enabled only by getReceiverData after a full page arrives.
		refresh.setLoadMoreEnabled(false);

		refresh.setOnLoadMoreListener(this);
		refresh.setOnRefreshListener(this);

		refreshHeader.setPullStr("下拉刷新");
		refreshHeader.setRefreshingStr("正在刷新");
		refreshHeader.setReleaseStr("释放刷新");

		refreshFooter.setPullStr("上拉加载");
		refreshFooter.setRefreshingStr("正在加载");
		refreshFooter.setReleaseStr("释放加载");

		list = new ArrayList<ReceiverAddress>();
		adapter = new ReceiverAdapter(list, activity, deleteListener,
				modifylistener);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The caller receives result code 4 with the tapped address under "data". When
				// flag is true, a tap does nothing.
				if (!flag) {
					Intent intent = new Intent();
					intent.putExtra("data", list.get(arg2));
					ReceiverAddressListActivity.this.setResult(4, intent);
					finish();
				}
			}
		});

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 软件盘回车
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String expressNo = et_search.getText().toString();
					// An empty keyword only shows a toast and does not reload. Pull-to-refresh
					// with an empty field still fetches everything, because getReceiverData then
					// omits the keyword.
					if (TextUtils.isEmpty(expressNo)) {
						CommonUtils.showMyToast(ReceiverAddressListActivity.this.activity,
								"请输入关键字");
					} else {
						page = 1;
						list.clear();
						adapter.notifyDataSetChanged();

						getReceiverData();
					}

					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The only fetch on start runs here, since onCreate loads nothing. It also runs on every
		// return to this screen, so addresses added or edited in AddAddressActivity show up.
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getReceiverData();
	}

	@Override
	public void onRefresh() {

		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getReceiverData();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request. getReceiverData rolls it back if that page
		// fails.
		page++;
		getReceiverData();
	}

	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's tag is cast to ReceiverAddress, so the adapter must tag its
			// delete and edit buttons with their row's address.
			final ReceiverAddress item = (ReceiverAddress) v.getTag();
			deleteReceiver(item);
		}
	};

	private View.OnClickListener modifylistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ReceiverAddress item = (ReceiverAddress) v.getTag();

			Intent intent = new Intent(activity, AddAddressActivity.class);
			intent.putExtra("ReceiverAddress", item);
			startActivity(intent);
		}
	};

	/**
	 * Posts a delete for the item's id. On code "1" the list reloads from page 1. On "-1" the same
	 * item is deleted again once the secret login reports "success". Parse errors are only
	 * printed.
	 */
	private void deleteReceiver(final ReceiverAddress item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("id", item.getId());

		String url = "https://www.shop.example/sale/recipientAddress/delete.sjspx";

		// The plain map goes through CommonUtils.getSignRequest to become the request parameters,
		// the same way getReceiverData builds its request.
		RequestParams params = CommonUtils.getSignRequest(map);
		HttpUtils httpUtils = XutilsHttpClient
				.getInstance(ReceiverAddressListActivity.this);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ResponseData<String> info = ResponseData
									.fromJson(responseInfo.result, String.class);

							if ("1".equals(info.getRespCode())) {
								page = 1;
								list.clear();
								adapter.notifyDataSetChanged();
								getReceiverData();

								CommonUtils.showMyToast(activity,
										"删除成功");
							} else if ("-1".equals(info.getRespCode())) {
								DownloadUtils.secretLogin(ReceiverAddressListActivity.this.activity,
										new DownloadUtils.OnSecretSuccess() {
											@Override
											public void secretSuccess(
													String status) {

												if ("success".equals(status)) {
													deleteReceiver(item);
												}
											}
										});
							} else if ("-4".equals(info.getRespCode())) {
								CommonUtils.logout(ReceiverAddressListActivity.this.activity);
							} else {
								CommonUtils.showMyToast(activity,
										info.getRespMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@OnClick({ R.id.back, R.id.btn_addAddress })
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		case R.id.btn_addAddress:

			intent = new Intent(activity, AddAddressActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches one page for the current page value and appends it to list. It ends both refresh and
	 * load-more animations and decides whether load-more stays available.
	 */
	private void getReceiverData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("pageNo", page + "");
		map.put("pageSize", PAGE_COUNT + "");

		// The keyword is read at request time, so refresh and load-more keep filtering by whatever
		// text is in the search field.
		String keyword = et_search.getText().toString();
		if (!TextUtils.isEmpty(keyword)) {
			map.put("keyword", keyword);
		}

		RequestParams params = CommonUtils.getSignRequest(map);

		String url = "https://www.shop.example/sale/recipientAddress/queryList.sjspx";
		HttpUtils httpUtils = XutilsHttpClient
				.getInstance(ReceiverAddressListActivity.this);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.showToast(activity, checkNetword);
						refresh.loadMoreComplete();
						refresh.refreshComplete();
						// When the first page fails, the no-data view is shown. For a later page,
						// the page number steps back: if page 3 fails, page becomes 2 and the next
						// load-more asks for page 3 again.
						if (page == 1) {
							ndv.showNoData();
						} else {
							page--;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Both completions are called because the same request serves both the
							// refresh and the load-more gesture.
							refresh.loadMoreComplete();
							refresh.refreshComplete();
							ResponseList<ReceiverAddress> info = ResponseList
									.fromJson(responseInfo.result,
											ReceiverAddress.class);

							String respCode = info.getRespCode();
							if ("1".equals(respCode)) {
								List<ReceiverAddress> data = info
										.getDataResult();

								// Every reload path clears the list before page 1, so appending
								// here never repeats earlier rows.
								list.addAll(data);
								if (list.size() > 0) {
									adapter.notifyDataSetChanged();
									ndv.hide();

									// If the server holds exactly 40 addresses, page 3 returns 0
									// items. The list is still non-empty, and 0 differs from
									// PAGE_COUNT, so load-more switches off.
									if (data.size() == PAGE_COUNT) {
										refresh.setLoadMoreEnabled(true);
									} else {
										refresh.setLoadMoreEnabled(false);
									}
								} else if (list.size() == 0) {
									// An empty list after page 1 means the server returned no
									// addresses at all.
									if (page == 1) {
										ndv.showNoData();
									} else {
										refresh.setLoadMoreEnabled(false);
									}
								}

							} else if ("-1".equals(respCode)) {
								DownloadUtils.secretLogin(ReceiverAddressListActivity.this.activity,
										new DownloadUtils.OnSecretSuccess() {
											@Override
											public void secretSuccess(
													String status) {

												if ("success".equals(status)) {
													// This retries with the current page and keyword
													// once the secret login reports "success".
													getReceiverData();
												}
											}
										});
							} else if ("-4".equals(respCode)) {
								CommonUtils.logout(ReceiverAddressListActivity.this.activity);
							} else {
								CommonUtils.showMyToast(activity,
										info.getRespMsg());
								// For any other code, the server's message is shown and the page
								// is rolled back so the same page can be requested again.
								if (page > 1) {
									page--;
								}
								ndv.showNoData();
							}
						} catch (Exception e) {
							// A reply that fails to parse gets the same rollback and no-data view
							// as an error code.
							if (page > 1) {
								page--;
							}
							ndv.showNoData();
						}
					}
				});

	}
}
