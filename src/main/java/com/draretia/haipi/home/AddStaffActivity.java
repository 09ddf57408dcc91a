/*
 * Collects a new staff member's name, phone, role and optional password, then posts them to the
 * staff-creation endpoint. onCreate fills the role spinner with a placeholder entry and loads a
 * cached permission list from SharedPreferences. It then requests the role list, which
 * getClientData appends behind the placeholder. The save button is disabled on tap, and
 * createStaff validates the form before sending; rejected input and failed requests re-enable it,
 * and a success closes the screen. Both requests read the response code the same way: "1" is
 * success, "-1" runs DownloadUtils.secretLogin and repeats the request once that reports
 * "success", and "-4" logs the user out.
 */
package com.draretia.haipi.home;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RootBean;
import com.draretia.haipi.entity.Staff;
import com.draretia.haipi.entity.StaffEntity;
import com.draretia.haipi.mine.SettingRolePermissionActivity;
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

/**
 * 创建员工
 */
public class AddStaffActivity extends BaseActivity {

    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.et_rePwd)
    private EditText et_rePwd;
    @ViewInject(R.id.spinner)
    private Spinner spinner;
    /**
     * Spinner rows: index 0 is the placeholder added in onCreate and fetched roles are appended
     * after it, so the spinner opens on the placeholder.
     */
    private List<Staff> clientList;
    private CommonAdapter<Staff> spinnerAdapter;
    @ViewInject(R.id.btn_save)
    private TextView btn_save;
    /**
     * Permission entries read from the cached "QUERY_USER_PERMISSION" JSON. It stays null when the
     * cache is empty or holds no entries, and then the add-role action reports no permission.
     */
    private List<RootBean> dataResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_staff);
        ViewUtils.inject(this);
        TextView tv_nameText = (TextView) findViewById(R.id.tv_nameText);
        TextView tv_phoneText = (TextView) findViewById(R.id.tv_phoneText);
        TextView tv_roleText = (TextView) findViewById(R.id.tv_roleText);
        // Each range ends before the trailing asterisk: "联系电话*" has five characters, so 0 to 4
        // covers the four label characters and leaves the asterisk out.
        tv_nameText.setText(CommonUtils.change("姓名*", 0, 2, "#000000"));
        tv_roleText.setText(CommonUtils.change("角色*", 0, 2, "#000000"));
        tv_phoneText.setText(CommonUtils.change("联系电话*", 0, 4, "#000000"));
        // Gives the phone field a numeric keyboard; createStaff still checks for exactly 11
        // characters.
        et_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        clientList = new ArrayList<>();
        // Placeholder role that has only a name. createStaff compares the selected item's name
        // against this same text to detect that no real role was chosen.
        clientList.add(new Staff("请选择角色"));
        spinnerAdapter = new CommonAdapter<Staff>(this, clientList, R.layout.spinner_item1) {
            @Override
            public void convert(ViewHolder helper, Staff item) {
                helper.setText(R.id.text_item1, item.getName());
            }
        };
        spinner.setAdapter(spinnerAdapter);
        // The cache is read only here, so permission changes saved later are not seen until the
        // screen is created again.
        String cache = (String) SPUtils.get(this, "QUERY_USER_PERMISSION", "");
        if (!TextUtils.isEmpty(cache)) {
            ResponseList<RootBean> data = ResponseList.fromJson(cache, RootBean.class);
            if (data != null && data.getDataResult() != null && data.getDataResult().size() > 0) {
                dataResult = data.getDataResult();
            }
        }
        // Runs after the adapter is attached, because its callback adds to clientList and notifies
        // spinnerAdapter.
        getClientData();
    }

    @OnClick({R.id.back, R.id.tv_sanjiao, R.id.tv_add, R.id.btn_save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Disabled before validation so repeated taps cannot send duplicate requests.
                // createStaff re-enables it on validation errors and failed requests.
                btn_save.setEnabled(false);
                createStaff();
                break;
            case R.id.tv_add://添加角色
                //判断权限 zhjsqx
                boolean hasPermission = false;
                // Scans every cached entry; one entry with the resource code "zhjsqx" is enough to
                // allow adding a role.
                if (dataResult != null && dataResult.size() > 0) {
                    for (int i = 0; i < dataResult.size(); i++) {
                        if (TextUtils.equals("zhjsqx", dataResult.get(i).getResCode())) {
                            hasPermission = true;
                        }
                    }
                }
                if (hasPermission) {
                    // Opens the role editor in "add" mode with no existing role passed in.
                    SettingRolePermissionActivity.open(AddStaffActivity.this, null, "add");
                } else {
                    CommonUtils.showMyToast(this, "暂无权限");
                }
                break;
            case R.id.tv_sanjiao:
                // Tapping the arrow view opens the spinner's dropdown as if the spinner itself
                // were tapped.
                spinner.performClick();
                break;
            case R.id.back:
                finish();
                break;
        }

    }

    /**
     * 创建员工
     */
    private void createStaff() {
        // Checks run in a fixed order and stop at the first failure with a toast: name, role,
        // phone present, phone exactly 11 characters, then the password pair. The password is
        // optional: both fields empty passes, and exactly one filled is rejected. When both are
        // filled they must match and pass CommonUtils.checkPwdDegree.
        String staffName = et_name.getText().toString();
        String phone = et_phone.getText().toString();
        Staff staff = (Staff) spinner.getSelectedItem();
        String pwd = et_pwd.getText().toString();
        String rePwd = et_rePwd.getText().toString();
        if (TextUtils.isEmpty(staffName)) {
            btn_save.setEnabled(true);
            CommonUtils.showToast(activity, "请输入姓名");
        } else if ("请选择角色".equals(staff.getName())) {
            btn_save.setEnabled(true);
            CommonUtils.showToast(activity, "请选择角色");
        } else if (TextUtils.isEmpty(phone)) {
            btn_save.setEnabled(true);
            CommonUtils.showToast(activity, "请输入联系电话");
        } else if (phone.length() != 11) {
            btn_save.setEnabled(true);
            CommonUtils.showToast(activity, "请输入11位电话号码");
        } else if (!TextUtils.isEmpty(pwd) && TextUtils.isEmpty(rePwd)) {
            btn_save.setEnabled(true);
            CommonUtils.showMyToast(activity, "请输入确认密码");
        } else if (TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(rePwd)) {
            btn_save.setEnabled(true);
            CommonUtils.showMyToast(activity, "请输入密码");
        } else {
            if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(rePwd)) {
                if (!pwd.equals(rePwd)) {
                    btn_save.setEnabled(true);
                    CommonUtils.showMyToast(activity, "密码输入不一致，请重新输入");
                    return;
                } else if (!CommonUtils.checkPwdDegree(pwd)) {
                    btn_save.setEnabled(true);
                    CommonUtils.showToast(this, getString(R.string.password_so_easy));
                    return;
                }
            }
            String url = "https://www.shop-api.example/sale/staff/createStaff.sjspx";
            Map<String, String> map = new HashMap<>();
            map.put("version", "1");
            map.put("staffName", staffName); //员工名称
            map.put("mobile", phone); //联系电话
            if (staff != null) {
                map.put("roleId", staff.getId()); //角色id
            }
            // Both password fields are always sent; they go as empty strings when the user left
            // the password blank.
            map.put("password", pwd); //密码
            map.put("rePassword", rePwd); //确认密码 password和rePassword一起提交
            // The map is complete before signing, and nothing is added to params afterwards.
            RequestParams params = CommonUtils.getSignRequest(map);
            HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A transport failure re-enables saving so the user can try again.
                            btn_save.setEnabled(true);
                            CommonUtils.showToast(activity, checkNetword);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                ResponseData<StaffEntity> data = ResponseData.fromJson(responseInfo.result, StaffEntity.class);
                                if ("1".equals(data.getRespCode())) {
                                    CommonUtils.showMyToast(AddStaffActivity.this.activity, "创建成功");
                                    // On success the screen closes, so the button is left
                                    // disabled.
                                    finish();
                                } else if ("-1".equals(data.getRespCode())) {
                                    // After secretLogin reports "success", createStaff runs again
                                    // from the start and re-reads and re-validates the current
                                    // form; the button stays disabled meanwhile.
                                    DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                                        @Override
                                        public void secretSuccess(String result) {
                                            if ("success".equals(result)) {
                                                createStaff();
                                            }
                                        }
                                    });
                                } else if ("-4".equals(data.getRespCode())) {
                                    // Code "-4" logs out without re-enabling the button.
                                    CommonUtils.logout(activity);
                                } else {
                                    btn_save.setEnabled(true);
                                    CommonUtils.showMyToast(activity, data.getRespMsg());
                                }

                            } catch (Exception e) {
                                // A response that cannot be parsed shows the same network-check
                                // message as a transport failure.
                                btn_save.setEnabled(true);
                                CommonUtils.showToast(activity, checkNetword);
                            }
                        }

                    });
        }
    }

    /**
     * 角色
     */
    private void getClientData() {
        //创建请求参数
        Map<String, String> map = new HashMap<>();
        // Fetches the role list, sending only the version field. Transport failures and parse
        // errors are ignored, which leaves just the placeholder in the spinner.
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop-api.example/sale/staff/findStaffRole.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        //发送post请求
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            ResponseList<Staff> data = ResponseList.fromJson(arg0.result, Staff.class);
                            if ("1".equals(data.getRespCode())) {
                                // Appends rather than replaces, keeping the placeholder at index
                                // 0; each successful call adds the returned roles again.
                                clientList.addAll(data.getDataResult());
                                spinnerAdapter.notifyDataSetChanged();
                            } else if ("-1".equals(data.getRespCode())) {
                                DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                                    @Override
                                    public void secretSuccess(String result) {
                                        if ("success".equals(result)) {
                                            getClientData();
                                        }
                                    }
                                });

                            } else if ("-4".equals(data.getRespCode())) {
                                CommonUtils.logout(activity);
                            } else {
                                // Any other code shows the server's message as a toast.
                                String message = data.getRespMsg();
                                CommonUtils.showMyToast(activity, message);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

}
