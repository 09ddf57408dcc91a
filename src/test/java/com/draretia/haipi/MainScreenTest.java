/*
 * Runs the same tab and back-key checks on the old and new main screens, which share their view
 * ids. tabsAndBack logs in and expects the pager to start on page 1. It clicks the three tab
 * buttons in order and checks the pager page and the fragment registered for that page. Moving the
 * pager directly must check the matching radio button. The first Back press only toasts, and the
 * second one finishes the screen.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.draretia.haipi.fragment.GuideFragment;
import com.draretia.haipi.fragment.HomeFragment;
import com.draretia.haipi.fragment.PersonalCenterFragment;
import com.draretia.haipi.fragment.ShihuoFragment;
import com.draretia.haipi.huiyan.view.NewHomeFragment;
import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.draretia.haipi.huiyan.view.NewPersonalCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Both main screens open on the home tab, each tab shows its page, and Back twice exits. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static void tabsAndBack(Class<? extends Activity> screen, Class<?>... pages) {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        Activity main = Robolectric.buildActivity(screen).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        RadioGroup tabs = main.findViewById(R.id.radio_group);
        assertEquals(1, pager.getCurrentItem());
        // ids[i] is the tab for pager page i, so pages must list the fragment classes in the same
        // order.
        int[] ids = {R.id.first_page, R.id.home_haipi, R.id.wode};
        for (int i = 0; i < 3; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>,
            // so this lookup finds page i's fragment.
            assertEquals(pages[i], ((FragmentActivity) main).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getClass());
        }
        // Syncing also runs the other way: a page change moves the radio selection.
        pager.setCurrentItem(0);
        assertEquals(R.id.first_page, tabs.getCheckedRadioButtonId());

        // onKeyDown is called directly with back key-down events, and no time is advanced between
        // the two presses.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", TestSupport.toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void oldMainScreen() {
        tabsAndBack(MainActivity.class, ShihuoFragment.class, HomeFragment.class, PersonalCenterFragment.class);
    }

    @Test
    public void newMainScreen() {
        tabsAndBack(NewMainActivity.class, GuideFragment.class, NewHomeFragment.class, NewPersonalCenterFragment.class);
    }
}
