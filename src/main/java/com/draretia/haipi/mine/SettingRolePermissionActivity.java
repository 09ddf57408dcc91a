/*
 * Lets the user create or edit a role and pick which permission resources it holds. onCreate reads
 * an optional RolePermissionBean and a type string from the intent, then fetches the full resource
 * list from the server. Resources the bean already holds are marked checked, and the list is shown
 * in a two-column grid where each tap toggles an item's check flag. Saving posts the role name and
 * the checked resources as a JSON array to an add or an edit endpoint, chosen by the type. Both
 * requests handle response codes the same way: "1" succeeds, "-1" runs a background login and
 * retries on "success", "-4" logs out, and anything else shows the message and the no-data view.
 */
package com.draretia.haipi.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.adapter.SettingRoleAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RolePermissionBean;
import com.draretia.haipi.entity.RootBean;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the adapter's item-click listener, so taps on grid items come back to
 * onItemClickListener.
 */
public class SettingRolePermissionActivity extends BaseActivity implements SettingRoleAdapter.RecyclerViewOnItemClickListener {
    /**
     * Intent extra keys written by open and read back in onCreate.
     */
    public final static String TYPE = "TYPE";
    public final static String Role_Permission_Bean = "ROLE_PERMISSION_BEAN";
    @ViewInject(R.id.rcv_test)
    private RecyclerView recyclerView;
    /**
     * The full resource list from the server; each item's check flag is the selection state, which
     * the adapter shows and save reads.
     */
    private List<RootBean> allRootBean;
    private List<RootBean> selectRootBean;
    private SettingRoleAdapter adapter;
    /**
     * Stays null unless a non-empty TYPE extra is passed; save treats any value other than "add"
     * as an edit.
     */
    private String mType;
    /**
     * Null when creating a new role, which switches the title and skips pre-checking resources in
     * initView.
     */
    public RolePermissionBean permissionBean;
    @ViewInject(R.id.et_role_name)
    private EditText et_role_name;
    @ViewInject(R.id.tv_title) private TextView mTitle;
    private NoDataView ndv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_role_permission);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        ndv = new NoDataView(findViewById(R.id.nodata));
        permissionBean = (RolePermissionBean) intent.getSerializableExtra(Role_Permission_Bean);
        if(permissionBean == null){
            mTitle.setText("新增角色");
        }else{
            if(!TextUtils.isEmpty(permissionBean.getName())){
                et_role_name.setText(permissionBean.getName());
            }
            mTitle.setText("编辑角色");
        }
        if(!TextUtils.isEmpty(intent.getStringExtra(TYPE))){
            mType = intent.getStringExtra(TYPE);
        }
        // Allocated before the request starts because the success callback appends to allRootBean.
        allRootBean = new ArrayList<>();
        selectRootBean = new ArrayList<>();
        getAllPermission();
    }

    /**
     * Sends a signed POST with version 1. On code "1" with a non-empty list it appends the items
     * and builds the grid; a parse error shows the no-data view.
     */
    private void getAllPermission(){
        Map<String,String> map = new HashMap<>();
        map.put("version","1");
        RequestParams requestParams = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/permission/queryResourceList.sjspx?";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST,url,requestParams,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(activity,checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    ResponseList<RootBean> responseList = ResponseList.fromJson(responseInfo.result,RootBean.class);
                    String code = responseList.getRespCode();
                    if("1".equals(code)){
                        List<RootBean> rootBeans = responseList.getDataResult();
                        // An empty successful list builds no grid and leaves the no-data view
                        // unchanged.
                        if(rootBeans.size() > 0){
                            allRootBean.addAll(rootBeans);
                            initView();
                        }
                    }else if ("-1".equals(code)) {
                        // A "-1" code triggers a background login; only a "success" status repeats
                        // the whole fetch.
                        DownloadUtils.secretLogin(activity,new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String status) {
                                if("success".equals(status)){
                                    getAllPermission();
                                }
                            }
                        });
                    }else if("-4".equals(code)){
                        CommonUtils.logout(activity);
                    }else {
                        CommonUtils.showToast(activity,responseList.getRespMsg());
                        ndv.showNoData();
                    }

                }catch (Exception e){
                    ndv.showNoData();
                }

            }
        });


    }
    /**
     * Marks each server resource whose resCode matches one in the bean's resource list, then binds
     * the grid. For example, if the bean holds codes A and C out of A, B, C, then A and C start
     * checked. Duplicate matches just set true again.
     */
    private void initView(){
        //网格布局管理器，两列
        GridLayoutManager layoutManager = new GridLayoutManager(this,2, GridLayoutManager.VERTICAL,false);
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        if(allRootBean.size() > 0 && permissionBean != null && permissionBean.getResourceList() != null){
            for(int i = 0;i < allRootBean.size();i ++){
                for(int j = 0;j < permissionBean.getResourceList().size();j ++){
                    if(TextUtils.equals(allRootBean.get(i).getResCode(),permissionBean.getResourceList().get(j).getResCode())){
                        allRootBean.get(i).setCheck(true);
                    }
                }
            }
        }
        // The adapter gets the same list instance, so toggles made in onItemClickListener change
        // the objects that save later reads.
        adapter = new SettingRoleAdapter(this,allRootBean);
        //设置Adapter
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerViewOnItemClickListener(this);
        ndv.hide();
    }

    /**
     * Pass "add" as type for a new role; any other type makes save read permissionBean's id, so a
     * bean is needed in that case.
     */
    public static void open(Activity activity, RolePermissionBean permissionBean,String type) {
        Intent intent = new Intent(activity, SettingRolePermissionActivity.class);
        intent.putExtra(Role_Permission_Bean,permissionBean);
        intent.putExtra(TYPE,type);
        activity.startActivity(intent);
    }

    @OnClick({R.id.back,R.id.tv_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_save:
                // isEmpty checks only length, so a name made only of spaces still passes and is
                // saved.
                String role_name = et_role_name.getText().toString();
                if(TextUtils.isEmpty(role_name)){
                    CommonUtils.showMyToast(SettingRolePermissionActivity.this,"角色名称不能为空");
                }else{
                    save();
                }
                break;
            default:
                break;
        }
    }
    private void save(){
        Map<String,String> map = new HashMap<>();
        map.put("version","1");
        String url;
        // "add" goes to addRole without a roleId; every other type goes to editRole with the
        // bean's id as roleId.
        if(TextUtils.equals("add",mType)){
            url = "https://www.shop.example/sale/permission/addRole.sjspx?";
        }else{
            map.put("roleId",permissionBean.getId());
            url = "https://www.shop.example/sale/permission/editRole.sjspx?";
        }
        map.put("name",et_role_name.getText().toString());
        RequestParams requestParams = CommonUtils.getSignRequest(map);
        // Only checked items are sent, each as {"resCode":…, "resName":…}. If nothing is checked,
        // jsonResources is sent as "[]".
        JSONArray attrArr = new JSONArray();
        for (int i = 0; i < allRootBean.size(); i++) {
            RootBean rootBean = allRootBean.get(i);
            if (rootBean.isCheck()) {
                try {
                    JSONObject attrJson = new JSONObject();
                    attrJson.put("resCode", rootBean.getResCode());
                    attrJson.put("resName", rootBean.getResName());
                    attrArr.put(attrJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        requestParams.addBodyParameter("jsonResources",attrArr.toString());
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST,url,requestParams,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(activity,checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Unlike the fetch callback, this parse has no try/catch around it.
                ResponseList<Integer> responseList = ResponseList.fromJson(responseInfo.result,Integer.class);
                String code = responseList.getRespCode();
                if(TextUtils.equals("1",code)){
                    CommonUtils.showMyToast(SettingRolePermissionActivity.this,"保存成功");
                    finish();
                }else if ("-1".equals(code)) {
                    // After a successful background login, save runs again and rebuilds the name
                    // and resource list from the current screen state.
                    DownloadUtils.secretLogin(activity,new DownloadUtils.OnSecretSuccess() {
                        @Override
                        public void secretSuccess(String status) {
                            if("success".equals(status)){
                                save();
                            }
                        }
                    });
                }else if("-4".equals(code)){
                    CommonUtils.logout(activity);
                }else {
                    CommonUtils.showToast(activity,responseList.getRespMsg());
                    ndv.showNoData();
                }
            }

        });
    }
    //点击监听
    @Override
    public void onItemClickListener(int position) {
        // Changes only the in-memory flag; nothing reaches the server until save runs.
        boolean ischecked = allRootBean.get(position).isCheck();
        allRootBean.get(position).setCheck(!ischecked);
    }
}
