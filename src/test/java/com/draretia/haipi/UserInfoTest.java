/*
 * Goes from a freshly registered or logged-in account to the 我的 tab, opens personal info, and
 * drives its edit form, the avatar pickers, the change-of-mobile screen and leaving a shop.
 * Results are checked both on screen and by asking the server for the user's info or store, so
 * each change is shown to have been stored. Several flows chain intents by hand: the test reads
 * the intent a screen started, builds or fakes the target screen, then delivers the result back
 * with `receiveResult`. Staff and mobile tests create their own accounts with random numbers, so
 * they share no data with other tests.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draretia.haipi.huiyan.view.NewLoginActivity;
import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.draretia.haipi.mine.ModifyPhoneFirstActivity;
import com.draretia.haipi.util.SPUtils;

import clipphoto.trimphoto.PhotoClipActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal info and its checks, the avatar through camera or gallery and the crop (the clip-photo stand-in), change of mobile, leaving the shop. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    /**
     * Personal info is reached from the 我的 tab of whichever main screen is given, old or new.
     */
    private static Activity info(Class<? extends Activity> main) {
        return TestSupport.open(TestSupport.mine(main), R.id.user_info_layout);
    }

    @Test
    public void editNameIdNumberAndEmailWithFormatChecks() {
        TestSupport.loginNewAccount();
        Activity info = info(NewMainActivity.class);
        info.findViewById(R.id.tv_modify).performClick();
        TestSupport.type(info, R.id.et_name, "张三丰");
        // Seventeen digits, one short of the eighteen an ID number has, must be refused.
        TestSupport.type(info, R.id.et_idNumber, "11010519491231002");
        assertEquals("请输入有效的身份证号", TestSupport.tap(info, R.id.tv_modify));
        TestSupport.type(info, R.id.et_idNumber, "11010519491231002x");
        // An email whose domain has no dot is refused.
        TestSupport.type(info, R.id.et_email, "zhang@shop");
        assertEquals("请输入有效的邮箱", TestSupport.tap(info, R.id.tv_modify));
        TestSupport.type(info, R.id.et_email, "zhang.san@shop.example");
        assertEquals("修改信息成功", TestSupport.tap(info, R.id.tv_modify));
        // A successful save leaves edit mode, so the button shows 修改 again.
        assertEquals("修改", ((TextView) info.findViewById(R.id.tv_modify)).getText().toString());
        String user = TestSupport.post("/mobile/member/userinfo.jspx");
        assertTrue(user, user.contains("\"realname\":\"张三丰\"") && user.contains("\"idCard\":\"11010519491231002X\"")
                && user.contains("\"email\":\"zhang.san@shop.example\""));

        // Reopened with the stored name, a shorter name is saved and the screen is edited again.
        info = info(NewMainActivity.class);
        assertEquals("11010519491231002X", ((TextView) info.findViewById(R.id.et_idNumber)).getText().toString());
        info.findViewById(R.id.tv_modify).performClick();
        TestSupport.type(info, R.id.et_name, "李四");
        assertEquals("修改信息成功", TestSupport.tap(info, R.id.tv_modify));
        info.findViewById(R.id.tv_modify).performClick();
        // Tapping 修改 re-enters edit mode, and the button switches to 完成.
        assertEquals("完成", ((TextView) info.findViewById(R.id.tv_modify)).getText().toString());
    }

    /** Opens the avatar dialog, taps its camera or gallery entry and answers the intent it started. */
    private static Intent pick(Activity info, int entry) {
        info.findViewById(R.id.layout_changeLogo).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(entry).performClick();
        // The dialog's entry starts an intent on the info screen, and it is returned so the caller
        // can answer it.
        return TestSupport.next(info);
    }

    @Test
    public void avatarFromCameraIsCroppedAndUploaded() throws Exception {
        TestSupport.loginNewAccount();
        Activity info = info(NewMainActivity.class);
        Intent camera = pick(info, R.id.tv_camera);
        shadowOf(info).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled camera result must start nothing, in particular no crop.
        assertNull(TestSupport.next(info));

        camera = pick(info, R.id.tv_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written where the screen asked the camera to put it, as a 400×300 JPEG.
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = TestSupport.next(info);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        // The crop action resolves to the app's own clip-photo screen through the manifest, so
        // that screen is built from a copy of the intent.
        assertEquals(PhotoClipActivity.class.getName(),
                info.getPackageManager().resolveActivity(crop, 0).activityInfo.name);
        Activity clip = Robolectric.buildActivity(PhotoClipActivity.class, new Intent(crop)).setup().get();
        // The clip screen's buttons sit in the second child of its root layout; clicking the
        // second button sets a result that carries a bitmap 150 pixels wide.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) clip.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        buttons.getChildAt(1).performClick();
        Bitmap cropped = shadowOf(clip).getResultIntent().getParcelableExtra("data");
        assertEquals(150, cropped.getWidth());
        ShadowToast.reset();
        // Passing the clip result back makes the screen upload the bitmap, and the wait ends on
        // the success toast.
        shadowOf(info).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        TestSupport.waitFor(() -> "修改头像成功".equals(TestSupport.toast()));
        String user = TestSupport.post("/mobile/member/userinfo.jspx");
        // Pulls the logo URL out of the JSON reply; if there is no logo field the whole reply is
        // left, and the next check fails with it shown.
        String logo = user.replaceAll(".*\"logo\":\"([^\"]*)\".*", "$1");
        assertTrue(user, logo.startsWith("https://www.shop.example/upload/"));
        // Fetching the URL shows the upload is actually served and not empty.
        try (InputStream in = new URL(logo).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void galleryPickIsCropped() {
        TestSupport.loginNewAccount();
        Activity info = info(MainActivity.class);
        Intent gallery = pick(info, R.id.tv_gallery);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Only the crop intent is checked, so the picked URI needs no real image behind it.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = TestSupport.next(info);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
    }

    @Test
    public void mobileChangedWithCodesOfOldAndNewPhone() {
        String mobile = TestSupport.newMobile(), newMobile = TestSupport.newMobile();
        TestSupport.register(mobile, "u" + mobile, TestSupport.PASSWORD);
        TestSupport.login("u" + mobile, TestSupport.PASSWORD);
        Activity settings = TestSupport.open(TestSupport.mine(NewMainActivity.class), R.id.settings_btn);
        Activity phone = TestSupport.open(settings, R.id.modifyPhone);
        assertEquals(ModifyPhoneFirstActivity.class, phone.getClass());
        assertEquals("验证码已发送", TestSupport.tap(phone, R.id.tv_getOldCode));
        // The wrong code is chosen to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        TestSupport.type(phone, R.id.et_oldCode, "000000".equals(TestSupport.smsCode(mobile)) ? "111111" : "000000");
        assertEquals("验证码错误", TestSupport.tap(phone, R.id.tv_next));
        TestSupport.type(phone, R.id.et_oldCode, TestSupport.smsCode(mobile));
        assertEquals("验证成功", TestSupport.tap(phone, R.id.tv_next));
        // The new-phone section appears only after the old phone's code has been verified.
        assertEquals(View.VISIBLE, phone.findViewById(R.id.ll_newPhone).getVisibility());
        TestSupport.type(phone, R.id.et_newPhone, newMobile);
        assertEquals("验证码已发送", TestSupport.tap(phone, R.id.tv_getNewCode));
        TestSupport.type(phone, R.id.et_newCode, TestSupport.smsCode(newMobile));
        assertEquals("手机号修改成功", TestSupport.tap(phone, R.id.tv_finish));
        assertTrue(phone.isFinishing());
        assertTrue(TestSupport.post("/mobile/member/userinfo.jspx").contains("\"mobile\":\"" + newMobile + "\""));
    }

    @Test
    public void staffMemberLeavesTheShop() {
        TestSupport.loginNewAccount();
        // The boss's store reply is kept so the staff member's reply can be compared with it byte
        // for byte.
        String boss = TestSupport.post("/sale/store/getStore.sjspx");
        String mobile = TestSupport.newMobile();
        TestSupport.addRole("店员", "出货下单");
        TestSupport.addStaff("小王", mobile, "店员", TestSupport.PASSWORD);
        // A staff member logs in with their mobile as the account name.
        TestSupport.login(mobile, TestSupport.PASSWORD);
        assertEquals(boss, TestSupport.post("/sale/store/getStore.sjspx"));
        SPUtils.put(RuntimeEnvironment.getApplication(), "SELECT_VERSION", "new");

        Activity info = info(NewMainActivity.class);
        info.findViewById(R.id.btn_relieveRole).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(info::isFinishing);
        assertEquals(NewLoginActivity.class.getName(), TestSupport.next(info).getComponent().getClassName());

        TestSupport.login(mobile, TestSupport.PASSWORD);
        String own = TestSupport.post("/sale/store/getStore.sjspx");
        // After leaving, the former staff member has a store of their own named after them, and
        // the role code boss.
        assertTrue(own, own.contains("\"shareStoreName\":\"小王\""));
        assertTrue(TestSupport.post("/mobile/member/userinfo.jspx").contains("\"roleCode\":\"boss\""));
    }
}
