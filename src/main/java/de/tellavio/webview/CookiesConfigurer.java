/*
 * Writes the app's identity and session cookies into the shared WebView cookie store before web
 * content loads. updateCookies reads the stored project specification and takes the host from the
 * app's server URL. It then sets device id, app id, analytics page, connect token, trusted-server,
 * JWT and caller-supplied cookies for that host and for several fixed hosts, and finally flushes
 * the store. getURL parses each configured address and rethrows a parse failure as an unchecked
 * exception, so a malformed server, trusted-server or CDN address aborts the whole update.
 */
package de.tellavio.webview;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import de.vmapit.gba.GbaApplication;
import de.vmapit.gba.utils.StringUtils;
import de.vmapit.portal.dto.DeviceInfo;
import de.vmapit.portal.dto.ProjectSpecification;

import io.paperdb.Paper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CookiesConfigurer {

    /**
     * Lifetime given to every cookie written here: 28800 seconds, that is 8 hours.
     */
    public static final int max_age_seconds = 28800;

    /**
     * Does nothing until a ProjectSpecification has been saved under the "global" Paper book,
     * because the app id cookie is built from its name. additionalCookies may be null; each entry
     * is taken as a bare name=value pair, to which domain, path and Max-Age are appended.
     */
    public static void updateCookies(GbaApplication app, WebView webView, List<String> additionalCookies) {
        ProjectSpecification ps = Paper.book("global").read("ProjectSpecification", null);
        if(ps == null){
            return;
        }
        URL url = getURL(app.getServerUrl());
        String tellavioDeviceId = app.getTellavioDeviceId();
        String appidCookie = "appId=" + ps.getName() + "; domain=" + url.getHost() + "; path=/; Max-Age = " + max_age_seconds;
        String deviceIdCookie = "deviceId=" + tellavioDeviceId + "; domain=" + url.getHost() + "; path=/; Max-Age = " + max_age_seconds;
        String deviceIdCookieForCDNDomain = "deviceId=" + tellavioDeviceId + "; domain=cdn.platform.example; path=/; Max-Age = " + max_age_seconds;
        String deviceIdCookieForAppsDomain = "deviceId=" + tellavioDeviceId + "; domain=application.platform.example; path=/; Max-Age = " + max_age_seconds;
            CookieSyncManager.createInstance(webView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookies must be allowed for this WebView so that cookies on hosts other
            // than the loaded page's own host are accepted.
            cookieManager.setAcceptThirdPartyCookies(webView, true);

            cookieManager.setCookie(url.toString(), appidCookie);
            cookieManager.setCookie(url.toString(), deviceIdCookie);
            cookieManager.setCookie("https://cdn.platform.example", deviceIdCookieForCDNDomain);
            cookieManager.setCookie("https://application.platform.example", deviceIdCookieForAppsDomain);
            cookieManager.setCookie("https://cdn.platform.example", appidCookie);

            int pageId = app.getAnalyticsPageId();
            // Example: a preview app with analytics page id 7 sends 3. A page id of 0 or 1 is kept
            // as is and, by the next check, produces no analytics cookie at all.
            if(app.isPreviewApp() && pageId > 1){
                // im Falle einer Preview-App verwenden wir für alle Analysedaten pageId=3
                pageId = 3;
            }
            if (pageId > 1) {
                String analyticsPageMarker = "analyticsPageId=" + pageId + "; domain=platform.example; path=/; Max-Age = " + max_age_seconds;
                String analyticsPageMarkerCDN = "analyticsPageId=" + pageId + "; domain=cdn.platform.example; path=/; Max-Age = " + max_age_seconds;
                String analyticsPageMarkerApps = "analyticsPageId=" + pageId + "; domain=application.platform.example; path=/; Max-Age = " + max_age_seconds;

                cookieManager.setCookie(url.toString(), analyticsPageMarker);
                cookieManager.setCookie("https://cdn.platform.example", analyticsPageMarkerCDN);
                cookieManager.setCookie("https://application.platform.example", analyticsPageMarkerApps);

            }
            // This is read from the default Paper book, not the "global" one. The connect token
            // cookie is written only when the device info holds a token.
            DeviceInfo deviceInfo = Paper.book().read("deviceInfo");
            if(deviceInfo != null && deviceInfo.getConnectToken() != null) {
                String connectTokenCookie = "connectToken=" + deviceInfo.getConnectToken() + "; domain=" + url.getHost() + "; path=/; Max-Age = " + max_age_seconds;
                cookieManager.setCookie(url.toString(), connectTokenCookie);
            }
            // The trusted server setting may hold one address or a comma-separated list. For
            // example, "x, y" yields two entries, which are trimmed before parsing. Each gets
            // device id and app id cookies scoped to its own host, plus a webToken cookie when a
            // web token exists.
            if (StringUtils.isNotEmpty(app.getTrustedServer())) {
                String trustedServerURL = app.getTrustedServer();
                List<String> trustedServerURLs = new ArrayList<>();
                if (trustedServerURL.contains(",")) {
                    trustedServerURLs.addAll(Arrays.asList(trustedServerURL.split(",")));
                } else {
                    trustedServerURLs.add(trustedServerURL);
                }
                for (String c : trustedServerURLs) {
                    c = c.trim();
                    URL trustedURL = getURL(c);

                    String deviceIdCookie_trustedURL = "deviceId=" + tellavioDeviceId + "; domain=" + trustedURL.getHost() + "; path=/; Max-Age = " + max_age_seconds;
                    cookieManager.setCookie(c, deviceIdCookie_trustedURL);
                    String appidCookie_trustedURL = "appId=" + ps.getName() + "; domain=" + trustedURL.getHost() + "; path=/; Max-Age = " + max_age_seconds;
                    cookieManager.setCookie(c, appidCookie_trustedURL);
                    if(deviceInfo != null && deviceInfo.getWebToken() != null) {
                        String tokenCookie = "webToken=" + deviceInfo.getWebToken().getTokenValue() + "; domain=" + trustedURL.getHost() + "; path=/; Max-Age = " + max_age_seconds;
                        cookieManager.setCookie(c, tokenCookie);
                    }
                }

            }
            String jwt = app.getJwtToken().getToken();

        URL cdnUrl = getURL(app.getCDNRootUrl());
        // The JWT cookie is written only when the app holds a token. It goes to the CDN address
        // and to three fixed API and application hosts, and each fixed host's cookie is scoped to
        // that host.
        if (jwt != null) {
            cookieManager.setCookie(cdnUrl.toString(), "jwt=" + jwt + "; domain=" + url.getHost() + "; path=/; Max-Age = " + max_age_seconds);
            cookieManager.setCookie("https://api-develop.platform.example", "jwt=" + jwt + "; domain=api-develop.platform.example; path=/; Max-Age = " + max_age_seconds);
            cookieManager.setCookie("https://application-develop.platform.example", "jwt=" + jwt + "; domain=application-develop.platform.example; path=/; Max-Age = " + max_age_seconds);
            cookieManager.setCookie("https://api.platform.example", "jwt=" + jwt + "; domain=api.platform.example; path=/; Max-Age = " + max_age_seconds);
        }
            // Each extra cookie is written twice: once scoped to the server host and once to the
            // CDN root host.
            if (additionalCookies != null) {
                for (String additionalCookie : additionalCookies) {
                    String serverCookie = additionalCookie + "; domain=" + url.getHost() + "; path=/; Max-Age = " + max_age_seconds;
                    cookieManager.setCookie(url.toString(), serverCookie);
                    cookieManager.setCookie(cdnUrl.toString(), additionalCookie + "; domain=" + cdnUrl.getHost() + "; path=/; Max-Age = " + max_age_seconds);
                }
            }
            // Writes the in-memory cookie store to persistent storage so the values set above are
            // kept.
            cookieManager.flush();
        }

    /**
     * Wraps MalformedURLException in RuntimeException, so callers need no checked handling, but an
     * invalid address ends updateCookies.
     */
    private static URL getURL(String s) {
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

}
