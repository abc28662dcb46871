package de.vmapit.gba;

import android.webkit.WebView;

/** Posted on the app's event bus when a WebView has finished loading a page. */
public class PageLoadFinishedEvent {
	/**
	 * Every WebView posts to the same bus, so subscribers can tell them apart by this field.
	 */
	public final WebView webView;
	public final String url;

	public PageLoadFinishedEvent(WebView webView, String url) {
		this.webView = webView;
		this.url = url;
	}
}
