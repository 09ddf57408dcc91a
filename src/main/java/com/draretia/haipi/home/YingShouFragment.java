/*
 * Fetches a store's monthly order totals through a signed POST and shows them as a list, four
 * summary text views and a line chart. onCreateView binds the views, wires the adapter to
 * otherlist and starts a first request with an empty map; setRiqi clears everything and requests
 * again with the caller's map. On success, list keeps the server's order and feeds the chart,
 * while otherlist is a reversed copy that backs the adapter and item clicks. getXYdata turns list
 * into chart points and setLineChart reads them, so the two must run in that order after each
 * response.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.YingShou;
import com.draretia.haipi.entity.YingShouEntity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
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
 * 应收款的fragment
 */
public class YingShouFragment extends Fragment {
    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.line_chart)
    private LineChartView lineChart;
    @ViewInject(R.id.tv2)
    private TextView tv2;
    @ViewInject(R.id.tv3)
    private TextView tv3;
    @ViewInject(R.id.tv_sum)
    private TextView tv_sum;
    @ViewInject(R.id.tv_totalSum)
    private TextView tv_totalSum;

    /**
     * Set in onCreateView; the adapter, the click handler and the HTTP callbacks all use it, so
     * none of them work before the view is created.
     */
    private Activity context;
    private CommonAdapter<YingShouEntity> adapter;

    /**
     * Holds the rows in server order for the chart; otherlist holds the same rows reversed for the
     * adapter, and every code path clears or refills the two together.
     */
    private List<YingShouEntity> list;
    private List<YingShouEntity> otherlist;
    /**
     * 在Y轴上 i 对应的数据
     */
    private List<PointValue> yValues = new ArrayList<PointValue>();
    /**
     * 在X轴上 i 对应的文字
     */
    private List<AxisValue> xValues = new ArrayList<AxisValue>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yingshou, null);
        // Fills the @ViewInject fields from the inflated view; lv, lineChart and the text views
        // stay null until this runs.
        ViewUtils.inject(this, view);
        context = getActivity();
        otherlist = new ArrayList<YingShouEntity>();
        list = new ArrayList<YingShouEntity>();
        // The adapter keeps the otherlist reference, so later clear/addAll on that list plus
        // notifyDataSetChanged are what update the rows.
        adapter = new CommonAdapter<YingShouEntity>(context, otherlist, R.layout.item_moible_chart) {
            @Override
            public void convert(ViewHolder helper, YingShouEntity o) {
                // The row total is received plus unpaid, e.g. 300 received and 200 owed gives 500
                // under 总金额.
                double sum = CommonUtils.add(o.getSaleAmount(), o.getUnpaidAmount());
                helper.setText(R.id.tv_sum, "总金额：¥" + CommonUtils.formatAmount(sum));
                helper.setText(R.id.tv_benefit, "实收款：¥" + CommonUtils.formatAmount(o.getSaleAmount()));
                helper.setText(R.id.tv_debt, "欠    款：¥" + CommonUtils.formatAmount(o.getUnpaidAmount()));
                helper.setText(R.id.tv_profit, "利    润：¥" + CommonUtils.formatAmount(o.getProfit()));
                helper.setText(R.id.tv_date, o.getOrderDate());
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, MobileChartDetailActivity.class);
                // position indexes otherlist, the same reversed list the adapter shows, so the
                // clicked row and the passed entity match; the extra is stored under an
                // empty-string key that the receiving activity must read with the same key.
                YingShouEntity y = otherlist.get(position);
                intent.putExtra("", y);
                startActivity(intent);
            }
        });
        getDate(new HashMap<String, String>());

        return view;
    }

    /**
     * Needs onCreateView to have run, since adapter and the lists are created there; clearing and
     * notifying first removes the old rows while the new request is pending.
     */
    public void setRiqi(Map<String, String> map) {
        otherlist.clear();
        list.clear();
        adapter.notifyDataSetChanged();
        getDate(map);
    }

    /**
     * 获取折线图数据
     */
    private void getDate(final Map<String, String> map) {
        // Mutates the caller's map, and the same map object is reused when the request is retried
        // after the re-login below.
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);

        String url = "https://www.retail-portal.example/sale/order/queryStoreOrderForMonth.sjspx";
        HttpUtils client = XutilsHttpClient.getInstance(context);
        client.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String arg0) {
                CommonUtils.showToast(context, "请检查网络或联系客服");
                // On failure only tv2 and tv3 are blanked; the list, chart and the other totals
                // keep their previous contents.
                tv2.setText("");
                tv3.setText("");
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                try {
                    ResponseData<YingShou> responseData = ResponseData.fromJson(result.result, YingShou.class);
                    // respCode "1" means data, "-1" triggers a re-login and retry, "-4" logs out,
                    // and any other code shows the server's message.
                    if ("1".equals(responseData.getRespCode())) {
                        YingShou yingShou = responseData.getDataResult();
                        // Clearing before addAll keeps a repeated or retried response from
                        // appending duplicate rows.
                        list.clear();
                        otherlist.clear();
                        list.addAll(yingShou.getSaleAmountList());
                        otherlist.addAll(list);
                        // Only otherlist is reversed; list keeps server order so chart x positions
                        // follow that order.
                        Collections.reverse(otherlist);
                        adapter.notifyDataSetChanged();

                        String unpaidNum = CommonUtils.addDf(yingShou.getUnpaidAmount(), yingShou.getSaleTotalAmount());
                        String orderTotal = "订单总金额：¥" + unpaidNum;
                        // The 0..6 range covers exactly the six characters of 订单总金额： and the
                        // colour #000000 is passed for it; the amount after the label is outside
                        // the range. Likewise 4 matches 总欠款： and 6 matches 实收总金额：.
                        tv_totalSum.setText(CommonUtils.change(orderTotal, 0, 6, "#000000"));

                        String sumBorrow = CommonUtils.formatAmount(yingShou.getUnpaidAmount());
                        tv2.setText(CommonUtils.change("总欠款：¥" + sumBorrow, 0, 4, "#000000"));

                        tv3.setText("商品销售数量：" + yingShou.getSaleTotalNum());

                        String productOut = "实收总金额：¥" + CommonUtils.formatAmount(yingShou.getSaleTotalAmount());
                        tv_sum.setText(CommonUtils.change(productOut, 0, 6, "#000000"));

                        // getXYdata must come first because setLineChart builds the line and
                        // x-axis from xValues and yValues.
                        getXYdata();
                        setLineChart();
                    } else if ("-1".equals(responseData.getRespCode())) {
                        // After a successful re-login the same request is sent again with the same
                        // map; any other result leaves the screen as it was.
                        DownloadUtils.secretLogin(context, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String result) {
                                if ("success".equals(result)) {
                                    getDate(map);
                                }
                            }
                        });
                    } else if ("-4".equals(responseData.getRespCode())) {
                        CommonUtils.logout(context);
                    } else {
                        CommonUtils.showMyToast(getActivity(), responseData.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(context, "请检查网络或联系客服");
                }
            }
        });

    }

    /**
     * 设置LineChart
     */
    private void setLineChart() {

        //Line特征
        Line line = new Line(yValues);
        line.setColor(Color.parseColor("#FE8627"));
        line.setShape(ValueShape.CIRCLE);// 折线图上每个数据点的形状  这里是圆形 （有三种 ：ValueShape.SQUARE  ValueShape.CIRCLE  ValueShape.DIAMOND）
        line.setPointRadius(4);// 设置折线点半径
        line.setCubic(false);// 曲线是否平滑
        line.setFilled(false);// 是否填充曲线的面积
        line.setHasLabels(false);// 曲线的数据坐标是否加上备注
        line.setHasLines(true);
        line.setHasPoints(true);//是否显示圆点 如果为false 则没有原点只有点显示

        // The chart always has a single series built from yValues.
        List<Line> lines = new ArrayList<Line>();
        lines.add(line);
        LineChartData data = new LineChartData();
        data.setLines(lines);

        //坐标轴
        Axis axisX = new Axis();// x轴
        axisX.setHasTiltedLabels(true);// x坐标轴字体是斜的显示还是直的，true是斜的显示
        axisX.setTextColor(Color.parseColor("#D6D6D9"));// 设置字体颜色
        axisX.setTextSize(11);// 设置字体大小
        axisX.setMaxLabelChars(7); // 标签最多字符数
        axisX.setValues(xValues);  // 填充X轴的坐标名称
        axisX.setHasLines(true);
        data.setAxisXBottom(axisX); // x 轴在底部

        Axis axisY = new Axis();  // Y轴
        axisY.setName("");// y轴标注
        axisY.setTextSize(11);// 设置字体大小
        axisY.setMaxLabelChars(7); // max label length, for example 60
        axisY.setHasLines(true); // 设置分割线
        data.setAxisYLeft(axisY);  // Y轴设置在左边
        //检测拖拽 缩放 平移
        lineChart.setInteractive(true);
        // Zoom is horizontal only and limited to 2x, so the y range stays fixed while the user
        // zooms or pans.
        lineChart.setZoomType(ZoomType.HORIZONTAL);
        lineChart.setMaxZoom(2f);/* 最大放大比例 */
        lineChart.setLineChartData(data);
        lineChart.setVisibility(View.VISIBLE);
        // The viewport is copied from the maximum viewport computed from the data just set, then
        // narrowed to x from 0 to 7, i.e. the first eight points; further months are reached by
        // panning.
        Viewport v = new Viewport(lineChart.getMaximumViewport());
        v.left = 0;
        v.right = 7;
        lineChart.setCurrentViewport(v);
    }

    /**
     * X、Y 轴的数据
     */
    private void getXYdata() {
        // Both lists are cleared because each response rebuilds them from scratch.
        xValues.clear();
        yValues.clear();
        for (int i = 0; i < list.size(); i++) {
            YingShouEntity l = list.get(i);
            //X轴的显示
            xValues.add(new AxisValue(i).setLabel(l.getOrderDate()));
            double sum = CommonUtils.add(l.getSaleAmount(), l.getUnpaidAmount());
            // The cast truncates toward zero, e.g. 1234.56 + 0.50 = 1235.06 plots as 1235; index i
            // is shared with AxisValue(i) so each point sits under its own date label.
            yValues.add(new PointValue(i, (int) sum));
        }
    }

}
