package com.draretia.haipi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.draretia.haipi.fragment.HomeFragment;
import com.draretia.haipi.util.CommonUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home tab shows today's sales and order count, which the server stand-in computes from the
 * shop's paid orders of today; the figures can be hidden and shown, and hidden ones stay hidden on return.
 * The orders are sold through the app's checkout: a cash sale counts, an Alipay one still waiting for its payment doesn't.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFiguresTest {
    /** Sells one 秋款26 through 销售下单 → 出货单 → 结算, in cash or by Alipay face to face; answers the sum received. */
    private static double sell(boolean cash) {
        Activity cart = CheckoutTest.cartWith("秋款26", 1);
        CheckoutTest.picked(cart, R.id.layout1, 101, CheckoutTest.client("郑记百货"));
        CheckoutTest.settle(cart);
        View pay = TestSupport.popup();
        ((Spinner) pay.findViewById(R.id.payWaySpinner)).setSelection(cash ? 1 : 0);
        double paid = Double.parseDouble(((EditText) pay.findViewById(R.id.et_shiShou)).getText().toString());
        pay.findViewById(R.id.btn_popupConfirm).performClick();
        if (cash) {
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        TestSupport.waitFor(() -> TestSupport.next(cart) != null);
        return paid;
    }

    /** The figures the home tab last received, or null. */
    private static Object figures(HomeFragment home) {
        try {
            Field figures = HomeFragment.class.getDeclaredField("dazhi");
            figures.setAccessible(true);
            return figures.get(home);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void todaysFiguresHiddenAndShown() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        TextView count = main.findViewById(R.id.tv_count), sum = main.findViewById(R.id.tv_todaySum);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        TestSupport.waitFor(() -> figures(home) != null);
        int orders = Integer.parseInt(count.getText().toString().replace("笔", ""));
        double takings = Double.parseDouble(sum.getText().toString().substring(1));

        main.findViewById(R.id.cb_hide).performClick();
        assertEquals("******笔", count.getText().toString());
        assertEquals("******¥", sum.getText().toString());

        // Back from the checkout: the figures are fetched again and stay hidden.
        sell(false);
        double paid = sell(true);
        Object before = figures(home);
        screen.pause().stop().restart().start().resume();
        TestSupport.waitFor(() -> figures(home) != before);
        assertEquals("******笔", count.getText().toString());

        main.findViewById(R.id.cb_hide).performClick();
        assertEquals((orders + 1) + "笔", count.getText().toString());
        assertEquals("¥" + CommonUtils.formatAmount(takings + paid), sum.getText().toString());
    }
}
