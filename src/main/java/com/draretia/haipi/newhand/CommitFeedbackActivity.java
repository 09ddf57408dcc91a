/*
 * Collects a feedback text and posts it to the server, then acts on the reply code the server
 * sends back. A click on confirm first checks that the trimmed text is not empty, and only then
 * does feedback() build a signed POST. On reply code 1 the screen closes, on -1 a secret login
 * runs and the post is sent again, and on -4 the user is logged out.
 */
package com.draretia.haipi.newhand;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.SuccessBean;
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

public class CommitFeedbackActivity extends BaseActivity{
	@ViewInject(R.id.ed_feedback)private EditText ed_feedback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_feedback);
		ViewUtils.inject(this);
	}
	
	@OnClick({R.id.back,R.id.tv_confirm})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		// Whitespace-only input counts as empty after trim, so a toast is shown and no request is
		// sent.
		case R.id.tv_confirm:
			String content = ed_feedback.getText().toString().trim();
			if(TextUtils.isEmpty(content)){
				CommonUtils.showMyToast(this, "留言和建议不能为空");
				return;
			}
			feedback();
			break;
		}
	}
	
	/**
	 * 提交客户留言和建议
	 */
	private void feedback(){
		// The text is read again here rather than passed in, so a retry after the secret login
		// sends whatever the field holds at that time.
		String content = ed_feedback.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("content", content);
		// The map holds a fixed version of "1" plus the content, and CommonUtils turns it into
		// signed request parameters.
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.trade-portal.example/mobile/member/commit_feedback.jspx";
		HttpUtils util = XutilsHttpClient.getInstance(this);
		util.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A network-level failure only shows a toast; the screen stays open so the text
				// can be sent again.
				CommonUtils.showMyToast(CommitFeedbackActivity.this, "留言和建议反馈失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String result = arg0.result;
					ResponseData<SuccessBean> data = ResponseData.fromJson(result, SuccessBean.class);
					String respCode = data.getRespCode();
					if("1".equals(respCode)){
						CommonUtils.showMyToast(CommitFeedbackActivity.this, "留言和建议反馈成功");
						finish();
					}else if("-1".equals(respCode)){
						//密文登录
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String s) {
								// Only a "success" result triggers the resend; any other value
								// leads to no further action here.
								if("success".equals(s)){
									feedback();
								}
							}
						});
					}else if("-4".equals(respCode)){
						//重新登录
						CommonUtils.logout(activity);
					}else{
						CommonUtils.showToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
					CommonUtils.showToast(activity, e.getMessage());
				}
			}
		});
	}
}
