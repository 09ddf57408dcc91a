// Stand-in for the PhotoPicker library: the builder opens PhotoPickerActivity, which returns the chosen paths under KEY_SELECTED_PHOTOS.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {
	public static final int REQUEST_CODE = 233;
	public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
	static final String EXTRA_MAX_COUNT = "MAX_COUNT";
	static final String EXTRA_SHOW_GIF = "SHOW_GIF";

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private int photoCount = 9;
		private boolean showGif;

		public Builder setPhotoCount(int photoCount) {
			this.photoCount = photoCount;
			return this;
		}

		/**
		 * The argument is ignored here, while PhotoPicker itself adds a take-photo entry when this
		 * is true.
		 */
		public Builder setShowCamera(boolean showCamera) {
			return this;
		}

		public Builder setShowGif(boolean showGif) {
			this.showGif = showGif;
			return this;
		}

		/**
		 * Ignored, as this stub has no preview screen.
		 */
		public Builder setPreviewEnabled(boolean previewEnabled) {
			return this;
		}

		public void start(Activity activity, int requestCode) {
			Intent intent = new Intent(activity, PhotoPickerActivity.class);
			intent.putExtra(EXTRA_MAX_COUNT, photoCount);
			intent.putExtra(EXTRA_SHOW_GIF, showGif);
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
