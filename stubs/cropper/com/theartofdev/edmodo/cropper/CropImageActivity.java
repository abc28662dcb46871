/*
 * Stand-in for the cropper library's activity: reads the picture, scales it to fit the requested
 * size, writes it as JPEG in the requested quality into the cache and returns that file's Uri.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		try (InputStream in = getContentResolver().openInputStream(request.getData())) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			int width = request.getIntExtra(CropImage.EXTRA_WIDTH, bitmap.getWidth());
			int height = request.getIntExtra(CropImage.EXTRA_HEIGHT, bitmap.getHeight());
			// Only shrinks and never crops, while the library lets the user pick the area to keep.
			float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			File out = File.createTempFile("cropped", ".jpg", getCacheDir());
			try (OutputStream os = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, request.getIntExtra(CropImage.EXTRA_QUALITY, 90), os);
			}
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
		} catch (Exception e) {
			Log.e("CropImageActivity", "cropping failed", e);
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
