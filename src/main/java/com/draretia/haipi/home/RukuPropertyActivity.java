/*
 * Lets the user choose values for a goods category's attributes and hands the choices back to the
 * calling screen. onCreate turns any earlier choices passed in the intent into rows. getData then
 * loads the category's shown and hidden attributes and either merges them into those rows or
 * rebuilds the list, depending on the isFirstToPropterty extra. Clicking a row opens
 * PropertyDetailActivity, and the value it returns is stored on that row. Rows that depend on the
 * changed attribute are then dropped, and getAttr inserts cascaded child attributes just below it.
 * Save checks required rows and returns one AttrValues per row.
 */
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
import com.draretia.haipi.entity.CategoryFeatures;
import com.draretia.haipi.entity.FeaIdValue;
import com.draretia.haipi.entity.Feature;
import com.draretia.haipi.entity.LevelAttrRel;
import com.draretia.haipi.entity.Property;
import com.draretia.haipi.entity.PropertyBig;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.GsonUtil;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RukuPropertyActivity extends BaseActivity {


    @ViewInject(R.id.listview)
    private ListView listview;

    /**
     * Filled from the intent. setHuohao writes these two strings into rows named "货号", "商品条形码" or
     * "国际条码" as their selected value.
     */
    private String huoHao;
    private String goodTiaoMa;
    /**
     * Sent as the categoryId parameter of both getData and getAttr.
     */
    private String categoryId;

    private PropertyAdapter adapter;
    /**
     * Rows shown by the adapter. The adapter is built over this same instance, so every change
     * mutates it in place and then calls notifyDataSetChanged.
     */
    private List<Property> list;

    /**
     * Null until getData gets response code "1". While it is null, onActivityResult stores the
     * picked value but skips pruning and cascading.
     */
    private PropertyBig big;

    /**
     * True keeps the rows built from the intent and merges server data into them. False makes
     * getData rebuild the list and reapply earlier picks through set.
     */
    private boolean isFirstToPropterty;
    //选择的属性集合
    private List<AttrValues> attrlist;

    private NoDataView ndv;

    /**
     * False until the first value comes back with big loaded. That first pass prunes rows by level
     * relations, and every later pass prunes by row key paths.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property);
        ViewUtils.inject(this);
        isFirstToPropterty = getIntent().getBooleanExtra("isFirstToPropterty", false);
        huoHao = getIntent().getStringExtra("huoHao");
        goodTiaoMa = getIntent().getStringExtra("goodTiaoMa");
        categoryId = getIntent().getStringExtra("categoryId");
        // Earlier picks, each holding an attribute id and name plus a chosen value id and name.
        // The result is null when the extra is absent, and the loop below is then skipped.
        attrlist = getIntent().getParcelableArrayListExtra("");
        ndv = new NoDataView(findViewById(R.id.nodata));
        list = new ArrayList<>();

        // Each earlier pick becomes a row that already shows its chosen value. The required flag
        // and the choosable values arrive later, from getData.
        if (attrlist != null) {
            for (int i = 0; i < attrlist.size(); i++) {
                AttrValues av = attrlist.get(i);
                Property p = new Property();
                p.setAttrID(av.getAttributeID());
                p.setName(av.getAttributeName());

                // The row's selection is a new AttrValues built from only the value id and name,
                // separate from the object in attrlist.
                AttrValues checkAttrValues = new AttrValues(av.getAttrValueID(), av.getName());
                p.setCheckAttrValues(checkAttrValues);
                list.add(p);
            }
        }

        adapter = new PropertyAdapter(this, list, listener);
        listview.setAdapter(adapter);
        // Asynchronous. Until the response arrives, the list holds only the rows built from
        // attrlist.
        getData();
    }


    /**
     * Row position of the last clicked row. It is set before PropertyDetailActivity opens, read
     * when the result comes back, and used by getAttr as the insertion point. It is moved to the
     * clicked row's new position after rows are removed.
     */
    private int index;
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view tag is cast straight to int, so the adapter must tag each clickable view
            // with its row position as an Integer.
            index = (int) v.getTag();
            Intent intent = new Intent(activity, PropertyDetailActivity.class);
            // The row's choosable values go out under the empty-string key, and onActivityResult
            // reads the chosen value back under that same key.
            intent.putParcelableArrayListExtra("", list.get(index).getAttrValues());
            startActivityForResult(intent, 5);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 5 answered with result code 4 is handled. Any other result leaves the row
        // as it was.
        if (requestCode == 5 && resultCode == 4) {
            AttrValues values = data.getParcelableExtra("");
            if (values != null) {
                Property pro = list.get(index);
                pro.setCheckAttrValues(values);
                adapter.notifyDataSetChanged();
                if (big == null) {
                    return;
                }
                String key = pro.getKey();
                String attrID = pro.getAttrID();
                String attrValueID = values.getAttrValueID();
                // Path of attrID:valueID pairs joined by ">". For example, key "10:3", attrID "12"
                // and value "7" give "10:3>12:7". A row without a key, with attrID "10" and value
                // "3", gives "10:3".
                String pathValues;
                if (!TextUtils.isEmpty(key)) {
                    pathValues = key + ">" + attrID + ":" + attrValueID;
                } else {
                    pathValues = attrID + ":" + attrValueID;
                }
                // Any other row whose key path passes through this attribute came from an earlier
                // pick of it and is removed. The leading ">" anchors the match at an id start: for
                // attrID "12", key "12:7" becomes ">12:7" and matches, but ">112:7" does not.
                if (isFirst) {
                    List<Property> delete = new ArrayList<>();
                    for (int k = 0; k < list.size(); k++) {
                        Property p = list.get(k);
                        if (!TextUtils.isEmpty(p.getKey()))
                            if ((">" + p.getKey()).contains(">" + attrID + ":")) {
                                if (!pro.equals(p)) {
                                    delete.add(p);
                                }
                            }
                    }
                    list.removeAll(delete);
                } else {
                    // On the first pass, the subFids of every relation whose fid is this attribute
                    // name its child attributes. Rows with those ids are removed, except pro
                    // itself, e.g. rows prebuilt from attrlist.
                    isFirst = true;
                    List<String> delete = new ArrayList<>();
                    List<LevelAttrRel> levelList = big.getLevelAttrRelList();
                    if (levelList != null) {
                        for (int j = 0; j < levelList.size(); j++) {
                            LevelAttrRel level = levelList.get(j);
                            if (pro.getAttrID().equals(level.getFid())) {
                                delete.addAll(level.getSubFids());
                            }
                        }
                    }
                    List<Property> deleteP = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        Property p = list.get(i);
                        for (int j = 0; j < delete.size(); j++) {
                            if (p.getAttrID().equals(delete.get(j))) {
                                if (!pro.getAttrID().equals(p.getAttrID())) {
                                    deleteP.add(p);
                                }
                            }
                        }
                    }
                    list.removeAll(deleteP);
                    adapter.notifyDataSetChanged();
                }
                // Removing rows can shift pro's position, so index is read again. getAttr inserts
                // the new rows at index + 1.
                index = list.indexOf(pro);
                // A cascade request goes out only when this attribute is a fid or a subFid of some
                // relation. Both key branches send the same pathValues. The return after the first
                // match means at most one request per result.
                List<LevelAttrRel> levelList = big.getLevelAttrRelList();
                if (levelList != null) {
                    for (int i = 0; i < levelList.size(); i++) {
                        LevelAttrRel rel = levelList.get(i);
                        if (attrID.equals(rel.getFid())) {
                            if (!TextUtils.isEmpty(key)) {
                                getAttr(pathValues);
                            } else {
                                getAttr(pathValues);
                            }
                            return;
                        } else {
                            List<String> sub = rel.getSubFids();
                            for (int j = 0; j < sub.size(); j++) {
                                if (attrID.equals(sub.get(j))) {
                                    if (!TextUtils.isEmpty(key)) {
                                        getAttr(pathValues);
                                    } else {
                                        getAttr(pathValues);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the child attributes for a chosen path. Each becomes a row whose key is pathValues,
     * and that key is what the key-based pruning in onActivityResult later matches.
     */
    private void getAttr(final String pathValues) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("categoryId", categoryId);
        map.put("pathValues", pathValues);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/goods/queryCascadeAttr.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(RukuPropertyActivity.this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(RukuPropertyActivity.this.activity, checkNetword);
                ndv.showNoData();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {//-1:需要登录 1：成功 -4:提示需要登录
                try {
                    // dataResult is itself a JSON string, so it is parsed a second time into
                    // CategoryFeatures.
                    ResponseData<String> data = ResponseData.fromJson(responseInfo.result, String.class);
                    if ("1".equals(data.getRespCode())) {
                        String dataResult = data.getDataResult();
                        CategoryFeatures cf = GsonUtil.jsonToBean(dataResult, CategoryFeatures.class);
                        List<Feature> categoryFeatures = cf.getCategoryFeatures();
                        for (int i = 0; i < categoryFeatures.size(); i++) {
                            Feature fea = categoryFeatures.get(i);
                            Property p = new Property();
                            p.setName(fea.getName());
                            p.setAttrID(fea.getFid());
                            // Only isNeeded "N" makes a row optional. Any other value, null
                            // included, makes it required.
                            if ("N".equals(fea.getIsNeeded())) {
                                p.setRequired(false);
                            } else {
                                p.setRequired(true);
                            }

                            List<FeaIdValue> featureIdValues = fea.getFeatureIdValues();
                            ArrayList<AttrValues> attrValues = new ArrayList<>();
                            for (int j = 0; j < featureIdValues.size(); j++) {
                                FeaIdValue fv = featureIdValues.get(j);
                                // A vid of "-1" ends the value list, and it and every value after
                                // it are dropped. For example, vids "5", "6", "-1", "8" keep only
                                // 5 and 6.
                                if ("-1".equals(fv.getVid()))
                                    break;
                                AttrValues av = new AttrValues(fv.getVid(), fv.getValue());
                                attrValues.add(av);
                            }
                            p.setAttrValues(attrValues);
                            p.setKey(pathValues);
                            // contains uses Property equality, so a child already in the list is
                            // not added again.
                            if (!list.contains(p)) {
                                // Every insert at index + 1 pushes earlier inserts down. Children
                                // therefore appear under the clicked row in reverse response
                                // order: response A, B shows B then A.
                                list.add(index + 1, p);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else if ("-1".equals(data.getRespCode())) {
                        // Code "-1" means login is needed. After a successful secret login the
                        // same path is requested again; otherwise nothing further happens.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String key) {
                                if ("success".equals(key))
                                    getAttr(pathValues);
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                        ndv.showNoData();
                    }

                } catch (Exception e) {
                    // Any exception while parsing or building rows, such as a missing feature
                    // list, shows the no-data view.
                    ndv.showNoData();
                }
            }
        });
    }

    @OnClick({R.id.back, R.id.btn_save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_save:
                // The first required row that has no selection, or whose selection has an empty
                // name, stops the save with a "请输入" toast naming it. Optional rows never block.
                for (int i = 0; i < list.size(); i++) {
                    Property item = list.get(i);
                    AttrValues check = item.getCheckAttrValues();
                    if (item.isRequired() && check != null) {
                        if (TextUtils.isEmpty(check.getName())) {
                            CommonUtils.showMyToast(activity, "请输入" + item.getName());
                            return;
                        }
                    } else if (item.isRequired() && item.getCheckAttrValues() == null) {
                        CommonUtils.showMyToast(activity, "请输入" + item.getName());
                        return;
                    }
                }
                // One entry per row, in list order. A selected AttrValues is stamped in place with
                // its row's attribute id and name, and a row without a selection gets a new entry
                // with name "".
                ArrayList<AttrValues> valuelist = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    Property item = list.get(i);
                    AttrValues check = item.getCheckAttrValues();
                    if (check != null) {
                        check.setAttributeID(item.getAttrID());
                        check.setAttributeName(item.getName());
                        valuelist.add(check);
                    } else {
                        AttrValues check1 = new AttrValues();
                        check1.setName("");
                        check1.setAttributeID(item.getAttrID());
                        check1.setAttributeName(item.getName());
                        valuelist.add(check1);
                    }

                }
                Intent intent = new Intent();
                intent.putExtra("attr", valuelist);
                // Result code 1 carries the list under "attr". The back button finishes without
                // setting any result.
                setResult(1, intent);
                finish();
                break;
        }
    }


    //显示以前选择的条目
    private List<AttrValues> alreay = new ArrayList<>();

    /**
     * Applies the previous selection in attrlist to the loaded rows. An entry is applied when its
     * attributeID equals a row's attrID. Entries applied to no visible row are matched against
     * hidden properties, and matching hidden rows are appended. This expects attrlist and big to
     * be non-null.
     */
    private void set() {
        for (int i = 0; i < list.size(); i++) {
            Property p = list.get(i);
            for (int j = 0; j < attrlist.size(); j++) {
                AttrValues av = attrlist.get(j);
                if (p.getAttrID().equals(av.getAttributeID())) {
                    // With isFirstToPropterty set, the pick's own name is overwritten, so the
                    // returned value also changes in attrlist.
                    if (isFirstToPropterty) {
                        if (p.getName().equals("货号")) {
                            av.setName(huoHao);
                        }
                        if (p.getName().equals("商品条形码")) {
                            av.setName(goodTiaoMa);
                        }
                    }

                    alreay.add(av);
                    p.setCheckAttrValues(av);
                }
            }
        }
        List<AttrValues> left = new ArrayList<>();
        left.addAll(attrlist);
        // removeAll matches by AttrValues equality. What remains are picks whose attribute is not
        // among the loaded rows.
        left.removeAll(alreay);
        // A hidden attribute is appended only when a leftover pick names it, so hidden attributes
        // without an earlier value stay out of the list.
        List<Property> hide = big.getHide();
        for (int i = 0; i < hide.size(); i++) {
            Property p = hide.get(i);
            for (int j = 0; j < left.size(); j++) {
                AttrValues av = left.get(j);
                if (p.getAttrID().equals(av.getAttributeID())) {
                    p.setCheckAttrValues(av);
                    list.add(p);
                }

            }

        }


    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("categoryId", categoryId);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/goods/queryAttrDetail.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(RukuPropertyActivity.this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(RukuPropertyActivity.this.activity, checkNetword);
                ndv.showNoData();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {//-1:需要登录 1：成功 -4:提示需要登录
                try {
                    ResponseData<PropertyBig> data = ResponseData.fromJson(responseInfo.result, PropertyBig.class);
                    if ("1".equals(data.getRespCode())) {
                        // Merge mode keeps the rows built from the intent instead of clearing the
                        // list.
                        if (isFirstToPropterty) {
                            big = data.getDataResult();
                            List<Property> show = big.getShow();
                            if (show.size() != 0) {
                                ndv.hide();
                                for (int i = 0; i < show.size(); i++) {
                                    Property p = show.get(i);
                                    for (int j = 0; j < list.size(); j++) {
                                        Property pro = list.get(j);
                                        // An existing row with the same attrID takes the server's
                                        // required flag and choosable values but keeps its
                                        // selection.
                                        if (p.getAttrID().equals(pro.getAttrID())) {
                                            pro.setRequired(p.isRequired());
                                            pro.setAttrValues(p.getAttrValues());
                                        }
                                    }

                                    // Whether p counts as already present depends on Property
                                    // equality, not only on attrID.
                                    if (!list.contains(p)) {
                                        list.add(p);
                                    }
                                }

                                // Hidden attributes only refresh rows already present from the
                                // intent. They are never added here.
                                List<Property> hide = big.getHide();
                                for (int i = 0; i < hide.size(); i++) {
                                    Property p = hide.get(i);
                                    for (int j = 0; j < list.size(); j++) {
                                        Property pro = list.get(j);
                                        if (p.getAttrID().equals(pro.getAttrID())) {
                                            pro.setRequired(p.isRequired());
                                            pro.setAttrValues(p.getAttrValues());
                                        }
                                    }


                                }

                                //根据必填字段对显示的属性进行排序
                                Collections.sort(list, new Comparator<Property>() {
                                    @Override
                                    public int compare(Property property, Property t1) {

                                        // Required rows sort before optional ones.
                                        // Collections.sort is stable, so order within each group
                                        // is kept.
                                        if (!property.isRequired() && t1.isRequired()) {
                                            return 1;
                                        } else if (property.isRequired() && !t1.isRequired()) {
                                            return -1;
                                        }
                                        return 0;
                                    }
                                });
                                adapter.notifyDataSetChanged();
                            } else {
                                // With an empty show list the no-data view appears, and the list
                                // is left as it was.
                                ndv.showNoData();
                            }
                        } else {
                            big = data.getDataResult();
                            List<Property> local = big.getShow();

                            List<Property> red = new ArrayList<>();
                            for (int i = 0; i < local.size(); i++) {
                                Property p = local.get(i);
                                if (p.isRequired()) {
                                    red.add(p);
                                }
                            }
                            // Removes the required rows from the show list of big itself, leaving
                            // only the optional ones in local.
                            local.removeAll(red);
                            if (local.size() > 0 || red.size() > 0) {
                                ndv.hide();
                                // Clearing drops the rows built in onCreate. set then reapplies
                                // the earlier picks from attrlist.
                                list.clear();
                                list.addAll(red);
                                list.addAll(local);
                                // setHuohao runs before set, so an earlier pick for the same
                                // attribute replaces the value it wrote.
                                setHuohao();
                                if (attrlist != null && attrlist.size() > 0) {
                                    //显示以前选择的
                                    set();
                                }
                                adapter.notifyDataSetChanged();
                            } else if (local.size() == 0) {
                                ndv.showNoData();
                            }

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
    //设置货号与商品条形码

    private void setHuohao() {
        // Without isFirstToPropterty, any name containing "货号" matches, while the flagged path
        // needs an exact name. The barcode names must match exactly on both paths.
        if (!isFirstToPropterty) {
            for (int i = 0; i < list.size(); i++) {
                Property item = list.get(i);
                if (item.getName().contains("货号")) {
                    item.setCheckAttrValues(new AttrValues(huoHao));
                }
                if (item.getName().equals("商品条形码") || item.getName().equals("国际条码")) {
                    item.setCheckAttrValues(new AttrValues(goodTiaoMa));
                }
            }
        } else {

            for (int i = 0; i < list.size(); i++) {
                Property item = list.get(i);
                if (item.getName().equals("货号")) {
                    item.setCheckAttrValues(new AttrValues(huoHao));
                }
                if (item.getName().equals("商品条形码") || item.getName().equals("国际条码")) {
                    item.setCheckAttrValues(new AttrValues(goodTiaoMa));
                }
            }
        }
    }

}
