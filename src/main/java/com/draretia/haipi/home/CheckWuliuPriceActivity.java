/*
 * Shows a logistics company's images, taken from the company record fetched by the "expressId"
 * extra. The fee-standard pictures are always shown, and the company info pictures come first when
 * the "isMore" extra is true. The server sends each set as one string split on ';', and every part
 * is added as a full-width image under layout. The "no data" text appears when there are no images
 * or the response cannot be parsed.
 */
package com.draretia.haipi.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.WuliuIntro;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.lidroid.xutils.BitmapUtils;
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

public class CheckWuliuPriceActivity extends BaseActivity {
	@ViewInject(R.id.layout)
	private LinearLayout layout;
	@ViewInject(R.id.tv_noData)
	private TextView tv_noData;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/**
	 * Company id sent as "id" in the request; the title is replaced by the "companyName" extra
	 * only when that extra is non-empty.
	 */
	private String expressId;
	private boolean isMore;
	/**
	 * Image URLs in display order; created in onCreate before getWuliuPrice, because preData
	 * appends to it.
	 */
	private List<String> list;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_wuliu_price);
		ViewUtils.inject(this);
		expressId = getIntent().getStringExtra("expressId");
		isMore = getIntent().getBooleanExtra("isMore", false);
		bitmapUtils = new BitmapUtils(this);
		// Any image that fails to load shows this drawable instead.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
		String companyName = getIntent().getStringExtra("companyName");
		if (!TextUtils.isEmpty(companyName)) {
			tv_title.setText(companyName);
		}
		list = new ArrayList<>();
		getWuliuPrice();
	}

	/**
	 * Collects URLs from both fields and then adds one image view per URL. For example,
	 * "a.jpg;b.jpg" gives two images; split drops trailing empty parts, so "a.jpg;b.jpg;" also
	 * gives two.
	 */
	private void preData(WuliuIntro item) {
		if (isMore) {
			String companyInfoPic = item.getCompanyInfoPic();
			if (!TextUtils.isEmpty(companyInfoPic)) {
				String[] infoPics = companyInfoPic.split(";");
				for (int i = 0; i < infoPics.length; i++) {
					list.add(infoPics[i]);
				}
			}
		}
		String feeStandardPic = item.getFeeStandardPic();
		if (!TextUtils.isEmpty(feeStandardPic)) {
			String[] pics = feeStandardPic.split(";");
			for (int i = 0; i < pics.length; i++) {
				list.add(pics[i]);
			}
		}
		// Empty or missing fields leave the list empty, so only the no-data text is shown.
		if (list.size()==0) {
			tv_noData.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < list.size(); i++) {
			ImageView iv =new ImageView(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(lp);
			// With adjustViewBounds and a wrap-content height, each image fills the width and
			// takes the height its aspect ratio gives.
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			bitmapUtils.display(iv, list.get(i));
			layout.addView(iv);
		}
	}

	@OnClick({ R.id.back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private void getWuliuPrice() {
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		map.put("id", expressId);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale.example/sale/logisticsOrder/queryCompany.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String arg1) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							// The record is parsed as a single WuliuIntro; preData runs only when
							// the code is "1" and the record is present.
							ResponseData<WuliuIntro> mData = ResponseData
									.fromJson(info.result, WuliuIntro.class);
							if ("1".equals(mData.getRespCode())) {
								WuliuIntro item = mData.getDataResult();
								if (item != null) {
									preData(item);
								}
							} else if ("-1".equals(mData.getRespCode())) {
								// A "-1" code runs the secret login and repeats this request only
								// when the reason is "success".
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String reason) {
												if ("success".equals(reason)) {
													getWuliuPrice();
												}
											}
										});
							} else if ("-4".equals(mData.getRespCode())) {
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showMyToast(activity,
										mData.getRespMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							tv_noData.setVisibility(View.VISIBLE);
						}
					}
				});

	}

}
