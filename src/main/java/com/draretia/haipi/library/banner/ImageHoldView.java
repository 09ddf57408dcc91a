/*
 * Shows one image URL as a PhotoView page inside an activity. createView builds the view and its
 * load options, which UpdateUI needs when it loads the image through the shared ImageLoader.
 * UpdateUI also wires two gestures. A long press copies the image's disk-cache file into a folder
 * on the SD card and asks the media scanner to index it. A tap finishes the host activity with a
 * closing animation.
 */
package com.draretia.haipi.library.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.draretia.haipi.R;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.SDCardUtils;
import com.draretia.haipi.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class ImageHoldView implements Holder<String> {

    private PhotoView imageView;
    private DisplayImageOptions options;
    private Activity activity;
    
    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
        imageView = new PhotoView(context);
        initOptions();
        return imageView;
    }

    /**
     * Loading, empty-URL and failure states all show the same placeholder. Disk caching matters
     * here, because the long-press save reads the cached file. RGB_565 uses two bytes per pixel
     * instead of four.
     */
    private void initOptions(){
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.index_zhanweitu)
                .showImageForEmptyUri(R.drawable.index_zhanweitu)
                .showImageOnFail(R.drawable.index_zhanweitu).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.NONE_SAFE).build();
    }
    
    @Override
    public void UpdateUI(Context context, int position, final String data) {
    	// UpdateUI must be given an Activity, or this cast throws ClassCastException; both click
    	// handlers finish it or broadcast through it.
    	activity = (Activity) context;
        ImageLoader.getInstance().displayImage(data, imageView, options);

		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// 保存到本地
	            File oldFile = ImageLoader.getInstance().getDiskCache().get(data);
	            // The file is only present once the disk cache has stored the download; otherwise
	            // the user is told the file does not exist.
	            if(oldFile.exists()){
	            	String oldFileName = oldFile.getName();
	            	String oldPath = oldFile.getAbsolutePath();
	            	// The copy keeps the cache file's name and adds .png, so saving the same URL
	            	// twice maps to one target file; a cache name abc becomes circle/image/abc.png
	            	// under the SD card path.
	            	File newFile = new File(SDCardUtils.getSDCardPath() + "circle/image/" + oldFileName + ".png");
	            	String newPath = newFile.getAbsolutePath();
	            	
	            	// An existing copy is neither overwritten nor rescanned, but the success toast
	            	// still shows.
	            	if (!newFile.exists()) {
						if (!newFile.getParentFile().exists()) {
							// Creates the whole folder chain on the first save.
							newFile.getParentFile().mkdirs();
						}
	            		SDCardUtils.copyFile(oldPath, newPath);
	            		
	            		  // The scan broadcast lets other apps see the new file through the media
	            		  // store.
	            		  Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	            		  Uri uri = Uri.fromFile(newFile);
	            		  intent.setData(uri);
	            		  activity.sendBroadcast(intent);
					}
	            	
		            CommonUtils.showToast(activity, "保存成功");
				}else {
					CommonUtils.showToast(activity, "文件不存在");
				}
				// Returning true consumes the long press, so it does not also fire the tap that
				// closes the activity.
				return true;
			}
		});
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 关闭
				activity.finish();
				// Called right after finish so the activity closes with these animations.
				activity.overridePendingTransition(R.anim.image_activity_show, R.anim.image_activity_hide);
			}
		});
    }
}
