/*
 * Shared helpers for toasts, signed request parameters, logout, decimal arithmetic and formatting,
 * colored text, date and size strings, password checks, object files, image compression for upload
 * and QR bitmaps. The toast helpers do nothing for a null context. logout sends a logout request
 * through the shared XutilsHttpClient with parameters from getSignRequest. It then clears saved
 * login state, drops the shared client and opens a login or version screen chosen from the
 * SELECT_VERSION preference. Both upload helpers go through compress and differ only in starting
 * quality and size limit.
 */
package com.draretia.haipi.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.Toast;

import com.draretia.haipi.LoginActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.common.NetConstant;
import com.draretia.haipi.huiyan.view.NewLoginActivity;
import com.draretia.haipi.huiyan.view.SelectVersionActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 公共工具类
 */
public class CommonUtils {

	/**
	 * Shared "0.00" pattern for formatAmount1: always two decimals and no grouping, so 1234.5
	 * becomes 1234.50.
	 */
	public static DecimalFormat df = new DecimalFormat("0.00");

	/** A fragment's getActivity() is null once it has left its screen: its late replies show no toast. */
	public static void showToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	//居中显示的提示
	public static void showMyToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Centered with zero offsets, unlike showToast, which keeps the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showMyToastLong(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 请求参数：map中的参数加上登录令牌loginToken
	 */
	public static RequestParams getSignRequest(Map<String, String> map) {
		// Body parameters are encoded as UTF-8.
		RequestParams params = new RequestParams("utf-8");
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		// Added after the map entries, so every signed request carries the login token MyApp holds
		// when it is built.
		params.addBodyParameter("loginToken", MyApp.getInstance().getLoginToken());
		return params;
	}

	public static void logout(Context context) {
		logout(context, false);
	}

	/**
	 * 退出登录
	 * @param switchVersion true时清除所选版本并回到版本选择页
	 */
	public static void logout(Context context, boolean switchVersion) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		try {
			// Sent with a null callback and before the shared client is cleared, so it goes out on
			// the logged-in client; an exception while sending is only logged and logout continues
			// locally.
			XutilsHttpClient.getInstance(context).send(HttpRequest.HttpMethod.POST,
					NetConstant.LOGOUT, getSignRequest(map), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Local state is cleared whether or not the server call succeeded: login flag and saved
		// password in one commit, then the cached push and bank entries.
		MyApp.editor.putBoolean("login_status", false);
		MyApp.editor.putString("password", "");
		MyApp.editor.commit();
		// Dropping the shared client discards its session, so the next getInstance builds a new
		// HttpUtils.
		XutilsHttpClient.client = null;
		SPUtils.remove(context, "push_msg");
		SPUtils.remove(context, "grcBank_account");

		Intent intent;
		// switchVersion forgets the chosen version and opens the version picker; otherwise a
		// stored "new" picks NewLoginActivity, and any other value, including none, picks
		// LoginActivity.
		if (switchVersion) {
			SPUtils.remove(context, "SELECT_VERSION");
			intent = new Intent(context, SelectVersionActivity.class);
		} else if ("new".equals(SPUtils.get(context, "SELECT_VERSION", ""))) {
			intent = new Intent(context, NewLoginActivity.class);
		} else {
			intent = new Intent(context, LoginActivity.class);
		}
		// NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK empties the back
		// stack so Back cannot return to earlier pages.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	public static String formatAmount(double amount) {
		// Goes through String.valueOf so the decimal text is rounded, not the binary value: 2.675
		// becomes "2.675" and rounds half up to 2.68, whereas new BigDecimal(2.675) would give
		// 2.67.
		return new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String formatAmount1(double amount) {
		// Formats the double directly with df's default HALF_EVEN rounding, so at .5 boundaries
		// the result can differ from formatAmount.
		return df.format(amount);
	}

	public static double add(double v1, double v2) {
		// Adding via decimal strings keeps the result exact: 0.1 + 0.2 gives 0.3 here, while plain
		// double addition gives 0.30000000000000004; sub and mul work the same way.
		return new BigDecimal(String.valueOf(v1)).add(new BigDecimal(String.valueOf(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(String.valueOf(v1)).subtract(new BigDecimal(String.valueOf(v2))).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(String.valueOf(v1)).multiply(new BigDecimal(String.valueOf(v2))).doubleValue();
	}

	public static String addDf(double v1, double v2) {
		return formatAmount(add(v1, v2));
	}

	/**
	 * 将text中[start,end)的文字设为color颜色
	 */
	public static SpannableString change(String text, int start, int end, String color) {
		// start and end must lie within text, and color must be a form Color.parseColor accepts,
		// such as #RRGGBB; otherwise the call throws.
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * @param month 从0开始的月份
	 * @return yyyy-MM-dd
	 */
	public static String getDateString(int year, int month, int day) {
		// month is 0-based, so month 0 and day 7 end in -01-07; the year is zero-padded to four
		// digits.
		return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
	}

	/**
	 * 打印机错误信息转中文
	 */
	public static String getChineseText(String text) {
		if (text == null) {
			return "打印失败";
		}
		// Lowercased with the English locale so matching does not depend on the device language;
		// checks run in order, so a message with both "disconnect" and "timeout" reports not
		// connected.
		String t = text.toLowerCase(Locale.ENGLISH);
		if (t.contains("not open") || t.contains("disconnect")) {
			return "打印机未连接";
		} else if (t.contains("timeout")) {
			return "打印机连接超时";
		} else if (t.contains("paper")) {
			return "打印机缺纸";
		}
		return "打印失败：" + text;
	}

	/**
	 * 密码强度：至少6位，且包含字母、数字、符号中的两种
	 */
	public static boolean checkPwdDegree(String pwd) {
		// Needs at least 6 chars and two of three kinds: "abc123" passes, while "abcdef" and
		// "123456" fail. Any char outside ASCII letters and digits, including a space or a Chinese
		// character, counts as a symbol.
		if (pwd == null || pwd.length() < 6) {
			return false;
		}
		int kinds = 0;
		if (pwd.matches(".*[0-9].*")) kinds++;
		if (pwd.matches(".*[a-zA-Z].*")) kinds++;
		if (pwd.matches(".*[^0-9a-zA-Z].*")) kinds++;
		return kinds >= 2;
	}

	/**
	 * 是否是当前显示在最上层的activity
	 */
	public static boolean isFore(Context context) {
		// Compares references with the activity MyApp records as top, so a null context is never
		// foreground.
		return context != null && context == MyApp.getInstance().getTopActivity();
	}

	/**
	 * 对象序列化保存到文件，obj为null时删除
	 */
	public static void writeObj(Context context, String key, Object obj) {
		// Each key is one file in the app's internal files directory; obj must be Serializable,
		// otherwise the write throws, is logged, and the half-written file is deleted.
		File file = new File(context.getFilesDir(), key);
		if (obj == null) {
			file.delete();
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(obj);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// The stream is closed before the delete; the close in finally then runs again and has
			// no further effect.
			closeQuietly(fos);
			file.delete();
		} finally {
			closeQuietly(fos);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getFileSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// Binary units with two decimals: 500 gives 500B, 1536 gives 1.50KB, 1572864 gives 1.50MB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 压缩图片后的上传文件
	 */
	public static File getThumbUploadPath(String path, Context context) {
		// maxBytes 0 turns off the size loop in compress, so this is a single pass at quality 80.
		return compress(path, context, 80, 0);
	}

	/**
	 * 压缩到200KB以内的上传文件
	 */
	public static File getThumbUploadPathUnder200(String path, Context context) {
		return compress(path, context, 90, 200 * 1024);
	}

	/**
	 * Scales the image so its longest side is at most 1280 px, encodes it as JPEG, and returns a
	 * new cache file; if the image cannot be decoded or written, the original file is returned
	 * instead.
	 */
	private static File compress(String path, Context context, int quality, int maxBytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads width and height without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Powers of two: a 4000x3000 photo tries 4000, then 2000, then 1000 ≤ 1280, so sample is 4
		// and about 1000x750 pixels are decoded. An undecodable file reports -1 sizes and stays at
		// 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Named by the current millisecond inside the cache directory.
		File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
		if (bitmap == null) {
			return new File(path);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Lowers quality by 10 until the JPEG fits or quality reaches 10: from 90 it tries 80, 70
		// and so on, and the result can still exceed maxBytes at 10.
		while (maxBytes > 0 && baos.size() > maxBytes && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			baos.writeTo(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return new File(path);
		} finally {
			closeQuietly(out);
		}
		return file;
	}

	/**
	 * 生成二维码，失败时返回null
	 */
	public static Bitmap create2DCode(String str) {
		try {
			// Asks ZXing for a 400x400 QR matrix; an encoding error, such as empty contents, ends
			// in the catch and returns null.
			BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 400, 400);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major fill: pixel (x, y) sits at y*width+x, black for set modules and
					// white otherwise.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
