/*
 * Lets the user pick one of three ShiTuType levels through three check boxes that behave as a
 * radio group, then asks the server whether the chosen level is authorized before opening
 * NewShiTuiCategoryActivity. onCreateView injects the views, registers onCheckedChanged on every
 * box and builds the styled hint text. Tapping confirm calls isAuth for the checked level; when
 * the answer is not "Y", the flow falls through to getAuthUrl, which fetches an address and opens
 * it in AuthEstoreActivity. Both requests rerun themselves after a successful secret login on code
 * -1 and log the user out on code -4.
 */
package com.draretia.haipi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.huiyan.view.NewShiTuiCategoryActivity;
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

public class ShihuoFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.cb_basic)
    private CheckBox cb_basic;
    @ViewInject(R.id.cb_standard)
    private CheckBox cb_standard;
    @ViewInject(R.id.cb_exquisite)
    private CheckBox cb_exquisite;
    @ViewInject(R.id.tv_confirm)
    private TextView tv_confirm;
    @ViewInject(R.id.tv_hint)
    private TextView tv_hint;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay.
     */
    public ShihuoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shihuo, null);
        // The annotated fields stay null until this injection, so it has to run before any
        // listener is set or initHintText touches tv_hint.
        ViewUtils.inject(this, view);

        // All three boxes share one listener; onCheckedChanged tells them apart by view id.
        cb_basic.setOnCheckedChangeListener(this);
        cb_standard.setOnCheckedChangeListener(this);
        cb_exquisite.setOnCheckedChangeListener(this);

        initHintText();
        return view;
    }

    /**
     * 对提示文案进行处理
     */
    private void initHintText() {
        // The keys searched below must match substrings of this text exactly, or their spans are
        // skipped.
        String text = "1.使用精美版前，请购买3D扫描设备，点击购买\n" +
                "2.识别结果仅供参考，不作为准确性依据，为确保您发布商品的属性与货描相符，请务必在确保商品信息符合实际后再进行发布操作。";
        SpannableString spanStr = new SpannableString(text);
        String key1 = "点击购买";
        // lastIndexOf returns -1 when the key is absent, and the > 0 test also skips a match at
        // position 0; here every key sits mid-text, so all three spans are applied.
        int index1 = spanStr.toString().lastIndexOf(key1);
        if(index1 > 0){
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The purchase link goes straight to getAuthUrl for ELEGANT, without the
                    // isAuth check the confirm button performs.
                    getAuthUrl(ShiTuType.ELEGANT);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super applies the default link color and underline; the two calls after it
                    // override both.
                    super.updateDrawState(ds);
                    //设置文本颜色
                    ds.setColor(ContextCompat.getColor(getActivity() , R.color.base_color));
                    //去掉下划线
                    ds.setUnderlineText(false);
                }
            };
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the clickable range.
            spanStr.setSpan(span, index1, index1 + key1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String key2 = "识别结果仅供参考，不作为准确性依据，为确保您发布商品的属性与货描相符，";
        int index2 = spanStr.toString().lastIndexOf(key2);
        if(index2 > 0){
            // The second numbered line is split in two: this span colors the first part, and key3
            // below colors the rest red.
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.text_color_333333));
            spanStr.setSpan(span, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String key3 = "请务必在确保商品信息符合实际后再进行发布操作。";
        int index3 = spanStr.toString().lastIndexOf(key3);
        if(index3 > 0){
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.to_red));
            spanStr.setSpan(span, index3, index3 + key3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        tv_hint.setMovementMethod(LinkMovementMethod.getInstance());
        tv_hint.setText(spanStr, TextView.BufferType.SPANNABLE);
    }

    @OnClick({R.id.tv_confirm})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_confirm:
                // Checks run in the order basic, standard, elegant; if no box is checked, no
                // request is sent.
                if(cb_basic.isChecked()){
                    isAuth(ShiTuType.BASIC);
                }else if(cb_standard.isChecked()){
                    isAuth(ShiTuType.STANDARD);
                }else if(cb_exquisite.isChecked()){
                    isAuth(ShiTuType.ELEGANT);
                }
                break;
        }
    }

    private void getAuthUrl(final ShiTuType type) {
        String url;
        // Each level has its own endpoint; the default branch returns before any request is built.
        switch (type) {
            case BASIC:
                url = "https://www.shop.example/sale/eyesight/basic/queryAuthUrl.sjspx";
                break;
            case STANDARD:
                url = "https://www.shop.example/sale/eyesight/standard/queryAuthUrl.sjspx";
                break;
            case ELEGANT:
                url = "https://www.shop.example/sale/eyesight/elegant/queryAuthUrl.sjspx";
                break;
            default:
                return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        // The only body field is version=1, passed through getSignRequest before sending.
        RequestParams params = CommonUtils.getSignRequest(map);

        HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {


            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(getActivity(), "授权失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<String> data = ResponseData.fromJson(responseInfo.result, String.class);
                    String respCode = data.getRespCode();
                    // Code "1" means dataResult holds the address that AuthEstoreActivity receives
                    // under the "url" extra.
                    if ("1".equals(respCode)) {
                        String url = data.getDataResult();
                        Intent intent = new Intent(getActivity(), AuthEstoreActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else if ("-1".equals(respCode)) {
                        // Code "-1" starts a secret login; only the status "success" reruns this
                        // same request with the same type, so each further -1 reply triggers
                        // another login.
                        DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if("success".equals(loginStatus)){
                                    getAuthUrl(type);
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        // Code "-4" logs the user out instead of retrying.
                        CommonUtils.logout(getActivity());
                    } else {
                        // Any other code shows the server's own message.
                        CommonUtils.showToast(getActivity(), data.getRespMsg());
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * Asks the level's isAuth endpoint whether the user may use it, with the same signed version=1
     * body and the same -1/-4 handling as getAuthUrl.
     */
    private void isAuth(final ShiTuType type) {
        String url;
        switch (type) {
            case BASIC:
                url = "https://www.shop.example/sale/eyesight/basic/isAuth.sjspx";
                break;
            case STANDARD:
                url = "https://www.shop.example/sale/eyesight/standard/isAuth.sjspx";
                break;
            case ELEGANT:
                url = "https://www.shop.example/sale/eyesight/elegant/isAuth.sjspx";
                break;
            default:
                return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);

        HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {


            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(getActivity(), "请检查网络或联系客服");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<String> data = ResponseData.fromJson(responseInfo.result, String.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        String basicText = data.getDataResult();
                        // Only the exact text "Y" counts as authorized; any other result, null
                        // included, sends the user to getAuthUrl for that level.
                        if ("Y".equals(basicText)) {
                            Intent intent = new Intent(getActivity(), NewShiTuiCategoryActivity.class);
                            // The enum constant is stored as a Serializable extra, since every
                            // Java enum is Serializable.
                            intent.putExtra("type", type);
                            startActivity(intent);
                        }else{
                            getAuthUrl(type);
                        }
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if("success".equals(loginStatus)){
                                    // After a successful login the whole check reruns, so a "Y" or
                                    // non-"Y" answer is handled as on a first attempt.
                                    isAuth(type);
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(getActivity());
                    } else {
                        CommonUtils.showToast(getActivity(), data.getRespMsg());
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.cb_basic:
                if(isChecked){
                    cb_basic.setChecked(true);
                    tv_confirm.setText("使用基础版");
                    // Each setChecked(false) re-enters this method with isChecked false; that
                    // branch finds the newly checked box still on and does nothing.
                    cb_standard.setChecked(false);
                    cb_exquisite.setChecked(false);
                }else{
                    //当前没有任何cb选中时，默认基础版选中
                    if(!cb_standard.isChecked() && !cb_exquisite.isChecked()){
                        // Re-checking fires this method again with isChecked true, which reapplies
                        // the basic label and unchecks the others, which are already off, so no
                        // further events follow.
                        cb_basic.setChecked(true);
                    }
                }
                break;
            case R.id.cb_standard:
                if(isChecked){
                    cb_standard.setChecked(true);
                    tv_confirm.setText("使用标准版");
                    cb_basic.setChecked(false);
                    cb_exquisite.setChecked(false);
                }else{
                    // Unchecking the only checked box is undone here, so the standard box cannot
                    // be cleared by tapping it.
                    if(!cb_basic.isChecked() && !cb_exquisite.isChecked()){
                        cb_standard.setChecked(true);
                    }
                }
                break;
            case R.id.cb_exquisite:
                if(isChecked ){
                    cb_exquisite.setChecked(true);
                    tv_confirm.setText("使用精美版");
                    cb_basic.setChecked(false);
                    cb_standard.setChecked(false);
                }
                // Unlike the other two cases, this test runs whether or not isChecked is true;
                // when it is true, elegant is already on and the setChecked(true) call changes
                // nothing.
                if(!cb_basic.isChecked() && !cb_standard.isChecked()){
                    cb_exquisite.setChecked(true);
                }
                break;
        }
    }
}
