/*
 * Lets the user pick values for up to two specification dimensions of a product category and
 * returns the picks to the caller. onCreate reads the category ID, two value lists and an optional
 * cached product JSON from the intent and binds each list to its own grid adapter. getGoodsNature
 * then fetches the category's attributes. update merges the fetched values, the stored product
 * attributes and a custom entry into those same lists in place, and marks stored values as
 * checked. Saving returns text1, text2 and each grid's checked values with result code 1001.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.adapter.SpecBaseAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.AliAttribute;
import com.draretia.haipi.entity.AliProductInfo;
import com.draretia.haipi.entity.AttrValues;
import com.draretia.haipi.entity.Property;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.GsonUtil;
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

/**
 * 选择标准
 */
public class AddStandardActivity extends BaseActivity {

    @ViewInject(R.id.layout1)
    private LinearLayout layout1;
    @ViewInject(R.id.tv1)
    private TextView tv1;
    @ViewInject(R.id.layout2)
    private LinearLayout layout2;
    @ViewInject(R.id.tv2)
    private TextView tv2;
    @ViewInject(R.id.yanseFenge)
    private View yanseFenge;
    @ViewInject(R.id.gridView1)
    private GridView gridView1;
    @ViewInject(R.id.gridView2)
    private GridView gridView2;
    private SpecBaseAdapter adapter;
    private SpecBaseAdapter adapter2;
    /**
     * Values for the first dimension. This same list object backs adapter, so update changes it
     * directly and only needs notifyDataSetChanged.
     */
    private List<AttrValues> list;
    /**
     * Values for the second dimension, backing adapter2 and gridView2.
     */
    private List<AttrValues> list2;
    private String categoryId;
    /**
     * Name of the first dimension, used in the save prompt and returned to the caller. It stays
     * null until update sets it, and while null the save check for this dimension is skipped.
     */
    private String text1;
    /**
     * Name of the second dimension; it stays null when the category returns fewer than two
     * attributes, so no second selection is required.
     */
    private String text2;
    /**
     * Product attributes parsed from the cached JSON. They stay null when no cache was passed, and
     * then update pre-checks nothing.
     */
    private AliProductInfo aliInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_standard);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");
        //规格列表
        list = intent.getParcelableArrayListExtra("speclist");
        list2 = intent.getParcelableArrayListExtra("speclist2");
        adapter = new SpecBaseAdapter(this, list);
        adapter.setCan(true);
        gridView1.setAdapter(adapter);
        adapter2 = new SpecBaseAdapter(this, list2);
        adapter2.setCan(true);
        gridView2.setAdapter(adapter2);
        //具体的规格值
        String aliProductInfoCache = getIntent().getStringExtra("aliProductInfoCache");
        if (!TextUtils.isEmpty(aliProductInfoCache)) {
            aliInfo = GsonUtil.jsonToBean(aliProductInfoCache, AliProductInfo.class);
        }
        // Requested after both adapters exist, because update notifies them.
        getGoodsNature();

    }

    @OnClick({R.id.back, R.id.tv_save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_save:
                ArrayList<AttrValues> checkList1 = adapter.getCheckList();
                ArrayList<AttrValues> checkList2 = adapter2.getCheckList();
                // A dimension is required only when it has values and a known name. For example,
                // with list holding 5 entries, none checked and text1 set, the user is prompted;
                // an unnamed dimension is skipped.
                if (list.size() > 0 && checkList1.size() == 0 && !TextUtils.isEmpty(text1)) {
                    CommonUtils.showMyToast(activity, "请选择" + text1);
                } else if (list2.size() > 0 && checkList2.size() == 0 && !TextUtils.isEmpty(text2)) {
                    CommonUtils.showMyToast(activity, "请选择" + text2);
                } else {
                    //返回选中的规格
                    Intent intent = getIntent();
                    intent.putExtra("text1", text1);
                    intent.putExtra("text2", text2);
                    intent.putParcelableArrayListExtra("speclist", checkList1);
                    intent.putParcelableArrayListExtra("speclist2", checkList2);
                    // Callers identify this result by code 1001.
                    setResult(1001, intent);
                    finish();
                }
                break;

        }
    }

    /**
     * 获取信息
     */
    private void getGoodsNature() {
        // Requests the SKU attributes of categoryId. Code "1" passes them to update, and "-1"
        // renews the session through DownloadUtils.secretLogin and repeats the request on
        // "success". Code "-4" logs out, and any other code or a parse error shows a toast.
        String url = "https://www.shop-api.example/sale/goods/queryAlibabaCategorySkuAttrs.sjspx";
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("categoryId", categoryId);
        RequestParams params = CommonUtils.getSignRequest(map);
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        CommonUtils.showToast(AddStandardActivity.this.activity, checkNetword);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            ResponseList<Property> result = ResponseList.fromJson(responseInfo.result, Property.class);
                            if ("1".equals(result.getRespCode())) {
                                List<Property> list = result.getDataResult();
                                update(list);
                            } else if ("-1".equals(result.getRespCode())) {
                                DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                                    @Override
                                    public void secretSuccess(String result) {
                                        if ("success".equals(result)) {
                                            getGoodsNature();
                                        }
                                    }
                                });

                            } else if ("-4".equals(result.getRespCode())) {
                                CommonUtils.logout(AddStandardActivity.this.activity);
                            } else {
                                CommonUtils.showMyToast(AddStandardActivity.this.activity, result.getRespMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showToast(AddStandardActivity.this.activity, checkNetword);
                        }

                    }
                });


    }

    /**
     * 更新数据
     */
    private void update(List<Property> data) {
        // Only the first two attributes are used: index 0 fills list, index 1 fills list2, and any
        // further ones are ignored. For each, stored product values with the same attribute ID and
        // name come first, checked and flagged cancelable. The category's own values follow,
        // tagged with the attribute ID and name, and then a "自定义" entry. With no attributes at
        // all, a single "常规规格" value stands in for the first dimension, and its title and the
        // second section are hidden.
        if (data.size() == 0) {
            text1 = "常规规格";
            tv1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            AttrValues av = new AttrValues("常规规格");
            av.setAttributeName("常规规格");
            // List.contains relies on AttrValues equality, so the default value is not added twice
            // when the caller's list already holds it.
            if (!list.contains(av)) {
                list.add(av);
                adapter.notifyDataSetChanged();
            }
        }
        // One attribute means only the first dimension exists, so the second section is hidden.
        if (data.size() == 1) {
            layout2.setVisibility(View.GONE);
        }
        for (int i = 0; i < data.size(); i++) {
            Property property = data.get(i);
            if (i == 0) { //第一层
                text1 = property.getName();
                tv1.setText("请选择" + property.getName());
                List<AttrValues> attrValues = property.getAttrValues();
                //将已有的规格值取出来并添加
                if (aliInfo != null && aliInfo.getAttributes() != null) {
                    ArrayList<AliAttribute> attributes = aliInfo.getAttributes();
                    for (int j = 0; j < attributes.size(); j++) {
                        AliAttribute aliAttribute = attributes.get(j);
                        // Stored values are matched on both attribute ID and attribute name; if
                        // either differs, the stored value is not added here.
                        if (aliAttribute.getAttributeID().equals(property.getAttrID())
                                && aliAttribute.getAttributeName().equals(property.getName())) {
                            AttrValues attrValues2 = new AttrValues(aliAttribute.getValueID(), aliAttribute.getValue(), false, aliAttribute.getAttributeID(), aliAttribute.getAttributeName());
                            attrValues2.setIsCheck(1);
                            attrValues2.setCanCancel(1);
                            if (!list.contains(attrValues2)) {
                                list.add(attrValues2);
                            }
                        }
                    }

                }
                // Each fetched value is tagged with this attribute's ID and name, so it records
                // which dimension it belongs to before the duplicate check.
                for (int j = 0; j < attrValues.size(); j++) {
                    AttrValues attrValues2 = attrValues.get(j);
                    attrValues2.setAttributeID(property.getAttrID());
                    attrValues2.setAttributeName(property.getName());
                    if (!list.contains(attrValues2)) {
                        list.add(attrValues2);
                    }

                }
                // The custom entry is appended without a contains check, so it is always last in
                // the list.
                AttrValues av = new AttrValues("自定义");
                list.add(av);
                adapter.setIdAndName(property.getAttrID(), property.getName());
                adapter.notifyDataSetChanged();
            } else if (i == 1) {//第二层
                if (aliInfo != null && aliInfo.getAttributes() != null) {
                    ArrayList<AliAttribute> attributes = aliInfo.getAttributes();
                    for (int j = 0; j < attributes.size(); j++) {
                        AliAttribute aliAttribute = attributes.get(j);
                        if (aliAttribute.getAttributeID().equals(property.getAttrID())
                                && aliAttribute.getAttributeName().equals(property.getName())) {
                            AttrValues attrValues2 = new AttrValues(aliAttribute.getValueID(), aliAttribute.getValue(), false, aliAttribute.getAttributeID(), aliAttribute.getAttributeName());
                            attrValues2.setIsCheck(1);
                            attrValues2.setCanCancel(1);
                            if (!list2.contains(attrValues2)) {
                                list2.add(attrValues2);
                            }
                        }
                    }
                }
                text2 = property.getName();
                tv2.setText("请选择" + property.getName());
                List<AttrValues> attrValues = property.getAttrValues();
                for (int j = 0; j < attrValues.size(); j++) {
                    AttrValues attrValues2 = attrValues.get(j);
                    attrValues2.setAttributeID(property.getAttrID());
                    attrValues2.setAttributeName(property.getName());
                    // Same duplicate check as the first dimension, applied to list2.
                    if (!list2.contains(attrValues.get(j))) {
                        list2.add(attrValues.get(j));
                    }
                }
                AttrValues av = new AttrValues("自定义");
                list2.add(av);
                adapter2.setIdAndName(property.getAttrID(), property.getName());
                adapter2.notifyDataSetChanged();
            }
        }
        // Marking pass over the merged lists: an entry whose attrValueID equals a stored
        // attribute's valueID is checked and flagged cancelable. For example, a stored valueID
        // "12" checks the list2 entry with attrValueID "12". A stored attribute named "常规规格"
        // checks every entry of list, including the custom one.
        if (aliInfo != null && aliInfo.getAttributes() != null) {
            ArrayList<AliAttribute> attributes = aliInfo.getAttributes();
            for (int i = 0; i < attributes.size(); i++) {
                AliAttribute aliAttribute = attributes.get(i);
                for (int j = 0; j < list.size(); j++) {
                    AttrValues attrValues2 = list.get(j);
                    if (aliAttribute.getAttributeName().equals("常规规格")) {
                        attrValues2.setIsCheck(1);
                        attrValues2.setCanCancel(1);
                    }
                    if (aliAttribute.getValueID().equals(attrValues2.getAttrValueID())) {
                        attrValues2.setIsCheck(1);
                        attrValues2.setCanCancel(1);
                    }
                }
                for (int j = 0; j < list2.size(); j++) {
                    AttrValues attrValues2 = list2.get(j);
                    if (aliAttribute.getValueID().equals(attrValues2.getAttrValueID())) {
                        attrValues2.setIsCheck(1);
                        attrValues2.setCanCancel(1);
                    }
                }
            }
            //更新
            adapter.notifyDataSetChanged();
            // Both adapters are notified after the marking pass, so the grids show the final
            // checked state.
            adapter2.notifyDataSetChanged();
        }
    }

}
