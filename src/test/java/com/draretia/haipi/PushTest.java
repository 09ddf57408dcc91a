/*
 * Delivers push messages through PushAgent and checks where they land. push counts the shown
 * dialogs before delivering and returns the newest only if the count grew, and owner unwraps a
 * dialog's context to find its activity. The tests check that a message opens its dialog once, on
 * whichever screen is in front, and that type "2" fills a different text view. They also check
 * that a type "15" message queries permissions again into SPUtils, and that a clicked
 * notification's detail leads back to MainActivity.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.draretia.haipi.home.StaffManageActivity;
import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.draretia.haipi.util.SPUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A message handed to the push stand-in reaches MyApp's handler and the screen in front. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** Pushes a message of the type and answers the dialog it opened, or null. */
    static Dialog push(String messageType, String title, String text) {
        // Counting before delivery tells a dialog opened by this message apart from earlier ones.
        int shown = ShadowDialog.getShownDialogs().size();
        UMessage msg = new UMessage(title, text);
        msg.extra.put("messageType", messageType);
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(msg);
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Activity owner(Dialog dialog) {
        // The dialog's context is unwrapped once with getBaseContext and cast to the activity that
        // owns it.
        return (Activity) ((ContextWrapper) dialog.getContext()).getBaseContext();
    }

    @Test
    public void pushDialogOnScreenInFrontOnly() {
        MainActivity main = ShortcutTest.main();
        Dialog dialog = push("1", "新订单", "您有一笔新的门店订单");
        assertEquals("新订单", text(dialog, R.id.tv_pushTitle));
        assertEquals("您有一笔新的门店订单", text(dialog, R.id.tv_pushContent));
        assertSame(main, owner(dialog));

        Activity settings = TestSupport.open(main, R.id.settings_btn);
        assertSame(settings, owner(push("1", "系统通知", "明日凌晨系统维护")));
        // Exactly one shown dialog may carry the 系统通知 title, so the message reached the settings
        // screen alone and not the main screen too.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_pushTitle) != null
                && text(d, R.id.tv_pushTitle).equals("系统通知")).count());
    }

    @Test
    public void noticeOf1688() {
        ShortcutTest.main();
        assertEquals("1688店铺有新的订单", text(push("2", "1688", "1688店铺有新的订单"), R.id.tv_posContent));
    }

    /** In the new UI's main screen (in front): the permissions are queried again and stored. */
    @Test
    public void permissionChangeQueriesPermissionsAgain() {
        MainActivity main = ShortcutTest.main();
        // Removing the yggl permission first means the stored permissions must regain it through
        // the push before tv_staffManage may open StaffManageActivity.
        ShortcutTest.dropPermission("yggl");
        // Starts the new main screen so it is in front when the push arrives.
        Robolectric.buildActivity(NewMainActivity.class).setup();
        push("15", "权限变更", "");
        TestSupport.waitFor(() -> ((String) SPUtils.get(main, "QUERY_USER_PERMISSION", "")).contains("\"yggl\""));
        main.findViewById(R.id.tv_staffManage).performClick();
        assertEquals(StaffManageActivity.class.getName(), TestSupport.next(main).getComponent().getClassName());
    }

    /** A tapped notification opens the detail; its back button then opens the main screen. */
    @Test
    public void tappedNoticeBacksToMain() {
        ShortcutTest.main();
        UMessage msg = new UMessage("系统通知", "明日凌晨系统维护");
        msg.extra.put("id", "1");
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).click(msg);
        // click starts the detail from the application, so its intent is read from the
        // application's shadow, not from an activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity detail = TestSupport.start(started);
        detail.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.next(detail).getComponent().getClassName());
    }
}
