/*
 * Opens the photo picker as soon as it is created, limited to the slots left under Bimp.maxSize.
 * It then adds the returned paths to Bimp.drr, sets an OK result and finishes.
 */
package com.draretia.haipi.library.takepicture;

import android.content.Intent;
import android.os.Bundle;

import com.draretia.haipi.base.BaseActivity;

import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class TempChoosePicActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The limit is maxSize minus the current Bimp.drr size, so with 9 and 4 stored paths the
		// picker allows 5 more.
		PhotoPicker.builder()
				.setPhotoCount(Bimp.maxSize - Bimp.drr.size())
				.setShowCamera(false)
				.setShowGif(false)
				.setPreviewEnabled(true)
				.start(this, 233);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 233 or 666 is used; any other result, including a cancel,
		// just finishes without setting a result.
		if (resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
			List<String> photos = null;
			if (data != null) {
				photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
			}
			if(photos!=null){
				Bimp.drr.addAll(photos);
			}
			setResult(RESULT_OK);
		}
		finish();
	}
}
