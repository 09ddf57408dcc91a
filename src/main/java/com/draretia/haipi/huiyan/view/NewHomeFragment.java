/*
 * Home screen with three entry tiles and a news banner. Each onResume posts a request for the news
 * list and rebuilds the banner from the reply. One item gives a fixed page, several items give a
 * looping banner that turns every 4 seconds, and no items give a single blank placeholder page.
 * Tapping a real page opens TempNewsDetailActivity with that item's id and title. A failed request
 * or an unreadable reply is ignored, so the banner keeps whatever it last showed.
 */
package com.draretia.haipi.huiyan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.BigNews;
import com.draretia.haipi.entity.News;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.fragment.DefaultTransformer;
import com.draretia.haipi.home.TempNewsDetailActivity;
import com.draretia.haipi.library.banner.AdverHolderView;
import com.draretia.haipi.library.banner.CBViewHolderCreator;
import com.draretia.haipi.library.banner.ConvenientBanner;
import com.draretia.haipi.library.banner.OnItemClickListener;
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
import java.util.List;

public class NewHomeFragment extends Fragment {
    @ViewInject(R.id.convenientBanner)
    private ConvenientBanner convenientBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_home, null);
        // Binds convenientBanner and the @OnClick handler to the inflated view, so both exist
        // before onResume fetches the banner.
        ViewUtils.inject(this, view);
        return view;
    }

    @OnClick({R.id.fl_huiyanshihuo, R.id.fl_shangpinguanli, R.id.fl_shihuojilu})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.fl_huiyanshihuo:
                startActivity(new Intent(getActivity(), NewHuiYanShiHuoActivity.class));
                break;
            case R.id.fl_shangpinguanli:
                startActivity(new Intent(getActivity(), NewGoodsManageActivity.class));
                break;
            case R.id.fl_shihuojilu:
                // The history screen is started through its static open helper rather than a plain
                // Intent.
                ShiHuoJiLuActivity.open(getActivity());
                break;
        }
    }

    /**
     * Unlike the goods list request, this one sends only a version body parameter and does not go
     * through CommonUtils.getSignRequest.
     */
    private void getAdver() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("version", "1");

        String url = "https://www.shop-api.example/mobile/news/queryNewsList.jhtml";
        HttpUtils http = XutilsHttpClient.getInstance(getActivity());
        http.send(HttpRequest.HttpMethod.POST,url,requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<BigNews> rd = ResponseData.fromJson(responseInfo.result, BigNews.class);
                    // If getDataResult returns null this throws and the empty catch below leaves
                    // the banner unchanged; a null rows list falls to the placeholder branch.
                    final List<News> list = rd.getDataResult().getRows();
                    if(list != null && list.size() > 0){
                        convenientBanner.setPages(new CBViewHolderCreator<AdverHolderView>() {
                            @Override
                            public AdverHolderView createHolder() {
                                return new AdverHolderView();
                            }
                        }, list).setPageIndicator(new int[]{R.drawable.a_check_no, R.drawable.a_check_yes});
                        // A single page hides the indicator and turns off touch and looping, so it
                        // cannot be swiped.
                        if(list.size() == 1){
                            convenientBanner.setPointViewVisible(false);
                            convenientBanner.setCanTouch(false);
                            convenientBanner.setCanLoop(false);
                        }else{
                            // Several pages turn automatically every 4000 ms and use
                            // DefaultTransformer when changing page.
                            convenientBanner.setCanTouch(true);
                            convenientBanner.setCanLoop(true);
                            convenientBanner.startTurning(4000);
                            convenientBanner.setPageTransformer(new DefaultTransformer());
                        }

                        // The listener is reinstalled on every successful fetch and indexes the
                        // list captured from that reply, so positions match the pages just set.
                        convenientBanner.setOnItemClickListener(new OnItemClickListener(){

                            @Override
                            public void onItemClick(int position) {

                                Intent intent = new Intent(getActivity(),
                                        TempNewsDetailActivity.class);
                                intent.putExtra("id", list.get(position).getId());
                                intent.putExtra("title", list.get(position).getTitle());
                                startActivity(intent);

                            }
                        });
                    }else{
                        // One blank News gives the banner a single page so it is never left empty,
                        // with touch, looping and the indicator all turned off.
                        List<News> listAdv = new ArrayList<News>();
                        listAdv.add(new News());
                        convenientBanner.setPages(new CBViewHolderCreator<AdverHolderView>() {
                            @Override
                            public AdverHolderView createHolder() {
                                return new AdverHolderView();
                            }
                        }, listAdv).setPageIndicator(new int[]{R.drawable.a_check_no, R.drawable.a_check_yes});
                        convenientBanner.setCanTouch(false);
                        convenientBanner.setCanLoop(false);
                        convenientBanner.setPointViewVisible(false);
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on each resume replaces the banner pages every time the fragment comes back
        // into view.
        getAdver();
    }
}
