/*
 * Static helpers for camera images: reading a photo's EXIF rotation, decoding a byte array or file
 * into a smaller Bitmap, and re-encoding a Bitmap as JPEG to a file under a size cap. Each decoder
 * makes two passes: a bounds-only pass fills in the width and height, a sample size is worked out
 * from them, and a second pass decodes at that reduced size. The methods share no state and can be
 * called in any order.
 */
package com.draretia.haipi.cuscamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {
    private static Uri imageUri; // 图片路径


    //读取图片属性：旋转的角度
    public static int readPictureDegree(String  path) {
        // Stays 0 when the tag is absent, when the orientation is normal or mirrored, or when the
        // file cannot be read.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt( ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    /**
     * 将字节数组转化为Bitmap对象
     * @param bytes
     * @return
     */
    public static Bitmap byteToBitmap(byte[] bytes) {

        //原始的缩放
        int sampleSize = 1;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // A 100 KB scratch buffer that BitmapFactory uses while decoding.
        bitmapOptions.inTempStorage = new byte[100 * 1024];
        // Bounds-only pass: no pixels are allocated, only outWidth and outHeight are set.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bitmapOptions);
        //最大宽高
        int w = 2000;
        int h = 2000;

        int i;
        // Finds the smallest shift i where both sides fit within 2000; e.g. for 4000x3000, i=0
        // fails (4000>2000) and i=1 gives 2000x1500, so the loop stops at 1.
        for ( i = 0; bitmapOptions.outWidth >> i > w
                || bitmapOptions.outHeight >> i > h; i++){}

         // Turns the shift into a power-of-two sample, e.g. i=1 gives 2 and halves each side.
         sampleSize = (int) Math.pow(2.0, i);

        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bitmapOptions);
        return bitmap;
    }


    //压缩图片
    public static Bitmap compressBySize(String pathName, int targetWidth,int  targetHeight) {


        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // With inJustDecodeBounds set this returns null; only opts.outWidth and opts.outHeight are
        // meaningful afterwards.
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        Log.d("Camera", "compressBySize: "+pathName);
        //得到图片的宽高
        int imgWidth = opts.outWidth;
        int imgHeight = opts.outHeight;
        // Replaces the caller's targetWidth whenever the source is narrower than 3000 pixels.
        if(imgWidth<3000){ //原始图片宽度小于3000时按1440计算比例
            targetWidth = 1440;
        }


        int widthRatio = 1;
        // Divides the longer side by targetWidth; e.g. 2448x3264 is portrait and narrower than
        // 3000, so ceil(3264/1440)=3.
        if(imgWidth< imgHeight){
            //竖拍的情况，求高度比例

            widthRatio = (int) Math.ceil((float)imgHeight/targetWidth);

        }else{
            widthRatio = (int) Math.ceil((float)imgWidth/targetWidth);

        }
        Log.d("Camera", "compressBySize: imgWidth= "+imgWidth+" imgHeight ="+imgHeight);
        Log.d("Camera", "compressBySize: widthRatio = "+widthRatio);
        // The decoder may round a sample size that is not a power of two down, so the result can
        // come out larger than the ratio suggests.
        opts.inSampleSize = widthRatio;

        opts.inJustDecodeBounds = false;
             bitmap = BitmapFactory.decodeFile(pathName, opts);


        return bitmap;

    }



    //压缩图片
    public static Bitmap UnicomCompressBySize(String pathName, int targetWidth,int  targetHeight) {


        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        Log.d("Camera", "compressBySize: "+pathName);
        //得到图片的宽高
        int imgWidth = opts.outWidth;
        int imgHeight = opts.outHeight;
        // The 1440 override applies if either side is over 3000, otherwise the caller's
        // targetHeight is kept.
        if(imgWidth>3000 || imgHeight>3000){ //原始图片宽或高大于3000时按1440计算比例
            targetHeight = 1440;
        }


        int widthRatio = 1;
        // Here the shorter side sets the ratio; e.g. 4000x3000 is landscape and over 3000, so
        // ceil(3000/1440)=3.
        if(imgWidth< imgHeight){
            //竖拍的情况，按短边（宽度）求比例

            widthRatio = (int) Math.ceil((float)imgWidth/targetHeight);

        }else{
            widthRatio = (int) Math.ceil((float)imgHeight/targetHeight);

        }
        Log.d("Camera", "compressBySize: imgWidth= "+imgWidth+" imgHeight ="+imgHeight);
        Log.d("Camera", "compressBySize: widthRatio = "+widthRatio);
        opts.inSampleSize = widthRatio;

        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(pathName, opts);


        return bitmap;

    }




    /**
     * 压缩图片
     * @param bm 源图片
     * @param filePath 输出目录
     * @param fileName 压缩后的文件名字
     * @param quality  压缩质量
     * @return 压缩后的图片路径
     * @throws IOException
     */
    public static String compressImage(Bitmap bm, String filePath, String fileName, int quality) throws IOException {

        // 创建一个字节数组输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 设置位图的压缩格式，质量为100%，并放入字节数组输出流中
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Integer division means encoding continues while the output is at least 81*1024 = 82944
        // bytes.
        while (baos.toByteArray().length / 1024 > 80) {
            // 循环判断如果压缩后图片是否大于80kb,大于继续压缩
            quality -= 10;// 图片质量每次减少10
            // The first encode always uses 100, and the caller's quality only seeds the
            // decrements; e.g. passing 0 makes quality -10 at once, so the loop breaks and the
            // quality-100 bytes are written.
            if (quality < 0) {
                break;
            } else if (quality > 100) {
                break;
            }
            // Without the reset, each new encode would be appended to the old bytes and the size
            // check would never shrink.
            baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 将压缩后的图片保存到baos中
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        File file = new File(filePath, fileName);
        // Opening the stream creates the file or truncates an existing one; it throws if filePath
        // does not exist or cannot be written.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] b = new byte[1024 * 8];
            int len;
            while ((len = isBm.read(b)) != -1) {
                fos.write(b, 0, len); //将b中的数据从0开始写入到outputStream中
            }
        } finally {
            // Closed in finally so the file handle is released even when a write throws.
            fos.close();
        }
        // Returns the joined directory and file name, not a URI.
        return file.getPath();

    }

}
