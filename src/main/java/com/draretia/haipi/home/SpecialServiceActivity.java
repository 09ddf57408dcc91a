/*
 * Shows two add-on options, picture and price, as checkboxes, preset from int extras where 1 means
 * checked, and returns the choices to the caller. Save writes 1 or 0 back onto the launching
 * intent and finishes with result code 205; back finishes without setting a result.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 增值服务
 */
public class SpecialServiceActivity extends BaseActivity {

    @ViewInject(R.id.cb_pic)
    private CheckBox cb_pic;

    @ViewInject(R.id.cb_price)
    private CheckBox cb_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_service);

        ViewUtils.inject(this);

        // A missing extra defaults to 0, which leaves its box unchecked.
        int pictureAuth = getIntent().getIntExtra("pictureAuth", 0);
        int priceAuth = getIntent().getIntExtra("priceAuth", 0);

        if (pictureAuth == 1) {
            cb_pic.setChecked(true);
        }

        if (priceAuth == 1) {
            cb_price.setChecked(true);
        }

    }

    @OnClick({R.id.back, R.id.btn_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                Intent intent = getIntent();
                if (cb_pic.isChecked()) {
                    intent.putExtra("pictureAuth", 1);
                } else {
                    intent.putExtra("pictureAuth", 0);
                }

                if (cb_price.isChecked()) {
                    intent.putExtra("priceAuth", 1);
                } else {
                    intent.putExtra("priceAuth", 0);
                }

                // The incoming intent is reused, so any other extras it carried go back too. The
                // caller must match result code 205.
                setResult(205, intent);

                finish();

                break;
            case R.id.back:

                finish();
                break;
        }
    }
}
