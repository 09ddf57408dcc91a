/*
 * Takes a photo with the camera or picks one from the gallery, then prepares it and uploads it for
 * recognition. Both sources end in the same external file: the camera writes there directly, and
 * onActivityResult copies a gallery pick into it before calling recognise. recognise decodes the
 * file, rotates it upright, writes an upload copy, shows a modal progress dialog and calls upload.
 * upload's callback dismisses that dialog on every path except a successful re-login, where it
 * calls upload again with the same file.
 */
package com.draretia.haipi.cuscamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ShiHuoEntity;
import com.draretia.haipi.entity.ShiTuType;
import com.draretia.haipi.util.CameraUtils;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the recognition camera (识图拍照), a device screen: takes the picture with the host's camera or
 * gallery, uploads it to the tier's uploadImage and hands the analysis' answer (recognition id, category, 货号,
 * attributes) on to ShituFastRukuActivity.
 */
public class PhotographActivity extends BaseActivity {

	/**
	 * Public static handle set in onCreate; the upload callbacks use it as their Context for
	 * toasts, intents and re-login.
	 */
	public static Activity activity;

	private final int REQUEST_CAMERA = 22;
	private final int REQUEST_GALLERY = 23;
	/**
	 * One fixed path for every photo, so each capture or gallery copy overwrites the previous one.
	 */
	private final String filePath = Environment.getExternalStorageDirectory() + "/haipi_photograph.jpg";
	private ShiTuType type;
	private String categoryID;
	private ProgressDialog pdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photograph);
		ViewUtils.inject(this);
		activity = this;
		// type picks the upload endpoint in upload; categoryID is sent with the image and
		// forwarded to the next screen.
		type = (ShiTuType) getIntent().getSerializableExtra("type");
		categoryID = getIntent().getStringExtra("categoryID");
	}

	@OnClick({ R.id.back, R.id.btn_takePhoto, R.id.btn_choosePhoto })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_takePhoto:// 拍照
			CameraUtils.openCamera(this, new File(filePath), REQUEST_CAMERA);
			break;
		case R.id.btn_choosePhoto:// 相册
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pick, REQUEST_GALLERY);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker returns here without recognising anything.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			// 相册图片复制到拍照文件，之后与拍照同样处理
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(filePath)) {
				// Copies in 8 KB chunks until read returns -1; try-with-resources closes both
				// streams even if the copy throws.
				byte[] b = new byte[8 * 1024];
				int len;
				while ((len = in.read(b)) != -1) {
					out.write(b, 0, len);
				}
			} catch (Exception e) {
				// A failed copy returns before recognise, so no upload is attempted.
				CommonUtils.showToast(activity, "图片读取失败");
				return;
			}
		}
		if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY) {
			recognise();
		}
	}

	/**
	 * 按拍照方向转正、压缩后上传识别
	 */
	private void recognise() {
		final File file;
		try {
			Bitmap bitmap = ImageTools.compressBySize(filePath, 1440, 1440);
			int degree = ImageTools.readPictureDegree(filePath);
			// Only a non-zero angle costs a new bitmap; the Matrix rotation swaps dimensions, e.g.
			// 1440 x 1080 turned by 90 becomes 1080 x 1440.
			if (degree != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			file = new File(ImageTools.compressImage(bitmap, getCacheDir().getPath(), "haipi_shitu_upload.jpg", 100));
		} catch (Exception e) {
			// Any decode, rotate or write error stops here, before the progress dialog exists, so
			// there is nothing to dismiss.
			CommonUtils.showToast(activity, "图片读取失败");
			return;
		}
		// The last argument false makes the dialog non-cancelable, so it stays until a callback
		// dismisses it.
		pdDialog = ProgressDialog.show(this, "", "正在识别，请稍后……", true, false);
		upload(file);
	}

	private void upload(final File file) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("categoryID", categoryID);
		RequestParams params = CommonUtils.getSignRequest(map);
		// The file is added as a multipart body part named image after getSignRequest has built
		// the params from the map.
		params.addBodyParameter("image", file);
		String url = null;
		// Each ShiTuType tier posts to its own uploadImage path; the three URLs differ only in the
		// tier segment.
		switch (type) {
		case BASIC:
			url = "https://www.shop.example/sale/eyesight/basic/uploadImage.sjspx";
			break;
		case STANDARD:
			url = "https://www.shop.example/sale/eyesight/standard/uploadImage.sjspx";
			break;
		case ELEGANT:
			url = "https://www.shop.example/sale/eyesight/elegant/uploadImage.sjspx";
			break;
		}
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				pdDialog.dismiss();
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseData<ShiHuoEntity> data = ResponseData.fromJson(responseInfo.result, ShiHuoEntity.class);
					String code = data.getRespCode();
					// respCode 1 means success; -1 starts secretLogin and a retry; -4 logs the
					// user out; any other code shows respMsg.
					if ("1".equals(code)) {
						pdDialog.dismiss();
						Intent intent = new Intent(activity, ShituFastRukuActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("", data.getDataResult());
						intent.putExtra("categoryID", categoryID);
						startActivity(intent);
					} else if ("-1".equals(code)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String status) {
								if ("success".equals(status)) {
									// Retries with the already compressed file and leaves the
									// progress dialog up for the new request.
									upload(file);
								} else {
									pdDialog.dismiss();
								}
							}
						});
					} else if ("-4".equals(code)) {
						pdDialog.dismiss();
						CommonUtils.logout(activity);
					} else {
						pdDialog.dismiss();
						CommonUtils.showMyToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
					// Bad JSON or any other error in this handler only closes the dialog, with no
					// message.
					pdDialog.dismiss();
				}
			}
		});
	}
}
