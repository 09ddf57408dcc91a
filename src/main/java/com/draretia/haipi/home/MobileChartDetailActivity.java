/*
 * Shows one month of sales for a store: it fetches the month's per-day totals, lists them
 * newest-first and plots each day's total as a line chart. The month comes first from the
 * serialized entity passed in the launching Intent, and later from the year/month dialog. Both
 * paths turn the month into a first-day/last-day range and call getDate. Its success callback
 * fills list in server order, and convertlist gets the same entries reversed for the ListView.
 * getXYdata then rebuilds the chart points from list, and setLineChart draws them. Tapping a row
 * opens MobileChartMoreDetail for that row's order date.
 */
package com.draretia.haipi.home;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.YingShou;
import com.draretia.haipi.entity.YingShouEntity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.TimeUtils;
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
import java.util.Collections;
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
 * The ListView, the summary labels and the chart share list and convertlist, so every refresh must
 * clear both before a new request fills them.
 */
public class MobileChartDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_month)
    private TextView tv_month;
    @ViewInject(R.id.tv_sum)
    private TextView tv_sum;
    @ViewInject(R.id.lv)
    private ListView lv;
    /**
     * Bound to convertlist, so the rows appear in the reverse of the order the server returned
     * them.
     */
    private CommonAdapter<YingShouEntity> adapter;
    /**
     * The start year, month and day seed the dialog with today's date; startMonth is zero-based,
     * as Calendar and DatePicker report it.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private YearMonthDialog timeDialog;
    /**
     * Holds the same entries as list, reversed; row positions in the ListView index into this
     * list.
     */
    private List<YingShouEntity> convertlist;
    /**
     * Holds the entries in server order; the chart x positions are taken from their indexes here.
     */
    private List<YingShouEntity> list;
    @ViewInject(R.id.tv1)
    private TextView tv1;
    @ViewInject(R.id.tv2)
    private TextView tv2;
    @ViewInject(R.id.tv3)
    private TextView tv3;
    @ViewInject(R.id.line_chart)
    private LineChartView lineChart;
    /**
     * The chart line is built directly on yValues, so it must be filled by getXYdata before
     * setLineChart runs.
     */
    private List<PointValue> yValues = new ArrayList<PointValue>();
    private List<AxisValue> xValues = new ArrayList<AxisValue>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_chart_detail);
        ViewUtils.inject(this);
        // If no entity was passed, nothing is requested and the screen stays empty until a month
        // is picked.
        YingShouEntity recieve = (YingShouEntity) getIntent().getSerializableExtra("");
        Calendar cal = Calendar.getInstance();
        startYear = cal.get(Calendar.YEAR);
        startMonth = cal.get(Calendar.MONTH);
        startDay = cal.get(Calendar.DAY_OF_MONTH);


        //选择时间的dialog
        timeDialog = new YearMonthDialog(activity, listener, startYear, startMonth, startDay);
        // Both lists are created empty, so the first request's results are appended to empty
        // lists.
        convertlist = new ArrayList<>();
        list = new ArrayList<>();
        adapter = new CommonAdapter<YingShouEntity>(activity, convertlist, R.layout.item_moible_chart) {
            @Override
            public void convert(ViewHolder helper, YingShouEntity item) {
                // The row total is the sale amount plus the unpaid amount; the paid, debt and
                // profit lines show the individual parts.
                String sum = CommonUtils.addDf(item.getSaleAmount(), item.getUnpaidAmount());
                helper.setText(R.id.tv_sum, "总金额：¥" + sum);
                helper.setText(R.id.tv_benefit, "实收款：¥" + CommonUtils.formatAmount(Double.valueOf(item.getSaleAmount())));
                helper.setText(R.id.tv_debt, "欠    款：¥" + CommonUtils.formatAmount(Double.valueOf(item.getUnpaidAmount())));
                helper.setText(R.id.tv_profit, "利    润：¥" + CommonUtils.formatAmount(Double.valueOf(item.getProfit())));
                helper.setText(R.id.tv_date, item.getOrderDate());

            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(activity, MobileChartMoreDetail.class);
                // The position comes from the ListView, so it is looked up in convertlist
                // (reversed order), not in list.
                it.putExtra("", convertlist.get(position).getOrderDate());
                startActivity(it);
            }
        });
        if (recieve != null) {
            // The order date is expected as year-month, for example a value ending in "-03".
            // str[1] parsed gives 3 for the month label and for the month-end lookup.
            String[] str = recieve.getOrderDate().split("-");
            tv_month.setText(Integer.parseInt(str[1]) + "月");
            String monthEnd = TimeUtils.getlastDayOfMonth(Integer.parseInt(str[0]), Integer.parseInt(str[1]));
            // The same year-month string is passed on, and getDate appends "-01" to it to form the
            // range start.
            getDate(recieve.getOrderDate(), monthEnd);
        }
    }

    @OnClick({R.id.back, R.id.tv_srceen})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.tv_srceen:
                timeDialog.show();
                break;
        }
    }

    /**
     * Builds a year-month string with a two-digit, one-based month. For example, month index 2
     * becomes "03" and index 10 becomes "11", each joined to the year with a hyphen.
     */
    private String getDateString(int year, int month) {
        String m;
        if (month + 1 < 10) {
            m = "0" + (month + 1);
        } else {
            m = "" + (month + 1);
        }
        return year + "-" + m;


    }

    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
            // Handles only the date set from this screen's dialog picker.
            if (arg0 == timeDialog.getDatePicker()) {
                startYear = year;
                startMonth = monthOfYear;
                startDay = dayOfMonth;
                String date = getDateString(year, monthOfYear);
                // The old rows are cleared and shown empty before the new request, so the next
                // month's results are not appended to the previous month's.
                convertlist.clear();
                list.clear();
                adapter.notifyDataSetChanged();
                String[] str = date.split("-");
                tv_month.setText(Integer.parseInt(str[1]) + "月");
                String monthEnd = TimeUtils.getlastDayOfMonth(Integer.parseInt(str[0]), Integer.parseInt(str[1]));
                // The month-end is computed from the one-based month parsed back out of the built
                // string.
                getDate(date, monthEnd);
            }
        }
    };


    /**
     * Posts a signed request for orders from the first of the month through monthEnd. On success,
     * the lists, summary labels and chart are filled. On failure, only tv1–tv3 are blanked.
     */
    private void getDate(final String date, final String monthEnd) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("startDate", date + "-01");
        map.put("endDate", monthEnd);


        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/order/queryStoreOrderForDate.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(activity);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(activity, "请检查网络或联系客服");
                tv1.setText("");
                tv2.setText("");
                tv3.setText("");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<YingShou> data = ResponseData.fromJson(responseInfo.result, YingShou.class);
                    // Response codes: "1" means data; "-1" runs secretLogin and then repeats the
                    // same request with the same range; "-4" logs out. "-7" and any other code
                    // leave the screen unchanged.
                    if ("1".equals(data.getRespCode())) {
                        YingShou item = data.getDataResult();
                        // list is not cleared here, so callers must clear it before requesting;
                        // convertlist receives a reversed copy of the whole list.
                        list.addAll(item.getSaleAmountList());
                        convertlist.addAll(list);
                        Collections.reverse(convertlist);
                        adapter.notifyDataSetChanged();

                        // The index pair passed to change marks the label text ahead of the
                        // amount. It must be adjusted if a label's length changes.
                        tv1.setText(CommonUtils.change("实收款：¥" + CommonUtils.formatAmount(Double.valueOf(item.getSaleTotalAmount())), 0, 4, "#000000"));
                        tv2.setText(CommonUtils.change("总欠款：¥" + CommonUtils.formatAmount(Double.valueOf(item.getUnpaidAmount())), 0, 4, "#000000"));
                        tv3.setText("订单量：" + item.getSaleTotalNum());
                        // The order grand total is the total sale amount plus the total unpaid
                        // amount, shown in the same way as each row's sum.
                        String sum = CommonUtils.addDf(item.getSaleTotalAmount(), item.getUnpaidAmount());
                        tv_sum.setText(CommonUtils.change("订单总金额：" + sum, 0, 6, "#000000"));

                        // Points must be rebuilt before the chart is built, because setLineChart
                        // wraps the current yValues.
                        getXYdata();
                        setLineChart();

                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String str) {
                                if ("success".equals(str)) {
                                    getDate(date, monthEnd);
                                }
                            }
                        });
                    } else if ("-7".equals(data.getRespCode())) {

                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    }
                } catch (Exception e) {
                    // Any parse or conversion error (for example, a non-numeric amount in
                    // Double.valueOf) ends up here with a toast and no partial chart update.
                    CommonUtils.showToast(activity, "数据加载失败，请稍后重试");
                }
            }
        });
    }


    /**
     * Draws one orange, straight-segment line with circle points over xValues labels. Zoom is
     * disabled, but the chart stays interactive.
     */
    private void setLineChart() {

        Line line = new Line(yValues);
        line.setColor(Color.parseColor("#FE8627"));
        line.setShape(ValueShape.CIRCLE);
        line.setPointRadius(4);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);//数值标签
        line.setHasLines(true);//画线
        line.setHasPoints(true);//点


        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        final LineChartData data = new LineChartData();
        data.setLines(lines);

        Axis axisX = new Axis(); //X轴
        axisX.setHasTiltedLabels(true);//标签倾斜显示
        axisX.setTextColor(Color.parseColor("#D6D6D9"));  //设置字体颜色
        axisX.setTextSize(11);//设置字体大小
        axisX.setMaxLabelChars(4); //标签最多字符数
        axisX.setValues(xValues);  //填充X轴的坐标名称
        axisX.setHasLines(true); //x 轴分割线
        data.setAxisXBottom(axisX); //x 轴在底部


        Axis axisY = new Axis();
        axisY.setTextSize(11);//设置字体大小
        axisY.setMaxLabelChars(9);//标签最多字符数
        axisY.setHasLines(true); //y 轴分割线
        data.setAxisYLeft(axisY);
        lineChart.setInteractive(true);
        lineChart.setZoomEnabled(false);
        lineChart.setZoomType(ZoomType.HORIZONTAL);
        lineChart.setMaxZoom(2);//缩放比例
        lineChart.setLineChartData(data);
        lineChart.setVisibility(View.VISIBLE);

        // The viewport is copied from the full data range so the vertical extent is kept; only x
        // positions 0 to 7 (eight days) are in view at first.
        Viewport port = new Viewport(lineChart.getMaximumViewport());
        port.left = 0;
        port.right = 7;
        lineChart.setCurrentViewport(port);


    }

    /**
     * Rebuilds both axis lists from list, using the index i as the x value so each date label
     * lines up with its point.
     */
    private void getXYdata() {
        xValues.clear();
        yValues.clear();
        for (int i = 0; i < list.size(); i++) {
            YingShouEntity item = list.get(i);
            xValues.add(new AxisValue(i).setLabel(item.getOrderDate()));

            double amount = CommonUtils.add(item.getSaleAmount(), item.getUnpaidAmount());
            // The total is cast to int, so the fraction is dropped: a total of 1234.99 plots at
            // 1234.
            yValues.add(new PointValue(i, (int) amount));

        }


    }

}
