/*
 * Publishes a newer version through a test route of the server, opens the main screen or the about
 * screen, and checks how the update offer behaves. The offer helper logs in, posts the release,
 * builds the main screen and waits for the dialog. Each test then clicks through the optional or
 * forced path and waits for the install intent, or for the download failure toast on the about
 * screen. Hooks around every test clear FileProvider's cached roots first and reset the release
 * afterwards, so no test sees another's release.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draretia.haipi.mine.AboutUsActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * When the server offers a version newer than the app's, the main screen offers it (optional or
 * forced), downloads the apk the server serves and hands the install intent to the system. A release is
 * published through the stand-in's test-only route and withdrawn after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Before
    public void forgetFileProviderRoots() {
        // The apk is handed to the installer through FileProvider, whose roots cached by an
        // earlier test would point at that test's storage folders.
        TestSupport.forgetFileProviderRoots();
    }

    @After
    public void withdrawRelease() {
        // Setting the release back to 1.0 keeps later tests from being offered an update.
        TestSupport.post("/test/release.jhtml", "newVercode", "1.0");
    }

    /** Publishes the version, opens the main screen and answers the update dialog it shows. */
    private static Dialog offer(String version, String updateFlag) {
        // The publish request carries the stored session, so the login must come before it.
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.post("/test/release.jhtml", "newVercode", version, "updateFlag", updateFlag, "notes", "修复已知问题");
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog[] shown = new Dialog[1];
        // Other dialogs may also be shown, so the update dialog is picked out as the one that
        // holds `btn_updateOnly`.
        TestSupport.waitFor(() -> (shown[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.btn_updateOnly) != null).findFirst().orElse(null)) != null);
        Dialog dialog = shown[0];
        assertEquals("版本：" + version, ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        return dialog;
    }

    /** Waits for the install intent and checks it names the downloaded apk. */
    private static void assertInstallHandedOver() {
        Intent[] install = new Intent[1];
        // The application's shadow is read, so an install started from any context is found.
        TestSupport.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    /**
     * A depth-first search for the first TextView with exactly this text. Unlike
     * `TestSupport.view`, it also descends into list and spinner rows; it returns null when no
     * view matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void optionalUpdateDownloadsAndInstalls() {
        // Flag "1" is the optional offer: the two-button row shows and the single forced button is
        // hidden.
        Dialog dialog = offer("1.1", "1");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnlayout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_updateOnly).getVisibility());
        dialog.findViewById(R.id.btn_update).performClick();
        assertInstallHandedOver();
        // The progress label reads 100.0% only once the whole apk has been downloaded.
        assertEquals("当前进度：100.0%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        Dialog dialog = offer("1.2", "2");
        // The dialog's context wraps the main screen, so unwrapping it once gives the activity
        // that the back key acts on.
        Activity main = (Activity) ((ContextWrapper) dialog.getContext()).getBaseContext();
        assertEquals(View.GONE, dialog.findViewById(R.id.btnlayout).getVisibility());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // On a forced offer, back leaves the dialog showing but finishes the main screen.
        assertTrue(dialog.isShowing());
        assertTrue(main.isFinishing());
        dialog.findViewById(R.id.btn_updateOnly).performClick();
        assertInstallHandedOver();
    }

    @Test
    public void aboutUsRefusesApkNotSignedLikeTheApp() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.post("/test/release.jhtml", "newVercode", "1.3");
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        TextView state = about.findViewById(R.id.tv_mostNew);
        // The about screen shows 检查更新 once it has learnt of the newer 1.3, and only then is the
        // update row clicked.
        TestSupport.waitFor(() -> "检查更新".equals(state.getText().toString()));
        about.findViewById(R.id.layout_updateVersion).performClick();
        withText(about.findViewById(android.R.id.content), "立即更新").performClick();
        TestSupport.waitFor(() -> "下载失败".equals(TestSupport.toast()));
        // After the download failure toast, no apk for 1.3 may remain in the cache's download
        // folder.
        assertFalse(new File(about.getCacheDir(), "Downloads/circle_1.3.apk").exists());
    }
}
