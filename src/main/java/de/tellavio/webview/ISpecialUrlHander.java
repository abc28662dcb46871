package de.tellavio.webview;

import android.content.Intent;

/** A handler for a link that the app processes itself instead of loading it in the WebView. */
public interface ISpecialUrlHander {

	/** @return true when the WebView should reload afterwards */
	boolean handle(String url);

	/** Receives the result of the activity that handle() started. */
	void processResult(Intent data);
}
