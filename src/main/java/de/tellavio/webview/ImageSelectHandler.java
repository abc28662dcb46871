package de.tellavio.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;

import de.vmapit.R;
import de.vmapit.gba.GbaApplication;
import de.vmapit.gba.utils.CameraHelper;
import de.vmapit.gba.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class ImageSelectHandler implements ISpecialUrlHander {
	public static final String PREFIX = "imgselect://";
	Activity activity;
	GbaApplication app;
	private WebView caller;
	/**
	 * Id taken from the last imgselect link. It is sent back with the image so the page can match
	 * the result to its request.
	 */
	String lastImageId;
	/**
	 * Content URI of the cache file the camera writes to. processResult reuses it when the result
	 * carries no picked image.
	 */
	private Uri outputFileUri;

	public void setContext(Activity a, WebView caller) {
		this.activity = a;
		this.app = (GbaApplication) a.getApplicationContext();
		this.caller = caller;
		// Registers only once, so repeated calls do not deliver the grant event twice.
		if (!this.app.getEventBus().isRegistered(this)) this.app.getEventBus().register(this);
	}

	@Override
	public boolean handle(String url) {
		lastImageId = StringUtils.removeStart(url, PREFIX);

		List<String> requestPermissions = new ArrayList<>();
		requestPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
		// On releases above API 32 the media-image permission replaces storage read. For example,
		// on API 33 the request is READ_MEDIA_IMAGES plus CAMERA.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
			requestPermissions.clear();
			requestPermissions.add("android.permission.READ_MEDIA_IMAGES");
		}
		requestPermissions.add(Manifest.permission.CAMERA);
		if (EasyPermissions.hasPermissions(activity, requestPermissions.toArray(new String[0]))) {
			doImageSelect();
		}
		else {
			// Request code 9765 identifies this request in the activity's permission callback.
			EasyPermissions.requestPermissions(this.activity, this.activity.getString(R.string.resourceuploadfragment_camera_rationale), 9765, requestPermissions.toArray(new String[0]));
		}

		//return false, web url should NOT loaded!
		return false;
	}

	/**
	 * Opens the chooser once after the grant and then unregisters, so later grant events are
	 * ignored until setContext registers again.
	 */
	public void onEventMainThread(TellavioWebViewBridge.CameraAccessGrantedEvent e) {
		doImageSelect();
		app.getEventBus().unregister(this);
	}

	private void doImageSelect() {
		app.setActivityStarted(true);
		// Determine Uri of camera image to  save.
		File newfile = new File(activity.getCacheDir(), UUID.randomUUID().toString() + ".jpg");
		// The authority is the package name plus ".fileprovider", which must match the provider
		// declared for the app.
		outputFileUri = FileProvider.getUriForFile(activity, app.getPackageName() + ".fileprovider", newfile);

		final Intent captureIntent = CameraHelper.createCameraIntent(outputFileUri);
		final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.setType("image/*");

		final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		Intent[] extraIntents = {captureIntent, galleryIntent};

		Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
		getIntent.addCategory(Intent.CATEGORY_OPENABLE);
		getIntent.setType("image/*");

		// The chooser shows the open-document picker as its main target and offers camera capture
		// and gallery pick as extra choices. Request code 6543 marks its result.
		chooserIntent.putExtra(Intent.EXTRA_INTENT, getIntent);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Bildquelle auswählen");

		activity.startActivityForResult(chooserIntent, 6543);

	}

	@Override
	public void processResult(Intent data) {
		// A result with clip data uses its first item and is cropped to at most 2000 px at quality
		// 95. A plain data URI is cropped to at most 1000 px. Anything else is treated as a camera
		// capture.
		if (data != null && data.getClipData() != null) {
			ClipData clipData = data.getClipData();
			if (clipData.getItemCount() > 0) {
				CropImage.activity(clipData.getItemAt(0).getUri())
						.setOutputCompressQuality(95)
						.setRequestedSize(2000, 2000)
						.setActivityTitle("Bild anpassen")
						.setAllowRotation(true)
						.start(activity);
			}
		}
		else if (data != null && data.getClipData() == null && data.getDataString() != null) {
			if (data.getDataString() != null) {
				CropImage.activity(data.getData())
						.setRequestedSize(1000, 1000)
						.setActivityTitle("Bild anpassen")
						.setAllowRotation(true)
						.start(activity);
			}
		}
		else {
			try {
				// When no output file was prepared, the camera's thumbnail bitmap is stored in the
				// media store and that URI is cropped instead.
				if (outputFileUri == null) {
					Bitmap photo = (Bitmap) data.getExtras().get("data");
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
					outputFileUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), photo, "Title", null));
				}
				CropImage.activity(outputFileUri)
						.setOutputCompressQuality(95)
						.setRequestedSize(1000, 1000)
						.setActivityTitle("Bild anpassen")
						.setAllowRotation(true)
						.start(activity);

			} catch (Throwable t) {
				Log.e("IMAGE", "error obtaining image data", t);
			}
		}

	}

	public void processCroppedResult(CropImage.ActivityResult result) {
		try {
			// processing the cropped image
			Uri resultUri = result.getUri();

			InputStream is = app.getContentResolver().openInputStream(resultUri);
			byte[] imageBytes = IOUtils.toByteArray(is);
			is.close();

			String base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
			// The image is passed inline as a JavaScript string literal, so the page must define a
			// global onImageResult(id, base64).
			caller.loadUrl("javascript:onImageResult('" + lastImageId + "', '" + base64Image + "')");
		} catch (Exception e) {
			Log.e("SpecialUrlHandler", "Error:", e);
		}

	}
}
