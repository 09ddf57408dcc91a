package com.draretia.haipi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.haipi.huiyan.view.NewLoginActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Helpers shared by the tests: wait for the server stand-in's answers, log in through the login screen. */
public final class TestSupport {
    public static final String USER = "shop";
    public static final String PASSWORD = "shop123456";
    public static final String MOBILE = "13800138000";

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (the HTTP callbacks are posted to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Lets delayed posts (e.g. the guide's 1500 ms) run. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The next screen the activity started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the new login screen; the screen it opens next is returned. */
    public static Intent login(String user, String password) {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        type(login, R.id.accountEdt, user);
        type(login, R.id.pwdEdt, password);
        ShadowToast.reset();
        login.findViewById(R.id.login_btn).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(login)) != null || toast() != null);
        return started[0];
    }

    /** Starts the manifest's launcher activity, as the home screen would. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the screen an intent names; like Android, one that finishes in onCreate is not resumed. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).create();
            return screen.get().isFinishing() ? screen.get() : screen.start().postCreate(null).resume().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets time pass (delayed posts, the server's answers) until the activity starts a screen; starts it. */
    public static Activity follow(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            advance(100);
            return (started[0] = next(activity)) != null;
        });
        return start(started[0]);
    }

    /** Clicks the view and starts the screen the click started. */
    public static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return start(next(from));
    }

    /** Logs in, opens the old main screen, waits for its permission query and taps 商品库存管理 on the home tab. */
    public static Activity goodsManage() {
        login(USER, PASSWORD);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !"".equals(com.draretia.haipi.util.SPUtils.get(main, "QUERY_USER_PERMISSION", "")));
        Activity list = open(main, R.id.tv_goodsStockManage);
        waitFor(() -> ((android.widget.ListView) list.findViewById(R.id.can_content_view)).getCount() > 0);
        return list;
    }

    /** Logs in, opens the old main screen, waits for its permission query and taps the shortcut on the home tab. */
    public static Activity home(int shortcut) {
        login(USER, PASSWORD);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !"".equals(com.draretia.haipi.util.SPUtils.get(main, "QUERY_USER_PERMISSION", "")));
        return open(main, shortcut);
    }

    /** Taps the scan button, types the code into the scanner stand-in and hands its result back to the screen. */
    public static void scan(Activity screen, int button, String code) {
        screen.findViewById(button).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(com.zxing.activity.BarCodeCaptureActivity.class, started).setup().get();
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        shadowOf(screen).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** The content of the popup window shown last, or null. */
    public static android.view.View popup() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView();
    }

    public static String newMobile() {
        return "139" + (10000000 + new java.util.Random().nextInt(90000000));
    }

    /** The last SMS code the server stand-in sent to the mobile. */
    public static String smsCode(String mobile) {
        try {
            String code = null;
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/server/target/sms.log"))) {
                if (line.startsWith(mobile + " ")) {
                    code = line.substring(mobile.length() + 1);
                }
            }
            return code;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers an account through login screen → register screen with an SMS code; answers the screen it opens next. */
    public static Intent register(String mobile, String user, String password) {
        Activity reg = open(Robolectric.buildActivity(NewLoginActivity.class).setup().get(), R.id.btn_register);
        type(reg, R.id.et_phone, mobile);
        reg.findViewById(R.id.identifyCode).performClick();
        waitFor(() -> "验证码已发送".equals(toast()) && smsCode(mobile) != null
                && ((TextView) reg.findViewById(R.id.identifyCode)).getText().toString().endsWith("秒"));
        type(reg, R.id.et_identifyCode, smsCode(mobile));
        type(reg, R.id.et_username, user);
        type(reg, R.id.et_pwd, password);
        type(reg, R.id.et_confirmPwd, password);
        reg.findViewById(R.id.btn_register).performClick();
        waitFor(reg::isFinishing);
        return next(reg);
    }
}
