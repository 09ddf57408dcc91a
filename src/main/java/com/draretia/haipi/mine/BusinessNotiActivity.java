/*
 * Lists notification messages one page at a time, with pull-to-refresh and load-more, and opens a
 * detail screen for a tapped message. onResume and onRefresh both reset curPage to 1, clear list
 * and call getPushData; onLoadMore advances curPage first. getPushData appends each returned page
 * to list, enables load-more only after a full page, and switches between the list and the no-data
 * view. The same list backs the adapter and item clicks, so a tapped position maps directly to the
 * loaded entry.
 */
package com.draretia.haipi.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.PushDetailActivity;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.NotiType;
import com.draretia.haipi.entity.ResponseList;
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
 * 通知
 * 
 */
public class BusinessNotiActivity extends BaseActivity implements
		CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener,
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.refresh)
	private CanRefreshLayout refresh;
	@ViewInject(R.id.can_content_view)
	private ListView listview;
	@ViewInject(R.id.can_refresh_header)
	private ClassicRefreshView refreshHeader;
	@ViewInject(R.id.can_refresh_footer)
	private ClassicRefreshView refreshFooter;
	/**
	 * One-based page index sent as pageNo; it is stepped back when a later page fails.
	 */
	private int curPage = 1;
	/**
	 * Sent as pageSize; a page of exactly this many items is taken to mean more may follow.
	 */
	private int pageSize = 20;
	private List<NotiType> list;
	private CommonAdapter<NotiType> adapter;
	private NoDataView noDv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pc_business_notification_activity);
		ViewUtils.inject(this);
		noDv = new NoDataView(findViewById(R.id.nodata));
		refresh.setRefreshEnabled(true);
		refresh.setOnRefreshListener(this);
		// Load-more starts disabled and is only switched on once a full page arrives.
		refresh.setLoadMoreEnabled(false);
		refresh.setOnLoadMoreListener(this);
		refreshHeader.setPullStr("下拉刷新");
		refreshHeader.setRefreshingStr("正在刷新");
		refreshHeader.setReleaseStr("释放刷新");
		refreshFooter.setPullStr("上拉加载");
		refreshFooter.setRefreshingStr("正在加载");
		refreshFooter.setReleaseStr("释放加载");
		// The no-data view stays up until a successful page containing items hides it.
		noDv.showNoData();
		list = new ArrayList<NotiType>();
		adapter = new CommonAdapter<NotiType>(this, list,
				R.layout.pc_item_business_noitfication) {

			@Override
			public void convert(ViewHolder helper, NotiType item) {
				helper.setText(R.id.noti_type, item.getTitle());
				helper.setText(R.id.noti_content, item.getContent());
				TextView tv_readStatus = helper.getView(R.id.tv_readStatus);
				if (item.getAppStatus() == 2) {
					tv_readStatus.setVisibility(View.VISIBLE);
					helper.setImageResource(R.id.iv_pushType, R.drawable.xiaoxi1);
				} else if (item.getAppStatus() == 4) {
					tv_readStatus.setVisibility(View.GONE);
					helper.setImageResource(R.id.iv_pushType, R.drawable.xiaoxi2);
				}
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@OnClick({ R.id.back })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list directly, which matches the adapter because both use the same
		// list; only the message id is passed on.
		NotiType notiType = list.get(position);
		Intent deliIntent = new Intent(this, PushDetailActivity.class);
		deliIntent.putExtra("id", notiType.getId());
		startActivity(deliIntent);
	}

	@Override
	public void onRefresh() {
		curPage = 1;
		// Clearing before the request means a failed refresh leaves the list empty and shows the
		// no-data view.
		list.clear();
		adapter.notifyDataSetChanged();
		getPushData();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; onFailure steps it back so the next attempt
		// asks for the same page again.
		curPage++;
		getPushData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to this screen, so it does the first load and
		// reloads from page 1, for example after PushDetailActivity closes.
		curPage = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getPushData();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	private void getPushData() {
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		map.put("pageNo", "" + curPage);
		map.put("pageSize", "" + pageSize);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.store.example/mobile/member/message_list.jspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String error) {
						// Both indicators are ended because the same callback serves refresh and
						// load-more.
						refresh.loadMoreComplete();
						refresh.refreshComplete();
						// On page 1 nothing is loaded, so the empty view shows; on a later page
						// the counter steps back, so a failed page 3 leaves curPage at 2.
						if (curPage == 1) {
							noDv.showNoData();
						} else {
							curPage--;
						}
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						refresh.loadMoreComplete();
						refresh.refreshComplete();
						ResponseList<NotiType> data = ResponseList.fromJson(
								response.result, NotiType.class);
						String respCode = data.getRespCode();
						if ("1".equals(respCode)) {
							List<NotiType> local = data.getDataResult();
							// An empty first page shows the no-data view; any later page hides it,
							// even if empty, because earlier pages are still listed.
							if (curPage == 1) {
								if (local.size() == 0) {
									noDv.showNoData();
								} else {
									noDv.hide();
								}
							} else {
								noDv.hide();
							}
							list.addAll(local);
							adapter.notifyDataSetChanged();
							// With pageSize 20, a page of 20 items enables load-more and a page of
							// 7 disables it, which ends paging.
							if (local.size() == pageSize) {
								refresh.setLoadMoreEnabled(true);
							} else {
								refresh.setLoadMoreEnabled(false);
							}
						} else if ("-1".equals(respCode)) {
							// After re-login the same curPage is requested again; any status other
							// than "success" leaves the list unchanged.
							DownloadUtils.secretLogin(activity,
									new DownloadUtils.OnSecretSuccess() {

										@Override
										public void secretSuccess(
												String loginStatus) {
											if ("success".equals(loginStatus)) {
												getPushData();
											}
										}
									});
						} else if ("-4".equals(respCode)) {
							CommonUtils.logout(activity);
						} else {
							// Any other code shows the server message and the no-data view.
							CommonUtils.showToast(activity, data.getRespMsg());
							noDv.showNoData();
						}

					}

				});
	}
}
