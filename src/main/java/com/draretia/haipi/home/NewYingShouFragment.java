/*
 * Shows receivables for a chosen period: a header with turnover and order count compared with the
 * same period earlier, a line chart of per-date sale amounts, and a paged order list. Each filter
 * change is one of the today, week or month tabs, or a start/end month range picked in a popup. It
 * clears the list and sends two signed POST requests: getSurvey fills the header and chart, and
 * getDate fills the list. getDate keeps the current filter map, filter type and page number in
 * fields, so onLoadMore can ask for the next page with the same filter.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RevenueModel;
import com.draretia.haipi.entity.SaleAmount;
import com.draretia.haipi.entity.SurveyModel;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.NoDataView;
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

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 应收
 */
public class NewYingShouFragment extends Fragment implements CanRefreshLayout.OnLoadMoreListener, View.OnClickListener {

    @ViewInject(R.id.tv_time)
    private TextView tvTime;
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.can_content_view)
    private ListView listview;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;
    @ViewInject(R.id.tv_today)
    private TextView tvToday;
    @ViewInject(R.id.tv_week)
    private TextView tvWeek;
    @ViewInject(R.id.tv_month)
    private TextView tvMonth;
    /**
     * Rows shown in the order list. getDate appends each page here, and each filter change in
     * onClick clears it first, so a new filter starts from an empty list.
     */
    private List<RevenueModel> list;
    private CommonAdapter<RevenueModel> adapter;
    /**
     * One-based page number sent as pageNo. getDate resets it to 1 when a new filter map arrives,
     * onLoadMore raises it, and a failed later page lowers it again.
     */
    private int page = 1;
    /**
     * Page size sent as pageSize. A reply with exactly this many rows is taken to mean more may
     * follow, so load-more stays enabled.
     */
    private int PAGE_COUNT = 20;
    private Map<String, String> dateMap;//当前筛选，加载更多沿用
    /**
     * Filter type paired with dateMap so onLoadMore can repeat the same request: 0 is a custom
     * range, 1 today, 2 week, 3 month.
     */
    private int dateType;
    @ViewInject(R.id.tv_turnover)
    private TextView tvTurnover;//成交额
    @ViewInject(R.id.tv_sale_amount_increase)
    private TextView saleAmountIncrease;
    @ViewInject(R.id.tv_order_num_increase)
    private TextView orderNumIncrease;
    @ViewInject(R.id.tv_order_count)
    private TextView tvOrderCount;//成交单数
    @ViewInject(R.id.line_view)
    private View line_view;
    /**
     * Chart points built by getXYdata. x is the entry's index and y is its sale amount cut to an
     * int.
     */
    private List<PointValue> yValues = new ArrayList<PointValue>();
    /**
     * X-axis labels, one per entry at the same index as its point, each carrying that entry's
     * order date.
     */
    private List<AxisValue> xValues = new ArrayList<AxisValue>();
    @ViewInject(R.id.line_chart)
    private LineChartView lineChart;
    /**
     * Per-date sale amounts from the last survey reply that had at least one positive amount. The
     * chart is built from this list.
     */
    private List<SaleAmount> otherlist;
    private NoDataView ndv;
    private Activity context;
    private SurveyModel mSurveyModel;//头部成交额数据
    /**
     * Range filter popup, built once in preScreenWindow. Its buttons send their clicks to onClick.
     */
    private PopupWindow popupWindow;

    private TextView btn_chongZhi;
    private TextView btn_confirm;
    /**
     * The start and end month buttons also hold the chosen values. onDateSet writes year-month
     * text into them, and the confirm branch reads that text back.
     */
    private TextView btn_startTime;
    private TextView btn_endTime;
    /**
     * Month pickers for the start and end of the range. Both report to ymlistener, which tells
     * them apart by their DatePicker.
     */
    private YearMonthDialog startDialog;
    private YearMonthDialog endDialog;
    /**
     * Last chosen year and zero-based month for each end of the range. initView starts them at the
     * current year and month.
     */
    private int startYear, endYear;
    private int startMonth, endMonth;
    private int startDay, endDay;

    private Calendar mCalendar;
    /**
     * Handles a date set in either month dialog. The picker passed in is matched by identity
     * against each dialog's own DatePicker to decide which end of the range to update. The day is
     * ignored, and the button text becomes year-month through getDateStringYm.
     */
    private DatePickerDialog.OnDateSetListener ymlistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(
                DatePicker datePicker, int year, int month, int day) {
            //当点击DatePickerDialog控件的设置按钮时，调用该方法
            if (datePicker == startDialog.getDatePicker()) {
                startYear = year;
                startMonth = month;
                btn_startTime.setText(getDateStringYm(startYear, startMonth));
            } else if (datePicker == endDialog.getDatePicker()) {
                endYear = year;
                endMonth = month;
                btn_endTime.setText(getDateStringYm(endYear, endMonth));
            }
        }
    };

    /**
     * Builds the view in a set order. Fields are injected first, because initView needs the
     * refresh layout and footer. Then come the no-data view and the list adapter, and last the
     * first load for today.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_yingshou, null);
        ViewUtils.inject(this, view);
        // initView calls getActivity() itself, so it does not depend on context, which is only
        // assigned below.
        initView();
        ndv = new NoDataView(view.findViewById(R.id.nodata));
        ndv.hide();
        context = getActivity();
        otherlist = new ArrayList<>();
        list = new ArrayList<RevenueModel>();
        // Each row shows the order id, customer name, pay amount with a yuan sign, and order date
        // text.
        adapter = new CommonAdapter<RevenueModel>(context, list, R.layout.item_new_moible_chart) {
            @Override
            public void convert(ViewHolder helper, RevenueModel item) {
                helper.setText(R.id.tv_order_number, item.getId());
                helper.setText(R.id.tv_client_name, item.getCustomerName());
                helper.setText(R.id.tv_sum, "¥" + CommonUtils.formatAmount(Double.valueOf(item.getPayAmount())));
                helper.setText(R.id.tv_date, item.getOrderDateText());
            }
        };
        listview.setAdapter(adapter);
        // A tap opens the order detail screen for the order at that position, passing its id as an
        // extra.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderManageDetailActivity.class);
                intent.putExtra("", list.get(position).getId());
                startActivity(intent);
            }
        });

        // The first load matches the today tab: type 1 for both the header and chart request and
        // the list request.
        getSurvey(new HashMap<>(), 1);
        getDate(new HashMap<String, String>(), 1);
        return view;
    }

    /**
     * 成交额
     */
    private void getSurvey(final Map<String, String> map, final int type) {
        // Types 1, 2 and 3 become "D", "W" and "M". Type 0, the custom range, adds no type key and
        // relies on the startDate and endDate keys the caller already put in the map.
        if (type == 1) {
            map.put("type", "D");
        } else if (type == 2) {
            map.put("type", "W");
        } else if (type == 3) {
            map.put("type", "M");
        }
        // Keys are written into the caller's own map, not a copy, so a map reused later still
        // holds them.
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.mall.example/sale/report/orderSurvey.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(context);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                CommonUtils.showToast(context, "请检查网络或联系客服");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<SurveyModel> responseData = ResponseData.fromJson(responseInfo.result, SurveyModel.class);
                    // Code "1" carries data. "-1" starts a silent re-login and retries with the
                    // same map and type. "-4" logs the user out. Any other code shows the server's
                    // message.
                    if ("1".equals(responseData.getRespCode())) {
                        SurveyModel msg = responseData.getDataResult();
                        // Set if any entry has a positive amount, so all-zero data hides the chart
                        // rather than drawing a flat line. For example, amounts 0, 0 and 35.5 set
                        // it on the third entry, and the chart is shown.
                        boolean SaleAmount = false;
                        // When the list is null or empty, the chart's visibility and otherlist are
                        // left as they were.
                        if (msg != null && msg.getSaleAmountList() != null && msg.getSaleAmountList().size() > 0) {
                            for (int i = 0; i < msg.getSaleAmountList().size(); i++) {
                                SaleAmount s = msg.getSaleAmountList().get(i);
                                if (s.getSaleAmount() > 0) {
                                    SaleAmount = true;
                                }
                            }
                            if (SaleAmount) {
                                lineChart.setVisibility(View.VISIBLE);
                                // otherlist is replaced rather than appended, so getXYdata
                                // rebuilds from this reply alone.
                                otherlist.clear();
                                otherlist.addAll(msg.getSaleAmountList());
                                // Axis data must be rebuilt before setLineChart, which reads
                                // xValues and yValues.
                                getXYdata();
                                setLineChart();
                            } else {
                                lineChart.setVisibility(View.GONE);
                            }
                        }
                        // The header is updated on every "1" reply, even with no result object. A
                        // null result makes setHeaderData show zeros.
                        mSurveyModel = msg;
                        setHeaderData();
                    } else if ("-1".equals(responseData.getRespCode())) {
                        //登陆超时，重新登陆
                        DownloadUtils.secretLogin(context, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String ss) {
                                if ("success".equals(ss)) {
                                    // The retry reuses the same map, which already holds the type
                                    // and version keys from this call.
                                    getSurvey(map, type);

                                }
                            }
                        });
                    } else if ("-4".equals(responseData.getRespCode())) {
                        //用户被踢,重新登陆
                        CommonUtils.logout(context);
                    } else {
                        CommonUtils.showMyToast(getActivity(), responseData.getRespMsg());
                    }
                } catch (Exception e) {
                    // Parse errors, including a null response object, are logged and reported to the
                    // user. The header and chart keep their previous state.
                    Log.i("NewYingShouFragment", "getSurvey" + e.getMessage());
                    CommonUtils.showToast(context, "请检查网络或联系客服");
                }
            }
        });
    }

    /**
     * Fills the header from mSurveyModel. A non-negative change is shown in blue with a "+" before
     * it. A negative one is shown in red with no added sign, keeping the value's own minus. For
     * example, an order count change of -3 reads "同期 -3" in red, while 5 reads "同期  +5" in blue.
     * With no model, every figure reads 0 and both changes show as +0 in blue.
     */
    private void setHeaderData() {
        if (mSurveyModel == null) {
            tvTurnover.setText("¥ " + 0);
            saleAmountIncrease.setTextColor(Color.parseColor("#32B0DF"));
            saleAmountIncrease.setText("同期  +" + 0);

            tvOrderCount.setText(0 + "单");
            orderNumIncrease.setTextColor(Color.parseColor("#32B0DF"));
            orderNumIncrease.setText("同期  +" + 0);
        } else {
            tvTurnover.setText("¥ " + CommonUtils.formatAmount(mSurveyModel.getSaleAmount()));
            if (mSurveyModel.getSaleAmountIncrease() < 0) {
                saleAmountIncrease.setTextColor(Color.parseColor("#FF0000"));
                saleAmountIncrease.setText("同期 " + CommonUtils.formatAmount(mSurveyModel.getSaleAmountIncrease()));
            } else {
                saleAmountIncrease.setTextColor(Color.parseColor("#32B0DF"));
                saleAmountIncrease.setText("同期  +" + CommonUtils.formatAmount(mSurveyModel.getSaleAmountIncrease()));
            }

            tvOrderCount.setText(mSurveyModel.getOrderNum() + "单");
            if (mSurveyModel.getOrderNumIncrease() < 0) {
                orderNumIncrease.setTextColor(Color.parseColor("#FF0000"));
                orderNumIncrease.setText("同期 " + mSurveyModel.getOrderNumIncrease());
            } else {
                orderNumIncrease.setTextColor(Color.parseColor("#32B0DF"));
                orderNumIncrease.setText("同期  +" + mSurveyModel.getOrderNumIncrease());
            }
        }
    }

    /**
     * Builds the range popup first, because its start and end buttons must exist before ymlistener
     * can write to them. Then it seeds both month dialogs with today's date and sets the list to
     * load-more only.
     */
    private void initView() {

        preScreenWindow();

        mCalendar = Calendar.getInstance();
        startYear = mCalendar.get(Calendar.YEAR);
        startMonth = mCalendar.get(Calendar.MONTH);
        startDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        startDialog = new YearMonthDialog(getActivity(), ymlistener, startYear, startMonth, startDay);

        endYear = mCalendar.get(Calendar.YEAR);
        endMonth = mCalendar.get(Calendar.MONTH);
        endDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        endDialog = new YearMonthDialog(getActivity(), ymlistener, endYear, endMonth, endDay);

        // Pull-down refresh is off, and pulling up at the bottom calls onLoadMore.
        refresh.setRefreshEnabled(false);
        refresh.setLoadMoreEnabled(true);
        refresh.setOnLoadMoreListener(this);
        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");
    }

    @Override
    @OnClick({R.id.tv_today, R.id.tv_week, R.id.tv_month, R.id.tv_time})
    public void onClick(View view) {
        switch (view.getId()) {
            // The today tab hides the chart before reloading. getSurvey shows it again only if the
            // reply has a positive amount.
            case R.id.tv_today:
                //今日
                lineChart.setVisibility(View.GONE);
                tvToday.setTextColor(Color.parseColor("#32B0DF"));
                tvWeek.setTextColor(Color.parseColor("#ff303030"));
                tvMonth.setTextColor(Color.parseColor("#ff303030"));
                tvTime.setTextColor(Color.parseColor("#ff303030"));
                tvTime.setText("选择日期");
                list.clear();
                adapter.notifyDataSetChanged();
                // A new HashMap on each click differs from dateMap by identity, and that
                // difference is what makes getDate reset paging.
                getDate(new HashMap<String, String>(), 1);
                getSurvey(new HashMap<>(), 1);
                break;
            case R.id.tv_week:
                tvToday.setTextColor(Color.parseColor("#ff303030"));
                tvWeek.setTextColor(Color.parseColor("#32B0DF"));
                tvMonth.setTextColor(Color.parseColor("#ff303030"));
                tvTime.setTextColor(Color.parseColor("#ff303030"));
                tvTime.setText("选择日期");
                //本周
                list.clear();
                adapter.notifyDataSetChanged();
                getDate(new HashMap<String, String>(), 2);
                getSurvey(new HashMap<>(), 2);
                break;
            case R.id.tv_month:
                //本月
                tvToday.setTextColor(Color.parseColor("#ff303030"));
                tvWeek.setTextColor(Color.parseColor("#ff303030"));
                tvMonth.setTextColor(Color.parseColor("#32B0DF"));
                tvTime.setTextColor(Color.parseColor("#ff303030"));
                tvTime.setText("选择日期");
                list.clear();
                adapter.notifyDataSetChanged();
                getDate(new HashMap<String, String>(), 3);
                getSurvey(new HashMap<>(), 3);
                break;
            case R.id.tv_time:
                popupWindow.showAsDropDown(line_view);
                break;

            // Only dates the user actually picked are sent. A button still showing its placeholder
            // text adds no key, so either end of the range may be left open. The label still shows
            // both texts joined by "至", placeholders included.
            case R.id.btn_confirm:
                Map<String, String> paramsMap = new HashMap<>();
                String startDate = btn_startTime.getText().toString();
                String endDate = btn_endTime.getText().toString();
                if (!startDate.equals("开始时间"))
                    paramsMap.put("startDate", startDate);
                if (!endDate.equals("结束时间"))
                    paramsMap.put("endDate", endDate);

                popupWindow.dismiss();

                popupWindow.dismiss();
                tvTime.setText(startDate + "至" + endDate);
                tvTime.setTextColor(Color.parseColor("#32B0DF"));
                tvToday.setTextColor(Color.parseColor("#ff303030"));
                tvWeek.setTextColor(Color.parseColor("#ff303030"));
                tvMonth.setTextColor(Color.parseColor("#ff303030"));

                lineChart.setVisibility(View.VISIBLE);

                list.clear();
                adapter.notifyDataSetChanged();
                // Type 0 adds no period type. The same paramsMap goes to both requests, so
                // getSurvey receives the version, pageNo and pageSize keys that getDate has just
                // added.
                getDate(paramsMap, 0);
                getSurvey(paramsMap, 0);

                break;
            // Reset restores the placeholder texts and returns to the today view, the same way the
            // today tab does.
            case R.id.btn_chongZhi:
                btn_startTime.setText("开始时间");
                btn_endTime.setText("结束时间");
                popupWindow.dismiss();

                tvToday.setTextColor(Color.parseColor("#32B0DF"));
                tvWeek.setTextColor(Color.parseColor("#ff303030"));
                tvMonth.setTextColor(Color.parseColor("#ff303030"));
                tvTime.setTextColor(Color.parseColor("#ff303030"));
                tvTime.setText("选择日期");
                //重置
                lineChart.setVisibility(View.GONE);
                list.clear();
                adapter.notifyDataSetChanged();
                getDate(new HashMap<String, String>(), 1);
                getSurvey(new HashMap<>(), 1);
                break;
            // These two ids belong to the popup's month buttons and open their dialogs.
            case R.id.btn_hestartTime:
                startDialog.show();
                break;
            case R.id.btn_heendTime:
                endDialog.show();
                break;
        }
    }

    /**
     * Inflates the filter popup once and wires its four buttons to this fragment's onClick. The
     * popup is focusable and spans the full width, with its height fitting the content.
     */
    private void preScreenWindow() {
        View localView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_customer_mobile, null);
        btn_chongZhi = (TextView) localView.findViewById(R.id.btn_chongZhi);
        btn_confirm = (TextView) localView.findViewById(R.id.btn_confirm);
        btn_startTime = (TextView) localView.findViewById(R.id.btn_hestartTime);
        btn_endTime = (TextView) localView.findViewById(R.id.btn_heendTime);

        btn_startTime.setOnClickListener(this);
        btn_endTime.setOnClickListener(this);

        btn_confirm.setOnClickListener(this);
        btn_chongZhi.setOnClickListener(this);

        //创建并显示popWindow
        popupWindow = new PopupWindow(localView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());

    }

    /**
     * Loads one page of orders for the filter in map and appends it to list. It does not clear
     * list itself, so callers clear it before a new filter. Paging state lives in page, dateMap
     * and dateType, which it shares with onLoadMore.
     */
    private void getDate(final Map<String, String> map, final int type) {
        // A new filter starts again at page 1; load-more and the re-login retry pass the current map again.
        if (map != dateMap) {
            page = 1;
            dateMap = map;
            dateType = type;
        }
        // Uses the same type codes as getSurvey. Type 0 sends the caller's date keys instead.
        if (type == 1) {
            map.put("type", "D");//时间（D 今日、W 本周、M 本月）
        } else if (type == 2) {
            map.put("type", "W");
        } else if (type == 3) {
            map.put("type", "M");
        }
        map.put("version", "1");
        // pageNo is rewritten on every call, so a reused map always carries the current page.
        map.put("pageNo", "" + page);
        map.put("pageSize", "" + PAGE_COUNT);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.mall.example/sale/report/orderList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(context);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                CommonUtils.showToast(context, "请检查网络或联系客服");
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                // Takes back the increment made by onLoadMore, so the next pull asks for the same
                // page again. For example, if page 3 fails, page falls back to 2, and the next
                // load-more requests 3. On page 1 there is nothing to take back, and the no-data
                // view is shown instead.
                if (page == 1)
                    ndv.showNoData();
                else
                    page--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    refresh.loadMoreComplete();
                    refresh.refreshComplete();
                    // Load-more is turned off before parsing and turned back on only for a full
                    // page. An error code, a parse failure or a short page therefore all leave it
                    // off. For example, 20 rows re-enable it, while 13 rows leave it off.
                    refresh.setLoadMoreEnabled(false);
                    ResponseList<RevenueModel> responseList = ResponseList.fromJson(responseInfo.result, RevenueModel.class);
                    if ("1".equals(responseList.getRespCode())) {
                        List<RevenueModel> list2 = responseList.getDataResult();
                        if (list2 != null && list2.size() > 0) {
                            list.addAll(list2);
                            adapter.notifyDataSetChanged();
                            ndv.hide();
                            refresh.setLoadMoreEnabled(list2.size() == PAGE_COUNT);
                        } else {
                            // An empty first page shows the no-data view. An empty later page
                            // leaves the rows already shown.
                            if (list2.size() == 0 && page == 1)
                                ndv.showNoData();
                        }
                    } else if ("-1".equals(responseList.getRespCode())) {
                        //登陆超时，重新登陆
                        DownloadUtils.secretLogin(context, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String ss) {
                                if ("success".equals(ss)) {
                                    // The retry passes the same map. While that map is still
                                    // dateMap, page keeps its value rather than restarting at 1.
                                    getDate(map, type);

                                }
                            }
                        });
                    } else if ("-4".equals(responseList.getRespCode())) {
                        //用户被踢,重新登陆
                        CommonUtils.logout(context);
                    } else {
                        CommonUtils.showMyToast(getActivity(), responseList.getRespMsg());
                    }
                } catch (Exception e) {
                    // Failures here are only logged. No toast is shown, and load-more stays off.
                    Log.i("NewYingShouFragment", "getDate" + e.getMessage());
                }
            }
        });
    }

    /**
     * Formats a year and a zero-based month as year-MM, adding one to the month and padding single
     * digits. Month 0 gives "-01", month 8 gives "-09", and month 11 gives "-12".
     */
    private String getDateStringYm(int year, int month) {
        String days;
        if (month + 1 < 10) {
            days = "0" + (month + 1);
        } else {
            days = "" + (month + 1);
        }
        return year + "-" + days;
    }

    /**
     * Moves to the next page and repeats the stored filter. getDate sees the same map, so it does
     * not reset page. If the request fails, getDate takes the increment back.
     */
    @Override
    public void onLoadMore() {
        page++;
        getDate(dateMap, dateType);
    }

    //折线图
    private void getXYdata() {
        // Both lists are cleared first, so each reply redraws from scratch and no old points
        // remain.
        xValues.clear();
        yValues.clear();
        for (int i = 0; i < otherlist.size(); i++) {
            SaleAmount item = otherlist.get(i);
            xValues.add(new AxisValue(i).setLabel(item.getOrderDate()));
            double amout = item.getSaleAmount();
            // The amount is cut to an int for the point, so 99.9 plots as 99.
            yValues.add(new PointValue(i, (int) amout));
        }
    }

    /**
     * Draws one orange polyline from yValues, with xValues as the bottom labels. Only horizontal
     * zoom is allowed, up to twice the size.
     */
    private void setLineChart() {
        Line line = new Line(yValues);
        line.setColor(Color.parseColor("#FE8627"));
        line.setShape(ValueShape.CIRCLE);
        line.setPointRadius(4);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        line.setHasLines(true);
        line.setHasPoints(true);

        List<Line> lines = new ArrayList<Line>();
        lines.add(line);
        LineChartData data = new LineChartData();
        data.setLines(lines);

        //坐标轴
        Axis axisX = new Axis();  //X轴
        axisX.setHasTiltedLabels(true);  //X轴下面坐标轴字体是斜的显示还是直的，true是斜的显示
        axisX.setTextColor(Color.parseColor("#D6D6D9"));  //设置字体颜色
        axisX.setTextSize(11);//设置字体大小
        axisX.setMaxLabelChars(7); //X轴标签最多字符数
        axisX.setValues(xValues);  //填充X轴的坐标名称
        axisX.setHasLines(true); //x 轴分割线
        data.setAxisXBottom(axisX); //x 轴在底部

        Axis axisY = new Axis();  //Y轴
        axisY.setName(""); //y轴标注
        axisY.setTextSize(11);//设置字体大小
        axisY.setMaxLabelChars(7); //Y轴标签最多字符数
        axisY.setHasLines(true); //y 轴分割线
        data.setAxisYLeft(axisY); //Y轴设置在左边

        //设置行为属性，支持缩放、滑动以及平移
        lineChart.setInteractive(true);
        lineChart.setZoomType(ZoomType.HORIZONTAL);
        lineChart.setMaxZoom((float) 2);//最大缩放比例
        lineChart.setLineChartData(data);
        lineChart.setVisibility(View.VISIBLE);

        //固定X轴初始显示范围
        final Viewport v = new Viewport(lineChart.getMaximumViewport());
        // The visible window starts at x from 0 to 7, so at most the first eight points show at
        // first and the rest are reached by panning. Top and bottom come from the full data range,
        // copied from the maximum viewport.
        v.left = 0;
        v.right = 7;  //初始显示X轴0到7的范围
        lineChart.setCurrentViewport(v);
    }
}
