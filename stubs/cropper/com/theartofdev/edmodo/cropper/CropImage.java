/*
 * Stand-in for the image cropper library com.theartofdev.edmodo.cropper, which no registry serves.
 * Only what the app calls: the builder, the request code and reading the result back. Its
 * CropImageActivity does the work without a screen (no interactive cropping).
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
	static final String EXTRA_QUALITY = "quality", EXTRA_WIDTH = "width", EXTRA_HEIGHT = "height";

	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	/** The result of CropImageActivity, or null when there is none. */
	public static ActivityResult getActivityResult(Intent data) {
		// Reads the Uri from the intent's data, unlike the library, which reads a parcelable
		// result extra.
		return data == null || data.getData() == null ? null : new ActivityResult(data.getData());
	}

	public static final class ActivityBuilder {
		private final Intent intent = new Intent();

		ActivityBuilder(Uri uri) {
			intent.setData(uri);
		}

		public ActivityBuilder setOutputCompressQuality(int quality) {
			intent.putExtra(EXTRA_QUALITY, quality);
			return this;
		}

		/** The result fits inside width x height, keeping the picture's proportions. */
		public ActivityBuilder setRequestedSize(int width, int height) {
			intent.putExtra(EXTRA_WIDTH, width).putExtra(EXTRA_HEIGHT, height);
			return this;
		}

		public ActivityBuilder setActivityTitle(CharSequence title) {
			intent.putExtra(Intent.EXTRA_TITLE, title);
			return this;
		}

		/** Rotation needs the screen that this stand-in does without: accepted and not used. */
		public ActivityBuilder setAllowRotation(boolean allowRotation) {
			return this;
		}

		public void start(Activity activity) {
			activity.startActivityForResult(new Intent(intent).setClass(activity, CropImageActivity.class), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	public static final class ActivityResult {
		private final Uri uri;

		ActivityResult(Uri uri) {
			this.uri = uri;
		}

		public Uri getUri() {
			return uri;
		}
	}
}
