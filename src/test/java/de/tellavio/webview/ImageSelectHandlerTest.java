package de.tellavio.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.vmapit.gba.navigation.MainActivity4;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSelectHandlerTest {
	/**
	 * The image select must request exactly these two permissions, in this order.
	 */
	static final String[] PERMISSIONS = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
	MainActivity4 activity;
	WebView webView;

	@Before
	public void start() throws Exception {
		// FileProvider keeps the cache dir of the first test's app in a static cache: each test has its own.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// setupActivity takes the activity through to resume, so the WebView and its client are
		// set up before shouldOverrideUrlLoading is called on it.
		activity = Robolectric.setupActivity(MainActivity4.class);
		webView = ((de.vmapit.gba.component.WebViewContainer) activity.findViewById(de.vmapit.R.id.webViewContainer)).getWebView();
	}

	private File picture(File file, int width, int height) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank ARGB bitmap of the given size, saved as a lossless PNG; only its dimensions
			// matter to the asserts.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private ShadowActivity.IntentForResult chooser() {
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(6543, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		return chooser;
	}

	/** Runs the cropper's activity on what the handler started and hands its result back; returns the picture in the page. */
	private Bitmap crop() {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The cropper runs with the very intent the handler started, and the result code and
		// intent it set go back to the activity as the answer to that request.
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
		shadowOf(activity).receiveResult(request.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// DOTALL lets the second group span the line breaks that Base64.DEFAULT inserts into its
		// output.
		Matcher m = Pattern.compile("javascript:onImageResult\\('(.*)', '(.*)'\\)", Pattern.DOTALL).matcher(shadowOf(webView).getLastLoadedUrl());
		assertTrue(m.matches());
		assertEquals("pic-1", m.group(1));
		byte[] jpeg = Base64.decode(m.group(2), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	@Test
	public void pickedPictureReachesThePageAfterThePermissions() throws Exception {
		// true means the WebView does not load the link itself.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "imgselect://pic-1"));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(9765, request.requestCode);
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);
		// Robolectric also records the permission request as an activity started for result with
		// code 9765; taking it here leaves the chooser as the next one.
		assertEquals(9765, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		// Granting both permissions with code 9765 makes MainActivity4 post
		// CameraAccessGrantedEvent, and after that the chooser is started.
		activity.onRequestPermissionsResult(9765, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		ShadowActivity.IntentForResult chooser = chooser();
		Uri picked = Uri.fromFile(picture(new File(activity.getCacheDir(), "picked.png"), 2000, 1000));
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Bitmap result = crop();
		// The 2000×1000 picture arrives as 1000×500, so along the way it is scaled by half and its
		// 2:1 ratio is kept.
		assertEquals(1000, result.getWidth());
		assertEquals(500, result.getHeight());
	}

	@Test
	public void grantedCameraShotReachesThePageAndCancelLoadsNothing() throws Exception {
		// With the permissions already granted no request is made, so the chooser is the next
		// started activity.
		shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "imgselect://pic-1");
		ShadowActivity.IntentForResult chooser = chooser();
		String before = shadowOf(webView).getLastLoadedUrl();
		// A cancelled chooser starts no cropper and loads nothing into the page, because
		// onActivityResult drops any result that is not RESULT_OK.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(before, shadowOf(webView).getLastLoadedUrl());

		// The chooser's first initial intent is the camera capture, and its EXTRA_OUTPUT is a
		// content URI from the app's FileProvider.
		Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("de.vmapit.fileprovider", shot.getAuthority());
		// Nothing writes to that URI during the test, so the test puts a 600×800 picture in the
		// cache-dir file named by the URI's last segment.
		picture(new File(activity.getCacheDir(), shot.getLastPathSegment()), 600, 800);
		// RESULT_OK with no data is treated as a camera shot, so the handler reads the picture
		// from the output URI.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		Bitmap result = crop();
		// A 600×800 shot comes back at the same size.
		assertEquals(600, result.getWidth());
		assertEquals(800, result.getHeight());
	}
}
