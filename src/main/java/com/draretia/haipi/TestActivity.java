/*
 * Lets the user build groups of a title plus pictures, upload them, have a server turn them into
 * an HTML description and then preview that HTML in a rich editor. onCreate reads the groups,
 * template id and any existing description from the launching intent, and view1 (group editing)
 * and view2 (HTML preview) toggle between the two stages. Picking a picture goes through
 * onLastPicListener, getPictureDialog and onActivityResult into uploadImg, which starts one
 * concurrent uploadPic per file; currentlist, numlist and pdDialog are shared by that batch.
 * getBasicCreate fills the editor, and btn_ok posts the result on the EventBus and closes.
 */
package com.draretia.haipi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.timeselector.TextUtil;
import com.draretia.haipi.base.GetMessage;
import com.draretia.haipi.adapter.TitlePicAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.ShiTuEditHtmlBean;
import com.draretia.haipi.cuscamera.ShituStandardActivity;
import com.draretia.haipi.entity.CreateEntity;
import com.draretia.haipi.entity.NumStr;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ShiHuoEntity;
import com.draretia.haipi.entity.ShiTuImgBig;
import com.draretia.haipi.entity.ShiTuType;
import com.draretia.haipi.entity.ShituAttrValue;
import com.draretia.haipi.entity.ShituImg;
import com.draretia.haipi.entity.TitlePic;
import com.draretia.haipi.richeditor.RichEditor;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the adapter's OnLastPicListener, so the adapter reports which group's add-picture item
 * was tapped and that group then receives the uploaded images.
 */
public class TestActivity extends BaseActivity implements TitlePicAdapter.OnLastPicListener{
	@ViewInject(R.id.view1)
	private View view1;
	@ViewInject(R.id.view2)
	private View view2;
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.tv_add)
	private TextView tv_add;
	@ViewInject(R.id.editor)
	private RichEditor editor;
	@ViewInject(R.id.btn_confirm)
	private TextView btn_confirm;
	@ViewInject(R.id.btn_select)
	private TextView btn_select;
	@ViewInject(R.id.btn_edit)
	private TextView btn_edit;
	@ViewInject(R.id.btn_ok)
	private TextView btn_ok;
	/**
	 * The same list instance is handed to the adapter, so adding groups or images here and then
	 * calling notifyDataSetChanged refreshes the rows.
	 */
	private List<TitlePic> list;
	private ShiTuType type;
	private ShiHuoEntity shitu;
	private String description;
	private String categoryID;
	private TitlePicAdapter adapter;
	/**
	 * Image list of the group last chosen through onLastPicListener; upload results are appended
	 * to it, and it is null until a group has been chosen.
	 */
	private List<String> currentlist;
	private File uploadPictureFile;
	private Intent intent;
	private ProgressDialog pdDialog;
	private final int HEAD1_RESULT_FOR_CAMERA = 22;
	private final int REQUEST_CODE_STANDARD = 333;
	/**
	 * Fixed file in the external storage root that the camera writes to, so each new shot
	 * overwrites the previous one.
	 */
	private final String filePath = Environment.getExternalStorageDirectory() + "/haipi_shitu.jpg";
	// 当前拍照生成的图片
	private File tempPictureFile = new File(filePath);
	private String descriptionTemplateId;
	private ProgressDialog pdDialog1;
	/**
	 * Collects index and URL pairs of the current upload batch; the batch counts as complete when
	 * its size equals the number of files sent.
	 */
	private List<NumStr> numlist = new ArrayList<NumStr>();
	
	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		ViewUtils.inject(this);
		intent = getIntent();
		type = (ShiTuType) intent.getSerializableExtra("type");
		shitu = (ShiHuoEntity) intent.getSerializableExtra("ShiHuoEntity");
		descriptionTemplateId = intent.getStringExtra("descriptionTemplateId");
		description = intent.getStringExtra("description");
		
		list = intent.getParcelableArrayListExtra("list");
		categoryID = getIntent().getStringExtra("categoryID");
		// Without a "list" extra, one empty group is created so the screen starts with a row to
		// fill.
		if (list == null) {
			list = new ArrayList<TitlePic>();
			TitlePic title = new TitlePic();
			title.setTitle("");
			List<String> piclist = new ArrayList<String>();
			title.setList(piclist);
			list.add(title);
		}
		adapter = new TitlePicAdapter(this, list);
		listview.setAdapter(adapter);
		adapter.setonLastPicListener(this);
		
		editor.focusEditor();
		editor.setEditorHeight(200);
		editor.setEditorFontSize(30);
		editor.setEditorFontColor(Color.BLACK);
		editor.setPadding(10, 10, 10, 10);
		editor.setPlaceholder("请输入文本或图片...");
		editor.getSettings().setUseWideViewPort(true);
		editor.getSettings().setLoadWithOverviewMode(true);
		
		// Style selection is offered only for types other than BASIC.
		if (type == ShiTuType.BASIC) {
			btn_select.setVisibility(View.GONE);
		} else {
			btn_select.setVisibility(View.VISIBLE);
		}
		// An existing description opens straight into the preview with that HTML loaded; otherwise
		// the user starts in group editing.
		if (TextUtil.isEmpty(description)) {
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
		} else {
			editor.setHtml(description);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
		}
	}
	
	@OnClick({R.id.back,R.id.tv_add,R.id.btn_confirm,R.id.btn_select,R.id.btn_edit,R.id.btn_ok})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_add:
			//检查数据
			for (int i = 0; i < list.size(); i++) {
				TitlePic item = list.get(i);
				if(TextUtils.isEmpty(item.getTitle())){
					CommonUtils.showMyToast(activity, "请完善数据");
					return;
				}
				if(item.getList().size() == 0){
					CommonUtils.showMyToast(activity, "请完善数据");
					return;
				}
			}
			//新增
			TitlePic title = new TitlePic();
			title.setTitle("");
			List<String> piclist = new ArrayList<String>();
			title.setList(piclist);
			list.add(title);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_confirm:
			// The dialog cannot be cancelled by the user; the request callbacks in getBasicCreate
			// dismiss it.
			pdDialog1 = ProgressDialog.show(this, "", "正在生成图文详情", true, false);
			getBasicCreate();
			break;
		case R.id.btn_select:
			//开始选择风格
			Intent intent = new Intent(activity, ShituStandardActivity.class);
			intent.putExtra("ShiHuoEntity", shitu);
			intent.putExtra("entrance", 1);
			intent.putExtra("type", type);
			intent.putExtra("categoryID", categoryID);
			startActivityForResult(intent, REQUEST_CODE_STANDARD);
			break;
		case R.id.btn_edit:
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
			break;
		case R.id.btn_ok:
			//点击确定
			if(ShituStandardActivity.activity != null){
				ShituStandardActivity.activity.finish();
			}
			// PICK_TUWEN carries the edited HTML, the template id and the groups to the EventBus
			// subscribers.
			Message message = Message.obtain();
			message.what = GetMessage.PICK_TUWEN;
			message.obj = new ShiTuEditHtmlBean(editor.getHtml(), descriptionTemplateId,list);
			EventBus.getDefault().post(message);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 生成图文详情
	 */
	private void getBasicCreate() {
		// Scalar fields go into the signed map, while attributes and groups are sent as JSON
		// strings in separate body parameters.
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		JSONArray attrArr = new JSONArray();
		// Without a recognised item, no recognition fields are sent and the attribute array stays
		// empty.
		if (shitu != null) {
			map.put("recogniseID", shitu.getRecogniseID());
			map.put("categoryID", shitu.getCategoryID());
			map.put("articleNumber", shitu.getArticleNumber());
			List<ShituAttrValue> attributes = shitu.getAttributes();
			// An attribute whose JSON cannot be built is skipped and the rest are still sent.
			for (int i = 0; i < attributes.size(); i++) {
				ShituAttrValue item = attributes.get(i);
				try {
					JSONObject jb = new JSONObject();
					jb.put("attributeID", item.getAttributeID());
					jb.put("attributeName", item.getAttributeName());
					jb.put("isCustom", item.isCustom());
					jb.put("value", item.getValue());
					jb.put("valueID", item.getValueID());
					attrArr.put(jb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (!TextUtils.isEmpty(descriptionTemplateId)) {
			map.put("descriptionTemplateId", descriptionTemplateId);
		}
		
		JSONArray arr = new JSONArray();
		// Each group becomes an object with its title and an "images" array; a stored path "a.jpg"
		// is sent as the fixed host prefix followed by "a.jpg".
		for (int i = 0; i < list.size(); i++) {
				TitlePic item = list.get(i);
				List<String> small = item.getList();
				JSONObject jb = new JSONObject();
				try {
					jb.put("title", item.getTitle());
					JSONArray littleArr = new JSONArray();
					for (int j = 0; j < small.size(); j++) {
						JSONObject obj = new JSONObject();
						obj.put("url", "https://cbu01.alicdn.com/" + small.get(j));
						littleArr.put(obj);
					}
					jb.put("images", littleArr);
					arr.put(jb);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		RequestParams params = CommonUtils.getSignRequest(map);
		params.addBodyParameter("jsonStr", attrArr.toString());
		params.addBodyParameter("jsonDescriptionMultiImageParts", arr.toString());
		String url = null;
		// Each type has its own create endpoint.
		switch (type) {
		case BASIC:
			url = "https://www.shop.example/sale/eyesight/basic/templateCreate.sjspx";
			break;
		case STANDARD:
			url = "https://www.shop.example/sale/eyesight/standard/templateCreate.sjspx";
			break;
		case ELEGANT:
			url = "https://www.shop.example/sale/eyesight/elegant/templateCreate.sjspx";
			break;

		}
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String message) {
				CommonUtils.showMyToast(activity, "请检查网络或联系客服");
				// The failure path also dismisses the dialog, so the screen is not left blocked.
				pdDialog1.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					pdDialog1.dismiss();
					ResponseData<CreateEntity> data = ResponseData.fromJson(response.result, CreateEntity.class);
					// Code "1" switches to the preview and keeps the generated HTML in
					// description; "-1" logs in again and repeats the whole request only when that
					// succeeds; any other code shows the server's message.
					if ("1".equals(data.getRespCode())) {
						CreateEntity item = data.getDataResult();
						view1.setVisibility(View.GONE);
						view2.setVisibility(View.VISIBLE);
						description = item.getDescription();
						editor.setHtml(item.getDescription());
					} else if ("-1".equals(data.getRespCode())) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String loginStatus) {
								if ("success".equals(loginStatus)) {
									getBasicCreate();
								}
							}
						});
					} else {
						CommonUtils.showMyToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showMyToast(activity, "生成图文详情失败，请重试");
				}
			}
		});
	}

	@Override
	public void onLastPicListener(int index) {
		TitlePic tp = list.get(index);
		currentlist = tp.getList();
		numlist.clear();
		getPictureDialog();
	}
	
	@Override
    protected void onDestroy() {
        // The compressed camera file exists only for upload, so it is deleted when the screen
        // closes.
        super.onDestroy();
        loadingBitmap();
        if(uploadPictureFile != null && uploadPictureFile.exists()){
        	uploadPictureFile.delete();
        }
    }
	
	// 拍照或选择图片
		private void getPictureDialog() {
			// Item 0 opens the camera writing to tempPictureFile under request code 22; the other
			// item opens the picker for up to 9 photos under request code 233.
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle("选择照片来源");
			d.setItems(new String[] { "拍照", "相册中选" }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// 打开相机
						CameraUtils.openCamera(activity, tempPictureFile, HEAD1_RESULT_FOR_CAMERA);
					} else {
						PhotoPicker.builder().setPhotoCount(9).setShowCamera(false).setShowGif(false)
								.setPreviewEnabled(true).start(TestActivity.this, 233);
					}
				}
			}).show();
		}
		/**
		 * 处理结果
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only RESULT_OK is handled, so cancelled camera, picker or style results change
			// nothing.
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				// 拍照
				case HEAD1_RESULT_FOR_CAMERA:
					numlist.clear();
					// The photo is read from the fixed camera path, converted through
					// getThumbUploadPathUnder200 and uploaded as a batch of one.
					uploadPictureFile = CommonUtils.getThumbUploadPathUnder200(filePath, this);
					List<File> list = new ArrayList<File>();
					list.add(uploadPictureFile);
					uploadImg(list);
					break;
				// Both codes read the selected paths from the "SELECTED_PHOTOS" extra.
				case 233:
				case 666:
					numlist.clear();
					List<String> photos = null;
					if (data != null) {
						photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
					}
					if (photos != null && photos.size() > 0) {
						//上传图片并显示
						List<File> filelist = new ArrayList<File>();
						for (int i = 0; i < photos.size(); i++) {
							String path = photos.get(i);
							File file = CommonUtils.getThumbUploadPathUnder200(path, this);
							// Converted files that do not exist are dropped; if none remain, no
							// upload and no dialog start.
							if(file.exists()){
								filelist.add(file);
							}
						}
						if (!filelist.isEmpty()) {
							uploadImg(filelist);
						}
					}
					break;
				case 1:
					loadingBitmap();
					break;
				// A newly chosen template replaces the stored id and the description is generated
				// again with it.
				case REQUEST_CODE_STANDARD:
					if (data != null) {
						descriptionTemplateId = data.getStringExtra("descriptionTemplateId");
						pdDialog1 = ProgressDialog.show(this, "", "正在生成图文详情", true, false);
						getBasicCreate();
					}
					break;
				default:
					break;
				}
			}
		}
		
		private void uploadImg(final List<File> filelist) {
			// One dialog covers the whole batch; each file keeps its position i so the results can
			// be put back in order, and the dialog is closed by the last successful upload.
			pdDialog = ProgressDialog.show(this, "", "正在上传图片，请稍后……", true, false);
			for (int i = 0; i < filelist.size(); i++) {
				uploadPic(filelist.get(i), i, filelist.size());
			}
		}

		private void uploadPic(final File file,final int i,final int size) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("version", "1");
			RequestParams params = CommonUtils.getSignRequest(map);
			// Only the version is signed; the file itself is attached as the "image" body part.
			params.addBodyParameter("image", file);
			String url = null;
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
				public void onFailure(HttpException error, String message) {
					CommonUtils.showToast(activity, checkNetword);
					pdDialog.dismiss();
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					System.out.println("TestActivity上传图片onSuccess："+response.result);
					try {
						ResponseData<ShiTuImgBig> data = ResponseData.fromJson(response.result, ShiTuImgBig.class);
						if ("1".equals(data.getRespCode())) {
							ShiTuImgBig dataResult = data.getDataResult();
							ShituImg img = dataResult.getImage();
							// Responses can arrive in any order, for example files 0, 1 and 2
							// answering as 2, 0 and 1; once all three are in, the pairs are sorted
							// by NumStr's ordering before their URLs are appended to the group.
							numlist.add(new NumStr(i, img.getUrl()));
							// If any upload in the batch fails, the count never reaches size and
							// none of the batch's URLs are added to the group.
							if(numlist.size() == size){
								//表示已经获取完全所有图片
								Collections.sort(numlist);
								for (int j = 0; j < numlist.size(); j++) {
									currentlist.add(numlist.get(j).getUrl());
								}
								adapter.notifyDataSetChanged();
								pdDialog.dismiss();
							}
						} else if ("-1".equals(data.getRespCode())) {
							// The retry reuses the same index and batch size, so the file still
							// fills its own slot.
							DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
								
								@Override
								public void secretSuccess(String loginStatus) {
									if ("success".equals(loginStatus)) {
										uploadPic(file, i, size);
									}
								}
							});
						} else if ("-4".equals(data.getRespCode())) {
							pdDialog.dismiss();
							CommonUtils.logout(activity);
						} else {
							pdDialog.dismiss();
							CommonUtils.showToast(activity, "上传图片失败，请重试");
						}
					} catch (Exception e) {
						pdDialog.dismiss();
						e.printStackTrace();
					}
				}
			});
		}
		
		/**
		 * The list refresh is sent as message 1 to the handler rather than run directly.
		 */
		public void loadingBitmap() {
			Message message = handler.obtainMessage();
			message.what = 1;
			handler.sendMessage(message);
		}
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
}
