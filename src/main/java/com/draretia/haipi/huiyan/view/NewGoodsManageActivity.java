/*
 * Shows a paged, searchable goods list, fetched 20 rows at a time by a POST request whose
 * parameters are built by CommonUtils.getSignRequest. Every full reload (resume, pull-to-refresh
 * or the keyboard search action) takes the same steps: reset page to 1, clear the list, bump
 * requestSeq and request with the current keyword. Load-more only increments page and appends.
 * Each request captures requestSeq, and its callbacks drop the reply if a reload has bumped it
 * since, so rows from an old query never mix into a new list. The on-sale and drafts tabs only
 * switch the adapter's display flag and do not refetch.
 */
package com.draretia.haipi.huiyan.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.draretia.haipi.common.NetConstant;
import com.draretia.haipi.entity.PosGoods;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.huiyan.adapter.NewGoodsManageAdapter;
import com.draretia.haipi.mine.AuthEstoreActivity;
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

public class NewGoodsManageActivity extends BaseActivity  implements CanRefreshLayout.OnLoadMoreListener, CanRefreshLayout.OnRefreshListener, View.OnClickListener {

    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;
    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.can_content_view)
    private ListView listview;
    private List<PosGoods> list;
    private NewGoodsManageAdapter adapter;
    private NoDataView ndv;
    /**
     * One-based page number sent as pageNo; reloads set it to 1, load-more increments it and a
     * failed load-more decrements it back.
     */
    private int page = 1;
    /**
     * Rows asked for per page; a reply holding exactly this many rows is the only case that
     * enables load-more.
     */
    private int PAGE_COUNT = 20;
    /**
     * Bumped whenever the list is cleared, so replies to earlier requests are ignored.
     */
    private int requestSeq = 0;
    @ViewInject(R.id.tv_on_sale)
    private TextView tvOnSale;
    @ViewInject(R.id.tv_drafts)
    private TextView tvDrafts;
    /**
     * True while the on-sale tab is selected and false for drafts; handed to the adapter at
     * creation and again through setShow.
     */
    private boolean flag = true;
    @ViewInject(R.id.et_searchGoods)
    private EditText et_searchGoods;
    @ViewInject(R.id.btn_clear)
    private TextView btn_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_goods_manage);
        ViewUtils.inject(this);
        //搜索商品
        et_searchGoods.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isEdit = false;
                // Only the search action is consumed; other editor actions return false, so their
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = et_searchGoods.getText().toString();
                    page = 1;
                    list.clear();
                    // Bumping the sequence here makes any reply still in flight for the previous
                    // keyword be ignored.
                    requestSeq++;
                    adapter.notifyDataSetChanged();
                    getPayList(content);
                    isEdit = true;
                }
                return isEdit;
            }
        });
        //监听输入框
        et_searchGoods.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    btn_clear.setVisibility(View.VISIBLE);
                } else {
                    btn_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        ndv = new NoDataView(findViewById(R.id.nodata));
        ndv.hide();

        refresh.setRefreshEnabled(true);
        // Load-more stays off until a reply brings a full page.
        refresh.setLoadMoreEnabled(false);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);

        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");

        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");

        // The list and adapter are created in onCreate, which runs before the first onResume,
        // where common() clears the list and starts the first request.
        list = new ArrayList<PosGoods>();
        adapter = new NewGoodsManageAdapter(NewGoodsManageActivity.this, list, flag);
        adapter.setSyncToAlilistener(check1688Detail);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(onItemClick);
    }
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PosGoods posGoods = list.get(position);
            Intent i = new Intent(activity, NewGoodsManageDetailActivity.class);
            i.putExtra("", posGoods);
            startActivity(i);
        }
    };
    @OnClick({R.id.back, R.id.tv_on_sale, R.id.tv_drafts, R.id.btn_clear})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_on_sale:
                // Changing tabs only passes the flag to the adapter and recolours the two tabs; no
                // request is sent.
                flag = true;
                adapter.setShow(flag);
                tvOnSale.setTextColor(Color.parseColor("#32B0DF"));
                tvDrafts.setTextColor(Color.parseColor("#949494"));
                break;
            case R.id.tv_drafts:
                flag = false;
                adapter.setShow(flag);
                tvOnSale.setTextColor(Color.parseColor("#949494"));
                tvDrafts.setTextColor(Color.parseColor("#32B0DF"));
                break;
            case R.id.btn_clear:
                // Clearing the text hides the clear button through onTextChanged but does not
                // reload the list.
                et_searchGoods.setText("");
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The next page keeps the search keyword.
        page++;
        // Rows are appended to the current list and requestSeq is not bumped, so this reply is
        // accepted unless a reload starts first.
        getPayList(et_searchGoods.getText().toString());
    }

    @Override
    public void onRefresh() {
        common();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that returning from the detail screen shows page 1 again
        // with fresh data.
        common();
    }

    private void common() {
        page = 1;
        list.clear();
        requestSeq++;
        adapter.notifyDataSetChanged();
        getPayList(et_searchGoods.getText().toString());
    }

    private void getPayList(final String content) {
        Map<String, String> map = new HashMap<>();
        String url = "";
        map.put("version", "1");
        map.put("pageNo", page + "");
        map.put("pageSize", PAGE_COUNT + "");
        if (!TextUtils.isEmpty(content)) {
            map.put("keyword", content);
        }

        final RequestParams params = CommonUtils.getSignRequest(map);
        url = "https://www.shop-api.example/sale/goods/queryProductList.sjspx";
        HttpUtils http = XutilsHttpClient.getInstance(this);
        // Captured at send time and compared in both callbacks with the field's value when the
        // reply arrives.
        final int seq = requestSeq;
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A reply to a request made before the latest reload is dropped without touching
                // page, the list or the refresh indicators.
                if (seq != requestSeq) {
                    return;
                }

                CommonUtils.showToast(activity, checkNetword);
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                // A failed first page shows the no-data view. A failed later page rolls page back,
                // so from page 3 it returns to 2 and the next load-more asks for page 3 again.
                if (page == 1) {
                    ndv.showNoData();
                } else {
                    page--;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    refresh.loadMoreComplete();
                    refresh.refreshComplete();
                    // Load-more is switched off on every reply and turned back on below only for a
                    // full page.
                    refresh.setLoadMoreEnabled(false);

                    ResponseList<PosGoods> rd = ResponseList.fromJson(arg0.result,PosGoods.class);
                    String respCode = rd.getRespCode();
                    if ("1".equals(respCode)) {
                        List<PosGoods> local = rd.getDataResult();
                        // If the reply has no data list, addAll throws and the catch below shows
                        // the no-data view.
                        list.addAll(local);
                        if (list.size() > 0) {
                            adapter.notifyDataSetChanged();
                            ndv.hide();
                            // With PAGE_COUNT 20, a reply of 20 rows enables load-more, while a
                            // reply of 7 rows leaves it off and no further page is offered.
                            if(local.size() == PAGE_COUNT){
                                refresh.setLoadMoreEnabled(true);
                            }
                        } else if (list.size() == 0 && page == 1) {
                            ndv.showNoData();
                        }

                    } else if ("-1".equals(respCode)) {
                        // Code -1 runs DownloadUtils.secretLogin and, when it reports success,
                        // repeats the request with the same keyword and page.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String msg) {
                                if ("success".equals(msg)) {
                                    getPayList(content);
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        // Any other response code shows the server's message together with the
                        // no-data view.
                        CommonUtils.showToast(activity, rd.getRespMsg());
                        ndv.showNoData();
                    }

                } catch (Exception e) {
                    ndv.showNoData();
                }


            }
        });
    }

    /**
     * Row listener handed to the adapter. It reads the PosGoods from the clicked view's tag, so
     * the adapter must tag that view with its goods. A non-empty offer URL is opened with
     * ACTION_VIEW on the link from NetConstant.getJump1688Link. If starting that activity throws,
     * for example when no app handles the link, the raw URL opens in AuthEstoreActivity instead.
     * An empty URL does nothing.
     */
    private View.OnClickListener check1688Detail = new View.OnClickListener() {
        private PosGoods node;

        @Override
        public void onClick(View v) {
            node = (PosGoods) v.getTag();
            String embedUrl = node.getOfferUrl();
            if (!TextUtils.isEmpty(embedUrl)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NetConstant.getJump1688Link(embedUrl)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(activity, AuthEstoreActivity.class);
                    intent.putExtra("isGoodsDetail", true);
                    intent.putExtra("url", embedUrl);
                    startActivity(intent);
                }

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
