package de.vmapit.gba.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CameraHelper {

	/** An intent that takes a picture and writes it to output. */
	public static Intent createCameraIntent(Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// Lets the camera app write the picture to output, a content URI, and read it.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}
}
