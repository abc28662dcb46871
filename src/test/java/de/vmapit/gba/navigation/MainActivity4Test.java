package de.vmapit.gba.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.vmapit.R;
import de.tellavio.webview.WebViewJavascriptInterface;

@RunWith(RobolectricTestRunner.class)
public class MainActivity4Test {

	@Test
	public void startsWithTheStartPageInAConfiguredWebView() {
		MainActivity4 activity = Robolectric.setupActivity(MainActivity4.class);
		WebView webView = activity.webViewContainer.getWebView();
		assertEquals("https://application.platform.example", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());
		assertSame(WebViewJavascriptInterface.instance, shadowOf(webView).getJavascriptInterface("App"));
		assertNotNull(shadowOf(webView).getWebViewClient());
		assertNotNull(shadowOf(webView).getWebChromeClient());
	}
}
