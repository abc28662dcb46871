/*
 * Shows the app's start page in a WebView and routes permission results and activity results back
 * to the objects waiting for them. onCreate registers this activity with the application, lets
 * WebViewCofigurer set up the container, turns on the global progress indicator and then loads
 * getStartUrl(), which subclasses such as ListDetailActivity override. EasyPermissions hands
 * permission results to the callbacks below: code 9765 posts CameraAccessGrantedEvent on the event
 * bus, and code 9865 answers the pending geolocation prompt. Activity results go to
 * WebViewJavascriptInterface.instance or SpecialUrlHandler.activeHandler, so those static fields
 * must be set before a result arrives.
 */
package de.vmapit.gba.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImage;

import java.util.List;

import de.tellavio.webview.TellavioWebViewBridge;
import de.tellavio.webview.WebViewCofigurer;
import de.tellavio.webview.WebViewJavascriptInterface;
import de.vmapit.R;
import de.vmapit.gba.GbaApplication;
import de.vmapit.gba.component.WebViewContainer;
import de.vmapit.gba.utils.SpecialUrlHandler;
import pub.devrel.easypermissions.EasyPermissions;

/** The launcher: the app's start page in a WebView, and the results that its handlers wait for. */
public class MainActivity4 extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
	/**
	 * The pending geolocation prompt's callback and origin, kept until request 9865 gets its
	 * result; answerLocation uses both and then clears them, so a second result for the same
	 * request does nothing.
	 */
	public static GeolocationPermissions.Callback activeLocationPermissionsCallback;
	public static String activeLocationOrigin;

	protected GbaApplication app;
	protected WebViewContainer webViewContainer;
	private FrameLayout fullscreenContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (GbaApplication) getApplication();
		setContentView(R.layout.activity_web);
		webViewContainer = findViewById(R.id.webViewContainer);
		fullscreenContainer = findViewById(R.id.fullscreenContainer);
		// Must come before showGlobalProgress(true) below, which looks up globalProgress in the
		// current activity; with no current activity that call does nothing.
		app.setCurrentActivity(this);
		WebViewCofigurer.configureWebViewWithDefaults(this, webViewContainer);
		app.showGlobalProgress(true);
		// getStartUrl() is the hook for subclasses; by default it returns the serverUrl setting,
		// or its resource default.
		webViewContainer.getWebView().loadUrl(getStartUrl());
	}

	protected String getStartUrl() {
		return app.getServerUrl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on each resume, so that showGlobalProgress points at this activity
		// after another activity of the app was on screen.
		app.setCurrentActivity(this);
	}

	public FrameLayout getFullscreenContainer() {
		return fullscreenContainer;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions sorts the grant results and calls onPermissionsGranted or
		// onPermissionsDenied on this activity, which implements its PermissionCallbacks.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		// Only these two request codes are acted on, and any other code is ignored; a denied 9765
		// posts nothing.
		if (requestCode == 9765) app.getEventBus().post(new TellavioWebViewBridge.CameraAccessGrantedEvent());
		if (requestCode == 9865) answerLocation(true);
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		if (requestCode == 9865) answerLocation(false);
	}

	private void answerLocation(boolean granted) {
		if (activeLocationPermissionsCallback == null) return;
		// The same flag is passed for allow and retain, so the WebView also remembers a grant for
		// this origin.
		activeLocationPermissionsCallback.invoke(activeLocationOrigin, granted, granted);
		activeLocationPermissionsCallback = null;
		activeLocationOrigin = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The file chooser result is checked first and whatever the resultCode is, because
		// processFileChooserResult turns a cancel into a null answer, so the page's callback is
		// answered in every case.
		if (requestCode == WebViewJavascriptInterface.FILE_CHOOSER_REQUEST_CODE && WebViewJavascriptInterface.instance != null) {
			WebViewJavascriptInterface.instance.processFileChooserResult(resultCode, data);
		} else if (resultCode != RESULT_OK || SpecialUrlHandler.activeHandler == null) {
			return;
		} else if (requestCode == 6543) {
			SpecialUrlHandler.activeHandler.processResult(data);
		} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			SpecialUrlHandler.activeHandler.processCroppedResult(CropImage.getActivityResult(data));
		}
	}
}
