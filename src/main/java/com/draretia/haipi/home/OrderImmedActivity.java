/*
 * Shows how to collect payment for an order that was just placed, with the method chosen by the
 * payWay extra. For 1 and 4 the dataResult string is drawn as a QR code; for 2 and 3 the image is
 * hidden and POS or cash text is shown. Any other payWay leaves the layout's own texts. One button
 * closes both this screen and a still-open PlaceOrderActivity; the other returns to ordering,
 * reusing that activity if it is alive and starting a new one otherwise.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class OrderImmedActivity extends BaseActivity {

    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.iv)
    private ImageView iv;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_red)
    private TextView tv_red;
    @ViewInject(R.id.tv_hint)
    private TextView tv_hint;

    private int payWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_immed);
        ViewUtils.inject(this);

        double sum = getIntent().getDoubleExtra("sum", 0.0);
        String dataResult = getIntent().getStringExtra("dataResult");
        payWay = getIntent().getIntExtra("payWay", 0);

        // The amount is set in each of the four branches; for any other payWay value, tv_money
        // keeps its layout text.
        if (payWay == 1) {
            tv_title.setText("请扫码收款");
            tv_red.setVisibility(View.GONE);
            tv_money.setText("¥" + CommonUtils.df.format(sum));
            // create2DCode returns null when encoding fails, and in that case the image view keeps
            // what the layout gave it.
            Bitmap bm = create2DCode(dataResult);
            if (bm != null) {
                iv.setImageBitmap(bm);
            }
        } else if (payWay == 2) {
            tv_title.setText("POS机收款");
            tv_red.setText("请在POS机上完成收款");
            tv_money.setText("¥" + CommonUtils.df.format(sum));
            iv.setVisibility(View.INVISIBLE);
        } else if (payWay == 3) {
            tv_title.setText("现金收款");
            tv_red.setText("请确定好收款金额");
            tv_money.setText("¥" + CommonUtils.df.format(sum));
            iv.setVisibility(View.INVISIBLE);
            tv_hint.setVisibility(View.INVISIBLE);
        } else if (payWay == 4) {
            tv_title.setText("支付宝当面付");
            tv_money.setText("¥" + CommonUtils.df.format(sum));
            Bitmap bm = create2DCode(dataResult);
            if (bm != null) {
                iv.setImageBitmap(bm);
            }
        }

    }

    @OnClick({R.id.btn_continueOrder, R.id.tv_backToHome})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_backToHome:
                // PlaceOrderActivity.activity is a static reference; finishing it first makes both
                // screens close together.
                if (PlaceOrderActivity.activity != null) {
                    PlaceOrderActivity.activity.finish();
                }
                finish();
                break;
            case R.id.btn_continueOrder:
                // If the order screen is still alive it sits beneath this one, so finishing alone
                // returns to it; a new one is started only when none exists.
                if (PlaceOrderActivity.activity == null) {
                    startActivity(new Intent(this, PlaceOrderActivity.class));
                }
                finish();
                break;

        }
    }

    /**
     * Encodes str as a 400 by 400 QR matrix and copies it into an ARGB bitmap, returning null if
     * anything throws.
     */
    private Bitmap create2DCode(String str) {
        Bitmap bitmap = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = null;

            matrix = writer.encode(str, BarcodeFormat.QR_CODE, 400, 400);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            // 这里就是把要得到的二维码图片以黑白颜色的展示形式生成，并用整型数组描述它的格式，把对应位上需要设置成有颜色的点改成BLACK（黑色）
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
}
