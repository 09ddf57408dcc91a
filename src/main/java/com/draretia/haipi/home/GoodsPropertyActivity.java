package com.draretia.haipi.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.draretia.haipi.R;
import com.draretia.haipi.adapter.PropertyAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.AttrValues;
import com.draretia.haipi.entity.Property;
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
 * 商品(1688)产品属性：类目的普通属性逐行填写或选择，保存时以结果码 1 返回 "attr"(每行一个 AttrValues)。
 */
public class GoodsPropertyActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private ListView listview;

    private String goodTiaoMa;
    private String categoryId;
    private ArrayList<AttrValues> attrlist;
    private List<Property> list;
    private PropertyAdapter adapter;
    private NoDataView ndv;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property);
        ViewUtils.inject(this);
        goodTiaoMa = getIntent().getStringExtra("goodTiaoMa");
        categoryId = getIntent().getStringExtra("categoryId");
        attrlist = getIntent().getParcelableArrayListExtra("");
        ndv = new NoDataView(findViewById(R.id.nodata));
        list = new ArrayList<>();
        adapter = new PropertyAdapter(this, list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = (int) v.getTag();
                Intent intent = new Intent(activity, PropertyDetailActivity.class);
                intent.putParcelableArrayListExtra("", list.get(index).getAttrValues());
                startActivityForResult(intent, 5);
            }
        });
        adapter.setEdit(getIntent().getBooleanExtra("isEdit", false));
        listview.setAdapter(adapter);
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == 4) {
            AttrValues values = data.getParcelableExtra("");
            if (values != null) {
                list.get(index).setCheckAttrValues(values);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @OnClick({R.id.back, R.id.btn_save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_save:
                ArrayList<AttrValues> valuelist = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    Property item = list.get(i);
                    AttrValues check = item.getCheckAttrValues();
                    if (item.isRequired() && (check == null || TextUtils.isEmpty(check.getName()))) {
                        CommonUtils.showMyToast(activity, "请输入" + item.getName());
                        return;
                    }
                    if (check == null) {
                        check = new AttrValues();
                        check.setName("");
                    }
                    check.setAttributeID(item.getAttrID());
                    check.setAttributeName(item.getName());
                    valuelist.add(check);
                }
                Intent intent = new Intent();
                intent.putExtra("attr", valuelist);
                setResult(1, intent);
                finish();
                break;
        }
    }

    /**
     * 必填属性在前；已选过的值(attrlist 中 attributeID 相同)带回，条形码行填入 goodTiaoMa。
     */
    private void setList(List<Property> data) {
        List<Property> optional = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Property p = data.get(i);
            if (attrlist != null) {
                for (int j = 0; j < attrlist.size(); j++) {
                    AttrValues av = attrlist.get(j);
                    if (p.getAttrID() != null && p.getAttrID().equals(av.getAttributeID())) {
                        p.setCheckAttrValues(av);
                    }
                }
            }
            if (("商品条形码".equals(p.getName()) || "国际条码".equals(p.getName())) && !TextUtils.isEmpty(goodTiaoMa)) {
                p.setCheckAttrValues(new AttrValues(goodTiaoMa));
            }
            if (p.isRequired()) {
                list.add(p);
            } else {
                optional.add(p);
            }
        }
        list.addAll(optional);
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("categoryId", categoryId);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/goods/queryAlibabaCategoryOrdinaryAttrs.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(activity, checkNetword);
                ndv.showNoData();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<Property> data = ResponseList.fromJson(responseInfo.result, Property.class);
                    if ("1".equals(data.getRespCode())) {
                        List<Property> local = data.getDataResult();
                        if (local != null && local.size() > 0) {
                            list.clear();
                            setList(local);
                            adapter.notifyDataSetChanged();
                            ndv.hide();
                        } else {
                            ndv.showNoData();
                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String key) {
                                if ("success".equals(key)) {
                                    getData();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                        ndv.showNoData();
                    }
                } catch (Exception e) {
                    ndv.showNoData();
                }
            }
        });
    }
}
