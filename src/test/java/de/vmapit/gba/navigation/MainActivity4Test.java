/*
 * Robolectric tests that drive MainActivity4 by calling its WebView's callbacks directly, as the
 * WebView itself would. Before each test a fresh activity is set up, and its WebView,
 * WebViewClient and WebChromeClient are taken from Robolectric shadows. Each test then checks one
 * visible effect: the loaded URL, the WebView settings, started intents, toasts, dialogs, event
 * bus posts, permission requests or the fullscreen container. The fullscreen test also runs
 * ListDetailActivity through the same checks, typed as a MainActivity4.
 */
package de.vmapit.gba.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import de.tellavio.webview.WebViewJavascriptInterface;
import de.vmapit.R;
import de.vmapit.gba.PageLoadFinishedEvent;
import de.vmapit.gba.activities.ListDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivity4Test {
	MainActivity4 activity;
	WebView webView;
	WebViewClient client;
	WebChromeClient chrome;

	@Before
	public void start() {
		// setupActivity takes the activity through create, start and resume, so the WebView is
		// already configured and the start page requested before the fields below are read.
		activity = Robolectric.setupActivity(MainActivity4.class);
		webView = activity.webViewContainer.getWebView();
		// The clients are read from the shadow so that tests can invoke their callbacks without
		// real navigation.
		client = shadowOf(webView).getWebViewClient();
		chrome = shadowOf(webView).getWebChromeClient();
	}

	@Test
	public void startsWithTheStartPageInAConfiguredWebView() {
		assertEquals("https://application.platform.example", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
		assertSame(WebViewJavascriptInterface.instance, shadowOf(webView).getJavascriptInterface("App"));

		// With no active network, a second activity set up afterwards must choose
		// LOAD_CACHE_ELSE_NETWORK instead of LOAD_NO_CACHE. The cache mode is read at setup, so
		// the first activity is not checked again.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WebSettings offline = Robolectric.setupActivity(MainActivity4.class).webViewContainer.getWebView().getSettings();
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, offline.getCacheMode());
	}

	/**
	 * Collects every event passed to onEvent, in call order, so a test can read the first one at
	 * index 0.
	 */
	public static class Subscriber {
		public final List<PageLoadFinishedEvent> events = new ArrayList<>();

		public void onEvent(PageLoadFinishedEvent e) {
			events.add(e);
		}
	}

	@Test
	public void pageFinishedHidesTheProgressAndPostsTheEvent() {
		View progress = activity.findViewById(R.id.globalProgress);
		// The progress view is visible after setup, and onPageFinished must switch it to GONE.
		assertEquals(View.VISIBLE, progress.getVisibility());
		Subscriber subscriber = new Subscriber();
		// Registered before onPageFinished is called, so the subscriber is in place when the event
		// is posted.
		activity.app.getEventBus().register(subscriber);
		client.onPageFinished(webView, "https://application.platform.example/a");
		assertEquals(View.GONE, progress.getVisibility());
		assertSame(webView, subscriber.events.get(0).webView);
		assertEquals("https://application.platform.example/a", subscriber.events.get(0).url);
	}

	@Test
	public void specialLinksOpenInAnotherAppAndWebLinksStay() {
		// A tel: link returns true, so the WebView does not load it. The activity instead starts a
		// chooser that wraps an ACTION_VIEW for the same URI.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0123456"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("tel:0123456", view.getDataString());
		// An https link returns false, leaving the load to the WebView, and no further activity is
		// started.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://application.platform.example/b"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void loadErrorShowsTheOfflinePageOrTheCleartextToast() throws Exception {
		// A cleartext error description leads to the German toast, while a host lookup failure
		// loads the bundled offline page.
		client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CLEARTEXT_NOT_PERMITTED", "http://x.example");
		assertEquals("HTTP Verbindungen sind in dieser Android Version nicht mehr zulässig!", ShadowToast.getTextOfLatestToast());
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://x.example");
		assertEquals("file:///android_asset/Verbindungsprobleme.html", shadowOf(webView).getLastLoadedUrl());
		try (InputStream page = activity.getAssets().open("Verbindungsprobleme.html")) {
			// read() > 0 rules out both end of stream (-1) and a leading zero byte, so the asset
			// exists and has content.
			assertTrue(page.read() > 0);
		}
	}

	@Test
	public void httpAuthAsksForUserAndPassword() {
		// The array carries the values out of the anonymous handler, because a local String could
		// not be reassigned from inside it.
		String[] proceeded = new String[2];
		client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
			@Override
			public void proceed(String user, String password) {
				proceeded[0] = user;
				proceeded[1] = password;
			}
		}, "application.platform.example", "Intern");
		// The handler opens its dialog as the most recent one. Clicking the positive button must
		// hand both text fields to proceed, in the order user, password.
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.httpAuthUser)).setText("anna");
		((EditText) dialog.findViewById(R.id.httpAuthPassword)).setText("geheim");
		DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
		assertArrayEquals(new String[]{"anna", "geheim"}, proceeded);
	}

	@Test
	public void locationIsGrantedAtOnceOrAfterThePermissionResult() {
		List<Object> answers = new ArrayList<>();
		// Without permission, the prompt requests it with code 9865 and does not answer yet. It
		// answers with allow=true only once a matching granted result arrives.
		chrome.onGeolocationPermissionsShowPrompt("https://a.example", (origin, allow, retain) -> answers.add(origin + allow));
		assertEquals(9865, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertTrue(answers.isEmpty());
		activity.onRequestPermissionsResult(9865, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("https://a.example" + true, answers.get(0));

		// Once the permission is granted, the next prompt is answered at once, so its answer is
		// the second entry.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		chrome.onGeolocationPermissionsShowPrompt("https://b.example", (origin, allow, retain) -> answers.add(origin + allow));
		assertEquals("https://b.example" + true, answers.get(1));
	}

	@Test
	public void fileChooserHandsTheChosenFilesToThePage() {
		List<Uri[]> chosen = new ArrayList<>();
		// Returning true means the chooser was handled. The activity must start exactly
		// params.createIntent() for a result, and a RESULT_OK result carrying one data URI arrives
		// as a one-element array.
		ValueCallback<Uri[]> callback = chosen::add;
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
		assertTrue(chrome.onShowFileChooser(webView, callback, new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[0]; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return pick; }
		}));
		assertSame(pick, shadowOf(activity).getNextStartedActivityForResult().intent);
		Uri file = Uri.parse("content://files/1");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[]{file}, chosen.get(0));
	}

	@Test
	public void fullscreenVideoInBothActivities() {
		// A ListDetailActivity started with a data URI loads that URI in its own WebView.
		Intent detail = new Intent(activity, ListDetailActivity.class).setData(Uri.parse("https://application.platform.example/detail/7"));
		ListDetailActivity listDetail = Robolectric.buildActivity(ListDetailActivity.class, detail).setup().get();
		assertEquals("https://application.platform.example/detail/7", shadowOf(listDetail.webViewContainer.getWebView()).getLastLoadedUrl());
		for (MainActivity4 a : new MainActivity4[]{activity, listDetail}) {
			WebChromeClient c = shadowOf(a.webViewContainer.getWebView()).getWebChromeClient();
			View video = new View(a);
			// Showing a custom view hides the action bar and places the view as the first child of
			// a visible fullscreen container.
			c.onShowCustomView(video, () -> { });
			assertFalse(a.getSupportActionBar().isShowing());
			assertEquals(View.VISIBLE, a.getFullscreenContainer().getVisibility());
			assertSame(video, a.getFullscreenContainer().getChildAt(0));
			c.onHideCustomView();
			// Runs queued main-thread tasks so that any restore work posted by onHideCustomView is
			// finished before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(a.getSupportActionBar().isShowing());
			assertEquals(View.GONE, a.getFullscreenContainer().getVisibility());
			assertEquals(0, a.getFullscreenContainer().getChildCount());
		}
	}
}
