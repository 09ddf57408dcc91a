/*
 * Shows the installed version name, asks the server for the latest release on start, and lets the
 * user read the release notes or fetch a newer APK. A successful check fills the shared fields
 * newVersion, apkName, baseUrl, notes and file. isNew gates the update dialog, so the dialog can
 * only open after a check found a higher version. Updating either reuses a cached APK in the cache
 * Downloads folder or downloads to a .tmp file, which chmod renames to the circle_<version>.apk
 * name. Only an archive whose package name and signatures match this app is passed to
 * NotificationHelper.notifyDownloadFinish.
 */
package com.draretia.haipi.mine;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.NotificationHelper;
import com.draretia.haipi.library.dialog.AlertView;
import com.draretia.haipi.library.dialog.OnItemClickListener;
import com.draretia.haipi.util.AppUtils;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.IntentUtil;
import com.draretia.haipi.util.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 关于我们
 *
 */
public class AboutUsActivity extends BaseActivity {

	/**
	 * Set true only when the server reports a higher version and never reset here; the update
	 * dialog opens only while it is true.
	 */
	private boolean isNew;
	private String oldVersion;
	private String newVersion;
	private String apkName;
	private String baseUrl;
	private NotificationHelper mNotificationHelper;
	/**
	 * Expected location of the finished APK for newVersion. It is assigned only when a newer
	 * version is found, so code reading it must run after isNew becomes true.
	 */
	private File file;
	/**
	 * Same path as file, rebuilt in downLoadApk; chmod renames the .tmp download to it and
	 * onSuccess checks it.
	 */
	private String newFile;
	/**
	 * Release notes from the check; they stay null until a successful response, and the notes
	 * button treats empty as unavailable.
	 */
	private String notes;
	private Dialog versionDialog;
	private TextView tv_content;
	@ViewInject(R.id.tv_mostNew)
	private TextView tv_mostNew;
	@ViewInject(R.id.curVerName)
	private TextView curVerName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		mNotificationHelper = new NotificationHelper(this);
		oldVersion = AppUtils.getVersionName(this);
		curVerName.setText("版本号 "+oldVersion);
		// The request is asynchronous, so the update fields stay unset until onSuccess runs;
		// clicks before then see isNew false and empty notes.
		getNewVersion();
	}
	
	private void getNewVersion() {
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.store.example/mobile/member/update_apk.jhtml";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String error) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject jb = new JSONObject(response.result);
					String respCode = jb.getString("respCode");
					// Only respCode "1" reveals tv_mostNew; any other code or a parse error leaves
					// it hidden and isNew false.
					if ("1".equals(respCode)) {
						tv_mostNew.setVisibility(View.VISIBLE);
						JSONObject jsonObject = jb.getJSONObject("dataResult");
						newVersion = jsonObject.getString("newVercode");
						apkName = jsonObject.getString("apkName");
						baseUrl = jsonObject.getString("baseUrl");
						notes = jsonObject.getString("notes");
						// Versions are compared part by part, numerically where possible. Any
						// result above zero counts as an update.
						if (compareVersions(newVersion, oldVersion) > 0) {
							isNew = true;
							tv_mostNew.setText("检查更新");
							// Built with the same formula as newFile in downLoadApk, so
							// showUpdateDialog can find an earlier download of this version.
							file = new File(activity
									.getCacheDir().getAbsoluteFile()
									+ File.separator + "Downloads"
									+ File.separator + "circle_" + newVersion
									+ ".apk");
						}else{
							tv_mostNew.setText("已是最新版本");
						}
					}

				} catch (Exception e) {
					// Malformed JSON or a missing key throws JSONException and ends here; fields
					// assigned before the throw keep their new values.
					e.printStackTrace();
				}
			}

		});

	}
	
	/**
	 * Compares dotted version names part by part. Numeric parts compare as numbers, others as
	 * strings; a missing part counts as "0".
	 */
	private int compareVersions(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		// Loops over the longer array and pads the shorter with "0"; for "2.0" against "2" it
		// compares 2 with 2, then "0" with "0", and returns 0.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			try {
				// Long.valueOf throws NumberFormatException for a non-numeric part, so only that
				// part falls back to string order. For "1.10" against "1.9" it compares 10 with 9
				// and returns a positive value, where string order would return a negative one.
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				// For "0a" against "0", String.compareTo returns the length difference, 1, so the
				// lettered part sorts higher.
				c = sa.compareTo(sb);
			}
			// The first part that differs decides the result; later parts are not examined.
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private void showVersionInstrPd(){
		// The dialog and tv_content are built once and reused; only the text is set on each call,
		// so the current notes always show.
		if (versionDialog == null) {
	        versionDialog = new Dialog(this, R.style.mydialog);
	        View v = LayoutInflater.from(this).inflate(R.layout.dialog_version_instr, null);
	        tv_content = (TextView) v.findViewById(R.id.tv_content);
	        v.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	versionDialog.dismiss();
	            }
	        });
	        versionDialog.setContentView(v);
	    }
	    tv_content.setText(notes);
	    versionDialog.show();
	}

	@OnClick({R.id.back,R.id.layout_updateVersion,R.id.btn_versionInstr,R.id.aboutApp,R.id.aboutApp})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		case R.id.aboutApp:
			IntentUtil.start_activity(activity, AboutAppActivity.class);
			break;
		case R.id.layout_updateVersion:// 检查更新
			// When isNew is false, either there is no newer version or no check has succeeded, and
			// the tap does nothing.
			if(isNew){
				showUpdateDialog();
			}
			break;
		case R.id.btn_versionInstr:
			// notes is empty until a check succeeds, or when the server sends an empty value.
			if(TextUtils.isEmpty(notes)){
				CommonUtils.showMyToast(activity, "请检查网络或联系客服");
				return;
			}
			showVersionInstrPd();
			break;

		default:
			break;
		}
	}

	private void showUpdateDialog() {
		AlertView alert = new AlertView("最新版本：" + newVersion, null, null,
				new String[] { "以后再说", "立即更新" }, null,
				activity, AlertView.Style.Alert,
				new OnItemClickListener() {
					@Override
					public void onItemClick(Object item, int position) {
						// position indexes the button array: 0 ("以后再说") is ignored and 1 ("立即更新")
						// starts the update.
						switch (position) {
						case 1:
							// A cached APK is reused only if it parses and matches this app's
							// package name and signatures; otherwise any stale copy is deleted and
							// a fresh download starts.
							if (file.exists() && isSignedLikeThisApp(file)) {
								mNotificationHelper.notifyDownloadFinish(file);
							} else {
								if (file.exists()) {
									file.delete();
								}
								// baseUrl from the check response serves as the host part, with
								// https prefixed and apkName appended as the path.
								String url = "https://" + baseUrl + "/" + apkName;
								downLoadApk(url);
							}
							break;
						}
					}
				});
		alert.show();
	}

	/**
	 * 下载新版本的apk文件
	 * 
	 * @param url
	 *            要下载的apk的完整路径
	 */
	private void downLoadApk(String url) {
		HttpUtils http = XutilsHttpClient.getInstance(activity);
		// getDownfilePath also clears an old .tmp file or creates the Downloads folder, so it must
		// run before download starts.
		String tmpFile = getDownfilePath(newVersion);
		newFile = activity
				.getCacheDir().getAbsoluteFile()
				+ File.separator
				+ "Downloads"
				+ File.separator
				+ "circle_"
				+ newVersion + ".apk";
		http.download(url, tmpFile, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Progress is current/total to eight decimals, scaled to a percentage; for
				// example, 500000 of 2000000 gives 0.25000000 and refreshProgress(25.0). A current
				// value of 0 is skipped.
				if (current != 0) {
					BigDecimal bdTotal = new BigDecimal(total);
					BigDecimal percent = new BigDecimal(current).divide(bdTotal,
							8, BigDecimal.ROUND_HALF_EVEN);// 精确到八位小数
					float per = percent.floatValue();
					mNotificationHelper.refreshProgress(per * 100);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> fileResponseInfo) {
				// chmod also renames the .tmp result to newFile, which is why the check reads
				// newFile and not the downloaded file object.
				chmod(fileResponseInfo.result);
				File apk = new File(newFile);
				// A download that is not this package signed with the same keys is deleted and
				// reported as a failure rather than offered for install.
				if (!isSignedLikeThisApp(apk)) {
					apk.delete();
					CommonUtils.showToast(activity, "下载失败");
					return;
				}
				mNotificationHelper.notifyDownloadFinish(apk);

			}

			@Override
			public void onFailure(HttpException e, String s) {
				CommonUtils.showToast(activity, "下载失败");
			}
		});
	}

	/**
	 * 判断apk文件的包名和签名是否与当前应用一致
	 * 
	 * @param apk
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// getPackageArchiveInfo returns null for a file that is not a readable APK; an archive
			// with no signatures is rejected as well.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same number of signatures in the same order, each equal by
			// Signature.equals, which compares the encoded bytes.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as the lookup of this app's own package info failing, counts as
			// a mismatch.
			return false;
		}
	}

	/**
	 * 获取要下载的apk的文件路径
	 * 
	 * @param versionName
	 *            版本号
	 */
	private String getDownfilePath(String versionName) {
		String apkPath = activity
				.getCacheDir().getAbsoluteFile()
				+ File.separator
				+ "Downloads" + File.separator + versionName + ".tmp";
		File file = new File(apkPath);
		// A .tmp file left from an earlier attempt is deleted so the download starts empty; when
		// none exists, the Downloads folder is created instead.
		if (file.exists()) {
			file.delete();
		} else {
			File parent = file.getParentFile();
			parent.mkdirs();
		}
		return apkPath;
	}

	/**
	 * 修改新下载的文件的权限
	 * 
	 * @param apkFile
	 */
	private void chmod(File apkFile) {
		// Runs chmod through exec on the Downloads folder first and then on the file itself.
		String[] parentFolderMod = { "chmod", "705", apkFile.getParent() };
		exec(parentFolderMod);
		// modify file permission to 604
		String[] apkFileMod = { "chmod", "604", apkFile.getAbsolutePath() };
		exec(apkFileMod);
		File file = new File(apkFile.getAbsolutePath());

		// 下载完成后，将文件重命名
		file.renameTo(new File(newFile));
	}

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
			// Standard error is read to the end before standard output, and the two are joined
			// with a newline.
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}
			baos.write('\n');
			inIs = process.getInputStream();
			while ((read = inIs.read()) != -1) {
				baos.write(read);
			}
			byte[] data = baos.toByteArray();
			// The bytes are decoded with the platform default charset; on any exception the result
			// stays the empty string.
			result = new String(data);
		} catch (IOException e) {
			e.printStackTrace();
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
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				// destroy runs in finally, so the child process is ended even when reading fails.
				process.destroy();
			}
		}
		return result;
	}
}
