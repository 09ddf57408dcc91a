/*
 * Checks a server for a newer app version, then downloads and launches the installer for the APK.
 * showVersionToast posts a signed request and reads the VersionInfo reply. It sets the shared
 * filePath and updateFlag, then creates a Handler and starts GetFileSize, which sends the remote
 * APK length to that Handler. The Handler compares versions and the local file size, and opens
 * either the update dialog or the finished-download dialog. downLoadApk writes to filePath, so
 * showVersionToast must succeed before any download starts. The updateFlag values "1" and "2"
 * change which buttons show, whether dialogs can be cancelled, and whether cancelling calls exit
 * on MyApp.
 */
package com.draretia.haipi.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.VersionInfo;
import com.draretia.haipi.util.AppUtils;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.SPUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UpdateManager {

    private Activity mContext;
    private NotificationHelper notiHelper;
    /**
     * Set only in showVersionToast's success path, as Downloads/haipi_<newVersion>.apk under
     * external storage; downLoadApk reads it as the download target and install path.
     */
    private String filePath;
    /**
     * Created inside the version-check callback, so it is bound to the looper of the thread
     * running that callback; GetFileSize posts to it from a background thread.
     */
    private Handler handler;
    /**
     * Holds the update dialog shown by showPdialog; the download callbacks check it for null
     * because a download can only start from that dialog's buttons.
     */
    public Dialog pd;
    private ProgressBar progressBar;
    private TextView tv_progress;
    private Dialog downFinishDg;
    /**
     * Written from the server reply before any dialog shows; the download-finished and cancel
     * handlers read this field rather than showPdialog's parameter of the same name.
     */
    private String updateFlag;

    /**
     * Used only for flag "2": any key event on the dialog, including back, calls exit on MyApp and
     * is consumed.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface
            .OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            MyApp.getInstance().exit();
            return true;
        }

    };

    /**
     * Deleting the APK named after the running version clears a file left by an earlier update
     * once that version is installed.
     */
    public UpdateManager(Activity context) {
        this.mContext = context;
        notiHelper = new NotificationHelper(context);
        deleteApkFile();
    }

    /**
     * The reply is processed only when respCode is "1"; network failures are ignored, and parse
     * errors store their message in SPUtils under "apkSize".
     */
    public void showVersionToast() {
        Map<String, String> args = new HashMap<>();
        args.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(args);
        HttpUtils httpUtils = new HttpUtils();
        String url = "https://www.store.example/mobile/member/update_apk.jhtml";
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>
                () {

            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    final String oldVersion = AppUtils.getVersionName(mContext);
                    ResponseData<VersionInfo> data = ResponseData.fromJson(responseInfo
                            .result, VersionInfo.class);
                    if ("1".equals(data.getRespCode())) {
                        final VersionInfo vi = data.getDataResult();
                        final String newVersion = vi.getNewVercode();
                        final String apkName = vi.getApkName();
                        final String baseUrl = vi.getBaseUrl();
                        final String notes = vi.getNotes();
                        updateFlag = vi.getUpdateFlag();
                        filePath = Environment.getExternalStorageDirectory() + "/Downloads/" +
                                "haipi_" + newVersion + ".apk";
                        handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // msg.obj is the boxed long from getFileSize; it is 0 when the
                                // server did not answer 200.
                                final long apkSize = (Long) msg.obj;
                                final String size = CommonUtils.getFileSize(apkSize);
                                // A dialog shows only when the server version is strictly newer. A
                                // local file of the exact remote size counts as complete and goes
                                // straight to install; a missing file or a size mismatch, such as
                                // a partial download, reopens the update dialog.
                                if (compareVersion(newVersion, oldVersion) > 0) {
                                    File file = new File(filePath);
                                    if (!file.exists()) {
                                        showPdialog(updateFlag, newVersion, notes, baseUrl,
                                                apkName, size);
                                    } else if (file.length() == apkSize) {
                                        showDownFinishDg(file);
                                    } else {
                                        showPdialog(updateFlag, newVersion, notes,
                                                baseUrl, apkName, size);
                                    }
                                }
                            }
                        };
                        // If getFileSize throws, no message is sent, so no dialog appears.
                        new GetFileSize().execute("https://" + baseUrl + "/" + apkName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SPUtils.put(mContext, "apkSize", e.getMessage());
                }
            }
        });
    }

    /**
     * Compares dot-separated versions numerically, stripping non-digits from each part and
     * treating missing or empty parts as 0. For "1.10" against "1.9", part 0 ties at 1, then 10 >
     * 9 returns 1. "1.2" against "1.2.0" returns 0.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("\\D", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "") : "";
            long m = p.isEmpty() ? 0 : Long.parseLong(p);
            long n = q.isEmpty() ? 0 : Long.parseLong(q);
            if (m != n) {
                return m < n ? -1 : 1;
            }
        }
        return 0;
    }

    private void showDownFinishDg(final File file) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom, null);
        downFinishDg = new Dialog(mContext);
        downFinishDg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downFinishDg.setContentView(view);
        downFinishDg.show();
        // The dialog cannot be dismissed by back or an outside touch, so only the two buttons
        // close it.
        downFinishDg.setCancelable(false);

        view.findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notiHelper.notifyDownloadFinish(file);
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With flag "1" this only closes the dialog; with "2" it calls exit on MyApp; any
                // other flag leaves the dialog open.
                if ("1".equals(updateFlag)) {
                    downFinishDg.cancel();
                } else if ("2".equals(updateFlag)) {
                    MyApp.getInstance().exit();
                }
            }
        });
    }

    /**
     * Builds the update dialog in one of two layouts, chosen by updateFlag: "1" shows the
     * update/cancel pair and cannot be cancelled; "2" shows a single update button and exits
     * through onKeyListener on key events. Any other value leaves the layout's default
     * visibilities.
     */
    private void showPdialog(final String updateFlag, String newVersion, String note, final
    String baseUrl, final
    String apkName, String apkSize) {
        pd = new Dialog(mContext, R.style.mydialog);
        final View view = View.inflate(mContext, R.layout.download_progress_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView tv_version = (TextView) view.findViewById(R.id.tv_version);
        TextView tv_large = (TextView) view.findViewById(R.id.tv_large);
        TextView updateNote = (TextView) view.findViewById(R.id.updateNote);
        final TextView btn_updateOnly = (TextView) view.findViewById(R.id.btn_updateOnly);
        tv_version.setText("版本：" + newVersion);
        tv_large.setText("版本大小：" + apkSize);
        updateNote.setText(note);
        progressBar = (ProgressBar) view.findViewById(R.id.pb);
        tv_progress = (TextView) view.findViewById(R.id.tv_progress);
        final LinearLayout btnlayout = (LinearLayout) view.findViewById(R.id.btnlayout);

        if ("1".equals(updateFlag)) {
            title.setVisibility(View.INVISIBLE);
            btn_updateOnly.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            tv_progress.setVisibility(View.GONE);
            btnlayout.setVisibility(View.VISIBLE);
            pd.setCancelable(false);
        } else if ("2".equals(updateFlag)) {
            btn_updateOnly.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tv_progress.setVisibility(View.GONE);
            btnlayout.setVisibility(View.GONE);
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
            pd.setOnKeyListener(onKeyListener);
        }

        // Starting the download swaps the buttons for the progress bar and locks the dialog so it
        // stays up while onLoading updates it.
        view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downLoadApk("https://" + baseUrl + "/" + apkName);
                progressBar.setVisibility(View.VISIBLE);
                tv_progress.setVisibility(View.VISIBLE);
                btnlayout.setVisibility(View.GONE);
                pd.setCancelable(false);
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd.dismiss();
            }
        });

        btn_updateOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downLoadApk("https://" + baseUrl + "/" + apkName);
                btn_updateOnly.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tv_progress.setVisibility(View.VISIBLE);
                btnlayout.setVisibility(View.GONE);
                pd.setCancelable(false);
                // Removing the key listener stops a key press during the download from calling
                // exit.
                pd.setOnKeyListener(null);
            }
        });

        pd.setContentView(view);
        Window window = pd.getWindow();
        Display display = mContext.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is 80% of the display width, with height fitted to its content.
        params.width = (int) (display.getWidth() * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        pd.show();
    }

    /**
     * Uses the same path pattern as filePath but with the installed version name.
     */
    private void deleteApkFile() {
        String apkPath = Environment.getExternalStorageDirectory() + "/Downloads/haipi_" +
                AppUtils.getVersionName
                        (mContext) + ".apk";
        File apk = new File(apkPath);
        if (apk.exists()) {
            apk.delete();
        }
    }

    private void downLoadApk(String apkUrl) {
        HttpUtils http = new HttpUtils();
        http.download(apkUrl, filePath, true, true, new RequestCallBack<File>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(mContext, "下载失败");
                if (pd != null) {
                    pd.dismiss();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is current divided by total at scale 8 with rounding mode 6
                // (half-even). For current 512 and total 2048 this gives 0.25, so the bar is set
                // to 25 and the text reads 25.0%.
                if (current != 0) {
                    BigDecimal bdTotal = new BigDecimal(total);
                    BigDecimal bdCurrent = new BigDecimal(current);
                    BigDecimal percent = bdCurrent.divide(bdTotal, 8, 6);
                    float per = percent.floatValue();
                    if (pd != null) {
                        progressBar.setProgress((int) (per * 100));
                        tv_progress.setText("当前进度：" + String.format("%.1f", per * 100) + "%");
                    }
                    notiHelper.refreshProgress(per * 100);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Only flag "1" dismisses the dialog here; with "2" it stays on screen, still not
                // cancellable, when the installer starts.
                if (pd != null && "1".equals(updateFlag)) {
                    pd.dismiss();
                }
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //-------------------------兼容android7.0-----------------------------------
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri apkFileUri = FileProvider.getUriForFile(mContext,
                            "com.draretia.haipi.fileProvider", new File(filePath));
                    i.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
                } else {
                    i.setDataAndType(Uri.parse("file://" + filePath.toString()),
                            "application/vnd.android.package-archive");
                }
                mContext.startActivity(i);
            }
        });
    }

    /**
     * Sets mode 705 on the APK's parent directory and 604 on the file through exec, and returns
     * the same File.
     */
    private File chmod(File apkFile) {
        final String[] parentFolderMod = {"chmod", "705", apkFile.getParent()};
        exec(parentFolderMod);
        final String[] apkFileMod = {"chmod", "604", apkFile.getAbsolutePath()};
        exec(apkFileMod);
        return apkFile;
    }

    /**
     * Reads the process's whole error stream, then a newline, then the whole output stream, as one
     * string. It returns "" if starting or reading fails, and always closes the streams and
     * destroys the process.
     */
    private String exec(String[] command) {
        String result = "";
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Process process = null;
        InputStream errIs = null;
        InputStream inIs = null;
        try {
            int read = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = processBuilder.start();
            errIs = process.getErrorStream();
            while ((read = errIs.read()) != -1) {
                baos.write(read);
            }
            baos.write('\n');
            inIs = process.getInputStream();
            while ((read = inIs.read()) != -1) {
                baos.write(read);
            }
            byte[] data = baos.toByteArray();
            result = new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (errIs != null) {
                    errIs.close();
                }
                if (inIs != null) {
                    inIs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Runs the blocking size request off the calling thread and passes the result through handler;
     * it returns null and reports nothing if the request throws.
     */
    private class GetFileSize extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                Message msg = Message.obtain();
                msg.obj = getFileSize(params[0]);
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Returns the Content-Length of a GET response with status 200, or 0 for any other status.
     * Asking for identity encoding keeps the length equal to the raw APK size that the Handler
     * compares with the local file.
     */
    private long getFileSize(String apkUrl) throws IOException, Exception {
        URL url = new URL(apkUrl);
        long lenght = 0;
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        //---------不使用gzip压缩---------------------
        conn.setRequestProperty("Accept-Encoding", "identity");
        //---------设置异步下载的referer---------------
        conn.setRequestProperty("Referer", apkUrl);
        //---------设置不同的字符集--------------------
        conn.setRequestProperty("Charset", "UTF-8");
        //---------设置异步下载的长链接----------------
        conn.setRequestProperty("Connection", "Keep-Alive");
        try {
            conn.connect();
            // 根据响应获取文件大小
            if (conn.getResponseCode() == 200) {
                // getContentLength gives -1 when the server sends no length, and -1 never matches
                // a file's length.
                lenght = conn.getContentLength();
            }
        } finally {
            conn.disconnect();
        }
        return lenght;
    }

}
