/*
 * Shows a searchable, letter-indexed list of logistics companies and returns the one the user taps
 * to the calling activity. On create it reads the list from a JSON cache in SPUtils. If the cache
 * is empty it fetches the list over HTTP, and setData then gives each entry a sort letter off the
 * UI thread, builds the index, writes the cache and calls filledData. filledData sets up and sizes
 * the SideBar, sorts the list and refreshes the adapter. The search field filters the same list
 * into the adapter, and the SideBar jumps the ListView to a letter's first row.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.SortLogisticsAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.contacts.ContactSortModel;
import com.draretia.haipi.contacts.PinyinComparator;
import com.draretia.haipi.contacts.PinyinUtils;
import com.draretia.haipi.contacts.SideBar;
import com.draretia.haipi.entity.Client;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DensityUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.SPUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.NoDataView;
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
import org.json.JSONException;

public class SelectLogisticsCompanyActivity extends BaseActivity {
    @ViewInject(R.id.sidrbar)
    private SideBar sideBar;
    @ViewInject(R.id.et_search)
    private EditText mEtSearchName;
    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.tv_label)
    private TextView tv_label;
    /**
     * Built around list itself, so sorting or appending to list and then calling
     * notifyDataSetChanged refreshes the rows.
     */
    private SortLogisticsAdapter adapter;
    private ArrayList<ContactSortModel> list;
    private NoDataView ndv;
    /**
     * Set only in onCreate: true when list came from the cache, which makes filledData use the
     * fixed index instead of the letters computed by setData.
     */
    private boolean flag;

    @ViewInject(R.id.tv_clear)
    private TextView tv_clear;

    /**
     * Index entries passed to the SideBar, with no duplicates; its size also sets the SideBar's
     * height in filledData.
     */
    ArrayList<String> indexString = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_logistics_company);
        ViewUtils.inject(this);

        // The SideBar uses tv_label to show the letter being touched.
        sideBar.setTextView(tv_label);
        list = new ArrayList<>();
        adapter = new SortLogisticsAdapter(this, list);
        lv.setAdapter(adapter);
        ndv = new NoDataView(findViewById(R.id.nodata));
        initEvents();

        // Holds the JSON written by setData, so only the first load with an empty cache goes to
        // the network.
        String LOGISTICS_COMPANY = (String) SPUtils.get(this, "LOGISTICS_COMPANY", "");
        if (!TextUtils.isEmpty(LOGISTICS_COMPANY)) {
            List<ContactSortModel> models = new Gson().fromJson(LOGISTICS_COMPANY, new TypeToken<List<ContactSortModel>>() {
            }.getType());
            if (models != null) {
                list.addAll(models);
            }
        }
        // A missing, empty or null-parsing cache all leave list empty and take the network path.
        if (list.size() == 0) {
            flag = false;
            queryAliCompanyList();
            Log.i("选择物流", "setData()");
        } else {
            flag = true;
            filledData();
            Log.i("选择物流", " filledData();");
        }
    }

    private void setData() {

        indexString.clear();
        // A new list with the same model objects: the loop sees a fixed set of entries, while the
        // sort letters it sets also show up on the objects in list.
        final List<ContactSortModel> snapshot = new ArrayList<>(list);
        AsyncTask<Void, Integer, Void> asyncTask = new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < snapshot.size(); i++) {
                    ContactSortModel sortModel = snapshot.get(i);

                    // Entries with star 2 are grouped under "*" whatever their name.
                    if (sortModel.getStar() == 2) {
                        sortModel.setSortLetters("*");
                        if (!indexString.contains("*"))//添加*索引
                            indexString.add("*");
                    } else {

                        String pingyin = PinyinUtils.getPingYin(sortModel.getCompanyName());

                        // Example: a pinyin starting with "z" gives "Z"; a first character outside
                        // A–Z after upper-casing, such as a digit, falls to "#".
                        String sortLetter = pingyin.substring(0, 1).toUpperCase();

                        if (sortLetter.matches("[A-Z]")) {
                            sortModel.setSortLetters(sortLetter.toUpperCase());
                            if (!indexString.contains(sortLetter))
                                indexString.add(sortLetter);
                        } else {
                            sortModel.setSortLetters("#");
                            if (!indexString.contains("#"))
                                indexString.add("#");
                        }

                    }
                }
                // Natural String order puts "#" before "*" before "A" to "Z", the same order as
                // the fixed index in filledData.
                Collections.sort(indexString);
                // Stores the entries with their new sort letters, so the next launch takes the
                // cached path in onCreate.
                SPUtils.put(SelectLogisticsCompanyActivity.this, "LOGISTICS_COMPANY", new Gson().toJson(snapshot).toString());
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the UI thread after the loop, so the index and sort letters are complete
                // before the SideBar and list are built.
                filledData();
            }
        };
        asyncTask.execute();

    }

    private void initEvents() {

        //设置索引栏触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String string) {
                //该字母首次出现的位置
                try {
                    // Passes only the first character of the touched entry; a position of -1 means
                    // no row has that letter, and the list stays where it is.
                    int position = adapter.getPositionForSection(string.charAt(0));
                    if (position != -1) {
                        lv.setSelection(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        adapter.setOnNameClickListener(new SortLogisticsAdapter.OnNameClickListener() {
            @Override
            public void onNameClick(ContactSortModel model) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The caller reads the chosen name under "result" and its id under
                // "logisticsCompanyId".
                bundle.putString("result", model.getCompanyName());
                bundle.putString("logisticsCompanyId", model.getId());
                intent.putExtras(bundle);
                //RESULT_OK为Activity系统常量，值为-1，将data返回到上一页面
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mEtSearchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while there is text to clear.
                if (!TextUtils.isEmpty(s)) {
                    tv_clear.setVisibility(View.VISIBLE);
                } else {
                    tv_clear.setVisibility(View.GONE);
                }
                // Runs on every edit, including the empty text set by the clear button, which
                // brings back the full list.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void filterData(String filterStr) {
        List<ContactSortModel> mSortList = new ArrayList<ContactSortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter uses list itself, so the sort below reorders the full list in place.
            mSortList = list;
        } else {
            mSortList.clear();
            for (ContactSortModel sortModel : list) {
                String name = sortModel.getCompanyName();

                // An entry matches when its name contains the filter anywhere, ignoring case, or
                // its pinyin starts with it; example: filter "bc" matches the name "Abc Express"
                // by the first test.
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) != -1
                        || PinyinUtils.getPingYin(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {

                    mSortList.add(sortModel);

                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(mSortList, new PinyinComparator());
        // The adapter shows the filtered list; list itself keeps every entry.
        adapter.updateListView(mSortList);
    }

    private void filledData() {

        // Only the cached path fills the index here; indexString is still empty at this point, so
        // the 25 fixed entries are not added twice.
        if (flag) {//不是第一次加载
            // 25 entries with no I, O or V.
            String index = "[\"#\",\"*\",\"A\",\"B\",\"C\",\"D\",\"E\",\"F\",\"G\",\"H\",\"J\",\"K\",\"L\",\"M\",\"N\",\"P\",\"Q\",\"R\",\"S\",\"T\",\"U\",\"W\",\"X\",\"Y\",\"Z\"]";
            JSONArray array = null;
            try {

                array = new JSONArray(index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < array.length(); i++) {
                String character = array.optString(i);
                indexString.add(character);
            }

        }
        sideBar.setIndexText(indexString);


        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#2A50FB"));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtils.sp2px(this, 13));
        Rect rect = new Rect();
        // End index 1 measures only "#", the height of one index character.
        paint.getTextBounds("#PQR", 0, 1, rect);
        int textHight = rect.height();
        // The cast needs the SideBar's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sideBar.getLayoutParams();
        // Each entry gets its text height plus 20 px; example: text 18 px high with 25 entries
        // gives (18 + 20) * 25 = 950 px.
        params.height = (textHight + 20) * indexString.size();
        sideBar.setLayoutParams(params);

        // 根据a-z进行排序源数据
        Collections.sort(list, new PinyinComparator());
        adapter.notifyDataSetChanged();
        ndv.hide();
    }

    @OnClick({R.id.tv_back, R.id.tv_clear})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.tv_clear:
                // Empties the search field; the TextWatcher then hides this button and restores
                // the full list.
                mEtSearchName.setText("");
                break;

            default:
                break;
        }
    }

    /**
     * Fetches the company list, appends it to list and hands off to setData; any other response
     * code leads to a retry, a logout or a toast.
     */
    private void queryAliCompanyList() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("version", "1");
        // Adds a signature to the single "version" parameter before the POST.
        RequestParams params = CommonUtils.getSignRequest(paramsMap);
        String url = "https://www.shop.example/sale/logisticsOrder/queryAliCompanyList.sjspx?";
        final HttpUtils httpUtils = XutilsHttpClient.getInstance(SelectLogisticsCompanyActivity.this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // activity and checkNetword come from BaseActivity.
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<Client> responseData = ResponseData.fromJson(arg0.result, Client.class);
                    String resCode = responseData.getRespCode();
                    // An empty result adds nothing and skips setData, so the SideBar and list are
                    // not set up.
                    if ("1".equals(resCode)) {
                        if (responseData.getDataResult().getResult().size() > 0) {
                            list.addAll(responseData.getDataResult().getResult());
                            setData();
                        }

                    } else if ("-1".equals(resCode)) {
                        // After a successful secret login the same request is sent again; any
                        // other status ends the attempt silently.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String status) {
                                if ("success".equals(status)) {
                                    queryAliCompanyList();
                                }
                            }
                        });
                    } else if ("-4".equals(resCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        String respMsg = responseData.getRespMsg();
                        CommonUtils.showToast(activity, respMsg);
                    }
                } catch (Exception e) {
                    // Any parse error or missing field in the response ends here as a toast with
                    // the exception message.
                    CommonUtils.showToast(activity, e.getMessage());
                }
            }
        });
    }
}
