/*
 * Drives the home screen: today's sales figures with a show/hide toggle, a news banner, and
 * feature buttons gated by cached permission codes. onCreateView binds views through xUtils, wires
 * the toggle and asks once for the store's auth status. onResume refetches sales and banner on
 * every return to the screen. The sales callback and the toggle listener share the last sales
 * result in dazhi. Each click rebuilds dataResult from SharedPreferences before checking a code.
 * For the sales and auth requests, a "-1" reply runs a silent re-login and then repeats the
 * request.
 */
package com.draretia.haipi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.BigNews;
import com.draretia.haipi.entity.Dz;
import com.draretia.haipi.entity.Estore;
import com.draretia.haipi.entity.News;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RootBean;
import com.draretia.haipi.home.ClientDataActivity;
import com.draretia.haipi.home.GoodsManageActivity;
import com.draretia.haipi.huiyan.view.NewHuiYanShiHuoActivity;
import com.draretia.haipi.home.NewGoodsRukuActivity;
import com.draretia.haipi.home.NewPlaceOrderActivity;
import com.draretia.haipi.home.NewSellReportActivity;
import com.draretia.haipi.home.NewShippingListActivity;
import com.draretia.haipi.home.OrderActivity;
import com.draretia.haipi.home.StaffManageActivity;
import com.draretia.haipi.home.TempNewsDetailActivity;
import com.draretia.haipi.library.banner.AdverHolderView;
import com.draretia.haipi.library.banner.CBViewHolderCreator;
import com.draretia.haipi.library.banner.ConvenientBanner;
import com.draretia.haipi.library.banner.OnItemClickListener;
import com.draretia.haipi.mine.BusinessNotiActivity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.SPUtils;
import com.draretia.haipi.util.XutilsHttpClient;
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

public class HomeFragment extends Fragment{
    /**
     * Holds the order count, written as the number followed by "笔", or six asterisks while hidden.
     */
    @ViewInject(R.id.tv_count)
    private TextView tv_count;

    /**
     * Holds today's amount, written as "¥" plus the formatted amount, or asterisks while hidden.
     */
    @ViewInject(R.id.tv_todaySum)
    private TextView tv_todaySum;

    @ViewInject(R.id.convenientBanner)
    private ConvenientBanner convenientBanner;//顶部Header广告栏

    /**
     * Checked means the figures are shown. Unchecked replaces both texts with asterisks but keeps
     * dazhi, so checking it again restores the numbers without a new request.
     */
    @ViewInject(R.id.cb_hide)
    private CheckBox cb_hide;//切换显示、隐藏

    /**
     * Last successful sales result; stays null until getYingYeE first succeeds, so checking
     * cb_hide before that leaves the texts as they are.
     */
    private Dz dazhi;
    /**
     * Permission entries; refilled from SharedPreferences by queryUserPermission on every click
     * rather than kept across clicks.
     */
    private List<RootBean> dataResult = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home,null);
        // Must run before cb_hide is used on the next line, since the field is only set by this
        // injection.
        ViewUtils.inject(this,rootView);

        cb_hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    if (dazhi!=null){
                        tv_count.setText(dazhi.getOrderCount() + "笔");
                        tv_todaySum.setText("¥" + CommonUtils.formatAmount(Double.valueOf(dazhi.getPayAmount())));
                    }
                }else {
                    tv_count.setText("******笔");
                    tv_todaySum.setText("******¥");
                }
            }
        });
        // Runs once per view creation, unlike the sales and banner requests, which onResume
        // repeats on every resume.
        getAuthStore();
        return rootView;
    }

    /**
     * 查询用户权限
     */
    private void queryUserPermission() {//获取用户拥有的权限
        // Clearing first keeps repeated clicks from piling up duplicate entries.
        dataResult.clear();
        // The cached JSON under "QUERY_USER_PERMISSION" is written elsewhere; with the empty
        // default the list stays empty, so every gated button shows the "暂无权限" toast.
        String s = (String) SPUtils.get(getActivity(), "QUERY_USER_PERMISSION", "");
        if (!TextUtils.isEmpty(s)) {
            ResponseList<RootBean> data = ResponseList.fromJson(s, RootBean.class);
            // Only a non-empty result is copied; a parse result of null or an empty list leaves
            // dataResult empty.
            if (data != null && data.getDataResult() != null && data.getDataResult().size() > 0) {
                dataResult.addAll(data.getDataResult());
            }
        }
    }

    /**
     * Fetches banner news with a plain, unsigned "version" parameter, unlike the other two
     * requests, which go through CommonUtils.getSignRequest. A failed request or any exception
     * while parsing leaves the banner as it was.
     */
    private void getAdver(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("version","1");
        String url = "https://www.wholesale-app.example/mobile/news/queryNewsList.jhtml";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<BigNews> data = ResponseData.fromJson(responseInfo.result, BigNews.class);
                    // Rows of the BigNews payload become the banner pages; final because the click
                    // listener below reads it later.
                    final List<News> list = data.getDataResult().getRows();
                    if (list!=null&&list.size()>0){
                        convenientBanner.setPages(new CBViewHolderCreator<AdverHolderView>(){
                            @Override
                            public AdverHolderView createHolder() {
                                return new AdverHolderView();
                            }
                        },list).setPageIndicator(new int[]{R.drawable.a_check_no, R.drawable.a_check_yes});
                        // One page: indicator hidden, swiping and looping off, no auto-turn. Two
                        // or more pages loop and turn every 4000 ms.
                        if (list !=null && list.size() == 1){
                            convenientBanner.setPointViewVisible(false);//设置不显示指示图
                            convenientBanner.setCanTouch(false);
                            convenientBanner.setCanLoop(false);
                        }else{
                            convenientBanner.setCanTouch(true);
                            convenientBanner.setCanLoop(true);
                            convenientBanner.startTurning(4000);//开始自动翻页
                            convenientBanner.setPageTransformer(new DefaultTransformer());//设置翻页的效果，不需要翻页效果可用不设
                        }

                        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                Intent intent = new Intent(getActivity(), TempNewsDetailActivity.class);
                                // The banner position indexes straight into list, so page 0 opens
                                // list.get(0) with its id and title.
                                intent.putExtra("id",list.get(position).getId());
                                intent.putExtra("title",list.get(position).getTitle());
                                startActivity(intent);
                            }
                        });
                    }else {
                        // No rows: a single empty News is shown as a static placeholder page, so
                        // the banner is not left blank.
                        final List<News> listAdv = new ArrayList<>();
                        listAdv.add(new News());
                        convenientBanner.setPages(new CBViewHolderCreator<AdverHolderView>(){
                            @Override
                            public AdverHolderView createHolder() {
                                return new AdverHolderView();
                            }
                        },listAdv).setPageIndicator(new int[]{R.drawable.a_check_no, R.drawable.a_check_yes});
                        convenientBanner.setCanTouch(false);
                        convenientBanner.setCanLoop(false);
                        convenientBanner.setPointViewVisible(false);//设置不显示指示图
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    //刷新今日营业额和广告栏
    @Override
    public void onResume() {
        super.onResume();
        // Both requests are repeated on each resume, so figures and banner refresh after returning
        // from any other screen.
        getYingYeE();
        getAdver();
    }

    @OnClick({R.id.tv_shiHuo,R.id.tv_goodsStockManage,R.id.tv_goodsRuku,R.id.tv_staffManage,
            R.id.tv_clientData,R.id.tv_sellReport,R.id.btn_orderMange,R.id.tv_xiaoshouXiadan,
            R.id.iv_noti,R.id.btn_shippinglist})
    public void onClick(View v){
        // Re-reading the cache on every click lets permission changes saved elsewhere take effect
        // without recreating the fragment.
        queryUserPermission();
        boolean tag = false;//每次点击后把flag置为false
        switch (v.getId()) {
            // Each gated case scans dataResult for its code; any match sets tag, and the loop does
            // not stop early, so duplicate entries change nothing. Example: with cached codes
            // "spgl" and "ddgl", tv_goodsStockManage and btn_orderMange open their activities,
            // while tv_staffManage shows the toast.
            case R.id.btn_shippinglist://发货单
                if (dataResult != null && dataResult.size()>0) {
                    for (int i = 0; i < dataResult.size(); i++) {
                        if (TextUtils.equals("chxd", dataResult.get(i).getResCode()))
                            tag = true;
                    }
                }
                if (tag) {
                    startActivity(new Intent(getActivity(), NewShippingListActivity.class));
                } else {
                    CommonUtils.showMyToast(getActivity(), "暂无权限");
                }
                break;
            // The message and tv_shiHuo entries are not checked against any permission code.
            case R.id.iv_noti://消息
                startActivity(new Intent(getActivity(), BusinessNotiActivity.class));
                break;
            case R.id.tv_shiHuo://慧眼识货
                startActivity(new Intent(getActivity(), NewHuiYanShiHuoActivity.class));
                break;
            case R.id.tv_goodsStockManage://商品库存管理
                if (dataResult != null) {
                    for (int i = 0; i < dataResult.size(); i++) {
                        if (TextUtils.equals("spgl", dataResult.get(i).getResCode()))
                            tag = true;
                    }
                }
                if (tag) {
                    startActivity(new Intent(getActivity(), GoodsManageActivity.class));
                } else {
                    CommonUtils.showMyToast(getActivity(), "暂无权限");
                }
                break;
            case R.id.tv_goodsRuku://商品入库
                if (dataResult != null) {
                    for (int i = 0; i < dataResult.size(); i++) {
                        if (TextUtils.equals("sprk", dataResult.get(i).getResCode()))
                            tag = true;
                    }
                }
                if (tag) {
                    startActivity(new Intent(getActivity(), NewGoodsRukuActivity.class));
                } else {
                    CommonUtils.showMyToast(getActivity(), "暂无权限");
                }
                break;
            case R.id.tv_xiaoshouXiadan://销售下单
                if (dataResult != null) {
                    for (int i = 0; i < dataResult.size(); i++) {
                        if (TextUtils.equals("xsxd", dataResult.get(i).getResCode()))
                            tag = true;
                    }
                }
                if (tag) {
                    startActivity(new Intent(getActivity(), NewPlaceOrderActivity.class));
                } else {
                    CommonUtils.showMyToast(getActivity(), "暂无权限");
                }
                break;
            case R.id.btn_orderMange://订单管理
                if (dataResult != null) {
                    for (int i = 0; i < dataResult.size(); i++) {
                        if (TextUtils.equals("ddgl", dataResult.get(i).getResCode()))
                            tag = true;
                    }
                }
                if (tag) {
                    startActivity(new Intent(getActivity(), OrderActivity.class));
                } else {
                    CommonUtils.showMyToast(getActivity(), "暂无权限");
                }
                break;
            case R.id.tv_sellReport://业绩报表
                if (dataResult != null) {
                    for (int i = 0; i < dataResult.size(); i++) {
                        if (TextUtils.equals("ydbb", dataResult.get(i).getResCode()))
                            tag = true;
                    }
                }
                if (tag) {
                    startActivity(new Intent(getActivity(), NewSellReportActivity.class));
                } else {
                    CommonUtils.showMyToast(getActivity(), "暂无权限");
                }
                break;

            case R.id.tv_clientData://客户资料
                if (dataResult != null) {
                    for (int i = 0; i < dataResult.size(); i++) {
                        if (TextUtils.equals("khgl", dataResult.get(i).getResCode()))
                            tag = true;
                    }
                }
                if (tag) {
                    startActivity(new Intent(getActivity(), ClientDataActivity.class));
                } else {
                    CommonUtils.showMyToast(getActivity(), "暂无权限");
                }
                break;
            case R.id.tv_staffManage://员工管理
                if (dataResult != null) {
                    for (int i = 0; i < dataResult.size(); i++) {
                        if (TextUtils.equals("yggl", dataResult.get(i).getResCode()))
                            tag = true;
                    }
                }
                if (tag) {
                    startActivity(new Intent(getActivity(), StaffManageActivity.class));
                } else {
                    CommonUtils.showMyToast(getActivity(), "暂无权限");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for today's store sales with a signed request. Reply codes are handled in order: "1"
     * stores the result, "-1" re-logs in and retries, "-4" logs out, and any other code shows the
     * server message.
     */
    private void getYingYeE(){
        Map<String,String> map = new HashMap<>();
        map.put("version","1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.wholesale-app.example/sale/order/queryStoreSaleByToday.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure zero values are written directly, without checking cb_hide.
                CommonUtils.showToast(getActivity(), "请检查网络或联系客服");
                tv_todaySum.setText("¥0.00");
                tv_count.setText("0笔");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<Dz> data = ResponseData.fromJson(responseInfo.result,Dz.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)){
                        // Saved before the visibility check, so a later tick of cb_hide can show
                        // figures fetched while they were hidden.
                        dazhi = data.getDataResult();
                        // Hidden figures stay masked until cb_hide is checked again.
                        if (cb_hide.isChecked()) {
                            tv_count.setText(dazhi.getOrderCount() + "笔");
                            tv_todaySum.setText("¥" + CommonUtils.formatAmount(Double.valueOf(dazhi.getPayAmount())));
                        }
                    }else if ("-1".equals(respCode)){
                        // After a successful silent login the same request is sent again; any
                        // other login status ends the retry.
                        DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getYingYeE();
                                }
                            }
                        });
                    }else if ("-4".equals(respCode)){
                        // "-4" logs the raw reply and signs the user out through
                        // CommonUtils.logout.
                        Log.i("退出登录了:homeFragment","https://www.wholesale-app.example/sale/order/queryStoreSaleByToday.sjspx====" + responseInfo.result);
                        CommonUtils.logout(getActivity());
                    }else {
                        CommonUtils.showToast(getActivity(), data.getRespMsg());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reads the store list with pageNo 1 and pageSize 1, so at most the first store decides the
     * app-wide auth flag in MyApp.
     */
    private void getAuthStore(){//认证门店状态
        Map<String,String> map = new HashMap<>();
        map.put("version","1");
        map.put("pageNo","1");
        map.put("pageSize","1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.wholesale-app.example/sale/eshop/eshopList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<Estore> data = ResponseList.fromJson(responseInfo.result,Estore.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)){
                        List<Estore> local = data.getDataResult();
                        // An empty list leaves MyApp's auth flag at whatever it held before.
                        if (local.size()>0){
                            Estore e = local.get(0);
                            // authStatus 1 stores false; any other value, for example 0, stores
                            // true.
                            if (e.getAuthStatus()==1){
                                MyApp.getInstance().setAuth(false);
                            }else {
                                MyApp.getInstance().setAuth(true);
                            }
                        }
                    }else if ("-1".equals(respCode)){
                        // The same silent-login retry as in getYingYeE: on "success" the auth
                        // query is sent again.
                        DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getAuthStore();
                                }
                            }
                        });
                    }else if ("-4".equals(respCode)){
                    }
                } catch (Exception e) {
                }
            }
        });
    }

}
