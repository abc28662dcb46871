/*
 * Sets up a WebView the way the app's screens expect: cookies first, then settings, a chrome
 * client, a page client and a JavaScript bridge. configureWebViewWithDefaults looks up the active
 * network and calls configureWebView with zoom controls and wide viewport turned off. The chrome
 * client routes geolocation prompts through a runtime permission request, file choosers through
 * the JavaScript bridge, and fullscreen video into the activity's fullscreen container. The page
 * client ends the global progress indicator, passes special links to SpecialUrlHandler and
 * replaces failed pages with a bundled error page. The cache mode is chosen last, based on whether
 * the network is connected.
 */
package de.tellavio.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.vmapit.gba.GbaApplication;
import de.vmapit.gba.PageLoadFinishedEvent;
import de.vmapit.gba.activities.ListDetailActivity;
import de.vmapit.gba.component.WebViewContainer;
import de.vmapit.gba.navigation.MainActivity4;
import de.vmapit.gba.utils.SpecialUrlHandler;

import pub.devrel.easypermissions.EasyPermissions;

public class WebViewCofigurer {

    /**
     * Returns the settings so the caller can adjust them after the defaults are applied.
     */
    public static WebSettings configureWebViewWithDefaults(Activity activity, WebViewContainer webViewContainer) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        GbaApplication app = (GbaApplication) activity.getApplicationContext();

        WebViewCofigurer.configureWebView(activeNetwork, app, activity, webViewContainer, false, false);

        return webViewContainer.getWebView().getSettings();
    }


    public static void configureWebView(NetworkInfo activeNetwork, GbaApplication app, Activity activity, WebViewContainer webViewContainer, boolean zoomControlsEnabled, boolean useWideViewPort) {
        WebView webView = webViewContainer.getWebView();
        // Cookies are written before any setting or client is applied, with the container's
        // context cookies as the extra list.
        CookiesConfigurer.updateCookies(app, webView, webViewContainer.getContextCookies());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        // The cache mode set here and in the offline check below is overridden at the end of
        // configureWebView by the choice based on the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (!app.weAreOnline()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(useWideViewPort);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Pages loaded over HTTPS may not load resources over HTTP.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // If coarse location is already granted, the origin is allowed and the choice is
                // retained. Otherwise the callback and origin are stored on MainActivity4 so the
                // permission result (request code 9865) can answer the prompt later.
                if(EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    callback.invoke(origin, true, true);
                }
                else {
                    MainActivity4.activeLocationPermissionsCallback = callback;
                    MainActivity4.activeLocationOrigin = origin;
                    EasyPermissions.requestPermissions(activity, "Um den aktuellen Standort zu übertragen, wird Zugriff auf den Standort benötigt", 9865, Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the chooser is handled, so the shared
                // bridge instance must later call filePathCallback.
                WebViewJavascriptInterface.instance.showFileChooser(filePathCallback, fileChooserParams);
                app.setActivityStarted(true);
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // Hides the action bar and shows the fullscreen view inside the activity's
                // fullscreen container. Only MainActivity4 and ListDetailActivity provide such a
                // container, so other activities just lose the action bar.
                if(activity instanceof AppCompatActivity) {
                    ((AppCompatActivity) activity).getSupportActionBar().hide();
                }
                FrameLayout fullscreenContainer = null;
                if(activity instanceof MainActivity4) {
                    fullscreenContainer = ((MainActivity4) activity).getFullscreenContainer();
                }
                if(activity instanceof ListDetailActivity) {
                    fullscreenContainer = ((ListDetailActivity) activity).getFullscreenContainer();
                }
                if(fullscreenContainer != null) {
                    fullscreenContainer.setVisibility(View.VISIBLE);
                    fullscreenContainer.addView(view);
                }
            }

            @Override
            public void onHideCustomView() {
                // Undoes onShowCustomView: the action bar is shown again, and the container is
                // emptied and collapsed.
                if(activity instanceof AppCompatActivity) {
                    ((AppCompatActivity) activity).getSupportActionBar().show();
                }
                FrameLayout fullscreenContainer = null;
                if(activity instanceof MainActivity4) {
                    fullscreenContainer = ((MainActivity4) activity).getFullscreenContainer();
                }
                if(activity instanceof ListDetailActivity) {
                    fullscreenContainer = ((ListDetailActivity) activity).getFullscreenContainer();
                }
                if(fullscreenContainer != null) {
                    fullscreenContainer.removeAllViews();
                    fullscreenContainer.setVisibility(View.GONE);
                }
            }
        });
        // Remote debugging of page content is on only for debuggable builds.
        WebView.setWebContentsDebuggingEnabled((app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                app.showGlobalProgress(false);
                // Posts the view and URL on the event bus so other code can react when a page
                // finishes loading.
                app.getEventBus().post(new PageLoadFinishedEvent(view, url));
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                webViewContainer.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            // A handler from SpecialUrlHandler.getHandlerFor is tried first; otherwise the static
            // SpecialUrlHandler.handle is tried. In both cases the WebView does not load the URL
            // itself, and a true result reloads the current page. Only URLs that neither path
            // accepts are loaded normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ISpecialUrlHander specialUrlhandler = SpecialUrlHandler.getHandlerFor(activity, view, url);
                if (specialUrlhandler != null) {
                    if(specialUrlhandler.handle(url)) {
                        //a true result from specialUrlhandler.handle() forces a reload
                        view.reload();
                    }
                    return true;
                }
                if (SpecialUrlHandler.canHandle(url)) {
                    if (SpecialUrlHandler.handle(url, view.getTitle(), activity, view, webViewContainer)) {
                        view.reload();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A cleartext HTTP error shows a toast and leaves the page as it is. Every other
                // error loads the bundled connection-problem page.
                if(description != null && description.startsWith("net::ERR_CLEARTEXT_NOT_PERMITTED")) {
                    Toast.makeText(activity, "HTTP Verbindungen sind in dieser Android Version nicht mehr zulässig!", Toast.LENGTH_LONG).show();
                } else {
                    view.loadUrl("file:///android_asset/Verbindungsprobleme.html");
                }
            }
        });

        // The old "App" interface is removed first, so the name maps to the bridge that
        // getInstance returns for this activity and WebView.
        webView.removeJavascriptInterface("App");
        webView.addJavascriptInterface(WebViewJavascriptInterface.getInstance(app, activity, webView), "App");
        // Final cache mode: when connected, the cache is never used; with no network info or no
        // connection, cached content is loaded first.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

}
