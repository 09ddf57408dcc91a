/*
 * Checks that confirming an eyesight-recognition tier leads to its authorisation page in
 * AuthEstoreActivity rather than to a category screen. It does this from two entry points: the new
 * home tile and the old recognition tab. Both tests log in and then share
 * confirmEndsOnPurchasePage, which ticks the box, confirms, waits for the started intent and opens
 * it. It then compares the WebView's loaded URL with the intent's url extra and asks the test
 * server for that page.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.draretia.haipi.mine.AuthEstoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every tier is unauthorised (a purchase check), so confirming a tier ends on its purchase page, never on the category screen. */
@RunWith(RobolectricTestRunner.class)
public class ShituAuthTest {
    /** Checks the tier's box in the view, confirms, and checks the screen opened is the tier's purchase page. */
    private static void confirmEndsOnPurchasePage(Activity screen, View tiers, int box, String tier) {
        tiers.findViewById(box).performClick();
        tiers.findViewById(R.id.tv_confirm).performClick();
        // The one-element array lets the lambda keep the intent it polls for, since a lambda may
        // only capture effectively final locals.
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = TestSupport.next(screen)) != null);
        assertEquals(AuthEstoreActivity.class.getName(), started[0].getComponent().getClassName());
        String url = started[0].getStringExtra("url");
        assertEquals("https://www.shop.example/sale/eyesight/authPage.jhtml?tier=" + tier, url);
        Activity page = TestSupport.start(started[0]);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The host prefix is stripped so only the path is posted to the test server, and its
        // answer must report the tier as unauthorised.
        assertTrue(TestSupport.post(url.substring("https://www.shop.example".length())).contains("授权状态：未授权"));
        // Finding no further started activity a second later shows that confirm does not also open
        // the category screen after a delay.
        TestSupport.advance(1000);
        assertNull(TestSupport.next(screen));
    }

    @Test
    public void newHomeTileTierEndsOnItsPurchasePage() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        Activity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        Activity tiers = TestSupport.open(main, R.id.fl_huiyanshihuo);
        confirmEndsOnPurchasePage(tiers, tiers.findViewById(android.R.id.content), R.id.cb_standard, "standard");
    }

    @Test
    public void oldRecognitionTabTierEndsOnItsPurchasePage() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.first_page).performClick();
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
        // position, so position 0 is the first tab.
        View tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView();
        confirmEndsOnPurchasePage(main, tab, R.id.cb_exquisite, "elegant");
    }
}
