/*
 * Shows the profile of the User passed in the intent under "user", lets the holder edit name, ID
 * number and email, replace the avatar and give up their role. The tv_modify label acts as the
 * edit-mode flag: "修改" unlocks the fields and "完成" validates and submits them. The avatar path
 * runs gallery (request 1) or camera (request 2), then a square crop (request 3), then a PNG file
 * upload; the bitmap field carries the cropped image from the crop result to the upload callback.
 * Every request handles respCode the same way: "1" success, "-1" silent re-login and retry, "-4"
 * logout, anything else shows the server message.
 */
package com.draretia.haipi.mine;

import android.annotation.SuppressLint;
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
 * 个人信息
 * 
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.user_img)
	private ImageView user_img;  // 头像
	@ViewInject(R.id.et_name)
	private EditText et_name;  // 姓名
	@ViewInject(R.id.et_idNumber)
	private EditText et_idNumber; // 身份证号码
	@ViewInject(R.id.et_email)
	private EditText et_email; // 邮箱
	@ViewInject(R.id.tv_shiMingRenZ)
	private TextView tv_shiMingRenZ;  // 实名认证
	@ViewInject(R.id.tv_role)
	private TextView tv_role; // 角色
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone; // 手机号
	@ViewInject(R.id.tv_modify)
	private TextView tv_modify; //修改
	@ViewInject(R.id.btn_relieveRole)
	private TextView btn_relieveRole; // 解除角色
	
	/**
	 * Read from the intent in onCreate; when absent, initView fills nothing and the layout's own
	 * texts stay.
	 */
	private User user;
	/**
	 * Cropped avatar from request 3; shown on upload success, recycled by clearBm on failure
	 * paths.
	 */
	private Bitmap bitmap;
	/**
	 * Avatar-source dialog built in the layout_changeLogo case; the gallery and camera cases
	 * dismiss it, so they rely on it having been shown first.
	 */
	private AlertDialog dialog;
	/**
	 * Cursor bounds captured in afterTextChanged to remove the character just typed when the ID
	 * exceeds 18.
	 */
	private int editSart;
	private int editEnd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		user = (User) getIntent().getSerializableExtra("user");
		setContentView(R.layout.activity_user_info);
		ViewUtils.inject(this);
		
		initView();
		// 弹出键盘问题
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		//输入小写转成大写
		et_idNumber.setTransformationMethod(new AllCapTransformationMethod());
		// The cap of 19 lets a 19th character reach afterTextChanged, where the watcher warns and
		// removes it, so the field never keeps more than 18.
		et_idNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
		et_idNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				//	判断输入位数
				editSart = et_idNumber.getSelectionStart();
				editEnd = et_idNumber.getSelectionEnd();
				// Example: with 18 characters and the cursor at the end, typing one more puts the
				// cursor at 19; delete(18, 19) drops it and the cursor is set back to 18. The
				// setText call fires this watcher again, but the length is then 18, so nothing
				// repeats.
				if (et_idNumber.getText().length() > 18) {
					CommonUtils.showToast(activity, "限18位以内");
					s.delete(editSart-1, editEnd);
					int tempSelection=editSart-1;
					et_idNumber.setText(s);
					et_idNumber.setSelection(tempSelection);
				}
			}
		});
	}

	private void initView() {
		if (user != null) {
			((TextView)findViewById(R.id.tv_username)).setText(user.getUsername());
			et_name.setText(user.getRealname());
			tv_role.setText(user.getRoleName());
			tv_phone.setText(user.getMobile());
			et_idNumber.setText(user.getIdCard());
			// The server can send the literal text "null" for a missing email; it is shown as an
			// empty field.
			if (user.getEmail().equals("null")) {
				et_email.setText("");
			} else {
				et_email.setText(user.getEmail());
			}
			// Status 2 means verified; the modify button is hidden then, so verified details
			// cannot be edited here.
			if (user.getCertification() == 2) { // 2已认证
				tv_modify.setVisibility(View.GONE);
				tv_shiMingRenZ.setText("已认证");
			} else {
				tv_modify.setVisibility(View.VISIBLE);
				tv_shiMingRenZ.setText("未认证");
			}
			
			String roleCode = user.getRoleCode();
			// Any role other than "boss" gets the remove-role button; for "boss" its layout
			// visibility is left as is.
			if (!"boss".equals(roleCode)) {
				btn_relieveRole.setVisibility(View.VISIBLE);
			}
			
			String logo = user.getLogo();
			if (!TextUtils.isEmpty(logo)) {
				ImageLoader.getInstance().displayImage(logo, user_img, ImageLoaderUtils.forLogoImg());
			}
		}
	}

	/**
	 * tv_camera is not listed because it only exists in the avatar dialog and gets this listener
	 * there.
	 */
	@OnClick({R.id.back,R.id.et_name,R.id.et_email,R.id.tv_modify,R.id.layout_changeLogo,R.id.et_idNumber,R.id.btn_relieveRole
		,R.id.tv_gallery})
	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.et_name:
			// Tapping a field moves the cursor to the end of its text.
			et_name.setSelection(et_name.getText().length());
			break;
		case R.id.et_email:
			et_email.setSelection(et_email.getText().length());
			break;
		case R.id.et_idNumber:
			et_idNumber.setSelection(et_idNumber.getText().length());
			break;
		case R.id.tv_modify: // 修改个人信息，以及提交个人信息
			String text = tv_modify.getText().toString();
			// A failed validation in submitChange leaves the label at "完成", so the fields stay
			// editable until the server reports success.
			if ("修改".equals(text)) {
				tv_modify.setText("完成");
				et_name.setTextColor(Color.parseColor("#000000"));
				et_idNumber.setTextColor(Color.parseColor("#000000"));
				et_email.setTextColor(Color.parseColor("#000000"));
				et_name.setEnabled(true);
				et_idNumber.setEnabled(true);
				et_email.setEnabled(true);
				et_name.setSelection(et_name.getText().length());
				et_idNumber.setSelection(et_idNumber.getText().length());
			} else if ("完成".equals(text)) {
				submitChange();
			}
			break;
		case R.id.layout_changeLogo:  // 修改头像
			View view = View.inflate(UserInfoActivity.this,
					R.layout.custom_dialog, null);
			dialog = new AlertDialog.Builder(UserInfoActivity.this, 3).create();
			// Both dialog options route back into this onClick.
			view.findViewById(R.id.tv_camera).setOnClickListener(this);
			view.findViewById(R.id.tv_gallery).setOnClickListener(this);

			dialog.setView(view);
			dialog.show();
			break;
		case R.id.btn_relieveRole:  // 解除角色
			showRelieveDialog();
			break;
		case R.id.tv_gallery:  // 相册
			dialog.dismiss();
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
			intentFromGallery.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Request code 1 sends the picked image URI to the crop step in onActivityResult.
			startActivityForResult(intentFromGallery, 1);
			break;
		case R.id.tv_camera:
			dialog.dismiss();
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The camera writes the full picture to head.jpg at the external storage root; case 2
			// of onActivityResult reads that same file back.
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "/head.jpg")));
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}
	
	private void showRelieveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确认解除角色？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				relieveRole();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	/**
	 * 解除角色
	 */
	private void relieveRole() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		// Only the version field is sent; CommonUtils.getSignRequest turns the map into the
		// request params.
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale.example/sale/staff/removeStaff.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> res) {
				try {
					ResponseData<String> data = ResponseData.fromJson(res.result, String.class);
					if ("1".equals(data.getRespCode())) {
						// On success the screen closes and the session is logged out.
						finish();
						CommonUtils.showMyToast(activity, "解除成功");
						CommonUtils.logout(activity);
					} else if ("-1".equals(data.getRespCode())) {
						// On "-1" a silent re-login runs and, if it reports "success", the same
						// request is sent again.
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String result) {
								if ("success".equals(result)) {
									relieveRole();
								}
							}
						});
					} else if ("-4".equals(data.getRespCode())) { // 退出登陆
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
	 * 修改用户信息
	 */
	private void submitChange() {
		String realname = et_name.getText().toString();
		String id = et_idNumber.getText().toString();
		String email = et_email.getText().toString();
		// Checks run in order and only the first failure is shown; nothing is sent until all pass.
		if (TextUtils.isEmpty(realname)) {
			CommonUtils.showToast(this, "姓名不能为空");
		} else if (TextUtils.isEmpty(id)) {
			CommonUtils.showToast(this, "身份证号不能为空");
		} else if (!id.matches("(^\\d{17}(\\d|X|x)$)|(^\\d{15}$)")) {
			CommonUtils.showToast(this, "请输入有效的身份证号");
		} else if (!TextUtils.isEmpty(email)
				&& !email.matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
			CommonUtils.showToast(this, "请输入有效的邮箱");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("version", "1");
			// The field may hold a lowercase x, which the pattern accepts; it is sent uppercased.
			map.put("idCard", id.toUpperCase());
			map.put("realName", realname);
			map.put("email", email);
			RequestParams params = CommonUtils.getSignRequest(map);
			String url = "https://www.wholesale.example/mobile/member/userinfo_update.jspx";
			HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					CommonUtils.showToast(activity, checkNetword);
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> res) {
					try {
						// A body without respCode or respMsg throws here and ends in the "修改信息失败"
						// toast.
						JSONObject jb = new JSONObject(res.result);
						String respCode = jb.getString("respCode");
						String respMsg = jb.getString("respMsg");
						if ("1".equals(respCode)) {
							CommonUtils.showToast(activity, "修改信息成功");  // 1修改成功
							// Grey text, locked fields and the "修改" label return the screen to
							// view mode.
							et_name.setTextColor(Color.parseColor("#8F9194"));
							et_idNumber.setTextColor(Color.parseColor("#8F9194"));
							et_email.setTextColor(Color.parseColor("#8F9194"));
							et_idNumber.setEnabled(false);
							et_name.setEnabled(false);
							et_email.setEnabled(false);
							tv_modify.setText("修改");
						} else if ("-1".equals(respCode)) {
							DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
								
								@Override
								public void secretSuccess(String result) {
									if ("success".equals(result)) {
										// The retry reads the fields again, so edits made during
										// re-login are what get sent.
										submitChange();
									}
								}
							});
						} else if ("-4".equals(respCode)) { // 退出登陆
							CommonUtils.logout(activity);
						} else {
							CommonUtils.showToast(activity, respMsg);
						}
					} catch (Exception e) {
						CommonUtils.showToast(activity, "修改信息失败");
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled gallery pick gives null data, which is skipped; a cancelled camera leaves no
		// picture to crop.
		switch (requestCode) {
		case 1:
			if (data != null) {
				// 裁剪
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			if (resultCode != RESULT_OK) {
				break;
			}
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/head.jpg");
			// Uses the file the camera intent was told to write in onClick.
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case 3:
			if (data != null) {
				// With return-data set in startPhotoZoom, the crop result comes back as a bitmap
				// in the extras under "data".
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					bitmap = (Bitmap) bundle.getParcelable("data");
					File file = new File(SDCardUtils.getSDCardPath()
							+ "headfile.png");
					// The bitmap is written to headfile.png under the SD card path before upload;
					// the field keeps it for display after success.
					Bimp.compressBmpToFile(bitmap, file);
					commit(file);
				}
			}
			break;
		}
	}

	/**
	 * 裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square (1:1) 150x150 image returned as bitmap data; the
		// result arrives as request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop滚动裁剪处理，true裁剪标志
		intent.putExtra("crop", "true");
		// 大小
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("circleCrop", true);
		// return-data为true时，会直接返回bitmap数据
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 上传头像
	 * 
	 */
	protected void commit(File file) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		// The file is attached as the "logo" body part, sent to the same update URL as
		// submitChange.
		params.addBodyParameter("logo", file);
		String url = "https://www.wholesale.example/mobile/member/userinfo_update.jspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
				clearBm();
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				try {
					JSONObject jb = new JSONObject(res.result);
					String respCode = jb.getString("respCode");
					String respMsg = jb.getString("respMsg");
					if ("1".equals(respCode)) {
						CommonUtils.showToast(activity, "修改头像成功");  // 1修改成功
						// Shows the kept bitmap; it is recycled only on failure paths, so it is
						// still valid here.
						user_img.setImageBitmap(bitmap);
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String result) {
								if ("success".equals(result)) {
									// The retry re-sends the same file; the bitmap is left in
									// place for the eventual success.
									commit(file);
								}
							}
						});
					} else if ("-4".equals(respCode)) { // 退出登陆
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showToast(activity, respMsg);
						clearBm();
					}
				} catch (Exception e) {
					clearBm();
				}
			}
		});
	}

	/**
	 * 清除Bitmap在内存里的图片
	 * 
	 */
	private void clearBm() {
		// The guard makes repeated calls harmless; System.gc() below only asks the VM to collect.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}
}
