/*
 * Shows the profile passed in through open() and lets the user edit real name, ID number and
 * email, change the avatar, or give up their role. Editing is driven by the tv_modify label. "修改"
 * unlocks the three fields and becomes "完成", and the next tap validates the fields and posts them,
 * relocking them on success. The avatar path runs from gallery or camera to the system crop
 * screen, then to a PNG on the SD card, then to an upload. The cropped bitmap is held in a field
 * so it can be shown after the upload or recycled after a failure. All three signed POST requests
 * share one pattern: "-1" runs a secret re-login and reruns the same request on "success", and
 * "-4" logs out.
 */
package com.draretia.haipi.huiyan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.User;
import com.draretia.haipi.library.takepicture.Bimp;
import com.draretia.haipi.util.AllCapTransformationMethod;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.ImageLoaderUtils;
import com.draretia.haipi.util.SDCardUtils;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述 : 新用户中心用户详细信息
 */
public class NewUserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * initView makes this visible only when the role code is not "boss"; no code here sets it
     * GONE, so its starting visibility comes from the layout.
     */
    @ViewInject(R.id.btn_relieveRole)
    private TextView btn_relieveRole;

    @ViewInject(R.id.et_name)
    private EditText et_name;

    @ViewInject(R.id.tv_role)
    private TextView tv_role;

    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;

    @ViewInject(R.id.et_idNumber)
    private EditText et_idNumber;

    @ViewInject(R.id.tv_shiMingRenZ)
    private TextView tv_shiMingRenZ;

    @ViewInject(R.id.et_email)
    private EditText et_email;

    /**
     * Its text doubles as the edit state: "修改" means the fields are locked, "完成" means they are
     * editable and the next tap submits them.
     */
    @ViewInject(R.id.tv_modify)
    private TextView tv_modify;

    @ViewInject(R.id.user_img)
    private ImageView user_img;

    /**
     * Read from the "user" extra in onCreate; when it is null, initView fills nothing and every
     * field keeps its layout value.
     */
    private User user;

    /**
     * The avatar source chooser; kept in a field so the camera and gallery cases of onClick can
     * dismiss it.
     */
    private AlertDialog dialog;

    /**
     * Cropped avatar from the crop result. It is shown in user_img when the upload succeeds and
     * recycled by clearBm on most failure paths.
     */
    private Bitmap bitmap;

    /**
     * Both are refreshed on each change to et_idNumber and used to remove the character just
     * typed.
     */
    private int editEnd; // 输入框光标结束位置
    private int editSart; // 输入框光标开始位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is stored by open(); the cast assumes a Serializable User was put under
        // "user".
        user = (User) getIntent().getSerializableExtra("user");
        setContentView(R.layout.activity_new_user_info);
        // Binds the @ViewInject fields and the @OnClick handler. It must come after setContentView
        // and before initView, which reads those fields.
        ViewUtils.inject(this);

        // 初始化界面
        initView();

        // 解决底部输入框不在弹出的软键盘之上
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        et_idNumber.setTransformationMethod(new AllCapTransformationMethod());// 实现所有字母转大写
        // The filter lets through 19 characters, one more than allowed, so that the watcher below
        // can catch the 19th, show the toast and trim it.
        et_idNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});// 不允许输入超过19个字符

        // 监听输入框文字变化
        et_idNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editSart = et_idNumber.getSelectionStart();
                editEnd = et_idNumber.getSelectionEnd();
                int glen = et_idNumber.getText().length();
                // Example: with 18 characters and the cursor at the end, typing a 19th gives glen
                // 19 and selection 19..19, so delete(18, 19) removes it and the cursor returns to
                // 18.
                if (glen > 18) {
                    CommonUtils.showToast(activity, "限18位以内");
                    s.delete(editSart - 1, editEnd); // 删除超过的一位
                    int tempSelection = editSart - 1;
                    // The trimmed text is set back, and the cursor is then restored because
                    // setting text moves the selection.
                    et_idNumber.setText(s);
                    et_idNumber.setSelection(tempSelection);// 恢复光标位置

                }
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        if (user != null) {
            TextView tv_username = (TextView) findViewById(R.id.tv_username);
            tv_username.setText(user.getUsername());

            et_name.setText(user.getRealname());
            tv_role.setText(user.getRoleName());
            tv_phone.setText(user.getMobile());
            et_idNumber.setText(user.getIdCard());
            // A literal "null" string in the email is shown as an empty field rather than as the
            // word.
            if (user.getEmail().equals("null")) {
                et_email.setText("");
            } else {
                et_email.setText(user.getEmail());
            }
            // Only certification status 2 counts as verified; the edit button is then hidden, so
            // verified details can't be changed on this screen.
            if (user.getCertification() == 2) {
                tv_modify.setVisibility(View.GONE);
                tv_shiMingRenZ.setText("已认证");
            } else {
                tv_modify.setVisibility(View.VISIBLE);
                tv_shiMingRenZ.setText("未认证");
            }

            String roleCode = user.getRoleCode();
            if (!"boss".equals(roleCode)) {
                btn_relieveRole.setVisibility(View.VISIBLE);
            }
            String logo = user.getLogo();
            // With no logo URL, the layout's default image stays in place.
            if (!TextUtils.isEmpty(logo)) {
                ImageLoader.getInstance().displayImage(logo, user_img, ImageLoaderUtils.forLogoImg());
            }
        }
    }

    /**
     * The annotation binds views in the activity layout. The chooser's camera and gallery views
     * live in the inflated dialog, so the layout_changeLogo case wires them to this same method by
     * hand.
     */
    @OnClick({R.id.back, R.id.et_name, R.id.et_email, R.id.tv_modify, R.id.layout_changeLogo,
            R.id.et_idNumber,R.id.btn_relieveRole, R.id.tv_gallery})
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回
                finish();
                break;

            case R.id.et_name:// 姓名
                // Tapping a field moves the cursor to the end of its text; the ID and email cases
                // below do the same.
                et_name.setSelection(et_name.getText().length());
                break;

            case R.id.et_idNumber:// 身份证号
                et_idNumber.setSelection(et_idNumber.getText().length());
                break;

            case R.id.et_email:// 邮箱
                et_email.setSelection(et_email.getText().length());
                break;

            case R.id.tv_modify:// 修改
                // The label's text is the state; any other text makes the tap do nothing.
                String s = tv_modify.getText().toString();
                if ("修改".equals(s)) {
                    tv_modify.setText("完成");
                    et_name.setTextColor(Color.parseColor("#000000"));
                    et_idNumber.setTextColor(Color.parseColor("#000000"));
                    et_email.setTextColor(Color.parseColor("#000000"));
                    et_name.setEnabled(true);
                    et_idNumber.setEnabled(true);
                    et_email.setEnabled(true);
                    et_name.setSelection(et_name.getText().length());
                    et_idNumber.setSelection(et_idNumber.getText().length());
                } else if ("完成".equals(s)) {
                    // 提交到服务器
                    submitChange();
                }
                break;

            case R.id.layout_changeLogo:// 头像
            {
                View view = View.inflate(NewUserInfoActivity.this, R.layout.custom_dialog, null);
                // Each tap builds a new dialog and replaces the field, so dismiss in the camera
                // and gallery cases closes the latest one.
                dialog = new AlertDialog.Builder(NewUserInfoActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();

                View tv_camera = view.findViewById(R.id.tv_camera);
                tv_camera.setOnClickListener(this);
                View tv_gallery = view.findViewById(R.id.tv_gallery);
                tv_gallery.setOnClickListener(this);

                dialog.setView(view);
                dialog.show();
            }
            break;
            case R.id.btn_relieveRole:
                showRelieveDialog();
                break;
            case R.id.tv_gallery: // 相册
                dialog.dismiss();
                // Request code 1 sends the picked image to the gallery case of onActivityResult.
                Intent intent_gallery = new Intent(Intent.ACTION_PICK, null);
                intent_gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent_gallery, 1);
                break;

            case R.id.tv_camera: // 相机
                dialog.dismiss();
                Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to head.jpg at the external storage root; the camera case of
                // onActivityResult reads the same path, so the two must stay in step.
                intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/head.jpg")));
                startActivityForResult(intent_camera, 2);
                break;
        }
    }

    /**
     * 显示解除角色弹窗
     */
    private void showRelieveDialog(){
        // Only the positive button sends the request; cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确认解除角色？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                relieveRole();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 解除身份
     */
    private void relieveRole(){
        // 获取签名请求
        Map<String, String> map = new HashMap<>();
        // The only field put into the map is the version; the request carries nothing else apart
        // from what getSignRequest adds.
        map.put("version", "1");/* 版本 */
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.mall.example/sale/staff/removeStaff.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        // Response codes: "1" ends this screen and logs out. "-1" re-checks the login and retries
        // after "success", and each further "-1" repeats that cycle. "-4" logs out. Any other code
        // shows the server's message, and parse errors are dropped without a message.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;

                try {
                    ResponseData<String> data = ResponseData.fromJson(json, String.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        finish();
                        CommonUtils.showMyToast(activity,"解除成功");
                        // 注销
                        CommonUtils.logout(activity);
                    } else if ("-1".equals(respCode)) {
                        // 检测密码是否修改
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String status) {
                                if ("success".equals(status)) {
                                    // 重新提交信息
                                    relieveRole();
                                }

                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 提交修改的信息到服务器
     */
    private void submitChange() {
        String realname = et_name.getText().toString();
        String id = et_idNumber.getText().toString();
        String email = et_email.getText().toString();

        // Checks run in order and stop at the first failure, so at most one toast shows and
        // nothing is sent.
        if (TextUtils.isEmpty(realname)) {
            CommonUtils.showToast(this, "姓名不能为空");
        } else if (TextUtils.isEmpty(id)) {
            CommonUtils.showToast(this, "身份证号不能为空");
        } else if (!id.matches("(^\\d{17}(\\d|X|x)$)|(^\\d{15}$)")) {
            CommonUtils.showToast(this, "请输入有效的身份证号");
        } else if (!TextUtils.isEmpty(email) && !email.matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")){
            CommonUtils.showToast(this, "请输入有效的邮箱");
        }else {
            // 获取签名请求
            Map<String, String> map = new HashMap<>();
            map.put("version", "1");/* 版本 */
            // Transformation methods change only the displayed text, so the ID is upper-cased
            // before it is sent.
            map.put("idCard", id.toUpperCase());
            map.put("realName", realname);
            // Email is sent even when it is empty.
            map.put("email", email);

            RequestParams params = CommonUtils.getSignRequest(map);
            // This is the same endpoint the avatar upload in commit uses; that upload sends the
            // logo file instead of these fields.
            String url = "https://www.mall.example/mobile/member/userinfo_update.jspx";
            HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    CommonUtils.showToast(activity, checkNetword);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String json = responseInfo.result;

                    try {
                        JSONObject jb = new JSONObject(json);
                        String respCode = jb.getString("respCode");
                        String respMsg = jb.getString("respMsg");
                        // On success the fields return to the grey, disabled look and the label to
                        // "修改", which ends the edit state.
                        if ("1".equals(respCode)) {
                            CommonUtils.showToast(activity, "修改信息成功");
                            et_name.setTextColor(Color.parseColor("#8F9194"));
                            et_idNumber.setTextColor(Color.parseColor("#8F9194"));
                            et_email.setTextColor(Color.parseColor("#8F9194"));
                            et_idNumber.setEnabled(false);
                            et_name.setEnabled(false);
                            et_email.setEnabled(false);
                            tv_modify.setText("修改");
                        } else if ("-1".equals(respCode)) {
                            // 检测密码是否修改
                            DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                                @Override
                                public void secretSuccess(String status) {
                                    // The retry re-reads the fields and reruns validation, so it
                                    // sends whatever they hold at that moment.
                                    if ("success".equals(status)) {
                                        // 重新提交信息
                                        submitChange();
                                    }

                                }
                            });
                        } else if ("-4".equals(respCode)) {
                            CommonUtils.logout(activity);
                        } else {
                            CommonUtils.showToast(activity, respMsg);
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a missing respCode or respMsg key that
                        // makes getString throw, shows the generic failure toast.
                        CommonUtils.showToast(activity, "修改信息失败");
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes: 1 is the gallery pick, 2 is the camera shot and 3 is the crop result. The
        // first two both go on to cropping when they return a picture.
        switch (requestCode) {
            case 1: // 相册
                // The gallery case is gated on returned data rather than on resultCode.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;

            case 2: // 相机
            if (resultCode == RESULT_OK) {// 拍照并且保存；取消时没有照片可裁剪
                // This is the same file the camera intent was told to write.
                File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                startPhotoZoom(Uri.fromFile(temp));
            }
            break;

            case 3: // 裁剪结果
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The crop screen returns the image inline under "data" because
                        // startPhotoZoom asks for return-data.
                        bitmap = extras.getParcelable("data");
                        File file = new File(SDCardUtils.getSDCardPath() + "headfile.png");
                        Bimp.compressBmpToFile(bitmap, file);
                        commit(file);
                    }
                }
                break;
            default:

                break;
        }
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 150 by 150, returned inline, under
     * request code 3 so that onActivityResult uploads it.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪切
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪切图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("circleCrop",true); // 圆圈裁剪
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * 上传头像
     *
     * @param file 文件
     */
    protected void commit(final File file) {
        // 获取签名请求
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");/* 版本 */
        RequestParams params = CommonUtils.getSignRequest(map);

        // The file goes as a multipart body part named "logo" alongside the signed fields.
        params.addBodyParameter("logo", file);
        String url = "https://www.mall.example/mobile/member/userinfo_update.jspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
                clearBm();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jb = new JSONObject(json);
                    String respCode = jb.getString("respCode");
                    String respMsg = jb.getString("respMsg");
                    if ("1".equals(respCode)) {
                        CommonUtils.showToast(activity, "修改头像成功");
                        // Shows the kept bitmap instead of reloading from the server; this path
                        // does not recycle it.
                        user_img.setImageBitmap(bitmap);
                    }else if ("-1".equals(respCode)) {
                        // 检测密码是否修改
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String status) {
                                if ("success".equals(status)) {
                                    // The same file is resent, and the bitmap stays in memory
                                    // until a later result.
                                    commit(file);
                                }

                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, respMsg);
                        // Server errors, network failures and parse failures free the bitmap; the
                        // "-1" and "-4" paths leave it.
                        clearBm();
                    }
                } catch (Exception e) {
                    clearBm();
                }
            }
        });
    }

    /**
     * 释放bitmap
     */
    private void clearBm(){
        // The guard avoids recycling twice, and nulling the field makes later calls skip it;
        // System.gc only requests a collection.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }

    /**
     * 打开新用户详细信息界面
     * @param activity 上一个Activity
     * @param user 用户信息
     */
    public static void open(Activity activity,User user){
        // onCreate reads this back with getSerializableExtra, so User has to travel as a
        // Serializable.
        Intent intent = new Intent(activity,NewUserInfoActivity.class);
        intent.putExtra("user",user);
        activity.startActivity(intent);
    }


}
