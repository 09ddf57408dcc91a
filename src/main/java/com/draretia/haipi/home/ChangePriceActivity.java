/*
 * Loads one order by the id passed in, shows its product rows, goods price, freight, discount and
 * total, and lets the user reprice it before posting the result back. getData fills mAliOrder on
 * success and calls initData, which shows the figures and only then attaches three text watchers,
 * so its own setText calls trigger none of them. The freight, order-price and discount-rate fields
 * and the per-row edit callback all change the same BaseInfo and ProductItem objects in place.
 * changePrice later reads the freight field and each item's entryDiscount from those objects. Both
 * requests retry after a successful secret login on code -1 and log out on -4.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.adapter.ChangePriceAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.AliOrder;
import com.draretia.haipi.entity.BaseInfo;
import com.draretia.haipi.entity.ChangeEvent;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.SuccessBean;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改价格
 */
public class ChangePriceActivity extends BaseActivity implements ChangePriceAdapter.OnChangePriceClickListener {
    /**
     * Freight input. Its watcher recomputes the total, and changePrice sends its text as the
     * carriage in hundredths.
     */
    @ViewInject(R.id.ed_freight_charge)
    EditText mEtCarriage;
    /**
     * Order price without freight. Typing here spreads the new amount across items in proportion
     * to each line's list value.
     */
    @ViewInject(R.id.et_original_price)
    EditText mEtOriginalPrice;
    @ViewInject(R.id.list_view)
    ListView mListView;
    @ViewInject(R.id.tv_freight_charge)
    TextView mTvFreightCharge;
    @ViewInject(R.id.tv_original_price)
    TextView mTvOriginalPrice;
    @ViewInject(R.id.tv_total_price)
    TextView mTvTotalPrice;
    @ViewInject(R.id.tv_discount)
    TextView mTvDiscount;
    /**
     * Discount rate on a ten-point scale: 8 means the goods cost 8/10 of their list sum.
     */
    @ViewInject(R.id.et_discount)
    EditText mEtDiscount;
    private ChangePriceAdapter adapter;
    private List<ProductItem> mData;
    /**
     * Order returned by getData, and null until that succeeds, which is why changePrice returns
     * early. Watchers and row edits change its BaseInfo and items in place.
     */
    private AliOrder mAliOrder;
    private String mOrderId;
    /**
     * Set false when a row enters edit mode and true when the last row in edit mode leaves it. Confirm only submits
     * while it is true.
     */
    private boolean saveState = true;//默认是非编辑状态
    /**
     * Gates the order-price watcher. onChangePriceClick clears it around its own setText so that a
     * single row edit is not redistributed across every item.
     */
    private boolean changeitem = true;
    private NoDataView ndv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_price);
        ViewUtils.inject(this);
        // Pan rather than resize, so the keyboard shifts the screen to keep the focused field
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The key must match the one open() writes.
        mOrderId = getIntent().getStringExtra("ORDER_ID");
        mData = new ArrayList<>();
        adapter = new ChangePriceAdapter(this, mData);
        mListView.setAdapter(adapter);
        adapter.setOnChangePriceClickListener(this);
        ndv = new NoDataView(findViewById(R.id.nodata));
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("aliOrderId", mOrderId);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/order/queryAliOrderDetail.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only shows a toast and leaves the empty-state view as it is.
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<AliOrder> data = ResponseData.fromJson(responseInfo.result, AliOrder.class);
                    String respCode = data.getRespCode();
                    // Code 1 with a body is the only path that fills mAliOrder. Code 1 with no
                    // body changes nothing on screen.
                    if ("1".equals(respCode)) {
                        if (data.getDataResult() != null) {
                            mAliOrder = data.getDataResult();
                            ndv.hide();
                            initData();
                        }
                    } else if ("-1".equals(respCode)) {
                        // Only a success state from the re-login reruns the whole request. Any
                        // other state ends the flow silently.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String state) {
                                // 判断是否登录成功
                                if ("success".equals(state)) {
                                    getData();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                        ndv.showNoData();
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, e.getMessage());
                    ndv.showNoData();

                }
            }
        });


    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Appends to the list given to the adapter without clearing it first.
        mData.addAll(mAliOrder.getProductItems());
        adapter.notifyDataSetChanged();
        final BaseInfo baseInfo = mAliOrder.getBaseInfo();
        mTvOriginalPrice.setText("原价:￥" + CommonUtils.formatAmount1(baseInfo.getSumProductPayment()));
        mTvFreightCharge.setText("运费:￥" + CommonUtils.formatAmount1(baseInfo.getShippingFee()));
        mTvTotalPrice.setText("￥" + CommonUtils.formatAmount1(baseInfo.getTotalAmount()));
        // Discount is what remains between the total and goods plus freight. For example, total
        // 95, goods 100 and freight 5 give -10, which is shown without a plus sign.
        double discount = baseInfo.getTotalAmount() - baseInfo.getSumProductPayment() - baseInfo.getShippingFee();

        if (discount > 0) {
            mTvDiscount.setText("折扣: ￥+" + CommonUtils.formatAmount1(discount));
        } else {
            mTvDiscount.setText("折扣:￥" + CommonUtils.formatAmount1(discount));
        }

        //邮费改
        String trim = mEtCarriage.getText().toString().trim();

        if (TextUtils.isEmpty(trim)) {
            mTvTotalPrice.setText("￥" + CommonUtils.formatAmount1(baseInfo.getTotalAmount()));
        } else {
            mTvTotalPrice.setText("￥" + CommonUtils.formatAmount1(baseInfo.getTotalAmount()));
        }
        // The order-price field shows total minus freight, which already includes any discount,
        // not the raw goods sum.
        mEtOriginalPrice.setText(CommonUtils.formatAmount1(baseInfo.getTotalAmount() - baseInfo.getShippingFee()));
        mEtCarriage.setText(CommonUtils.formatAmount1(baseInfo.getShippingFee()));

        // Watchers are attached after the fields above were filled, so those initial values do not
        // trigger recalculation.
        mEtCarriage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newCarriage = s.toString();
                // Empty text counts as zero freight. Text that is not a number (e.g. ".") leaves
                // the totals unchanged.
                if (TextUtils.isEmpty(newCarriage))
                    newCarriage = "0.00";
                double newCarriagePrice;
                try {
                    newCarriagePrice = Double.parseDouble(newCarriage);
                } catch (NumberFormatException e) {
                    return;
                }
                // The old freight is read back from BaseInfo, which is updated on every keystroke,
                // so each change replaces only the previous freight. With total 110 and freight
                // 10, typing 1 and then 15 gives 101 and then 115.
                BaseInfo baseInfo1 = mAliOrder.getBaseInfo();
                double oldprice = baseInfo1.getTotalAmount();
                //减原来运费，加现在运费得到订单总价
                oldprice = oldprice - baseInfo.getShippingFee() + newCarriagePrice;

                // Store the new freight so the next keystroke subtracts it. The total and freight
                // labels show the same values.
                mAliOrder.getBaseInfo().setShippingFee(newCarriagePrice);
                mAliOrder.getBaseInfo().setTotalAmount(oldprice);
                mTvTotalPrice.setText("￥" + CommonUtils.formatAmount1(oldprice));
                mTvFreightCharge.setText("运费:￥" + CommonUtils.formatAmount1(newCarriagePrice));
                baseInfo1.setShippingFee(newCarriagePrice);
                baseInfo1.setTotalAmount(oldprice);
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        mEtOriginalPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Does nothing while changeitem is false. Empty text counts as 0, and unparsable text
            // leaves everything unchanged.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //百分比改
                if (changeitem) {
                    String newPriceString = s.toString();//改完价格

                    if (TextUtils.isEmpty(newPriceString))
                        newPriceString = "0.00";
                    double newPrice;
                    try {
                        newPrice = Double.parseDouble(newPriceString);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    BaseInfo baseInfo = mAliOrder.getBaseInfo();
                    double sumProductPayment = baseInfo.getSumProductPayment();
                    // d is measured against the goods sum as loaded, which no code here changes,
                    // so the label shows the difference from the original list value.
                    double d = newPrice - sumProductPayment;//价格差
                    List<ProductItem> productItems = mAliOrder.getProductItems();//改前bean集合

                    for (int i = 0; i < productItems.size(); i++) {
                        //改前
                        ProductItem productItem = productItems.get(i);
                        double price = productItem.getPrice();//单个产品价格
                        double l = sumProductPayment / (productItem.getQuantity() * price);
                        //平均百分比
                        double v = newPrice / l;
                        //将改价格的itemAmount修改
                        productItem.setItemAmount(v);
                        //折扣差值修改  算出折扣速比，然后得出折扣
                        productItem.setEntryDiscount((int) Math.round((v - productItem.getQuantity() * price) * 100));//总折扣修改
                    }


                    // The total is rebuilt as order price plus current freight, replacing any
                    // total set by earlier row edits.
                    double oldprice = newPrice + baseInfo.getShippingFee();
                    baseInfo.setTotalAmount(oldprice);

                    mTvTotalPrice.setText("￥" + CommonUtils.formatAmount1(newPrice + baseInfo.getShippingFee()));
                    if (d > 0) {
                        mTvDiscount.setText("折扣:￥+" + CommonUtils.formatAmount1(d));
                    } else {
                        mTvDiscount.setText("折扣:￥" + CommonUtils.formatAmount1(d));
                    }
                    // Refreshes the rows so they show the new item amounts.
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is ignored, so clearing this field from onChangePriceClick changes
                // nothing.
                String s1 = s.toString();//折扣
                //根据折扣算商品价格
                if (!TextUtils.isEmpty(s1)) {
                    double discount;
                    try {
                        discount = Double.parseDouble(s1);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // A zero or negative rate only warns, and prices stay as they were.
                    if (discount <= 0) {
                        CommonUtils.showMyToast(ChangePriceActivity.this, "折扣不能小于零");

                    } else {
                        // Rates above 10 are capped at 10, so no line rises above its list value
                        // this way. The field itself keeps what was typed.
                        if (discount > 10) {
                            s1 = "10.00";
                        }
                        //原价=商品原价*折扣/10
                        double discountPrice = Double.parseDouble(s1);
                        BaseInfo baseInfo = mAliOrder.getBaseInfo();
                        double sumProductPayment = baseInfo.getSumProductPayment();
                        // setText runs the order-price watcher synchronously while changeitem is
                        // true, so the formatted price is spread across items first. The loop
                        // below then overwrites each item with its exact share.
                        mEtOriginalPrice.setText(CommonUtils.formatAmount1(sumProductPayment * discountPrice / 10));
                        //itemAmount
                        List<ProductItem> productItems = mAliOrder.getProductItems();
                        for (int i = 0; i < productItems.size(); i++) {
                            //改前
                            ProductItem productItem = productItems.get(i);
                            double price = productItem.getPrice();//单个产品价格
                            // Each line is scaled by the same rate: price 50, quantity 2 and rate
                            // 8 give 80 and an entryDiscount of -2000.
                            double d = price * productItem.getQuantity() * discountPrice / 10;
                            //将改价格的itemAmount修改
                            productItem.setItemAmount(d);
                            //折扣差值修改  算出折扣速比，然后得出折扣
                            double v = (d - productItem.getQuantity() * price) * 100;
                            productItem.setEntryDiscount((int) Math.round(v));//总折扣修改
                        }
                        baseInfo.setTotalAmount(sumProductPayment * discountPrice / 10 + baseInfo.getShippingFee());
                        mTvTotalPrice.setText("￥" + CommonUtils.formatAmount1(sumProductPayment * discountPrice / 10 + baseInfo.getShippingFee()));
                        // CutPrice is the order-level discount: goods 200 at rate 8 give 160 - 200
                        // = -40.
                        double CutPrice = sumProductPayment * discountPrice / 10 - sumProductPayment;

                        if (CutPrice > 0) {
                            mTvDiscount.setText("折扣:￥+" + CommonUtils.formatAmount1(CutPrice));

                        } else {
                            mTvDiscount.setText("折扣:￥" + CommonUtils.formatAmount1(CutPrice));
                        }
                        adapter.notifyDataSetChanged();
                    }


                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @OnClick({R.id.tv_back, R.id.tv_confirm})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_confirm:
                // Confirm is refused while any row is still in edit mode.
                if (saveState) {
                    changePrice();
                } else {
                    CommonUtils.showMyToast(ChangePriceActivity.this, "正在编辑修改价格");
                }
                break;
        }
    }

    /**
     * Launcher. The extra it adds is what onCreate reads into mOrderId.
     */
    public static void open(Activity activity, String orderid){
        Intent intent=new Intent(activity,ChangePriceActivity.class);
        intent.putExtra("ORDER_ID",orderid);
        activity.startActivity(intent);

    }

    /**
     * 保存修改价格结果
     */
    private void changePrice() {
        // Nothing is sent until getData has loaded the order.
        if (mAliOrder == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("orderId", mOrderId);
        String carriage = mEtCarriage.getText().toString();

        // Carriage is sent in hundredths, so 12.5 becomes 1250. Empty text and the exact string
        // 0.00 send 0, while text like 0 or 0.0 is parsed and also yields 0.
        if (!TextUtils.isEmpty(carriage) && !TextUtils.equals("0.00", carriage)) {
            double i;
            try {
                i = Double.parseDouble(carriage) * 100;
            } catch (NumberFormatException e) {
                CommonUtils.showMyToast(ChangePriceActivity.this, "请输入正确的运费");
                return;
            }
            map.put("carriage", (int) Math.round(i) + "");
        } else {
            carriage = "0";
            map.put("carriage", carriage);
        }

        // Only carriage and the per-item entry discounts reach the server; the locally computed
        // total is not sent.
        JSONArray attrArr = new JSONArray();
        for (int i = 0; i < mAliOrder.getProductItems().size(); i++) {
            ProductItem bean = mAliOrder.getProductItems().get(i);
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", bean.getSubItemIDString());
                obj.put("discount", bean.getEntryDiscount() + "");
                attrArr.put(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        map.put("entryDiscounts", attrArr.toString());
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/order/modifyOrderPrice.sjspx?";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<SuccessBean> data = ResponseData.fromJson(responseInfo.result, SuccessBean.class);
                    String respCode = data.getRespCode();
                    // Success posts a ChangeEvent on the default EventBus for listeners elsewhere,
                    // then closes this screen.
                    if ("1".equals(respCode)) {
                        CommonUtils.showMyToast(ChangePriceActivity.this, "修改价格成功");
                        EventBus.getDefault().post(new ChangeEvent());
                        finish();
                    } else if ("-1".equals(respCode)) {
                        // Retries the whole submission after re-login. It rereads the fields, so
                        // edits made in the meantime are included.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String state) {
                                // 判断是否登录成功
                                if ("success".equals(state)) {
                                    changePrice();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, e.getMessage());
                }
            }
        });


    }

    /**
     * Toggles one row between editing and display. The row view is found by subtracting the first
     * visible position, so the tapped row must be on screen. Entering edit mode fills the price
     * field with the item amount and blocks confirm. Leaving it applies the typed amount to the
     * item, the order total and the labels.
     */
    @Override
    public void onChangePriceClick(int position) {

        ((ProductItem) mAliOrder.getProductItems().get(position)).setChoosed(!((ProductItem) this.mAliOrder.getProductItems().get(position)).isChoosed());//改
        ProductItem productItem = mAliOrder.getProductItems().get(position);//改前
        View childAt = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        EditText price = (EditText) childAt.findViewById(R.id.ed_price);
        TextView edit = (TextView) childAt.findViewById(R.id.tv_edit);
        TextView discountTV = (TextView) childAt.findViewById(R.id.tv_discount);

        if (productItem.isChoosed()) {//编辑状态
            edit.setText("完成");
            // Written as a plain number without the currency sign, so it can be parsed when
            // editing ends.
            price.setText(CommonUtils.formatAmount1(mData.get(position).getItemAmount()));
            price.setEnabled(true);
            price.setSelected(true);
            saveState = false;
        } else {//非编辑状态
            String s = price.getText().toString().trim();//  改后的
            double v;
            try {
                // Unparsable text puts the row back into edit mode and changes nothing else.
                v = Double.parseDouble(s);
            } catch (NumberFormatException e) {
                productItem.setChoosed(true);
                return;
            }
            // Confirm is allowed again only when no item is still chosen.
            saveState = true;
            for (ProductItem item : mAliOrder.getProductItems()) {
                if (item.isChoosed()) {
                    saveState = false;
                }
            }
            edit.setText("编辑");
            price.setEnabled(false);
            price.setSelected(false);
            //清空折扣输入
            mEtDiscount.setText("");

            // The row label compares against the list value, price × quantity. A list value of 40
            // with 35 typed shows -5, and an equal amount hides the label.
            double v1 = productItem.getPrice() * productItem.getQuantity();
            double d = v - v1;//差值
            if (d > 0) {
                discountTV.setVisibility(View.VISIBLE);
                discountTV.setSelected(true);
                discountTV.setText("折扣:￥+" + CommonUtils.formatAmount1(d));

            } else if (d < 0) {
                discountTV.setSelected(false);
                discountTV.setVisibility(View.VISIBLE);
                discountTV.setText("折扣:￥" + CommonUtils.formatAmount1(d));
            } else {
                discountTV.setVisibility(View.GONE);
            }
            price.setText("￥" + CommonUtils.formatAmount1(Double.parseDouble(s)));
            //改变原价
            double itemAmount = productItem.getItemAmount();

            BaseInfo baseInfo = mAliOrder.getBaseInfo();
            double totalAmount = baseInfo.getTotalAmount();

            // Swaps the item's previous amount out of the total: total 110 with this item at 40
            // and 35 typed gives 105.
            double otherPrice = totalAmount - itemAmount;  //剩余
            double newPrice = otherPrice + Double.parseDouble(s);

            ////总价修改****
            mAliOrder.getBaseInfo().setTotalAmount(newPrice);//总价修改
            //修改itemAmount
            productItem.setItemAmount(Double.parseDouble(s));
            //修改折扣
            double entryDisount = d * 100;
            // entryDiscount is in hundredths, so -5 becomes -500, which is what changePrice sends.
            productItem.setEntryDiscount((int) Math.round(entryDisount));//折扣修改
            //修改原价折扣****

            double sumProductPayment = mAliOrder.getBaseInfo().getSumProductPayment();
            // The stored discount is goods minus total minus freight, the opposite sign from the
            // labels.
            double v2 = (sumProductPayment - newPrice - baseInfo.getShippingFee()) * 100f;//(原价 - 总价 - 运费) * 100
            mAliOrder.getBaseInfo().setDiscount(v2);//折扣
            double v3 = mAliOrder.getBaseInfo().getTotalAmount() - mAliOrder.getBaseInfo().getShippingFee();//总价 - 运费

            // 暂停原价监听，避免重新分摊各商品价格
            changeitem = false;
            mEtOriginalPrice.setText(CommonUtils.formatAmount1((v3)));
            changeitem = true;

            // With goods 100, freight 10 and total 105, v3 is 95 and the label shows -5.
            double s2 = v3 - sumProductPayment;//总价-原价=折扣
            mTvTotalPrice.setText("￥" + CommonUtils.formatAmount1(mAliOrder.getBaseInfo().getTotalAmount()));
            if (s2 > 0) {
                mTvDiscount.setText("折扣:￥+" + CommonUtils.formatAmount1(s2));
            } else {
                mTvDiscount.setText("折扣:￥" + CommonUtils.formatAmount1(s2));
            }
            // Only this field is reassigned; the adapter is not given the new reference.
            mData = mAliOrder.getProductItems();
        }
    }

}
