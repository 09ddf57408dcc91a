/*
 * Lets the user pick values for up to two specification dimensions of a goods item and hands the
 * picks back to the screen that started it. onCreate builds two grids over option lists passed in
 * the launching intent, then getGoodsNature posts the category id to the server. A successful
 * reply is stored in data and passed to update, which appends the fetched values, a custom entry
 * and any values preset by a cached Alibaba product. Property 0 feeds list and gridView1, property
 * 1 feeds list2 and gridView2, and any later properties are ignored. On save, onClick checks the
 * selection, rewrites the intent extras and finishes with result code 1001.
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
import com.draretia.haipi.entity.StandardEntity;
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

public class GoodsDetailEditSetStandradActivity extends BaseActivity {

    @ViewInject(R.id.gridView1)
    private GridView gridView1;
    @ViewInject(R.id.gridView2)
    private GridView gridView2;
    /**
     * adapter shows list in gridView1 and adapter2 shows list2 in gridView2; update changes these
     * lists in place and then calls notifyDataSetChanged so the grids redraw.
     */
    private SpecBaseAdapter adapter;
    private List<AttrValues> list;
    private SpecBaseAdapter adapter2;
    private List<AttrValues> list2;
    /**
     * Value lists received under "colors" and "sizes"; onClick clears them and refills them with
     * one StandardEntity per ticked name before sending them back.
     */
    private ArrayList<StandardEntity> colorlist;
    private ArrayList<StandardEntity> sizelist;
    private String categoryId;
    /**
     * Properties from the server reply, in reply order; onClick reads the names at index 0 and 1
     * as the two dimension labels.
     */
    private List<Property> data;
    /**
     * Names of the first and second property, set by update; while one is still null or empty,
     * onClick skips the must-select check for that grid, so saving before the reply arrives is not
     * blocked.
     */
    private String text1;
    private String text2;
    /**
     * Parsed from the optional "aliProductInfoCache" JSON extra; it stays null when the extra is
     * empty, which skips every Alibaba-specific step in update.
     */
    private AliProductInfo aliInfo;
    @ViewInject(R.id.layout1)
    private LinearLayout layout1;
    @ViewInject(R.id.layout2)
    private LinearLayout layout2;
    @ViewInject(R.id.tv1)
    private TextView tv1;
    @ViewInject(R.id.tv2)
    private TextView tv2;
    @ViewInject(R.id.yanseFenge)
    private View yanseFenge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_standard);
        ViewUtils.inject(this);

        Intent intent = getIntent();
        categoryId = getIntent().getStringExtra("categoryId");

        // Options arrive under the same "speclist" and "speclist2" keys that onClick writes back,
        // and update appends the fetched values after whatever is already here.
        list = intent.getParcelableArrayListExtra("speclist");
        list2 = intent.getParcelableArrayListExtra("speclist2");
        adapter = new SpecBaseAdapter(this, list);
        gridView1.setAdapter(adapter);
        colorlist = intent.getParcelableArrayListExtra("colors");
        sizelist = intent.getParcelableArrayListExtra("sizes");
        adapter2 = new SpecBaseAdapter(this, list2);
        gridView2.setAdapter(adapter2);

        data = new ArrayList<Property>();

        String aliProductInfoCache = getIntent().getStringExtra("aliProductInfoCache");

        if (!TextUtils.isEmpty(aliProductInfoCache)) {
            aliInfo = GsonUtil.jsonToBean(aliProductInfoCache, AliProductInfo.class);
        }
        // Called last so that list, list2, data and aliInfo all exist before the reply reaches
        // update.
        getGoodsNature();
    }

    @OnClick({R.id.back, R.id.tv_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_save:
                ArrayList<AttrValues> checkList1 = adapter.getCheckList();
                ArrayList<AttrValues> checkList2 = adapter2.getCheckList();

                // A grid that has options but no ticks blocks saving with a prompt naming its
                // dimension, and the screen stays open; when the server returned no properties,
                // text1 is the placeholder, so its single entry must be ticked.
                if ((list.size() > 0 && checkList1.size() == 0) && !TextUtils.isEmpty(text1)) {
                    CommonUtils.showMyToast(activity, "请选择" + text1);
                    return;
                }
                if ((list2.size() > 0 && checkList2.size() == 0) && !TextUtils.isEmpty(text2)) {
                    CommonUtils.showMyToast(activity, "请选择" + text2);
                    return;
                }
                // The launching intent is reused as the result, so any extra not overwritten below
                // goes back unchanged.
                Intent intent = getIntent();
                // A label is sent only for a dimension that has ticks and a matching property;
                // with an empty server reply, no text1 is written even when the placeholder is
                // ticked.
                if (checkList1.size() > 0 && data.size() > 0) {
                    intent.putExtra("text1", data.get(0).getName());
                }
                if (checkList2.size() > 0 && data.size() > 1) {
                    intent.putExtra("text2", data.get(1).getName());
                }
                intent.putParcelableArrayListExtra("speclist", checkList1);
                intent.putParcelableArrayListExtra("speclist2", checkList2);
                // Only names carry over into colors and sizes, one per ticked entry, in tick-list
                // order.
                colorlist.clear();
                for (int i = 0; i < checkList1.size(); i++) {
                    AttrValues entity = checkList1.get(i);
                    StandardEntity standardEntity = new StandardEntity(entity.getName());
                    colorlist.add(standardEntity);
                }
                sizelist.clear();
                for (int i = 0; i < checkList2.size(); i++) {
                    AttrValues entity = checkList2.get(i);
                    StandardEntity standardEntity = new StandardEntity(entity.getName());
                    sizelist.add(standardEntity);
                }
                intent.putParcelableArrayListExtra("colors", colorlist);
                intent.putParcelableArrayListExtra("sizes", sizelist);
                // The back button finishes without calling setResult, so only a save returns 1001.
                setResult(1001, intent);
                finish();
                break;
        }
    }

    /**
     * Posts version and categoryId as a signed request and dispatches on respCode: "1" stores and
     * shows the properties, "-1" re-logs in, "-4" logs out, and any other code shows the server
     * message.
     */
    private void getGoodsNature() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("version", "1");
        param.put("categoryId", categoryId);
        RequestParams requestParams = CommonUtils.getSignRequest(param);
        String url = "https://shop.example/sale/goods/queryAlibabaCategorySkuAttrs.sjspx";
        HttpUtils xUtils = XutilsHttpClient.getInstance(this);
        xUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    ResponseList<Property> responseList = ResponseList.fromJson(response.result, Property.class);
                    if ("1".equals(responseList.getRespCode())) {
                        data.addAll(responseList.getDataResult());
                        update(responseList.getDataResult());
                    } else if ("-1".equals(responseList.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String status) {
                                if ("success".equals(status)) {
                                    getGoodsNature();
                                }
                            }
                        });
                    } else if ("-4".equals(responseList.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, responseList.getRespMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast(activity, checkNetword);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }
        });
    }

    /**
     * Properties 0 and 1 go through the same steps on their own list: matching Alibaba values
     * first, then the server values, then a custom entry and the adapter's id and name.
     */
    private void update(List<Property> data) {
        //没有规格时定义个常规规格用来判断
        if (data.size() == 0) {
            // With no properties, the placeholder entry stands in for the first dimension, the
            // first label and the second grid are hidden, and the loop below does nothing.
            text1 = "常规规格";
            tv1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            AttrValues attrValues = new AttrValues("常规规格");
            attrValues.setAttributeName("常规规格");
            if (!list.contains(attrValues)) {
                list.add(attrValues);
                adapter.notifyDataSetChanged();
            }
        }
        if (data.size() == 1) {
            // With exactly one property, only the first grid stays visible.
            layout2.setVisibility(View.GONE);
        }
        for (int i = 0; i < data.size(); i++) {

            Property property = data.get(i);
            if (i == 0) {
                text1 = property.getName();
                tv1.setText("请选择"+property.getName());

                List<AttrValues> attrValues = property.getAttrValues();
                //阿里商品规格特殊处理

                if (aliInfo != null && aliInfo.getAttributes() != null) {
                    // Cached Alibaba attributes whose ID and name both match this property are
                    // added with isCheck and canCancel set to 1, skipping any already present in
                    // the list.
                    ArrayList<AliAttribute> attributes = aliInfo.getAttributes();
                    for (int j = 0; j < attributes.size(); j++) {
                        AliAttribute aliAttribute = attributes.get(j);
                        if (aliAttribute.getAttributeID().equals(property.getAttrID()) && aliAttribute.getAttributeName().equals(property.getName())) {
                            AttrValues att = new AttrValues(aliAttribute.getValueID(), aliAttribute.getValue(),
                                    false, aliAttribute.getAttributeID(), aliAttribute.getAttributeName());
                            att.setIsCheck(1);
                            att.setCanCancel(1);
                            if (!list.contains(att)) {
                                list.add(att);
                            }
                        }
                    }
                }
                for (int j = 0; j < attrValues.size(); j++) {

                    AttrValues attr = attrValues.get(j);

                    // Each server value takes its property's ID and name before the contains
                    // check, which skips values already in the list, such as ones passed in by the
                    // caller.
                    attr.setAttributeID(property.getAttrID());
                    attr.setAttributeName(property.getName());

                    if (!list.contains(attr)) {
                        list.add(attr);
                    }
                }
                // The custom entry is appended last, after all values, each time update runs.
                AttrValues customAttr = new AttrValues("自定义");
                list.add(customAttr);
                adapter.setIdAndName(property.getAttrID(), property.getName());
                adapter.notifyDataSetChanged();
            } else if (i == 1) {

                if (aliInfo != null && aliInfo.getAttributes() != null) {
                    ArrayList<AliAttribute> attributes = aliInfo.getAttributes();
                    for (int j = 0; j < attributes.size(); j++) {
                        AliAttribute aliAttribute = attributes.get(j);
                        if (aliAttribute.getAttributeID().equals(property.getAttrID()) && aliAttribute.getAttributeName().equals(property.getName())) {
                            AttrValues att = new AttrValues(aliAttribute.getValueID(), aliAttribute.getValue(),
                                    false, aliAttribute.getAttributeID(), aliAttribute.getAttributeName());
                            att.setIsCheck(1);
                            att.setCanCancel(1);
                            if (!list2.contains(att)) {
                                list2.add(att);
                            }
                        }
                    }
                }

                text2 = property.getName();
                tv2.setText("请选择"+property.getName());
                List<AttrValues> attrValues = property.getAttrValues();
                for (int j = 0; j < attrValues.size(); j++) {

                    AttrValues attr = attrValues.get(j);
                    attr.setAttributeID(property.getAttrID());
                    attr.setAttributeName(property.getName());

                    if (!list2.contains(attrValues.get(j))) {
                        list2.add(attrValues.get(j));
                    }
                }
                AttrValues customAttr = new AttrValues("自定义");
                list2.add(customAttr);
                adapter2.setIdAndName(property.getAttrID(), property.getName());
                adapter2.notifyDataSetChanged();
            }
        }

        //对阿里商品回来的规格做处理
        if (aliInfo != null && aliInfo.getAttributes() != null) {
            // Final pass over existing entries: any entry in list or list2 whose attrValueID
            // equals an Alibaba valueID gets isCheck and canCancel set to 1, and an Alibaba
            // attribute named as the placeholder marks every entry of list, e.g. the placeholder
            // added when no properties came back.
            ArrayList<AliAttribute> attributes = aliInfo.getAttributes();
            for (int i = 0; i < attributes.size(); i++) {
                AliAttribute aliAttribute = attributes.get(i);
                for (int j = 0; j < list.size(); j++) {
                    AttrValues attrValues = list.get(j);

                    if (aliAttribute.getAttributeName().equals("常规规格")) {
                        attrValues.setIsCheck(1);
                        attrValues.setCanCancel(1);
                    }
                    if (aliAttribute.getValueID().equals(attrValues.getAttrValueID())) {
                        attrValues.setIsCheck(1);
                        attrValues.setCanCancel(1);
                    }
                }
                for (int j = 0; j < list2.size(); j++) {
                    AttrValues attrValues = list2.get(j);
                    if (aliAttribute.getValueID().equals(attrValues.getAttrValueID())) {
                        attrValues.setIsCheck(1);
                        attrValues.setCanCancel(1);
                    }
                }
            }
            // Both grids are refreshed once, after all marks are set.
            adapter.notifyDataSetChanged();
            adapter2.notifyDataSetChanged();
        }
    }
}
