/*
 * Shows a product sales report: a header with turnover and order count from the survey endpoint,
 * and a paged goods list from the list endpoint with pull-to-refresh and load-more. Both requests
 * sign a parameter map. On a "-1" response they run a re-login and, if it succeeds, repeat
 * themselves with the same map; a "-4" response logs the user out. A month-range popup builds a
 * startDate/endDate filter that replaces the unfiltered view, while refresh and the all label go
 * back to empty filters. Paging state lives in page and dateMap, which getDate resets whenever it
 * receives a different map object, so callers must pass the stored map to continue paging.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.GoodModel;
import com.draretia.haipi.entity.ProductSurveyModel;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.YearMonthDialog;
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
 * 商品模块
 */
public class GoodsFragment extends Fragment implements CanRefreshLayout.OnRefreshListener, View.OnClickListener, CanRefreshLayout.OnLoadMoreListener {
    //筛选
    @ViewInject(R.id.line_view)
    private View line_view;

    //筛选start-----------------------------------------------
    private PopupWindow popupWindow;
    /**
     * Views inside the filter popup, found and given listeners in preScreenWindow; the start and
     * end buttons show placeholder text until a month is picked, and onClick compares against that
     * text to tell whether a pick happened.
     */
    private TextView btn_chongZhi, btn_confirm, btn_startTime, btn_endTime;
    private Calendar calendar;
    /**
     * Start and end picks, seeded with today by preScreenWindow; the date listener updates only
     * year and month, so the day fields keep today's value.
     */
    private int endDay;
    private int endMonth;
    private int endYear;
    private YearMonthDialog endDialog;
    private int startDay;
    private int startMonth;
    private int startYear;
    private YearMonthDialog startDialog;
    //筛选end-------------------------------------------------

    @ViewInject(R.id.tv_order_count)
    private TextView tvOrderCount;
    @ViewInject(R.id.tv_turnover)
    private TextView tvTurnover;
    @ViewInject(R.id.tv_time)
    private TextView tvTime;
    @ViewInject(R.id.tv_all)
    private TextView tvAll;
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;
    @ViewInject(R.id.can_content_view)
    private ListView lv;

    /**
     * Activity captured in initView; it must be set before any request, since the HTTP client and
     * the toasts use it.
     */
    private Activity context;
    /**
     * Rows bound to the adapter; hotGoods receives the same rows on each successful page but is
     * cleared only by goodsScreen.
     */
    private List<GoodModel> list;
    private List<GoodModel> hotGoods;
    private CommonAdapter<GoodModel> adapter;
    /**
     * Page of the current list request, starting at 1; onLoadMore raises it, a failed request
     * lowers it back, and a new filter map resets it.
     */
    private int page = 1;
    /**
     * Rows requested per page, sent as pageSize.
     */
    private int PAGE_COUNT = 20;
    private Map<String, String> dateMap;//当前筛选，加载更多沿用
    private ProductSurveyModel mProductSurveyModel;

    /**
     * Applies a filter map from outside: empties both row lists and the view, then loads page 1
     * with that map, because a new map object resets paging in getDate. The header summary is not
     * reloaded here.
     */
    public void goodsScreen(Map<String, String> map) {
        hotGoods.clear();
        list.clear();
        adapter.notifyDataSetChanged();
        getDate(map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods, null);
        // Injection binds the annotated fields and the tv_time/tv_all click handler, so it must
        // run before initView touches those views.
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    /**
     * Wires the refresh callbacks, builds the filter popup and the adapter, then starts the first
     * unfiltered survey and list requests; the adapter must exist before getDate, whose callback
     * writes to it.
     */
    private void initView() {
        context = getActivity();

        refresh.setRefreshEnabled(true);
        refresh.setLoadMoreEnabled(true);
        refresh.setOnRefreshListener(this);
        refresh.setOnLoadMoreListener(this);

        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");


        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");

        list = new ArrayList<>();
        preScreenWindow();

        hotGoods = new ArrayList<>();
        // Each row shows a product name and its goods count.
        adapter = new CommonAdapter<GoodModel>(context, list, R.layout.item_hot_goods) {
            @Override
            public void convert(ViewHolder helper, GoodModel item) {
                helper.setText(R.id.tv_goodsName, item.getProductName());
                helper.setText(R.id.tv_goodsNum, item.getGoodsNum() + "");
            }
        };
        lv.setAdapter(adapter);

        getSurvey(new HashMap<String, String>());
        getDate(new HashMap<String, String>());
    }

    /**
     * Handles the two header labels, bound by annotation, and the four popup buttons, bound in
     * preScreenWindow.
     */
    @Override
    @OnClick({R.id.tv_time, R.id.tv_all})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                Map<String, String> map = new HashMap<>();
                String startDate = btn_startTime.getText().toString();
                String endDate = btn_endTime.getText().toString();

                // Placeholder text means no month was picked; each missing bound shows a toast and
                // keeps the popup open.
                if (startDate.equals("开始时间")) {
                    CommonUtils.showToast(getActivity(), "请选择开始时间");
                } else {
                    map.put("startDate", startDate);
                    if (endDate.equals("结束时间")) {
                        CommonUtils.showToast(getActivity(), "请选择结束时间");
                    } else {
                        map.put("endDate", endDate);
                        popupWindow.dismiss();

                        tvTime.setText(startDate + "至" + endDate);
                        tvTime.setTextColor(Color.parseColor("#32B0DF"));
                        tvAll.setTextColor(Color.parseColor("#ff303030"));

                        list.clear();
                        adapter.notifyDataSetChanged();

                        // The same map object goes to both requests: getSurvey signs it before
                        // getDate adds the paging keys, and getDate stores it as the new dateMap
                        // for load-more.
                        getSurvey(map);
                        getDate(map);

                        // Popup buttons go back to placeholders so the next opening starts empty,
                        // while the chosen range stays visible in tvTime.
                        btn_startTime.setText("开始时间");
                        btn_endTime.setText("结束时间");
                    }
                }
                break;

            case R.id.tv_all:
                list.clear();
                adapter.notifyDataSetChanged();
                getDate(new HashMap<String, String>());
                getSurvey(new HashMap<String, String>());
                tvAll.setTextColor(Color.parseColor("#32B0DF"));
                tvTime.setTextColor(Color.parseColor("#ff303030"));
                tvTime.setText("选择日期");
                break;

            case R.id.tv_time:
                popupWindow.showAsDropDown(line_view);
                break;

            // Reset clears the popup picks and reloads everything unfiltered, like the all label.
            case R.id.btn_chongZhi:
                btn_startTime.setText("开始时间");
                btn_endTime.setText("结束时间");
                popupWindow.dismiss();
                tvAll.setTextColor(Color.parseColor("#32B0DF"));
                tvTime.setTextColor(Color.parseColor("#ff303030"));
                tvTime.setText("选择日期");
                list.clear();
                adapter.notifyDataSetChanged();
                getDate(new HashMap<String, String>());
                getSurvey(new HashMap<String, String>());
                break;

            case R.id.btn_hestartTime:
                startDialog.show();
                break;
            case R.id.btn_heendTime:
                endDialog.show();
                break;
        }
    }

    //筛选--------------------------------------------------------
    private void preScreenWindow() {
        // 获得日历实例
        calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Both dialogs open at today's date and share ymlistener, which tells them apart by their
        // picker.
        startDialog = new YearMonthDialog(getActivity(), ymlistener, startYear, startMonth, startDay);

        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);

        endDialog = new YearMonthDialog(getActivity(), ymlistener, endYear,
                endMonth, endDay);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_customer_mobile, null);
        btn_chongZhi = (TextView) view.findViewById(R.id.btn_chongZhi);
        btn_confirm = (TextView) view.findViewById(R.id.btn_confirm);

        btn_startTime = (TextView) view.findViewById(R.id.btn_hestartTime);
        btn_endTime = (TextView) view.findViewById(R.id.btn_heendTime);
        btn_startTime.setOnClickListener(this);
        btn_endTime.setOnClickListener(this);

        btn_confirm.setOnClickListener(this);
        btn_chongZhi.setOnClickListener(this);
        // Focusable popup, full width and as tall as its content; the empty ColorDrawable gives it
        // a transparent background.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    private DatePickerDialog.OnDateSetListener ymlistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Picker identity selects which bound changed. The picked day is dropped, so each
            // bound becomes the year-month text from getDateStringYm.
            if (datePicker == startDialog.getDatePicker()) {
                startYear = year;
                startMonth = month;
                btn_startTime.setText(getDateStringYm(startYear,
                        startMonth));
            } else if (datePicker == endDialog.getDatePicker()) {
                endYear = year;
                endMonth = month;
                btn_endTime.setText(getDateStringYm(endYear,
                        endMonth));
            }
        }
    };
    //-------------------------------------------------------------

    private void getSurvey(final Map<String, String> map) {
        // Mutates the caller's map; the version key becomes part of the signed parameters built
        // from it.
        map.put("version", "1");
        // 签名
        RequestParams params = CommonUtils.getSignRequest(map);

        String url = "https://www.wholesale-shop.example/sale/report/productSurvey.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(context);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                CommonUtils.showToast(context, "请检查网络或联系客服");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<ProductSurveyModel> data = ResponseData.fromJson(responseInfo.result, ProductSurveyModel.class);
                    // Code "1" fills the header. Code "-1" starts a re-login whose success reruns
                    // this request with the same map. Code "-4" logs out. Any other code shows the
                    // server message.
                    if ("1".equals(data.getRespCode())) {
                        mProductSurveyModel = data.getDataResult();
                        setHeaderData();
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(context, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String status) {
                                if ("success".equals(status)) {
                                    getSurvey(map);
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(context);
                    } else {
                        CommonUtils.showMyToast(getActivity(), data.getRespMsg());
                    }
                } catch (Exception e) {
                    // Failures while parsing or filling the header, including a bad amount string
                    // in setHeaderData, are logged and reported to the user.
                    Log.i("GoodsFragment", "getSurvey" + e.getMessage());
                    CommonUtils.showToast(context, "请检查网络或联系客服");
                }
            }
        });

    }

    /**
     * A null model shows zero turnover and zero orders; otherwise the saleAmount string is parsed
     * as a double before formatting.
     */
    private void setHeaderData() {
        if (mProductSurveyModel == null) {
            tvTurnover.setText("¥ " + 0);
            tvOrderCount.setText("0单");
        } else {
            tvTurnover.setText("¥ " + CommonUtils.formatAmount(Double.valueOf(mProductSurveyModel.getSaleAmount())));
            tvOrderCount.setText(mProductSurveyModel.getProductSaleNum() + "单");
        }
    }

    private void getDate(final Map<String, String> map) {
        // A new filter starts again at page 1; load-more and the re-login retry pass the current map again.
        if (map != dateMap) {
            page = 1;
            dateMap = map;
        }
        // Paging keys are written into the stored map itself, so each call overwrites pageNo with
        // the current page; for example, the first load-more after a new filter sends pageNo 2.
        map.put("version", "1");
        map.put("pageNo", page + "");
        map.put("pageSize", PAGE_COUNT + "");
        // 签名
        RequestParams params = CommonUtils.getSignRequest(map);

        String url = "https://www.wholesale-shop.example/sale/report/productList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(context);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                // Both indicators are stopped because either a pull-to-refresh or a load-more may
                // have started this request.
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again: a failure on page 3 leaves page at 2, and the next pull sends 3
                // again.
                if (page > 1) {
                    page--;
                }
                CommonUtils.showToast(context, "请检查网络或联系客服");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Indicators stop before parsing, so a malformed response still ends the
                    // spinner.
                    refresh.loadMoreComplete();
                    refresh.refreshComplete();

                    ResponseList<GoodModel> data = ResponseList.fromJson(responseInfo.result, GoodModel.class);
                    // Response codes are handled as in getSurvey, except that success appends this
                    // page's rows to both lists and redraws.
                    if ("1".equals(data.getRespCode())) {
                        List<GoodModel> dataList = data.getDataResult();
                        // Rows are appended, not replaced; callers that start a new filter empty
                        // list first.
                        list.addAll(dataList);
                        hotGoods.addAll(dataList);
                        adapter.notifyDataSetChanged();
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(context, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String status) {
                                if ("success".equals(status)) {
                                    getDate(map);
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(context);
                    } else {
                        CommonUtils.showToast(context, data.getRespMsg());
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Month is zero-based, as in Calendar and DatePicker, so one is added and padded to two
     * digits: month 0 gives "01" and month 10 gives "11", joined to the year with a dash.
     */
    private String getDateStringYm(int year, int month) {
        String dateString = "";
        String monthS;
        if ((month + 1) < 10) {
            monthS = "0" + (month + 1);
        } else {
            monthS = (month + 1) + "";
        }
        dateString = year + "-" + monthS;
        return dateString;
    }

    @Override
    public void onLoadMore() {
        // Reuses the stored map, which keeps the current filter; being the same object, it also
        // skips the page reset in getDate.
        page++;
        getDate(dateMap);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh drops any date filter: a fresh empty map restarts at page 1, and the
        // labels return to the all state.
        list.clear();
        adapter.notifyDataSetChanged();
        getDate(new HashMap<String, String>());

        getSurvey(new HashMap<String, String>());
        tvAll.setTextColor(Color.parseColor("#32B0DF"));
        tvTime.setTextColor(Color.parseColor("#ff303030"));
        tvTime.setText("选择日期");
    }

}
