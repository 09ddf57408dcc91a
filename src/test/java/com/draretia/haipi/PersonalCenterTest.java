package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.draretia.haipi.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The personal centre shows the days left and gets and sets the stored auto barcode setting, in both UIs. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
    /** Opens the screen's 我的 tab with the setting stored as on; switches it off there and checks the server stored it. */
    private static void switchOff(Class<? extends Activity> screen) {
        TestSupport.post("/sale/store/setAutoGenCode.sjspx", "autoGenCode", "2");
        Activity main = Robolectric.buildActivity(screen).setup().get();
        main.findViewById(R.id.wode).performClick();
        TextView days = main.findViewById(R.id.tv_dayLeft);
        ToggleButton toggle = main.findViewById(R.id.tgb_autoGeneCode);
        TestSupport.waitFor(() -> toggle.isChecked() && days.getText().length() > 0);
        assertEquals("还有0天到期", days.getText().toString());
        ShadowToast.reset();
        toggle.performClick();
        TestSupport.waitFor(() -> "设置成功".equals(TestSupport.toast()));
        assertFalse(toggle.isChecked());
        assertTrue(TestSupport.post("/sale/store/getStore.sjspx").contains("\"autoGenCode\":1"));
    }

    @Test
    public void daysLeftAndAutoBarcode() {
        TestSupport.loginNewAccount();
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> SPUtils.get(first, "QUERY_USER_PERMISSION", null) != null);
        switchOff(MainActivity.class);
        switchOff(NewMainActivity.class);
    }
}
