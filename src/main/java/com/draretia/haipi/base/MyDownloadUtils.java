/*
 * Uploads a list of local image files in one signed POST and hands the server's list of picture
 * names to an OnFinishUpload callback. Each file is decoded, recompressed in place and attached as
 * file0, file1 and so on in list order. On code "-1" the upload is retried after a successful
 * DownloadUtils.secretLogin; every other failure path reports null to the callback.
 */
package com.draretia.haipi.base;

import android.app.Activity;
import android.graphics.Bitmap;

import clipphoto.trimphoto.BitmapUtils;

import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.library.takepicture.Bimp;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDownloadUtils {
	/**
	 * 上传图片
	 * @param context
	 * @param list
	 */
	public static void uploadPics(final Activity context, final List<String> list, final OnFinishUpload onFinishUpload) {
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(params1);
		
		// Compression writes back to the same path, so the caller's files are replaced by their
		// compressed versions; an empty list still sends the request with no files.
		for (int i = 0; i < list.size(); i++) {
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			Bitmap bitmap = bitmapUtils.decodeFile(list.get(i));
			File compressFile=new File(list.get(i));
			//压缩
			Bimp.compressBmpToFile(bitmap, compressFile);
			params.addBodyParameter("file" + i,compressFile);
		}
		
		String uploadUrl="https://www.shop-server.example/sale/goods/uploadGoodsDetailImageAndroid.sjspx";
		
		HttpUtils httpUtils = XutilsHttpClient.getInstance(context);
		httpUtils.send(HttpRequest.HttpMethod.POST, uploadUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						System.out.println("上传图片onFailure："+msg);
						CommonUtils.showToast(context, "无法加载图片，请稍后重试");
						onFinishUpload.finishUpload(null);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ResponseList<String> responseList = ResponseList.fromJson(responseInfo.result, String.class);
						
							String responseCode = responseList.getRespCode();
								
								if ("1".equals(responseCode)) {
									List<String> picNames = responseList.getDataResult();
									if (onFinishUpload != null) {
										onFinishUpload.finishUpload(picNames);
									}
								} else if ("-1".equals(responseCode)) {
									DownloadUtils.secretLogin(context, new DownloadUtils.OnSecretSuccess() {
										@Override
										public void secretSuccess(String reLogin) {
											if ("success".equals(reLogin)) {
												// The retry runs the whole method again, so the
												// files are decoded and compressed a second time.
												uploadPics(context, list,onFinishUpload);
											} else {
												onFinishUpload.finishUpload(null);
											}
										}
									});
								} else {
									onFinishUpload.finishUpload(null);
									CommonUtils.showToast(context, responseList.getRespMsg());
								}
						} catch (Exception e) {
							onFinishUpload.finishUpload(null);
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Receives the picture names returned with code "1", or null on a network failure, another
	 * response code or an exception.
	 */
	public interface OnFinishUpload{
		public void finishUpload(List<String> picNames);
	}
}
