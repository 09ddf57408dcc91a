package com.draretia.haipi.library.takepicture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pictures chosen on the current screen (drr, at most maxSize; max counts how many the grid has
 * taken in) and the compression of pictures before upload.
 */
public class Bimp {

	public static int max = 0;
	public static int maxSize = 9;
	public static List<String> drr = new ArrayList<String>();

	/** Compressed copies made by this class, removed by clearBitmapDataAndTempFile. */
	private static final List<File> tempFiles = new ArrayList<File>();

	/**
	 * Writes the bitmap as JPEG to file, lowering the quality until it is under 100 KB.
	 */
	public static void compressBmpToFile(Bitmap bmp, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		while (baos.size() > 100 * 1024 && options > 10) {
			baos.reset();
			options -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			baos.writeTo(fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
				file.delete();
			}
		}
	}

	/**
	 * 压缩相机拍的照片
	 */
	public static File compressImageByCamera(String path) {
		return getimageFile(path);
	}

	/**
	 * A scaled-down (longest side at most 1280 px), compressed copy of the picture at path, or the
	 * picture itself if it cannot be decoded.
	 */
	public static File getimageFile(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > 1280) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return new File(path);
		}
		try {
			File file = File.createTempFile("bimp_", ".jpg");
			compressBmpToFile(bitmap, file);
			if (file.length() == 0) {
				file.delete();
				return new File(path);
			}
			tempFiles.add(file);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return new File(path);
		}
	}

	/**
	 * 退出后删除数据: forgets the chosen pictures and deletes the compressed copies.
	 */
	public static void clearBitmapDataAndTempFile() {
		drr.clear();
		max = 0;
		for (File file : tempFiles) {
			file.delete();
		}
		tempFiles.clear();
	}
}
