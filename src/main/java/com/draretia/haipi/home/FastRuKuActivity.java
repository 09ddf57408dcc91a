/*
 * Collects a new goods record (name, barcode, warehouse, category, specification values, stock and
 * price rows, pictures, a rich-text description and optional listing details) and posts it in one
 * signed multipart request. Most sections are edited on child screens started with
 * startActivityForResult, and onActivityResult copies each returned extra into fields. The
 * category arrives instead through onEventMainThread, which resets the specification state and
 * queries that category's attributes. Specification values are expanded into naturelist, one
 * StockCountEntity per value or per pair of values; prepareNatureAttri flattens it into deletelist
 * and addToJson turns each entry into an attribute array. uploadGoods validates everything, builds
 * the form map and JSON payloads, and appends the pictures from the static Bimp store. At startup
 * the barcode and warehouse list are fetched, and a server code of -1 on any request triggers
 * DownloadUtils.secretLogin and a retry.
 */
package com.draretia.haipi.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draretia.haipi.base.GetMessage;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.GridPicAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.NetConstant;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.AliAttribute;
import com.draretia.haipi.entity.AttrValues;
import com.draretia.haipi.entity.AutoGe;
import com.draretia.haipi.entity.Cangku;
import com.draretia.haipi.entity.Category;
import com.draretia.haipi.entity.Property;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.StockCountEntity;
import com.draretia.haipi.library.takepicture.Bimp;
import com.draretia.haipi.library.takepicture.TempChoosePicActivity;
import com.draretia.haipi.mine.AuthEstoreActivity;
import com.draretia.haipi.mine.OnlineStoreSettingActivity;
import com.draretia.haipi.richeditor.RukuRichEditorActivity;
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
import com.zxing.activity.BarCodeCaptureActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快速入库
 */
public class FastRuKuActivity extends BaseActivity {

	/**
	 * Disabled while a save is in flight; each validation return in uploadGoods and the onFailure
	 * callback turn it back on.
	 */
	@ViewInject(R.id.btn_save)
	private TextView btn_save;
	/**
	 * 商品名称
	 */
	@ViewInject(R.id.et_goodName)
	private EditText et_goodName;
	/**
	 * Shows the GBK byte count of the name out of 60, updated on every edit.
	 */
	@ViewInject(R.id.tv_count)
	private TextView tv_count;

	/**
	 * 商品条形码
	 */
	@ViewInject(R.id.et_inputTiaoMa)
	private EditText et_inputTiaoMa;

	/**
	 * Lists cklist; picking an entry stores that object in cangku.
	 */
	@ViewInject(R.id.ckSpinner)
	private Spinner ckSpinner;// 仓库
	private CommonAdapter<Cangku> ckAdapter;
	/**
	 * Filled by getCangkuList, which appends to it. When the server returns more than one
	 * warehouse, a placeholder Cangku named 所属仓库 sits at index 0, and uploadGoods rejects that
	 * placeholder.
	 */
	private List<Cangku> cklist;
	/**
	 * Null until the spinner reports a selection. The warehouse screen's result also replaces it
	 * before its row is reselected.
	 */
	private Cangku cangku;// 保存选择仓库相关属性
	@ViewInject(R.id.tv_oriStockCount)
	private TextView tv_oriStockCount;// 初始库存数量

	/** 成本价 */
	@ViewInject(R.id.et_chenbenJia)
	private EditText et_chenbenJia;

	@ViewInject(R.id.tgb_warnStock)
	private ToggleButton tgb_warnStock;// 库存预警

	@ViewInject(R.id.et_warnStock)
	private EditText et_warnStock;// 预警库存

	@ViewInject(R.id.tgb_sync1688)
	private ToggleButton tgb_sync1688;

	/** 商品类目 */
	@ViewInject(R.id.et_category)
	private EditText et_category;

	@ViewInject(R.id.text1)
	private TextView text1;// 商品名称
	@ViewInject(R.id.tv_belongCangkuText)
	private TextView tv_belongCangkuText;// 所属仓库
	@ViewInject(R.id.tuwenText)
	private TextView tuwenText;// 图文详情
	@ViewInject(R.id.t1)
	private TextView t1;// 商品规格
	@ViewInject(R.id.categoryText)
	private TextView categoryText;// 商品类目
	@ViewInject(R.id.productText)
	private TextView productText;// 产品属性
	@ViewInject(R.id.dealMsg)
	private TextView dealMsg;// 现货交易信息
	@ViewInject(R.id.wuliuFee)
	private TextView wuliuFee;

	/**
	 * Created on each save click. uploadGoods dismisses it on every path, so it is expected to
	 * exist before uploadGoods runs.
	 */
	private ProgressDialog pdDialog;

	@ViewInject(R.id.tv_text1)
	private TextView tv_text1;// 规格
	@ViewInject(R.id.tv_text2)
	private TextView tv_text2;// 规格
	@ViewInject(R.id.colorlayout)
	private LinearLayout colorlayout;
	@ViewInject(R.id.sizelayout)
	private LinearLayout sizelayout;// 规格2隐藏或显示
	@ViewInject(R.id.tv_getStandard)
	private TextView tv_getStandard;

	@ViewInject(R.id.specGv)
	private GridView specGv;// 规格

	@ViewInject(R.id.specGv2)
	private GridView specGv2;

	/**
	 * The values of the first and second specification rows are shown in specGv and specGv2. They
	 * are cleared and refilled in place rather than reassigned, since the adapters were
	 * constructed with these list objects.
	 */
	private CommonAdapter<AttrValues> specAdapter;// 规格通用Adapter
	private CommonAdapter<AttrValues> specAdapter2;

	private ArrayList<AttrValues> speclist;
	private ArrayList<AttrValues> speclist2;

	/**
	 * Product attribute values returned by RukuPropertyActivity. Null until that screen first
	 * returns; uploadGoods requires it only while the sync toggle is on.
	 */
	private ArrayList<AttrValues> attrlist;
	/**
	 * Picture grid adapter, refreshed through handler after each change to Bimp.drr.
	 */
	private GridPicAdapter adapter;
	@ViewInject(R.id.attachGv)
	private GridView gridview;
	/**
	 * Rich-text description from RukuRichEditorActivity; uploadGoods refuses an empty one.
	 */
	private String description;
	/**
	 * Price-range rows (start quantity and price) from the stock screen. Set only by result 202
	 * and required when isFirst is 1.
	 */
	private ArrayList<AutoGe> editlist1;
	/**
	 * One StockCountEntity per SKU, built from the specification values; the counts and prices are
	 * filled in by EditStockCountActivity.
	 */
	private ArrayList<StockCountEntity> naturelist;
	/**
	 * Sent as minOrderQuantity only when nonzero. It is passed to the stock screen and read back
	 * with the current value as the default.
	 */
	private int miniCount;// 起订量
	private String unit;// 单位计量
	/**
	 * The address and template ids and names are set together from the freight screen's result
	 * 1101, and each is sent only when non-empty.
	 */
	private String freightTemplateId;
	private String sendGoodsAddressId;
	private String freightTemplateName;
	private String sendGoodsAddressName;
	/**
	 * Required while syncing unless freightTemplateId is 0 or 1.
	 */
	private String unitWeight;

	/**
	 * Integers from SpecialServiceActivity, 0 until it returns; both are sent with every save.
	 */
	private int pictureAuth;
	private int priceAuth;
	/**
	 * Flattened, de-duplicated attribute entries of every SKU, rebuilt by prepareNatureAttri. They
	 * form the first part of the attributes array in jsonAlibabaStr.
	 */
	private ArrayList<AliAttribute> deletelist;

	/**
	 * The stock screen's result code sets it (202 gives 1, 203 gives 2), and it selects which
	 * validation and price fields uploadGoods uses.
	 */
	private int isFirst = 1;// 1.代表价格区间；2.代表批发价
	/**
	 * Replaced from DealMsgActivity; it maps to supportOnlineTrade only when it is 1 or 2.
	 */
	private String support = "1";// 1.代表支持;2.代表不支持
	/**
	 * Set true when the category has no specification attributes and the default spec is
	 * installed, otherwise taken from the spec editor; passed on to the stock screen.
	 */
	private boolean isRuleSpec;
	/**
	 * Becomes true once the property screen has returned a list, and is passed back to that screen
	 * on later opens.
	 */
	private boolean isFirstToPropterty;

	/**
	 * Request codes for the two picture sources; they must stay distinct from the other request
	 * codes handled in onActivityResult.
	 */
	private final int HEAD1_RESULT_FOR_CAMERA = 22;
	private final int HEAD1_RESULT_FOR_GALLERY = 2;
	/**
	 * Fixed path on external storage where the camera writes the full-size photo. Each new photo
	 * overwrites it, and the thumbnail is derived from it after the camera returns.
	 */
	private final String filePath = Environment.getExternalStorageDirectory()
			+ "/haipi.jpg";
	private File tempPictureFile = new File(filePath);
	/**
	 * Latest camera thumbnail; only this last one is deleted in onDestroy.
	 */
	private File uploadPictureFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_ruku);
		// Must follow setContentView so the @ViewInject fields and the @OnClick handler bind to
		// the inflated views.
		ViewUtils.inject(this);
		// Created before any callback can touch them. naturelist is later replaced or refilled;
		// deletelist is only ever refilled.
		naturelist = new ArrayList<StockCountEntity>();
		deletelist = new ArrayList<AliAttribute>();
		// Asynchronous. The reply overwrites whatever the barcode field holds at that moment.
		getAutoBarCode();

		// The initial toggle and labels follow the stored authorization. The asterisk marks the
		// three sections whose fields uploadGoods demands while the toggle is on.
		if (MyApp.getInstance().isAuth()) {// 已经授权
			tgb_sync1688.setChecked(true);
			productText.setText(CommonUtils.change("产品属性*", 0, 4, "#5E5E5E"));
			wuliuFee.setText(CommonUtils.change("物流运费*", 0, 4, "#5E5E5E"));
			dealMsg.setText(CommonUtils.change("现货交易信息*", 0, 6, "#5E5E5E"));
		} else {
			tgb_sync1688.setChecked(false);
			productText.setText(CommonUtils.change("产品属性", 0, 4, "#5E5E5E"));
			wuliuFee.setText(CommonUtils.change("物流运费", 0, 4, "#5E5E5E"));
			dealMsg.setText(CommonUtils.change("现货交易信息", 0, 6, "#5E5E5E"));
		}
		// Turning the toggle on without authorization unchecks it again. That re-enters this
		// listener with isChecked false, which restores the plain labels before the dialog
		// appears.
		tgb_sync1688.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (MyApp.getInstance().isAuth()) {
						productText.setText(CommonUtils.change("产品属性*", 0, 4,
								"#5E5E5E"));
						wuliuFee.setText(CommonUtils.change("物流运费*", 0, 4,
								"#5E5E5E"));
						dealMsg.setText(CommonUtils.change("现货交易信息*", 0, 6,
								"#5E5E5E"));
					} else {
						tgb_sync1688.setChecked(false);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Only opens the settings screen; the toggle stays off, so
										// the user must switch it on again after authorizing.
										Intent intent = new Intent(
												activity,
												OnlineStoreSettingActivity.class);
										startActivity(intent);
									}
								});
						builder.setNegativeButton("取消", null);
						builder.setTitle("您还没授权1688，现在授权？");
						builder.setCancelable(true);
						builder.show();

					}
				} else {
					productText.setText(CommonUtils.change("产品属性", 0, 4,
							"#5E5E5E"));
					wuliuFee.setText(CommonUtils.change("物流运费", 0, 4, "#5E5E5E"));
					dealMsg.setText(CommonUtils
							.change("现货交易信息", 0, 6, "#5E5E5E"));
				}

			}
		});

		// The range passed to change always stops before the trailing asterisk. For example, 0 to
		// 2 covers the two characters of 名称, so the asterisk lies outside it.
		text1.setText(CommonUtils.change("名称*", 0, 2, "#5E5E5E"));
		tv_belongCangkuText
				.setText(CommonUtils.change("仓库*", 0, 2, "#5E5E5E"));
		tuwenText.setText(CommonUtils.change("图文详情*", 0, 4, "#5E5E5E"));
		t1.setText(CommonUtils.change("规格*", 0, 2, "#5E5E5E"));
		categoryText.setText(CommonUtils.change("类目*", 0, 2, "#5E5E5E"));
		tv_oriStockCount.setText(CommonUtils.change("初始库存数量*", 0, 6, "#5E5E5E"));

		speclist = new ArrayList<AttrValues>();
		specAdapter = new CommonAdapter<AttrValues>(this, speclist,
				R.layout.item_guige_xuxian) {

			@Override
			public void convert(ViewHolder helper, AttrValues item) {
				helper.setText(R.id.tv, item.getName());
			}
		};
		specGv.setAdapter(specAdapter);

		speclist2 = new ArrayList<AttrValues>();
		specAdapter2 = new CommonAdapter<AttrValues>(this, speclist2,
				R.layout.item_guige_xuxian) {

			@Override
			public void convert(ViewHolder helper, AttrValues item) {
				helper.setText(R.id.tv, item.getName());
			}
		};
		specGv2.setAdapter(specAdapter2);

		// Bimp is static and shared between screens. This screen caps pictures at 5, and onDestroy
		// puts the cap back to 9.
		Bimp.maxSize = 5;
		adapter = new GridPicAdapter(this, true);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the cell just past the pictures reacts. With 3 pictures, positions 0–2 are
				// pictures and position 3 opens the source dialog, unless the count already equals
				// the cap.
				if (position == Bimp.drr.size()) {
					if (Bimp.drr.size() == Bimp.maxSize) {
						CommonUtils.showToast(activity, "最多只能选择"
								+ Bimp.maxSize + "张");
					} else {
						getPictureDialog();
					}
				}
			}
		});
		// The limit is 60 bytes in GBK, where an ASCII character takes one byte and a common
		// Chinese character two, so 30 Chinese characters reach it. The 61-character LengthFilter
		// is only a coarse outer bound.
		int maxLength = 60;// 商品名称字节数限制
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength + 1) };
		et_goodName.setFilters(filters);
		et_goodName.addTextChangedListener(new TextWatcher() {
			private int editSart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Measures the whole text rather than the edited range, so pasted text is counted
				// too.
				String text = et_goodName.getText().toString();
				int textLength = 0;
				try {
					textLength = text.getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				tv_count.setText(textLength + "/60");

				editSart = et_goodName.getSelectionStart();
				editEnd = et_goodName.getSelectionEnd();

				// Over the limit, the character before the cursor is removed and the text is set
				// back, which runs this watcher again on the shorter text. For example, typing a
				// 31st Chinese character (62 bytes) removes it and leaves 60.
				if (textLength > 60) {
					CommonUtils.showToast(activity, "商品名称超过限制");
					s.delete(editSart - 1, editEnd);
					int tempSelection = editSart;
					et_goodName.setText(s);
					et_goodName.setSelection(tempSelection);
				}
			}
		});

		cklist = new ArrayList<Cangku>();
		ckAdapter = new CommonAdapter<Cangku>(this, cklist,
				R.layout.spinner_item1) {
			@Override
			public void convert(ViewHolder helper, Cangku item) {
				helper.setText(R.id.text_item1, item.getRepertoryName());
			}
		};
		ckSpinner.setAdapter(ckAdapter);
		// Selecting the placeholder row also sets cangku, which is why uploadGoods checks its name
		// as well as null.
		ckSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				cangku = cklist.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Runs last, after the adapter and listener exist, because the callback appends to cklist
		// and notifies ckAdapter.
		getCangkuList();
	}

	// 1.获取图片
	private void getPictureDialog() {
		// Choice 0 shoots a photo into tempPictureFile; any other choice opens the in-app picker.
		// Both results return to onActivityResult.
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setTitle("选择照片来源");
		d.setItems(new String[] { "拍照", "相册中选" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							CameraUtils.openCamera(activity, tempPictureFile,
									HEAD1_RESULT_FOR_CAMERA);
						} else {
							Intent intent = new Intent(activity,
									TempChoosePicActivity.class);
							startActivityForResult(intent,
									HEAD1_RESULT_FOR_GALLERY);
						}
					}
				}).show();
	}

	/**
	 * One handler for all clickable views. The spec, stock and property entries need a category
	 * first, and the stock entry also needs at least one SKU in naturelist.
	 */
	@OnClick({ R.id.back, R.id.btn_save, R.id.et_category, R.id.tv_addCangku,
			R.id.btn_saoMa, R.id.btn_more, R.id.btn_addStockCount,
			R.id.tv_picText, R.id.btn_productMore, R.id.btn_dealMsgEdt,
			R.id.btn_wuliuFeeEdt, R.id.btn_specServiceEdt })
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		case R.id.btn_save:// 保存
			// Disabling the button first and showing a non-cancelable dialog keeps a second tap
			// from sending a duplicate save while the request runs.
			btn_save.setEnabled(false);
			pdDialog = ProgressDialog.show(this, "", "正在上传附件，请稍后……",
					true, false);
			uploadGoods();
			break;
		/** 商品类目 */
		case R.id.et_category:
			// Started without a result request; category is set only in onEventMainThread.
			startActivity(new Intent(activity, RukuCategoryActivity.class));
			break;
		/** 仓库管理 */
		case R.id.tv_addCangku:
			final Intent addIntent = new Intent(activity,
					CangkuMangeActivity.class);
			// The flag is read by the warehouse screen; a chosen warehouse comes back as result
			// 101.
			addIntent.putExtra("isFastRuku", true);
			startActivityForResult(addIntent, 100);
			break;
		case R.id.btn_saoMa:// 扫码
			final Intent captureIntent = new Intent(activity,
					BarCodeCaptureActivity.class);
			// The scanned text returns under the result extra.
			startActivityForResult(captureIntent, 0);
			break;
		/** ---------规格方式--------- */
		case R.id.btn_more:// 规格更多
			if (category == null) {
				CommonUtils.showMyToast(activity, "请先选择类目");
				return;
			}
			Intent intent = new Intent(this, EditSetStandradActivity.class);
			intent.putExtra("categoryId", category.getId());
			intent.putParcelableArrayListExtra("speclist", speclist);
			intent.putParcelableArrayListExtra("speclist2", speclist2);
			// Both current value lists go along so the editor can show them; the answer comes back
			// as result 1001.
			startActivityForResult(intent, 1000);
			break;
		/** ---------库存方式--------- */
		case R.id.btn_addStockCount:
			if (category == null) {
				CommonUtils.showMyToast(activity, "请先选择类目");
				return;
			}
			if (naturelist.size() == 0) {
				CommonUtils.showMyToast(activity, "请选择规格");
				return;
			}

			final Intent edit = new Intent(this, EditStockCountActivity.class);
			// editlist1 may still be null here if no price ranges have been set. The screen
			// answers 202 for price ranges or 203 for wholesale prices.
			edit.putParcelableArrayListExtra("priceQujian", editlist1);
			edit.putExtra("standard", naturelist);
			edit.putExtra("isRuleSpec", isRuleSpec);
			edit.putExtra("minCount", miniCount);
			startActivityForResult(edit, 201);
			break;
		/** ---------富文本编辑--------- */
		case R.id.tv_picText:
			final Intent intent1 = new Intent(activity,
					RukuRichEditorActivity.class);
			intent1.putExtra("description", description);
			// Answers 1005 with the edited description.
			startActivityForResult(intent1, 1004);
			break;

		/** ---------产品管理--------- */
		case R.id.btn_productMore:// 产品属性

			if (category == null) {
				CommonUtils.showMyToast(activity, "请先选择类目");
				return;
			}
			Intent porpertyintent = new Intent(activity,
					RukuPropertyActivity.class);
			porpertyintent.putExtra("categoryId", category.getId());
			porpertyintent.putExtra("isFirstToPropterty", isFirstToPropterty);
			// A 商品条形码 value returned by this screen is copied back into the barcode field in
			// onActivityResult.
			String goodTiaoMa = et_inputTiaoMa.getText().toString();
			porpertyintent.putExtra("goodTiaoMa", goodTiaoMa);
			if (attrlist != null) {
				porpertyintent.putParcelableArrayListExtra("", attrlist);
			}
			startActivityForResult(porpertyintent, 20);
			break;
		/** ---------现货交易信息管理--------- */

		case R.id.btn_dealMsgEdt:
			Intent dealIntent = new Intent(activity, DealMsgActivity.class);
			dealIntent.putExtra("unit", unit);
			dealIntent.putExtra("support", support);
			// Answers 207 with new support and unit values.
			startActivityForResult(dealIntent, 206);
			break;
		/** ---------物流运费--------- */

		case R.id.btn_wuliuFeeEdt:

			// All five freight values come back together as result 1101.
			Intent wuliu = new Intent(this, WuliuYunfeiActivity.class);
			wuliu.putExtra("sendGoodsAddressId", sendGoodsAddressId);
			wuliu.putExtra("freightTemplateId", freightTemplateId);
			wuliu.putExtra("isNew", true);
			wuliu.putExtra("unitWeight", unitWeight);
			startActivityForResult(wuliu, 1100);

			break;
		/** ---------特殊服务--------- */
		case R.id.btn_specServiceEdt:
			Intent special = new Intent(this, SpecialServiceActivity.class);
			special.putExtra("pictureAuth", pictureAuth);
			special.putExtra("priceAuth", priceAuth);
			// Answers 205 with both flags.
			startActivityForResult(special, 204);
			break;

		default:
			break;
		}
	}

	/************************************************ 上传服务器 ***********************************************/
	private void uploadGoods() {
		// Validation runs first in a fixed order: category, name, warehouse, pricing mode,
		// pictures, description, then the sync-only fields. The first failure dismisses the
		// dialog, re-enables save, shows one toast and returns, so nothing is sent.
		Map<String, String> map = new HashMap<String, String>();
		String goodName = et_goodName.getText().toString();// 商品名称
		String goodTiaoMa = et_inputTiaoMa.getText().toString();
		String costText = et_chenbenJia.getText().toString();
		String warnStockText = et_warnStock.getText().toString();
		if (category == null) {
			pdDialog.dismiss();
			btn_save.setEnabled(true);
			CommonUtils.showMyToast(activity, "请选择类目");
			return;
		}
		if (TextUtils.isEmpty(goodName)) {
			pdDialog.dismiss();
			btn_save.setEnabled(true);
			CommonUtils.showToast(this, "请输入商品名称");
			return;
		}
		// Rechecked here because the watcher only trims while typing. The same GBK rule applies:
		// for example, 25 Chinese plus 11 ASCII characters is 61 bytes and is rejected.
		int textLength = 0;
		try {
			textLength = goodName.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (textLength > 60) {
			pdDialog.dismiss();
			btn_save.setEnabled(true);
			CommonUtils.showToast(this, "名称超过限制");
			return;
		}
		if (cangku == null) {
			pdDialog.dismiss();
			btn_save.setEnabled(true);
			CommonUtils.showToast(activity, "请选择仓库");
			return;
		}
		if (cangku != null) {
			// Rejects the placeholder row that getCangkuList puts first when there are several
			// warehouses.
			if ("所属仓库".equals(cangku.getRepertoryName())) {
				pdDialog.dismiss();
				btn_save.setEnabled(true);
				CommonUtils.showToast(activity, "请选择仓库");
				return;
			}
		}
		// Price-range mode needs every range row to have a nonzero start quantity and price, and
		// every SKU a nonzero count. The toast names the first bad row 1-based, so index 1 is
		// reported as 第2行.
		if (isFirst == 1) {// 这是价格区间
			if (editlist1 == null) {
				pdDialog.dismiss();
				btn_save.setEnabled(true);
				CommonUtils.showToast(this, "请完善初始库存数量");
				return;
			}
			if (editlist1 != null) {
				for (int i = 0; i < editlist1.size(); i++) {
					AutoGe auto = editlist1.get(i);
					if (auto.getStartQuantity() == 0 || auto.getPrice() == 0) {
						pdDialog.dismiss();
						btn_save.setEnabled(true);
						CommonUtils.showMyToast(this, "价格区间第" + (i + 1)
								+ "行数量或价格未完整");
						return;
					}
				}
				for (int i = 0; i < naturelist.size(); i++) {
					StockCountEntity item = naturelist.get(i);
					if (item.getCount() == 0) {
						pdDialog.dismiss();
						btn_save.setEnabled(true);
						CommonUtils
								.showMyToast(this, "库存明细第" + (i + 1) + "数据未完整");
						return;
					}
				}
			}
			map.put("quotation", "1");
		} else if (isFirst == 2) {// 这是批发价
			if (naturelist.size() == 0) {
				pdDialog.dismiss();
				btn_save.setEnabled(true);
				CommonUtils.showToast(this, "请选择规格和数量");
				return;
			}
			for (int i = 0; i < naturelist.size(); i++) {
				StockCountEntity item = naturelist.get(i);
				if (item.getCount() == 0 || item.getPifaPrice() == 0) {
					pdDialog.dismiss();
					btn_save.setEnabled(true);
					CommonUtils.showToast(activity, "请完善初始库存数量");
					return;
				}
			}
			map.put("quotation", "2");
		}
		// Bimp.drr holds the selected picture paths; at least one is required.
		if (Bimp.drr.size() == 0) {
			pdDialog.dismiss();
			CommonUtils.showMyToast(activity, "请添加图片附件");
			btn_save.setEnabled(true);
			return;
		}
		if (TextUtils.isEmpty(description)) {
			pdDialog.dismiss();
			CommonUtils.showMyToast(activity, "请添加商品图文描述");
			btn_save.setEnabled(true);
			return;
		}
		// These fields are required only while the sync toggle is on. Freight templates 0 and 1
		// skip the unit weight check.
		if (tgb_sync1688.isChecked()) {
			if (attrlist == null) {
				pdDialog.dismiss();
				btn_save.setEnabled(true);
				CommonUtils.showMyToast(activity, "请选择属性");
				return;
			}

			if (TextUtils.isEmpty(support)) {
				pdDialog.dismiss();
				btn_save.setEnabled(true);
				CommonUtils.showMyToast(activity, "请选择网上订购类型");
				return;
			}
			if (TextUtils.isEmpty(unit)) {
				pdDialog.dismiss();
				btn_save.setEnabled(true);
				CommonUtils.showMyToast(activity, "请输入单位计量");
				return;
			}
			if (TextUtils.isEmpty(freightTemplateId)
					|| TextUtils.isEmpty(freightTemplateName)) {
				pdDialog.dismiss();
				btn_save.setEnabled(true);
				CommonUtils.showMyToast(activity, "请选择运费类型");
				return;
			}
			if (!"0".equals(freightTemplateId)
					&& !"1".equals(freightTemplateId)) {
				if (TextUtils.isEmpty(unitWeight)) {
					pdDialog.dismiss();
					btn_save.setEnabled(true);
					CommonUtils.showMyToast(activity, "请输入单位计量千克");
					return;
				}
			}
		}
		map.put("version", 1 + "");
		map.put("categoryId", category.getId());

		map.put("name", goodName);

		// cangku is non-null after the checks above, so only an empty id keeps repertoryId out.
		if (cangku != null && !TextUtils.isEmpty((cangku.getId()))) {
			map.put("repertoryId", cangku.getId());
		}

		if (!TextUtils.isEmpty(goodTiaoMa)) {
			map.put("barCode", goodTiaoMa);
		}
		// Optional numeric fields are sent only when filled in. cost is reformatted through a
		// double, so 12 is sent as 12.0.
		if (!TextUtils.isEmpty(costText)) {
			double cost = Double.parseDouble(costText);
			map.put("cost", cost + "");
		}
		if (!TextUtils.isEmpty(warnStockText)) {
			int warnStock = Integer.parseInt(warnStockText);
			map.put("storeWarnNum", warnStock + "");
		}
		// showWarn uses 2 for on and 1 for off, the reverse of aliSynchro below.
		if (tgb_warnStock.isChecked()) {
			map.put("showWarn", "2");
		} else {
			map.put("showWarn", "1");
		}
		if (tgb_sync1688.isChecked()) {
			map.put("aliSynchro", "1");
		} else {
			map.put("aliSynchro", "2");
		}
		map.put("description", description);
		if ("1".equals(support)) {
			map.put("supportOnlineTrade", "1");// 支持在线订购
		} else if ("2".equals(support)) {
			map.put("supportOnlineTrade", "2");// 不支持在线订购
		}
		if (!TextUtils.isEmpty(unit)) {
			map.put("unit", unit);
		}
		if (miniCount != 0) {
			map.put("minOrderQuantity", miniCount + "");
		}

		/** 这是属性参数 */
		String alibabaJsonStr = null;

		// The attribute array holds the deletelist entries derived from the SKUs first, then the
		// attrlist entries, with the same five keys. An entry whose put throws is skipped and the
		// rest continue.
		JSONArray attrArr = new JSONArray();
		for (int i = 0; i < deletelist.size(); i++) {
			AliAttribute item = deletelist.get(i);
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
		if (attrlist != null) {
			for (int i = 0; i < attrlist.size(); i++) {
				AttrValues item = attrlist.get(i);
				try {
					JSONObject jb = new JSONObject();
					jb.put("attributeID", item.getAttributeID());
					jb.put("attributeName", item.getAttributeName());
					jb.put("isCustom", item.isCustom());
					jb.put("value", item.getName());
					jb.put("valueID", item.getAttrValueID());
					attrArr.put(jb);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		/** 价格区间 */
		String priceRanges = null;
		// Price ranges are serialized only in range mode; editlist1 is non-null here because
		// validation required it.
		if (isFirst == 1) {
			JSONArray firstArr = new JSONArray();
			for (int i = 0; i < editlist1.size(); i++) {
				AutoGe item = editlist1.get(i);
				try {
					JSONObject obj = new JSONObject();
					obj.put("price", item.getPrice());
					obj.put("startQuantity", item.getStartQuantity());
					firstArr.put(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			priceRanges = firstArr.toString();
		}

		// Each SKU becomes an object with its cargo number, retail price, count as amountOnSale,
		// attribute pairs from addToJson, and a price: the wholesale price in mode 2 or the string
		// 0 in range mode. The result is an object with attributes and skuInfos; if building it
		// throws, alibabaJsonStr stays null.
		try {
			JSONArray bigAttr = new JSONArray();
			for (int i = 0; i < naturelist.size(); i++) {
				StockCountEntity e = naturelist.get(i);

				try {
					JSONObject obj = new JSONObject();
					obj.put("cargoNumber", e.getCargoNumber());
					obj.put("retailPrice", e.getRetailPrice());
					obj.put("amountOnSale", e.getCount());
					JSONArray attributes = addToJson(e);
					obj.put("attributes", attributes);
					if (isFirst == 2) {// 批发价
						obj.put("price", e.getPifaPrice());
					} else if (isFirst == 1) {
						obj.put("price", "0");
					}
					bigAttr.put(obj);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			JSONObject jb = new JSONObject();
			jb.put("attributes", attrArr);
			jb.put("skuInfos", bigAttr);
			alibabaJsonStr = jb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sent on every save, 0 unless the special-service screen returned values.
		map.put("priceAuth", priceAuth + "");
		map.put("pictureAuth", pictureAuth + "");

		if (!TextUtils.isEmpty(sendGoodsAddressId)) {
			map.put("sendGoodsAddressId", sendGoodsAddressId);
		}
		if (!TextUtils.isEmpty(sendGoodsAddressName)) {
			map.put("sendGoodsAddressName", sendGoodsAddressName);
		}
		if (!TextUtils.isEmpty(freightTemplateId)) {
			map.put("freightTemplateId", freightTemplateId);
		}
		if (!TextUtils.isEmpty(freightTemplateName)) {
			map.put("freightTemplateName", freightTemplateName);
		}
		if (!TextUtils.isEmpty(unitWeight)) {
			map.put("unitWeight", unitWeight);
		}

		// Only map entries feed getSignRequest. The picture files and both JSON payloads are
		// attached to the returned params afterwards.
		RequestParams params = CommonUtils.getSignRequest(map);// 签名
		final int size = Bimp.drr.size();
		// Pictures are named file0, file1, and so on in Bimp.drr order, so three pictures give
		// file0 to file2.
		for (int i = 0; i < size; i++) {
			params.addBodyParameter("file" + i, Bimp.getimageFile(Bimp.drr
					.get(i)));
		}
		params.addBodyParameter("jsonAlibabaStr", alibabaJsonStr);

		// jsonPriceRanges always travels as a query parameter and is empty in wholesale mode.
		if (isFirst == 1) {// 这是价格区间
			params.addQueryStringParameter("jsonPriceRanges", priceRanges);
		} else {// 批发价
			params.addQueryStringParameter("jsonPriceRanges", "");
		}

		String url = "https://shop.example/sale/goods/addGoods.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String s) {
						// A network failure restores the button so the user can retry.
						CommonUtils.showToast(activity, checkNetword);
						btn_save.setEnabled(true);
						pdDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Dismissed before parsing, so every response ends the progress
							// dialog.
							pdDialog.dismiss();
							ResponseData<String> data = ResponseData.fromJson(
									responseInfo.result, String.class);
							if ("1".equals(data.getRespCode())) {
								CommonUtils.showMyToast(activity, "添加商品成功");
								// finish only schedules closing, so the link below can still be
								// started from this activity.
								finish();

								String url = data.getDataResult();
								// A non-empty result is a link, passed through
								// NetConstant.getJump1688Link and opened with ACTION_VIEW in a new
								// task. If that start throws, the raw link opens in
								// AuthEstoreActivity instead.
								if (!TextUtils.isEmpty(url)) {// 跳转1688链接
									try {
										Intent intent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(NetConstant.
																getJump1688Link(url)));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									} catch (Exception e) {
										Intent gotoWebIntent = new Intent(activity, AuthEstoreActivity.class);
										gotoWebIntent.putExtra("isGoodsDetail", true);
										gotoWebIntent.putExtra("url", url);
										startActivity(gotoWebIntent);
									}
								}

							} else if ("-1".equals(data.getRespCode())) {
								// After DownloadUtils.secretLogin reports success, the whole
								// upload runs again with the current form values.
								DownloadUtils
										.secretLogin(
												activity,
												new DownloadUtils.OnSecretSuccess() {

													@Override
													public void secretSuccess(
															String s) {
														if ("success"
																.equals(s)) {
															uploadGoods();
														}
													}
												});
							} else if ("-4".equals(data.getRespCode())) {
								// A -4 code logs the user out through CommonUtils.logout.
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showMyToast(activity,
										data.getRespMsg());
								btn_save.setEnabled(true);
							}
						} catch (Exception e) {
							// A parse error re-enables save; the dialog was already dismissed
							// above.
							btn_save.setEnabled(true);
						}
					}
				});
	}

	/**
	 * Raises Bimp.max by one when it differs from the number of paths in Bimp.drr, then posts
	 * what=1 so the picture grid refreshes on the handler's thread. For example, max 2 with 3
	 * paths becomes 3, while max 3 with 3 paths stays 3.
	 */
	public void loadingBitmap() {
		if (Bimp.max == Bimp.drr.size()) {// 说明添加图片没有成功
		} else {
			Bimp.max += 1;
		}
		Message message = handler.obtainMessage();
		message.what = 1;
		handler.sendMessage(message);
	}

	/**
	 * Works in two passes. The first handles picture results only on RESULT_OK. The second
	 * switches on requestCode for any result code, because most child screens answer with their
	 * own codes (1, 101, 202, 203, 205, 207, 1001, 1005, 1101) rather than RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {// 小图处理
			case HEAD1_RESULT_FOR_CAMERA:
				// The camera wrote the full photo to filePath; a thumbnail file is derived from
				// it, and that path is what gets uploaded.
				uploadPictureFile = CommonUtils.getThumbUploadPath(filePath,
						this);
				Bimp.drr.add(uploadPictureFile.getAbsolutePath());
				loadingBitmap();
				break;
			case HEAD1_RESULT_FOR_GALLERY:// 相册
				// Only the count and the grid are refreshed here; no path is added in this branch.
				loadingBitmap();
				break;
			case 1:
				loadingBitmap();
				break;
			}
		}
		switch (requestCode) {
		/** 条形码 */
		case 0:
			if (resultCode == RESULT_OK) {
				// An empty scan result only shows a toast and leaves the field unchanged.
				String result = data.getExtras().getString("result");
				if (!TextUtils.isEmpty(result)) {
					et_inputTiaoMa.setText(result);
				} else {
					CommonUtils.showMyToast(activity, "扫描错误");
				}
			}
			break;
		/** ---------产品属性--------- */
		case 20:
			if (resultCode == 1) {
				// The list replaces attrlist wholesale, and any attribute named 商品条形码 overwrites
				// the barcode field with its value.
				attrlist = data.getParcelableArrayListExtra("attr");
				isFirstToPropterty = true;
				for (int i = 0; i < attrlist.size(); i++) {
					AttrValues av = attrlist.get(i);
					if (av.getAttributeName().equals("商品条形码")) {
						et_inputTiaoMa.setText(av.getName());
					}
				}
			}
			break;
		/** 仓库管理 */
		case 100:
			if (resultCode == 101) {
				// The returned warehouse is matched to cklist by id and that row is selected,
				// which makes the spinner callback set cangku to the list's own object.
				cangku = (Cangku) data.getSerializableExtra("");
				for (int i = 0; i < cklist.size(); i++) {
					if (cangku.getId().equals(cklist.get(i).getId())) {
						ckSpinner.setSelection(i);
					}
				}
			}
			break;
		/** ---------库存方式--------- */
		case 201:

			// Range mode takes both lists from the result, replacing naturelist with the returned
			// object; wholesale mode refills naturelist in place from batch. In both modes
			// miniCount keeps its old value if the extra is missing.
			if (resultCode == 202) {// 价格区间
				isFirst = 1;
				editlist1 = data.getParcelableArrayListExtra("priceQujian");
				naturelist = data.getParcelableArrayListExtra("stockMingxi");
				miniCount = data.getIntExtra("minCount", miniCount);
			} else if (resultCode == 203) {// 批发价
				isFirst = 2;
				naturelist.clear();
				ArrayList<StockCountEntity> edit = data
						.getParcelableArrayListExtra("batch");
				naturelist.addAll(edit);
				miniCount = data.getIntExtra("minCount", miniCount);

			}
			break;
		/** ---------特殊服务--------- */
		case 204:
			if (resultCode == 205) {
				pictureAuth = data.getIntExtra("pictureAuth", 0);
				priceAuth = data.getIntExtra("priceAuth", 0);
			}
			break;

		/** ---------现货交易信息--------- */
		case 206:
			if (resultCode == 207) {
				support = data.getStringExtra("support");

				unit = data.getStringExtra("unit");
			}
			break;

		/** ---------入库规格--------- */
		case 1000:
			// Rebuilds the SKU list from the two value lists: one entry per value when only one
			// list has values, or one entry per pair named first-second when both do. For example,
			// values A,B and x,y,z give six entries, A-x through B-z. Duplicates by
			// StockCountEntity.equals are skipped, and if both lists are empty naturelist keeps
			// its old entries.
			if (resultCode == 1001) {
				isRuleSpec = data.getBooleanExtra("isRuleSpec", false);
				String text1 = data.getStringExtra("text1");
				String text2 = data.getStringExtra("text2");
				if (!TextUtils.isEmpty(text1)) {
					tv_text1.setText(text1);
				}
				if (!TextUtils.isEmpty(text2)) {
					tv_text2.setText(text2);
				}
				speclist.clear();
				speclist2.clear();
				ArrayList<AttrValues> list1 = data
						.getParcelableArrayListExtra("speclist");
				ArrayList<AttrValues> list2 = data
						.getParcelableArrayListExtra("speclist2");
				speclist.addAll(list1);
				speclist2.addAll(list2);

				// 只有第一个规格
				if (speclist.size() > 0 && speclist2.size() == 0) {
					naturelist.clear();
					for (int i = 0; i < speclist.size(); i++) {
						AttrValues attr = speclist.get(i);
						ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
						avlist.add(attr);
						StockCountEntity item = new StockCountEntity(
								attr.getName(), avlist);
						if (!naturelist.contains(item)) {
							naturelist.add(item);
						}
					}
				}

				// 只有第二个规格
				else if (speclist.size() == 0 && speclist2.size() > 0) {
					naturelist.clear();
					for (int i = 0; i < speclist2.size(); i++) {
						AttrValues attr = speclist2.get(i);
						ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
						avlist.add(attr);
						StockCountEntity item = new StockCountEntity(
								attr.getName(), avlist);
						if (!naturelist.contains(item)) {
							naturelist.add(item);
						}
					}
				}
				// 两个规格组合
				else if (speclist.size() > 0 && speclist2.size() > 0) {
					naturelist.clear();
					for (int i = 0; i < speclist.size(); i++) {
						AttrValues big = speclist.get(i);
						for (int j = 0; j < speclist2.size(); j++) {
							AttrValues small = speclist2.get(j);
							String type = speclist.get(i).getName() + "-"
									+ speclist2.get(j).getName();
							ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
							avlist.add(big);
							avlist.add(small);
							StockCountEntity item = new StockCountEntity(type,
									avlist);
							if (!naturelist.contains(item)) {
								naturelist.add(item);
							}
						}
					}
				}
				// Each row is shown only when it has values; tv_getStandard is blanked whenever
				// either row has values.
				if (speclist.size() > 0) {
					tv_getStandard.setText("");
					colorlayout.setVisibility(View.VISIBLE);
				} else {
					speclist.clear();
					colorlayout.setVisibility(View.GONE);
				}

				if (speclist2.size() > 0) {
					tv_getStandard.setText("");
					sizelayout.setVisibility(View.VISIBLE);
				} else {
					speclist2.clear();
					sizelayout.setVisibility(View.GONE);
				}

				specAdapter.notifyDataSetChanged();
				specAdapter2.notifyDataSetChanged();
				// Must follow the rebuild so that deletelist matches the new naturelist.
				prepareNatureAttri();
			}

			break;

		/** ---------富文本编辑--------- */
		case 1004:
			if (resultCode == 1005) {
				description = data.getStringExtra("description");
			}
			break;

		/** ---------物流运费--------- */
		case 1100:
			if (resultCode == 1101) {
				// The freight screen returns all five values together; missing extras become null,
				// and the sync check then treats them as empty.
				sendGoodsAddressId = data.getStringExtra("sendGoodsAddressId");
				sendGoodsAddressName = data
						.getStringExtra("sendGoodsAddressName");
				freightTemplateId = data.getStringExtra("freightTemplateId");
				freightTemplateName = data
						.getStringExtra("freightTemplateName");
				unitWeight = data.getStringExtra("unitWeight");
			}
			break;
		}
	}

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs the activity; what=1 refreshes the picture grid.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Rebuilds deletelist from every SKU's attribute values, keeping the first of equal entries as
	 * judged by AliAttribute.equals. A value named 默认 becomes a custom entry with empty attribute
	 * and value IDs that keeps only its attribute name; other values copy their IDs, name and
	 * custom flag. SKUs with a null or empty value list add nothing.
	 */
	private void prepareNatureAttri() {
		this.deletelist.clear();
		for (int i = 0; i < naturelist.size(); i++) {
			StockCountEntity item = naturelist.get(i);
			ArrayList<AttrValues> local = item.getAttrValues();
			if (local != null) {
				try {
					if (local.size() > 0) {
						for (int j = 0; j < local.size(); j++) {
							AttrValues av = local.get(j);
							AliAttribute b = new AliAttribute();
							if ("默认".equals(av.getName())) {
								b.setAttributeID("");
								b.setAttributeName(av.getAttributeName());
								b.setCustom(true);
								b.setValue("默认");
								b.setValueID("");
							} else {
								b.setAttributeID(av.getAttributeID());
								b.setAttributeName(av.getAttributeName());
								b.setCustom(av.isCustom());
								b.setValue(av.getName());
								b.setValueID(av.getAttrValueID());
							}
							if (!this.deletelist.contains(b)) {
								this.deletelist.add(b);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns one SKU's attribute values into objects with attributeID and attributeValue, in list
	 * order. A value named 常规规格 is sent with an empty ID and the value 默认. The value list must be
	 * non-null, since its size is read directly.
	 */
	private JSONArray addToJson(StockCountEntity node) {
		JSONArray array = new JSONArray();
		List<AttrValues> list = node.getAttrValues();
		for (int i = 0; i < list.size(); i++) {
			AttrValues item = list.get(i);
			try {
				JSONObject jb = new JSONObject();
				if ("常规规格".equals(item.getName())) {
					jb.put("attributeID", "");
					jb.put("attributeValue", "默认");
				} else {
					jb.put("attributeID", item.getAttributeID());
					jb.put("attributeValue", item.getName());
				}
				array.put(jb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return array;
	}

	/**
	 * 仓库列表
	 */
	private void getCangkuList() {
		// Results are appended to cklist, not replaced, including on the retry after re-login. A
		// failed or unparsable reply leaves the spinner empty.
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);

		String url = "https://shop.example/sale/repertory/queryRepertoryList.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String s) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ResponseList<Cangku> data = ResponseList.fromJson(
									responseInfo.result, Cangku.class);
							String respCode = data.getRespCode();
							if ("1".equals(respCode)) {
								List<Cangku> local = data.getDataResult();
								if (local.size() > 0) {
									// The placeholder is inserted only for two or more warehouses,
									// so a single warehouse is the spinner's only entry. An empty
									// list just shows a long toast.
									if (local.size() > 1) {
										cklist.add(new Cangku("所属仓库"));
									}
									cklist.addAll(local);
									ckAdapter.notifyDataSetChanged();
								} else {
									CommonUtils.showMyToastLong(activity,
											"暂无可用仓库，请先添加");
								}
							} else if ("-1".equals(respCode)) {
								// On -1 the request is retried after DownloadUtils.secretLogin
								// reports success.
								DownloadUtils
										.secretLogin(
												activity,
												new DownloadUtils.OnSecretSuccess() {

													@Override
													public void secretSuccess(
															String s) {
														if ("success"
																.equals(s)) {
															getCangkuList();
														}
													}
												});
							} else if ("-4".equals(respCode)) {
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showToast(activity,
										data.getRespMsg());
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Handles PICK_CATEGORY messages that carry the chosen Category in obj.
	 */
	@Override
	public void onEventMainThread(Message msg) {
		switch (msg.what) {
		// A new category invalidates the spec values, SKUs and product attributes, so all are
		// cleared before its specification attributes are requested. deletelist and the price
		// ranges are left as they are.
		case GetMessage.PICK_CATEGORY:// 选择类目
			category = (Category) msg.obj;
			et_category.setText(category.getName());
			/**此处需清空数据*/
			speclist.clear();
			specAdapter.notifyDataSetChanged();
			speclist2.clear();
			specAdapter2.notifyDataSetChanged();
			colorlayout.setVisibility(View.GONE);
			sizelayout.setVisibility(View.GONE);
			naturelist.clear();
			if (attrlist != null) {
				attrlist.clear();
			}
			getGoodsNature();
			break;
		}
	}

	/********************************************************** 获取商品属性 ***********************************************************/
	private Category category;

	/**
	 * 获取商品属性
	 */
	private void getGoodsNature() {
		// Requires category to be set; it is called from the category event and from its own
		// retry.
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", 1 + "");
		map.put("categoryId", category.getId());

		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://shop.example/sale/goods/queryAlibabaCategorySkuAttrs.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String s) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ResponseList<Property> result = ResponseList
									.fromJson(responseInfo.result,
											Property.class);
							if ("1".equals(result.getRespCode())) {

								// When the server lists no attributes, a single value 默认 under the
								// attribute name 常规规格 becomes the only first-row value, giving
								// exactly one SKU, and isRuleSpec is set. A non-empty list leaves
								// the spec state empty, for the user to fill through btn_more.
								if (result.getDataResult().size() == 0) {
									 speclist.clear();
									isRuleSpec = true;
									tv_text1.setText("常规规格");
									AttrValues av = new AttrValues("默认");
									av.setAttributeName("常规规格");
									av.setIsCheck(1);
									speclist.add(av);
									
									naturelist.clear();
									for (int i = 0; i < speclist.size(); i++) {
										AttrValues attr = speclist.get(i);
										ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
										avlist.add(attr);
										StockCountEntity item = new StockCountEntity(
												attr.getName(), avlist);
										if (!naturelist.contains(item)) {
											naturelist.add(item);
										}
									}
									tv_getStandard.setText("");
									colorlayout.setVisibility(View.VISIBLE);
									sizelayout.setVisibility(View.GONE);
									speclist2.clear();
									sizelayout.setVisibility(View.GONE);
									specAdapter.notifyDataSetChanged();
									specAdapter2.notifyDataSetChanged();
									prepareNatureAttri();
								}
							} else if ("-1".equals(result.getRespCode())) {
								DownloadUtils
										.secretLogin(
												activity,
												new DownloadUtils.OnSecretSuccess() {
													@Override
													public void secretSuccess(
															String s) {
														if ("success"
																.equals(s)) {
															getGoodsNature();
														}
													}
												});
							} else if ("-4".equals(result.getRespCode())) {
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showMyToast(activity,
										result.getRespMsg());
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 获取商品条形码
	 */
	private void getAutoBarCode() {
		// Failures are ignored, leaving the barcode field as it is; on -1 the request is retried
		// after re-login succeeds.
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");

		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://shop.example/sale/goods/getBarCode.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String s) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ResponseData<String> data = ResponseData
									.fromJson(responseInfo.result, String.class);
							if ("1".equals(data.getRespCode())) {
								// Overwrites any barcode already typed or scanned before the reply
								// arrived.
								et_inputTiaoMa.setText(data.getDataResult());
							} else if ("-1".equals(data.getRespCode())) {
								DownloadUtils
										.secretLogin(
												activity,
												new DownloadUtils.OnSecretSuccess() {

													@Override
													public void secretSuccess(
															String s) {
														if ("success"
																.equals(s)) {
															getAutoBarCode();
														}
													}
												});
							}
						} catch (Exception e) {
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Bimp is static, so its cap and picture list are reset here for the next screen that uses
		// it, and loadingBitmap then refreshes the grid against the cleared list. Only the most
		// recent camera thumbnail file is deleted.
		super.onDestroy();

		/**
		 * 退出后删除数据
		 */
		Bimp.maxSize = 9;
		Bimp.clearBitmapDataAndTempFile();
		loadingBitmap();
		if (uploadPictureFile != null && uploadPictureFile.exists()) {
			uploadPictureFile.delete();
		}
	}

}
