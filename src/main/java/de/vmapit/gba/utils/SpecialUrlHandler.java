package de.vmapit.gba.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import de.tellavio.webview.ISpecialUrlHander;
import de.tellavio.webview.ImageSelectHandler;
import de.vmapit.gba.component.WebViewContainer;

/** Finds the handler for a link that the WebView should not load itself. */
public class SpecialUrlHandler {
	/** The handler that started an activity and waits for its result. */
	public static ImageSelectHandler activeHandler;

	public static ISpecialUrlHander getHandlerFor(Activity activity, WebView view, String url) {
		if (url == null || !url.startsWith(ImageSelectHandler.PREFIX)) return null;
		// One handler is kept so MainActivity4 can pass it later results; each call points it at
		// the current activity and WebView.
		if (activeHandler == null) activeHandler = new ImageSelectHandler();
		activeHandler.setContext(activity, view);
		return activeHandler;
	}

	/** Links that the WebView can't show itself, such as tel: or mailto:. */
	public static boolean canHandle(String url) {
		return url != null && !url.matches("(?is)(https?|file|about|data|javascript):.*");
	}

	/** Opens the link in another app; the WebView need not reload. */
	public static boolean handle(String url, String title, Activity activity, WebView view, WebViewContainer container) {
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), title));
		return false;
	}
}
