/*
 * Network helpers used elsewhere in the app. download fetches a URL's bytes on a new thread with
 * HttpURLConnection and hands them back as UTF-8 text or a decoded Bitmap. secretLogin silently
 * posts the stored username and password and records the outcome in shared preferences. uploadPics
 * sends one image file. Login and upload go through the shared xUtils client and report through
 * small callback interfaces. When an upload reply carries code "-1", uploadPics calls secretLogin
 * and, on success, repeats itself with the same arguments. Failures reach callers as null results
 * for downloads and as an empty string or false flag for the login and upload callbacks.
 */
package com.draretia.haipi.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.LoginResponse;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadUtils {
    /**
     * Selectors for download(): 0 yields a String and 1 a Bitmap. Any other value leaves the
     * result null.
     */
    public static final int TYPE_JSON = 0;
    public static final int TYPE_IAMGE = 1;

    /**
     * Each call starts its own thread, so the callback also runs off the main thread and must post
     * to the UI thread before touching views. The callback always fires, with null when the fetch
     * or decode failed.
     */
    public static void download(final int type, final String url,
                                final OnDownCompelet onDownCompelet) {
        new Thread() {
            @Override
            public void run() {
                Object result = null;
                switch (type) {
                    case TYPE_JSON:
                        result = getJSON(url);
                        break;
                    case TYPE_IAMGE:
                        result = getBitmap(url);
                        break;
                    default:
                        break;
                }
                onDownCompelet.downCompelet(url, result);
            }
        }.start();
    }

    /**
     * Reads the whole body into memory in 2 KB chunks. Only the read timeout (5000 ms) is set;
     * connecting uses the default. Any exception yields null, including HTTP error statuses, where
     * getInputStream throws.
     */
    private static byte[] getByteByURL(String url) {
        byte[] bt = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            URL u = new URL(url);

            conn = (HttpURLConnection) u.openConnection();

            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");

            in = conn.getInputStream();

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            byte[] buff = new byte[1024 * 2];
            int len = 0;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }

            bt = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Stream and connection are released in finally, so they close on both the success and
            // exception paths.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bt;
    }

    /**
     * Null when the download failed; otherwise the body decoded as UTF-8.
     */
    public static String getJSON(String url) {
        String s = null;
        byte[] bt = getByteByURL(url);
        if (bt != null) {
            try {
                s = new String(bt, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * decodeByteArray also returns null for bytes that are not a decodable image, so null covers
     * both network and format failures.
     */
    public static Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        byte[] bt = getByteByURL(url);
        if (bt != null)
            bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);

        return bitmap;
    }

    /**
     * The callback gets "success" only when respCode is "1". A network failure, any other code or
     * a parse error all give an empty string. On success the login token and memberId are stored
     * and login_status is set true. On a rejected code the stored password is cleared and
     * login_status is set false.
     */
    public static void secretLogin(final Activity activity, final OnSecretSuccess onLoginSuccess) {
        String url = "https://www.trade-site.example/mobile/member/login.jhtml";
        final SharedPreferences.Editor editor = MyApp.editor;
        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("username",
                MyApp.sp.getString("username", ""));
        params.addBodyParameter("password", MyApp.sp.getString("password", ""));
        params.addBodyParameter("returnUrl", "mobile");
        params.addBodyParameter("platform", "1");
        // Prefers the push agent's current registration id. If that is empty it falls back to the
        // value stored under "deviceToken", which may itself be empty.
        String deviceToken = PushAgent.getInstance(activity)
                .getRegistrationId();
        if (!TextUtils.isEmpty(deviceToken)) {
            params.addBodyParameter("deviceToken", deviceToken);
        } else {
            String dt = MyApp.getInstance().sp.getString("deviceToken", "");
            params.addBodyParameter("deviceToken", dt);
        }
        params.addBodyParameter("version", "1");
        params.addBodyParameter("terminal", "1");
        HttpUtils putUtil = XutilsHttpClient.getInstance(activity);
        putUtil.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure reports failure without touching preferences.
                onLoginSuccess.secretSuccess("");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<LoginResponse> responseData = ResponseData.fromJson(
                            arg0.result, LoginResponse.class);
                    if ("1".equals(responseData.getRespCode())) {
                        LoginResponse loginResponse = responseData
                                .getDataResult();
                        MyApp.getInstance().setLoginToken(
                                loginResponse.getLoginToken());
                        // memberId is committed through its own editor, separately from the shared
                        // editor committed in finally.
                        MyApp.sp.edit()
                                .putString("memberId",
                                        loginResponse.getMemberId()).commit();
                        editor.putBoolean("login_status", true);
                        onLoginSuccess.secretSuccess("success");
                    } else {
                        editor.putString("password", "");
                        editor.putBoolean("login_status", false);
                        onLoginSuccess.secretSuccess("");
                    }
                } catch (Exception e) {
                    onLoginSuccess.secretSuccess("");
                } finally {
                    // Runs after every branch, including a thrown exception, so whatever was put
                    // into the shared editor is persisted.
                    editor.commit();
                }
            }
        });
    }

    /**
     * Receives the requested URL and a String, a Bitmap or null, depending on the type passed to
     * download().
     */
    public interface OnDownCompelet {
        public void downCompelet(String url, Object result);
    }

    public interface OnSecretSuccess {
        void secretSuccess(String success);
    }


    /**
     * Receives the caller's index unchanged, the new image URL (empty on failure) and whether the
     * upload succeeded.
     */
    public interface UploadSuccess {
        void uploadSuccess(int i, String result, boolean flag);
    }


    /**
     * Uploads a single file as the "image" field of a signed request. The index i is passed back
     * untouched, so a caller uploading several files can match each reply to its file. A network
     * failure shows a toast and reports false, and is skipped when uploadSuccess is null.
     */
    public static void uploadPics(final Activity activity, final File file, final int i, final UploadSuccess uploadSuccess) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", "1");
        RequestParams params1 = CommonUtils.getSignRequest(params);
        params1.addBodyParameter("image", file);
        String url = "https://www.trade-site.example/sale/goods/uploadGoodsDetailImage.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(activity);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params1,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String error) {
                        CommonUtils.showToast(activity, "请检查网络或联系客服");
                        if (uploadSuccess != null) {
                            uploadSuccess.uploadSuccess(i, "", false);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            // The reply's data is a list of strings. Only the first entry is used
                            // as the new image URL, and an empty list counts as failure.
                            ResponseList<String> responseList = ResponseList.fromJson(arg0.result, String.class);
                            if ("1".equals(responseList.getRespCode())) {
                                if (responseList.getDataResult().size() > 0) {
                                    String newUrl = responseList.getDataResult().get(0);
                                    uploadSuccess.uploadSuccess(i, newUrl, true);
                                } else {
                                    uploadSuccess.uploadSuccess(i, "", false);
                                }
                            } else if ("-1".equals(responseList.getRespCode())) {
                                // log in again with the saved credentials, then retry the upload
                                DownloadUtils.secretLogin(activity, new OnSecretSuccess() {

                                    @Override
                                    public void secretSuccess(String success) {
                                        if ("success".equals(success)) {
                                            // The retry reuses the same file, index and callback,
                                            // and its reply goes through this same handling.
                                            DownloadUtils.uploadPics(activity, file, i, uploadSuccess);
                                        } else {
                                            uploadSuccess.uploadSuccess(i, "",
                                                    false);
                                        }
                                    }
                                });

                            } else if ("-7".equals(responseList.getRespCode())) {
                                // Codes "-7" and "-4" fail quietly, without the toast the final
                                // branch shows with the server's message.
                                uploadSuccess.uploadSuccess(i, "", false);
                            } else if ("-4".equals(responseList.getRespCode())) {
                                uploadSuccess.uploadSuccess(i, "", false);
                            } else {
                                uploadSuccess.uploadSuccess(i, "", false);
                                CommonUtils.showToast(activity,
                                        responseList.getRespMsg());
                            }
                        } catch (Exception e) {
                            // Parse errors and anything thrown while handling the reply are
                            // reported as failure for this index.
                            uploadSuccess.uploadSuccess(i, "", false);
                            e.printStackTrace();
                        }
                    }
                });
    }
}
