package com.draretia.haipi;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.draretia.haipi.fragment.HomeFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * H2: the home tab shows today's sales and order count, which the server stand-in computes from the
 * shop's stored orders of today; the figures can be hidden and shown, and hidden ones stay hidden on return.
 * The orders go in through the stand-in's test-only route (no screen of this area makes one).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFiguresTest {
    @Test
    public void todaysFiguresHiddenAndShown() throws Exception {
        TestSupport.loginNewAccount();
        TestSupport.post("/test/addOrder.jhtml", "payAmount", "12.5");
        TestSupport.post("/test/addOrder.jhtml", "payAmount", "30");
        TestSupport.post("/test/addOrder.jhtml", "payAmount", "99", "daysAgo", "1");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        TextView count = main.findViewById(R.id.tv_count), sum = main.findViewById(R.id.tv_todaySum);
        TestSupport.waitFor(() -> "2笔".equals(count.getText().toString()));
        assertEquals("¥42.50", sum.getText().toString());

        main.findViewById(R.id.cb_hide).performClick();
        assertEquals("******笔", count.getText().toString());
        assertEquals("******¥", sum.getText().toString());

        // Back from another screen: the figures are fetched again and stay hidden.
        TestSupport.post("/test/addOrder.jhtml", "payAmount", "7.5");
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        Field figures = HomeFragment.class.getDeclaredField("dazhi");
        figures.setAccessible(true);
        Object before = figures.get(home);
        screen.pause().stop().restart().start().resume();
        TestSupport.waitFor(() -> {
            try {
                return figures.get(home) != before;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("******笔", count.getText().toString());

        main.findViewById(R.id.cb_hide).performClick();
        assertEquals("3笔", count.getText().toString());
        assertEquals("¥50.00", sum.getText().toString());
    }
}
