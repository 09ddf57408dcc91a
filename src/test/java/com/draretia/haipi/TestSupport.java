package com.draretia.haipi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.draretia.haipi.entity.Staff;
import com.draretia.haipi.home.AddStaffActivity;
import com.draretia.haipi.huiyan.view.NewLoginActivity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.draretia.haipi.mine.SettingRolePermissionActivity;
import com.draretia.haipi.util.SPUtils;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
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

    /** Registers a new account (a shop with no orders and its settings as at the start) and logs in with it. */
    public static void loginNewAccount() {
        String mobile = newMobile();
        register(mobile, "u" + mobile, PASSWORD);
        login("u" + mobile, PASSWORD);
    }

    /** Sends a signed request to the server stand-in as the app does (the stored session included); answers the reply. */
    public static String post(String path, String... params) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        String[] reply = new String[1];
        XutilsHttpClient.getInstance(RuntimeEnvironment.getApplication()).send(HttpRequest.HttpMethod.POST,
                "https://www.shop.example" + path, CommonUtils.getSignRequest(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        reply[0] = info.result;
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        reply[0] = msg;
                    }
                });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Opens the main screen on its 我的 tab once the permissions are cached (the old main screen queries them) and the user is shown. */
    public static Activity mine(Class<? extends Activity> main) {
        if ("".equals(com.draretia.haipi.util.SPUtils.get(RuntimeEnvironment.getApplication(), "QUERY_USER_PERMISSION", ""))) {
            Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> !"".equals(com.draretia.haipi.util.SPUtils.get(first, "QUERY_USER_PERMISSION", "")));
        }
        Activity screen = Robolectric.buildActivity(main).setup().get();
        screen.findViewById(R.id.wode).performClick();
        TextView days = screen.findViewById(R.id.tv_dayLeft);
        waitFor(() -> days.getText().length() > 0);
        return screen;
    }

    /** Taps the screen's view and answers the toast it shows, waiting for the server's answer if there is one. */
    public static String tap(Activity screen, int id) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        waitFor(() -> toast() != null);
        return toast();
    }

    /** FileProvider keeps its roots in a static cache; each Robolectric test has its own storage folders. */
    public static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs in and opens the old UI's main screen once its permission query has stored the user's permissions (the
     * login screen stores them only for a member, so an earlier user's are dropped first).
     */
    public static Activity main(String user, String password) {
        login(user, password);
        SPUtils.remove(RuntimeEnvironment.getApplication(), "QUERY_USER_PERMISSION");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !TextUtils.isEmpty((String) SPUtils.get(main, "QUERY_USER_PERMISSION", "")));
        return main;
    }

    /** Brings a screen back to the front, as Android does when the screen above it closes. */
    public static void resume(Activity activity) {
        new android.app.Instrumentation().callActivityOnResume(activity);
    }

    /** The role screen's permission box that shows the name once the grid is laid out, or null. */
    public static CheckBox permission(Activity roleScreen, String resName) {
        RecyclerView grid = roleScreen.findViewById(R.id.rcv_test);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 5000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            CheckBox box = grid.getChildAt(i).findViewById(R.id.checkbox);
            if (resName.equals(box.getText().toString())) {
                return box;
            }
        }
        return null;
    }

    /** Adds a role with the permissions through the add-role screen. */
    public static void addRole(String name, String... resNames) {
        Activity screen = start(new Intent(RuntimeEnvironment.getApplication(), SettingRolePermissionActivity.class)
                .putExtra(SettingRolePermissionActivity.TYPE, "add"));
        waitFor(() -> permission(screen, resNames[0]) != null);
        type(screen, R.id.et_role_name, name);
        for (String resName : resNames) {
            permission(screen, resName).performClick();
        }
        screen.findViewById(R.id.tv_save).performClick();
        waitFor(screen::isFinishing);
    }

    /** Creates a staff member with the role through the add-staff screen. */
    public static void addStaff(String name, String mobile, String role, String password) {
        Activity screen = start(new Intent(RuntimeEnvironment.getApplication(), AddStaffActivity.class));
        Spinner spinner = screen.findViewById(R.id.spinner);
        waitFor(() -> spinner.getCount() > 1);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (role.equals(((Staff) spinner.getItemAtPosition(i)).getName())) {
                spinner.setSelection(i);
            }
        }
        type(screen, R.id.et_name, name);
        type(screen, R.id.et_phone, mobile);
        type(screen, R.id.et_pwd, password);
        type(screen, R.id.et_rePwd, password);
        view(screen, R.id.btn_save).performClick();
        waitFor(screen::isFinishing);
    }

    /** The screen's own view with the id, not a view of a list's or spinner's rows. */
    public static View view(Activity activity, int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && !(view instanceof AdapterView) && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in and opens the old main screen once its permission query is cached. */
    public static Activity main() {
        return main(USER, PASSWORD);
    }

    /**
     * Takes a photo through the screen's picture dialog: picks 拍照, writes a picture where the screen asked the camera
     * to, hands it back.
     */
    public static void photo(Activity screen, String file) throws Exception {
        forgetFileProviderRoots();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(android.os.Environment.getExternalStorageDirectory() + "/" + file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(next(screen), Activity.RESULT_OK, null);
    }
}
