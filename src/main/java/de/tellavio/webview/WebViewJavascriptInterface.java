package de.tellavio.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import de.vmapit.gba.GbaApplication;

/** The page's "App" interface; it also runs the page's file chooser. */
public class WebViewJavascriptInterface {
	/**
	 * MainActivity4.onActivityResult sends results with this code to the instance, so the code
	 * must differ from the other codes it checks there.
	 */
	public static final int FILE_CHOOSER_REQUEST_CODE = 8765;
	/**
	 * Holds only the interface getInstance made last, so earlier ones get no file chooser results.
	 */
	public static WebViewJavascriptInterface instance;

	private final Activity activity;
	private ValueCallback<Uri[]> filePathCallback;

	private WebViewJavascriptInterface(Activity activity) {
		this.activity = activity;
	}

	/** A new interface for the page in webView; it becomes the instance that runs the file chooser. */
	public static WebViewJavascriptInterface getInstance(GbaApplication app, Activity activity, WebView webView) {
		instance = new WebViewJavascriptInterface(activity);
		return instance;
	}

	public void showFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
		filePathCallback = callback;
		activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST_CODE);
	}

	/** Hands the chosen files to the page's callback: null when cancelled. */
	public void processFileChooserResult(int resultCode, Intent data) {
		// Returns when no chooser is waiting or its result was already handed over.
		if (filePathCallback == null) return;
		Uri[] uris = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			// Several picked files arrive as clip data; a single one arrives only as the data URI.
			if (data.getClipData() != null) {
				uris = new Uri[data.getClipData().getItemCount()];
				for (int i = 0; i < uris.length; i++) uris[i] = data.getClipData().getItemAt(i).getUri();
			} else if (data.getData() != null) {
				uris = new Uri[]{data.getData()};
			}
		}
		filePathCallback.onReceiveValue(uris);
		// Cleared so that a second result can't answer a callback the WebView already got.
		filePathCallback = null;
	}
}
