/*
 * Lists the phone's contacts so the user can send them to the server as customers, either one row
 * at a time or as a checked batch. On creation, contacts are read from the phone provider into
 * list. Entries whose number appears in the "contacts" extra get setTianjia(true). Each entry then
 * gets a sort letter, and the list is sorted and handed to ContactsAdapter. The search box and the
 * letter bar only change what the adapter shows or where it scrolls, while list keeps every
 * contact. Both the row button and the multi-select confirm button end in createBatchCustomers,
 * which posts the chosen entries and closes the screen on success.
 */
package com.draretia.haipi.home;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.adapter.ContactsAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.contacts.ContactSortModel;
import com.draretia.haipi.contacts.PinyinUtils;
import com.draretia.haipi.contacts.PyContactsComparator;
import com.draretia.haipi.contacts.SideBar;
import com.draretia.haipi.entity.Contacts;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DensityUtils;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关系人添加界面
 *
 */
public class ContactsActivity extends BaseActivity {

	@ViewInject(R.id.lv_contact)
	private ListView lv;
	@ViewInject(R.id.tv_label)
	private TextView tv_label;
	@ViewInject(R.id.et_search)
	private EditText mEtSearchName;
	@ViewInject(R.id.sidrbar)
	private SideBar sideBar;
	@ViewInject(R.id.btn_add)
	private TextView btn_add;
	private ContactsAdapter adapter;

	/**
	 * Every contact read from the phone, sorted by sort letter; filterData reads it but never
	 * removes entries from it.
	 */
	private List<Contacts> list;
	@ViewInject(R.id.tv_multi)
	private TextView tv_multi;
	@ViewInject(R.id.btn_addGrey)
	private TextView btn_addGrey;// 确认添加灰色

	@ViewInject(R.id.tv_clear)
	private TextView tv_clear;
	/**
	 * Contacts passed in by the caller; only their getMobile values are used, to mark matching
	 * rows in set().
	 */
	private ArrayList<ContactSortModel> selectlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		ViewUtils.inject(this);
		// ViewUtils.inject must run first, because sideBar and tv_label are null until the
		// annotated fields are filled.
		sideBar.setTextView(tv_label);
		// Must be read before setAdapter, because set() runs inside it and compares against this
		// list.
		selectlist = getIntent().getParcelableArrayListExtra("contacts");
		initEvents();
		setAdapter();
	}

	/**
	 * Marks every loaded contact whose phone string equals an incoming mobile, so cblistener
	 * refuses to toggle it; a null selectlist skips marking, and a duplicate incoming entry just
	 * sets the flag again.
	 */
	private void set() {
		if (selectlist != null) {
			for (int i = 0; i < selectlist.size(); i++) {
				ContactSortModel item = selectlist.get(i);
				for (int j = 0; j < list.size(); j++) {
					Contacts con = list.get(j);
					if (item.getMobile().equals(con.getPhone())) {
						con.setTianjia(true);
					}
				}
			}

		}
	}

	/**
	 * Order matters: the list must be filled and marked, then given sort letters by filledData,
	 * before the comparator sorts it and the adapter is built.
	 */
	private void setAdapter() {
		list = new ArrayList<Contacts>();
		getPhoneNumberFromMobile();
		// 根据a-z进行排序源数据
		filledData();
		Collections.sort(list, new PyContactsComparator());
		adapter = new ContactsAdapter(ContactsActivity.this, list, listener,
				cblistener);
		lv.setAdapter(adapter);
	}

	/**
	 * @Description 创建批量关系人
	 */
	private void createBatchCustomers(final List<Contacts> list) {
		// Only "version" goes into the signed map; the contact array is added to the params after
		// getSignRequest has built them.
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		JSONArray arr = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			// Each contact becomes {memberName, name, mobile}, with memberName taken from the
			// saved "username" (empty string if none); a contact whose JSON build throws is left
			// out of the array.
			Contacts item = list.get(i);
			try {
				JSONObject jb = new JSONObject();
				jb.put("memberName", MyApp.sp.getString("username", ""));
				jb.put("name", item.getName());
				jb.put("mobile", item.getPhone());
				arr.put(jb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		RequestParams params = CommonUtils.getSignRequest(map);
		params.addBodyParameter("jsonCustomers", arr.toString());
		String url = "https://www.shop.example/sale/customer/createBatchCustomer.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(ContactsActivity.this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A response that cannot be parsed is logged and a toast is shown; the
						// screen stays open.
						try {
							ResponseData<String> data = ResponseData.fromJson(
									responseInfo.result, String.class);
							// Response codes: "1" closes the screen, "-1" runs secretLogin and
							// re-sends the same list when it reports "success", "-4" logs out, and
							// any other code shows the server message.
							if ("1".equals(data.getRespCode())) {
								CommonUtils.showMyToast(activity,"创建成功");
								finish();
							} else if ("-1".equals(data.getRespCode())) {
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(String code) {
												if ("success".equals(code)) {
													createBatchCustomers(list);
												}
											}
										});
							} else if ("-4".equals(data.getRespCode())) {
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showMyToast(activity, data.getRespMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.showToast(activity, checkNetword);
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						CommonUtils.showToast(activity,checkNetword);
					}
				});

	}

	/**
	 * Toggles the tapped row's check flag in multi-select mode, then swaps the grey and active
	 * confirm buttons. For example, with three rows checked, the active button reads "确认添加（3）";
	 * with none checked, only the grey one shows.
	 */
	private View.OnClickListener cblistener = new View.OnClickListener() {
		private Contacts node;

		@Override
		public void onClick(View v) {
			node = (Contacts) v.getTag();
			// Rows already marked by set() ignore taps and leave the buttons unchanged.
			if (!node.isTianjia()) {
				node.setCheck(!node.isCheck());
				adapter.notifyDataSetChanged();
				List<Contacts> check = adapter.getChecklist();
				if (check.size() > 0) {
					btn_addGrey.setVisibility(View.GONE);
					btn_add.setVisibility(View.VISIBLE);
					btn_add.setText("确认添加（" + check.size() + "）");
				} else {
					btn_addGrey.setVisibility(View.VISIBLE);
					btn_add.setVisibility(View.GONE);
				}
			}

		}
	};

	/**
	 * Single-row add: wraps the tapped contact in a one-element list so the batch request path is
	 * reused.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Contacts item = (Contacts) v.getTag();
			List<Contacts> list = new ArrayList<Contacts>();
			list.add(item);
			createBatchCustomers(list);
		}
	};

	private void initEvents() {
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				try {
					// Finds the first row whose section matches the touched letter; -1 means no
					// row has it, and the list is left where it is.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						lv.setSelection(position);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		mEtSearchName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The clear button is shown only while the box holds text; filtering runs on every
				// change, including a change back to empty.
				if (!TextUtils.isEmpty(s)) {
					tv_clear.setVisibility(View.VISIBLE);
				} else {
					tv_clear.setVisibility(View.GONE);
				}
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Builds the visible list from list without changing it. A contact matches if its name or
		// phone contains the text, ignoring case, or if the pinyin of either begins with it. For
		// example, "li" would keep a contact whose name's pinyin starts "LI".
		List<Contacts> mSortList = new ArrayList<Contacts>();

		if (TextUtils.isEmpty(filterStr)) {
			// For empty input the adapter gets list itself, not a copy, so the sort below sorts
			// list in place.
			mSortList = list;
		} else {
			for (Contacts sortModel : list) {
				String name = sortModel.getName();
				if (name.toUpperCase().indexOf(filterStr.toUpperCase()) != -1
						|| PinyinUtils.getPingYin(name).toUpperCase()
						.startsWith(filterStr.toUpperCase())) {
					// A contact matching on both name and phone would otherwise be added twice.
					if (!mSortList.contains(sortModel))
						mSortList.add(sortModel);
				}
				String phone = sortModel.getPhone();
				if (phone.toUpperCase().indexOf(filterStr.toUpperCase()) != -1
						|| PinyinUtils.getPingYin(phone).toUpperCase()
						.startsWith(filterStr.toUpperCase())) {
					if (!mSortList.contains(sortModel))
						mSortList.add(sortModel);
				}

			}
		}

		// 根据a-z进行排序
		Collections.sort(mSortList, new PyContactsComparator());
		adapter.updateListView(mSortList);
	}

	/**
	 * 为ListView数据设置排序字母，并设置右侧索引栏
	 */
	private void filledData() {
		// 用来存储存在的字母表的索引
		ArrayList<String> indexString = new ArrayList<String>();
		// Names must be non-empty, since charAt(0) and substring(0, 1) assume at least one
		// character. The index collects each distinct letter once.
		for (int i = 0; i < list.size(); i++) {
			Contacts sortModel = list.get(i);
			String name = sortModel.getName();
			// 首字符是数字或拼音首字母不是英文字母时归入"#"
			if (Character.isDigit(name.charAt(0)) || !PinyinUtils.getPingYin(name).substring(0, 1).toUpperCase().matches("[A-Z]")) {
				sortModel.setSortLetters("#");
				if (!indexString.contains("#")) {
					indexString.add("#");
				}
			} else {
				// 汉字转换成拼音
				String pinyin = PinyinUtils.getPingYin(name);
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
					if (!indexString.contains(sortString)) {
						indexString.add(sortString);
					}
				}
			}
		}
		// Natural string order puts "#" before "A" to "Z", because '#' has a lower character code.
		Collections.sort(indexString);
		sideBar.setIndexText(indexString);
		// ===========右侧导航============================
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#2A50FB"));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		paint.setTextSize(DensityUtils.sp2px(this, 13));
		Rect rect = new Rect();
		// Only the first character, "#", is measured, and its height is used for every letter row.
		paint.getTextBounds("#PQR", 0, 1, rect);
		// 得到这个字母的高度
		int textHight = rect.height();
		// 根据索引的长度与字母的高度得出SideBar的高度
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sideBar.getLayoutParams();
		// Each letter gets its text height plus 20 px. For example, 14 px text and 5 letters give
		// (14 + 20) * 5 = 170 px.
		params.height = (textHight + 20) * (indexString.size());
		sideBar.setLayoutParams(params);
	}

	@OnClick({ R.id.back, R.id.tv_clear, R.id.tv_multi, R.id.btn_add })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.tv_clear:
				mEtSearchName.setText("");
				break;
			case R.id.tv_multi:
				String text = tv_multi.getText().toString();
				// The button label holds the mode: "多选" means multi-select is off, and tapping it
				// turns the mode on and changes the label to "取消".
				if ("多选".equals(text)) {
					tv_multi.setText("取消");
					adapter.setShow(true);
					// Both buttons start visible; the first checkbox tap in cblistener then hides
					// whichever does not apply.
					btn_addGrey.setVisibility(View.VISIBLE);// 先默认有的，没有选中的状态下隐藏。
					btn_add.setVisibility(View.VISIBLE);
				} else {
					tv_multi.setText("多选");
					adapter.setShow(false);
					btn_addGrey.setVisibility(View.GONE);
					btn_add.setVisibility(View.GONE);
				}

				break;
			case R.id.btn_add:// 多选，确认添加
				List<Contacts> list = adapter.getChecklist();
				// Does nothing when no row is checked.
				if (list.size() != 0) {
					createBatchCustomers(adapter.getChecklist());
				}
				break;
		}

	}

	/**
	 * 得到手机通讯录联系人信息
	 */
	public void getPhoneNumberFromMobile() {
		// Reads name, number and contact id from every phone-number row, so a contact with two
		// numbers becomes two entries.
		ContentResolver resolver = getContentResolver();
		// 每一条数据
		// 联系人的id,联系人姓名,联系人号码,联系人头像
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID };
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				null, null, null);

		// A null cursor leaves the list empty; set() still runs after the cursor block.
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 联系人的姓名
				String name = phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				// 得到联系人ID
				int contactid = phoneCursor
						.getInt(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

				// Column 1 of the projection is NUMBER, so the sort key comes from the first
				// character of the phone number.
				String sortkey = getSortkey(phoneCursor.getString(1));

				// Spaces are stripped so the number can match an incoming mobile exactly in set()
				// and be sent as typed digits.
				phoneNumber = phoneNumber.replace(" ", "");

				Contacts con = new Contacts(name, phoneNumber, sortkey,
						contactid);
				list.add(con);
			}
			phoneCursor.close();
		}
		set();
	}

	/**
	 * @param sortKeyString
	 * @return 首字母（大写），不是英文字母时返回"#"
	 */
	private String getSortkey(String sortKeyString) {
		// Input must be non-empty. For example, "+8613..." gives "#", and "abc" gives "A".
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		}
		return "#";
	}

}
