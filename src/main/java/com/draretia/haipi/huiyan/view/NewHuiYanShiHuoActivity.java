/*
 * Lets the user pick one of three recognition tiers (basic, standard, elegant) with three check
 * boxes that act as a single choice, then asks the server whether the account is authorized for
 * that tier. onCreate injects the views, registers this activity as the listener for all three
 * boxes, stores itself in the static activity field, and builds the styled hint text. A confirm
 * tap calls isAuth for the checked tier. An authorized result opens NewShiTuiCategoryActivity;
 * otherwise getAuthUrl fetches an authorization page address and opens it in AuthEstoreActivity.
 * Both requests handle response codes the same way: re-login and retry on -1, logout on -4, toast
 * otherwise.
 */
package com.draretia.haipi.huiyan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ShiTuType;
import com.draretia.haipi.mine.AuthEstoreActivity;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementing OnCheckedChangeListener lets the single onCheckedChanged method keep the three tier
 * boxes mutually exclusive.
 */
public class NewHuiYanShiHuoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.tv_confirm)
    private TextView tv_confirm;
    @ViewInject(R.id.tv_hint)
    private TextView tv_hint;
    @ViewInject(R.id.cb_basic)
    private CheckBox cb_basic;
    @ViewInject(R.id.cb_standard)
    private CheckBox cb_standard;
    @ViewInject(R.id.cb_exquisite)
    private CheckBox cb_exquisite;
    /**
     * Set in onCreate; the HTTP and re-login callbacks use it as the Context for intents, toasts
     * and logout, so it refers to the most recently created instance.
     */
    public static BaseActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_huiyan_shihuo);
        ViewUtils.inject(this);
        // All three boxes share one listener, and setChecked calls made inside it fire it again
        // for the box being changed; the branches rely on this.
        cb_basic.setOnCheckedChangeListener(this);
        cb_standard.setOnCheckedChangeListener(this);
        cb_exquisite.setOnCheckedChangeListener(this);
        activity = this;
        initHintText();
    }

    private void initHintText(){
        // The hint has two numbered points, and the spans below are placed by searching for fixed
        // substrings of this text, so changing the wording here without changing the match strings
        // drops that styling.
        String hint = "1.使用精美版前，请购买3D扫描设备，点击购买\n" +
                "2.识别结果仅供参考，不作为准确性依据，为确保您发布商品的属性与货描相符，请务必在确保商品信息符合实际后再进行发布操作。";
        SpannableString spanStr = new SpannableString(hint);
        String matchStr2 = "点击购买";
        // lastIndexOf finds the link phrase at the end of point 1; a span is only added for a
        // match past index 0, which holds for all three phrases because each one follows the
        // leading number.
        int index2 = spanStr.toString().lastIndexOf(matchStr2);
        if (index2>0) {
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The buy link always asks for the elegant tier's authorization page,
                    // whichever box is checked.
                    getAuthUrl(ShiTuType.ELEGANT);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    // The default drawing applies the link colour and underline first; the lines
                    // below then override both.
                    super.updateDrawState(ds);
                    //去掉连接的下划线
                    ds.setColor(ContextCompat.getColor(NewHuiYanShiHuoActivity.this,R.color.base_color));
                    ds.setUnderlineText(false);
                }
            };
            spanStr.setSpan(clickSpan,index2, index2 + matchStr2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        String matchStr3 = "识别结果仅供参考，不作为准确性依据，为确保您发布商品的属性与货描相符，";
        int index3 = spanStr.toString().lastIndexOf(matchStr3);
        if (index3>0) {
            // The first sentence of point 2 is drawn in text_color_333333 and the closing sentence
            // in to_red; the two match strings are adjacent, so together they cover point 2 after
            // its number.
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(this,R.color.text_color_333333));
            spanStr.setSpan(colorSpan1,index3, index3 + matchStr3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String matchStr4 = "请务必在确保商品信息符合实际后再进行发布操作。";
        int index4 = spanStr.toString().lastIndexOf(matchStr4);
        if (index4>0) {
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(this,R.color.to_red));
            spanStr.setSpan(colorSpan2,index4, index4 + matchStr4.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tv_hint.setMovementMethod(LinkMovementMethod.getInstance());
        tv_hint.setText(spanStr, TextView.BufferType.SPANNABLE);
    }

    @OnClick({R.id.back,R.id.tv_confirm})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tv_confirm:
                // Boxes are tested in basic, standard, elegant order; the listener keeps at most
                // one checked, so the first true one is the selection. If none is checked, no
                // request is sent.
                if (cb_basic.isChecked()){
                    isAuth(ShiTuType.BASIC);
                }else if (cb_standard.isChecked()){
                    isAuth(ShiTuType.STANDARD);
                }else if (cb_exquisite.isChecked()){
                    isAuth(ShiTuType.ELEGANT);
                }
                break;
        }
    }

    private void getAuthUrl(final ShiTuType type){
        // Enum values not listed in the switch return early, so the empty default is never used as
        // a URL.
        String authUrlStr = "";
        switch (type){
            case BASIC:
                authUrlStr = "https://www.store.example/sale/eyesight/basic/queryAuthUrl.sjspx";
                break;
            case STANDARD:
                authUrlStr = "https://www.store.example/sale/eyesight/standard/queryAuthUrl.sjspx";
                break;
            case ELEGANT:
                authUrlStr = "https://www.store.example/sale/eyesight/elegant/queryAuthUrl.sjspx";
                break;
            default:
                return;
        }
        final String authUrl = authUrlStr;
        // Only version=1 goes into the map; CommonUtils.getSignRequest turns it into the request
        // parameters.
        Map<String,String> map = new HashMap<String,String>();
        map.put("version","1");
        RequestParams params = CommonUtils.getSignRequest(map);
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, authUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Code 1 means dataResult holds the page address, which is passed to
                    // AuthEstoreActivity under the "url" extra.
                    ResponseData<String> data = ResponseData.fromJson(responseInfo.result,String.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)){
                        String urlStr = data.getDataResult();
                        Intent intent = new Intent(activity, AuthEstoreActivity.class);
                        intent.putExtra("url",urlStr);
                        startActivity(intent);
                    }
                    else if ("-1".equals(respCode)){
                        // Code -1 starts DownloadUtils.secretLogin, and only a "success" status
                        // repeats getAuthUrl with the same tier, so each further -1 starts another
                        // re-login round.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String status) {
                                if ("success".equals(status)){
                                    getAuthUrl(type);
                                }
                            }
                        });
                    }else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    }else{
                        CommonUtils.showToast(activity,data.getRespMsg());
                    }
                }catch (Exception e){}
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport failures show the checkNetword text, whereas isAuth shows its own
                // literal message.
                CommonUtils.showToast(activity,checkNetword);
            }
        });
    }
    /**
     * Asks the tier's isAuth endpoint whether the account may use that tier. Example: basic is
     * checked and the server returns code 1 with "N", so getAuthUrl(BASIC) runs and
     * AuthEstoreActivity opens; with "Y" the category screen opens instead, with the ShiTuType
     * under "type".
     */
    private void isAuth(final ShiTuType type){
        String authStr = "";
        switch (type){
            case BASIC:
                authStr = "https://www.store.example/sale/eyesight/basic/isAuth.sjspx";
                break;
            case STANDARD:
                authStr = "https://www.store.example/sale/eyesight/standard/isAuth.sjspx";
                break;
            case ELEGANT:
                authStr = "https://www.store.example/sale/eyesight/elegant/isAuth.sjspx";
                break;
            default:
                return;
        }
        final String authUrl = authStr;
        Map<String,String> map = new HashMap<String,String>();
        map.put("version","1");
        RequestParams params = CommonUtils.getSignRequest(map);
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, authUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<String> data = ResponseData.fromJson(responseInfo.result,String.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)){
                        String basicText = data.getDataResult();
                        if ("Y".equals(basicText)){
                            //调分类界面
                            Intent intent = new Intent(activity, NewShiTuiCategoryActivity.class);
                            intent.putExtra("type",type);
                            startActivity(intent);
                        }else{
                            getAuthUrl(type);
                        }
                    }
                    else if ("-1".equals(respCode)){
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String status) {
                                if ("success".equals(status)){
                                    // Retried with the captured type after a successful re-login.
                                    isAuth(type);
                                }
                            }
                        });
                    }else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    }else{
                        CommonUtils.showToast(activity,data.getRespMsg());
                    }
                }catch (Exception e){}
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity,"请检查网络或联系客服");
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps one box checked. Example: basic is checked and the user taps standard. This call
        // sets the standard label and unchecks basic, whose nested callback sees standard checked
        // and leaves basic off; elegant is already off, so its setChecked(false) changes nothing.
        // Tapping the checked basic box again fires with false while both others are off, so basic
        // is re-checked.
        switch (buttonView.getId()){
            case R.id.cb_basic:
                if (isChecked){
                    cb_basic.setChecked(true);
                    // The confirm label follows the selected tier; it only changes when a box
                    // becomes checked.
                    tv_confirm.setText("使用基础版");
                    cb_standard.setChecked(false);
                    cb_exquisite.setChecked(false);
                }else{
                    if (!cb_standard.isChecked() && !cb_exquisite.isChecked()){
                        cb_basic.setChecked(true);
                    }
                }
                break;
            case R.id.cb_standard:
                if (isChecked){
                    cb_standard.setChecked(true);
                    tv_confirm.setText("使用标准版");
                    cb_basic.setChecked(false);
                    cb_exquisite.setChecked(false);
                }else{
                    if (!cb_basic.isChecked() && !cb_exquisite.isChecked()){
                        cb_standard.setChecked(true);
                    }
                }
                break;
            case R.id.cb_exquisite:
                if (isChecked){
                    cb_exquisite.setChecked(true);
                    tv_confirm.setText("使用精美版");
                    cb_basic.setChecked(false);
                    cb_standard.setChecked(false);
                }
                // Runs for both states. After a check, the other two were just cleared, so this
                // re-checks a box that is already on. After an uncheck with nothing else on, the
                // box is turned back on.
                if (!cb_basic.isChecked() && !cb_standard.isChecked()){
                    cb_exquisite.setChecked(true);
                }
                break;
        }
    }
}
