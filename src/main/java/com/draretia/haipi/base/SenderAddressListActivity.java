/*
 * Lists sender addresses fetched page by page from a remote query endpoint, with pull-to-refresh,
 * load-more, keyword search, and per-row delete, set-default and edit actions. Every reload path
 * resets page to 1, clears the shared list, notifies the adapter and calls getSenderData, which
 * appends the returned page to the same list the adapter renders. Delete and set-default post a
 * signed request and, on success, trigger that same full reload. Each request treats respCode "1"
 * as success, "-1" as a cue to run DownloadUtils.secretLogin and repeat the call once it reports
 * "success", and "-4" as a cue to log out. Tapping a row returns that Sender to the caller and
 * closes the screen.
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
import com.draretia.haipi.adapter.SenderAdapter;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.Sender;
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

/**
 * 发件人地址列表页面
 */
public class SenderAddressListActivity extends BaseActivity implements CanRefreshLayout.OnLoadMoreListener,
        CanRefreshLayout.OnRefreshListener {
    /**
     * Built over the same list instance held in the list field, so changes to that list appear
     * once notifyDataSetChanged is called.
     */
    private SenderAdapter adapter;
    @ViewInject(R.id.can_content_view)
    private ListView listview;
    /**
     * Backing store shared with the adapter: it is cleared on every reload and appended to per
     * page, so reassigning it after onCreate would detach it from what the adapter shows.
     */
    private List<Sender> list;
    /**
     * One-based page number sent as pageNo; onLoadMore increments it before the request, and the
     * failure paths roll it back.
     */
    private int page = 1;
    /**
     * Sent as pageSize and also used as the load-more threshold: only a page with exactly this
     * many items turns load-more on.
     */
    private int PAGE_COUNT = 20;
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;

    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    /**
     * Wraps the nodata view; toggled by getSenderData to show or hide the empty state.
     */
    private NoDataView ndv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sender_address_list);
        ViewUtils.inject(this);
        ndv = new NoDataView(findViewById(R.id.nodata));
        refresh.setRefreshEnabled(true);
        // Load-more starts off and is only switched on after a full page arrives in getSenderData.
        refresh.setLoadMoreEnabled(false);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");

        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");
        list = new ArrayList<>();
        // deleteListener and modifylistener are field initializers, so they already hold their
        // listeners when onCreate passes them here.
        adapter = new SenderAdapter(list, SenderAddressListActivity.this, deleteListener, modifylistener);
        adapter.setSetDefaultlistener(setDefaultListener);
        listview.setAdapter(adapter);
        //单击条目返回发件人信息
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes straight into list, which matches the adapter rows because
                // both share that list; the cast throws ClassCastException unless Sender is
                // Serializable.
                intent.putExtra("data", (Serializable) list.get(position));
                // The caller receives result code 4 with the chosen Sender under the key "data".
                setResult(4, intent);
                finish();
            }
        });
        //关键字查询
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String expressNo = et_search.getText().toString();
                    // An empty keyword only shows a toast and sends no request, yet the action is
                    // still consumed by returning true.
                    if (TextUtils.isEmpty(expressNo)) {
                        CommonUtils.showMyToast(activity, "请输入关键字");
                    } else {
                        // The reset must come before the request because getSenderData appends to
                        // list; the keyword itself is read again from et_search inside
                        // getSenderData.
                        page = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        getSenderData();
                    }
                    return true;
                }
                // Returning false for other IME actions leaves them to the default handling.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first launch right after onCreate and on every return to this screen, for
        // example after AddSenderAddressActivity, so added or edited senders show up; any keyword
        // still in et_search keeps filtering.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getSenderData();
    }

    @Override
    public void onRefresh() {
        // Same reset as a search; the current keyword in et_search still applies to the refreshed
        // list.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getSenderData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; if it fails getSenderData decrements it, so a page 2
        // failure puts page back to 1 and the next load-more asks for page 2 again.
        page++;
        getSenderData();
    }

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold the row's Sender; anything else fails the cast.
            final Sender item = (Sender) v.getTag();
            deleteSender(item);
        }
    };

    private View.OnClickListener setDefaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Sender item = (Sender) v.getTag();
            // A Sender whose isDefault is already 1 sends no request.
            if (item.getIsDefault() != 1) {
                setDefaultSender(item);

            }
        }
    };

    private void setDefaultSender(final Sender item) {

        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("id", item.getId());
        String url = "https://www.shop.example/sale/sender/setDefaultSender.sjspx";
        // The plain map is turned into signed request parameters; the same pattern is used by
        // every request here.
        RequestParams params = CommonUtils.getSignRequest(map);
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
                            ResponseData<String> data = ResponseData.fromJson(arg0.result, String.class);
                            if ("1".equals(data.getRespCode())) {
                                // After success the whole list is reloaded from page 1 so every
                                // row's default flag reflects the server.
                                page = 1;
                                list.clear();
                                adapter.notifyDataSetChanged();
                                getSenderData();
                                CommonUtils.showMyToast(activity, "设置成功");
                            } else if ("-1".equals(data.getRespCode())) {
                                // On "-1" the same item is retried only when secretLogin reports
                                // "success"; any other status drops the request silently.
                                DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                    @Override
                                    public void secretSuccess(String statue) {
                                        if ("success".equals(statue)) {
                                            setDefaultSender(item);
                                        }
                                    }
                                });
                            } else if ("-4".equals(data.getRespCode())) {
                                CommonUtils.logout(activity);
                            } else {
                                CommonUtils.showMyToast(activity, data.getRespMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }


    private View.OnClickListener modifylistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Sender item = (Sender) v.getTag();
            Intent intent = new Intent(activity, AddSenderAddressActivity.class);
            // The edit screen receives the Sender under the key "SenderAddress"; onResume reloads
            // the list on return.
            intent.putExtra("SenderAddress", item);
            startActivity(intent);

        }
    };

    /**
     * Mirrors setDefaultSender against the delete endpoint, and the request is sent as soon as the
     * row's delete view is clicked.
     */
    private void deleteSender(final Sender item) {

        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("id", item.getId());
        String url = "https://www.shop.example/sale/sender/deleteSender.sjspx";
        RequestParams params = CommonUtils.getSignRequest(map);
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
                            ResponseData<String> data = ResponseData.fromJson(arg0.result, String.class);
                            if ("1".equals(data.getRespCode())) {
                                page = 1;
                                list.clear();
                                adapter.notifyDataSetChanged();
                                getSenderData();
                                CommonUtils.showMyToast(activity, "删除成功");
                            } else if ("-1".equals(data.getRespCode())) {
                                DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                    @Override
                                    public void secretSuccess(String statue) {
                                        if ("success".equals(statue)) {
                                            deleteSender(item);
                                        }
                                    }
                                });
                            } else if ("-4".equals(data.getRespCode())) {
                                CommonUtils.logout(activity);
                            } else {
                                CommonUtils.showMyToast(activity, data.getRespMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    @OnClick({R.id.back, R.id.btn_addAddress})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_addAddress:
                // Opens the add screen without a Sender extra; onResume reloads the list when it
                // returns.
                Intent intent = new Intent(activity, AddSenderAddressActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 查询发件人地址
     */
    private void getSenderData() {

        // Requests the current page with PAGE_COUNT items; callers must clear list first when page
        // is 1, since results are appended.
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("pageNo", page + "");
        map.put("pageSize", PAGE_COUNT + "");
        String keyword = et_search.getText().toString();
        // A blank keyword is left out of the request, so clearing the search box and refreshing
        // lists all senders.
        if (!TextUtils.isEmpty(keyword)) {
            map.put("keyword", keyword);
        }
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/sender/queryList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        CommonUtils.showToast(activity, checkNetword);
                        // Both indicators are stopped because this request may have been started
                        // by either pull-to-refresh or load-more.
                        refresh.loadMoreComplete();
                        refresh.refreshComplete();
                        // A first-page failure shows the empty view; a later-page failure rolls
                        // page back, for example 3 back to 2, so the next load-more retries page
                        // 3.
                        if (page == 1) {
                            ndv.showNoData();
                        } else {
                            page--;
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            refresh.loadMoreComplete();
                            refresh.refreshComplete();
                            ResponseList<Sender> data = ResponseList.fromJson(arg0.result, Sender.class);
                            String respCode = data.getRespCode();
                            if ("1".equals(respCode)) {
                                List<Sender> local_list = data.getDataResult();
                                // Appends rather than replaces, relying on each reload path having
                                // cleared list before requesting page 1.
                                list.addAll(local_list);
                                if (list.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    ndv.hide();
                                    // Example: a page of 20 enables load-more because more may
                                    // follow, while a page of 13 disables it as the last page.
                                    if (local_list.size() == PAGE_COUNT) {
                                        refresh.setLoadMoreEnabled(true);
                                    } else {
                                        refresh.setLoadMoreEnabled(false);
                                    }
                                } else if (list.size() == 0) {
                                    if (page == 1) {
                                        ndv.showNoData();
                                    } else {
                                        refresh.setLoadMoreEnabled(false);
                                    }
                                }
                            } else if ("-1".equals(respCode)) {
                                // On "-1" the same page is requested again, keeping page
                                // unchanged, once secretLogin reports "success".
                                DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                    @Override
                                    public void secretSuccess(String statue) {
                                        if ("success".equals(statue)) {
                                            getSenderData();
                                        }
                                    }
                                });
                            } else if ("-4".equals(respCode)) {
                                CommonUtils.logout(activity);
                            } else {
                                CommonUtils.showMyToast(activity, data.getRespMsg());
                                // Any other response code rolls back a later page and shows the
                                // empty view, even though earlier pages may already be listed.
                                if (page > 1) {
                                    page--;
                                }
                                ndv.showNoData();
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or applying the response, such as a null
                            // result list passed to addAll, rolls page back the same way as an
                            // error code.
                            if (page > 1) {
                                page--;
                            }
                            ndv.showNoData();
                        }
                    }
                });
    }
}
