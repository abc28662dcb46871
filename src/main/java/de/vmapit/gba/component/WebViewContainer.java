package de.vmapit.gba.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import de.tellavio.DialogHelper;
import de.vmapit.R;

/** Holds a page's WebView and the cookies of its context, and asks the user for HTTP sign-in. */
public class WebViewContainer extends FrameLayout {
	private final WebView webView;
	/**
	 * The list is returned as is, so callers add and remove cookies in place.
	 */
	private final List<String> contextCookies = new ArrayList<>();

	public WebViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WebView getWebView() {
		return webView;
	}

	/** Cookies ("name=value") that this page's context adds for the server and the CDN. */
	public List<String> getContextCookies() {
		return contextCookies;
	}

	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		View form = LayoutInflater.from(getContext()).inflate(R.layout.http_auth, null);
		// The fields are read only when Anmelden is pressed, so the typed text is used.
		EditText user = form.findViewById(R.id.httpAuthUser);
		EditText password = form.findViewById(R.id.httpAuthPassword);
		// The host is the title and the realm the message; Anmelden proceeds with the credentials,
		// Abbrechen cancels the request.
		new DialogHelper().showCustomViewDialog(getContext(), host, null, realm, form, "Anmelden", "Abbrechen",
				dialog -> handler.proceed(user.getText().toString(), password.getText().toString()),
				dialog -> handler.cancel());
	}
}
