package com.draretia.haipi.cuscamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ShiHuoEntity;
import com.draretia.haipi.entity.ShiTuType;
import com.draretia.haipi.entity.ShituAttrValue;
import com.draretia.haipi.util.CameraUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the recognition camera (识图拍照): the recognising camera is a device that is not
 * here, so this screen only takes a picture with the system camera or picks one, and hands the
 * chosen category and the typed 货号 on to ShituFastRukuActivity as the recognised item.
 */
public class PhotographActivity extends BaseActivity {

	public static Activity activity;

	@ViewInject(R.id.et_articleNumber)
	private EditText et_articleNumber;

	private final int REQUEST_CAMERA = 22;
	private final int REQUEST_GALLERY = 23;
	private final String filePath = Environment.getExternalStorageDirectory() + "/haipi_photograph.jpg";
	private ShiTuType type;
	private String categoryID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photograph);
		ViewUtils.inject(this);
		activity = this;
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
		if (resultCode == RESULT_OK && (requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY)) {
			recognise();
		}
	}

	private void recognise() {
		ShiHuoEntity shitu = new ShiHuoEntity();
		shitu.setRecogniseID(String.valueOf(System.currentTimeMillis()));
		shitu.setCategoryID(categoryID);
		shitu.setArticleNumber(et_articleNumber.getText().toString().trim());
		shitu.setAttributes(new ArrayList<ShituAttrValue>());
		Intent intent = new Intent(this, ShituFastRukuActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("", shitu);
		intent.putExtra("categoryID", categoryID);
		startActivity(intent);
	}
}
