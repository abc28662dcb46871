/*
 * Tests which cookies CookiesConfigurer sets for the server, the CDN and the trusted servers,
 * reading them straight from the CookieManager. signIn clears all cookies and stores in Paper the
 * project specification, the device info with its connect and web tokens, and the JWT, whose
 * values the asserts then expect in the cookies. update runs the configurer on a fresh WebView
 * with extra name=value cookies. cookie() picks one value out of the header string that getCookie
 * returns.
 */
package de.tellavio.webview;

import static org.junit.Assert.*;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import de.vmapit.gba.GbaApplication;
import de.vmapit.gba.navigation.MainActivity4;
import de.vmapit.portal.dto.DeviceInfo;
import de.vmapit.portal.dto.JwtToken;
import de.vmapit.portal.dto.ProjectSpecification;
import de.vmapit.portal.dto.WebToken;
import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class CookiesConfigurerTest {
	static final String SERVER = "https://application.platform.example", CDN = "https://cdn.platform.example";
	GbaApplication app;
	CookieManager cookies = CookieManager.getInstance();

	@Before
	public void signIn() {
		app = (GbaApplication) RuntimeEnvironment.getApplication();
		cookies.removeAllCookies(null);
		Paper.book("global").write("ProjectSpecification", new ProjectSpecification("app-7"));
		Paper.book().write("deviceInfo", new DeviceInfo("connect-1", new WebToken("web-1")));
		Paper.book().write("jwtToken", new JwtToken("jwt-1"));
	}

	private String cookie(String url, String name) {
		String all = cookies.getCookie(url);
		if (all == null) return null;
		// getCookie joins cookies with "; ", so each part is matched on its name plus "=", which
		// keeps a longer name with the same start from matching.
		for (String c : all.split("; ")) if (c.startsWith(name + "=")) return c.substring(name.length() + 1);
		return null;
	}

	private void update(String... additional) {
		CookiesConfigurer.updateCookies(app, new WebView(app), Arrays.asList(additional));
	}

	@Test
	public void theStartSetsTheSignedInCookiesAndTheContextCookies() {
		// Creating the activity is enough to set these cookies, without any call to update.
		MainActivity4 activity = Robolectric.buildActivity(MainActivity4.class).create().get();
		assertEquals("app-7", cookie(SERVER, "appId"));
		assertEquals(app.getTellavioDeviceId(), cookie(SERVER, "deviceId"));
		assertEquals(app.getTellavioDeviceId(), cookie(CDN, "deviceId"));
		assertEquals("connect-1", cookie(SERVER, "connectToken"));
		assertEquals("jwt-1", cookie(CDN, "jwt"));
		// With the default settings, no analyticsPageId cookie is set.
		assertNull(cookie(SERVER, "analyticsPageId"));
		update("lang=de");
		assertEquals("de", cookie(SERVER, "lang"));
		assertEquals("de", cookie(CDN, "lang"));
	}

	@Test
	public void nothingWithoutAProjectSpecification() {
		// Without the project specification in the "global" book, no cookie is set for either
		// host, not even the context cookie.
		Paper.book("global").delete("ProjectSpecification");
		update("lang=de");
		assertNull(cookies.getCookie(SERVER));
		assertNull(cookies.getCookie(CDN));
	}

	@Test
	public void analyticsPageIdOnlyOverOneAndThreeInAPreviewApp() {
		// The three cases: a stored 1 sets no cookie, a stored 5 is sent as "5", and a preview app
		// sends "3" even though 5 is still stored.
		app.getSettings().edit().putInt("analyticsPageId", 1).commit();
		update();
		assertNull(cookie(SERVER, "analyticsPageId"));
		app.getSettings().edit().putInt("analyticsPageId", 5).commit();
		update();
		assertEquals("5", cookie(CDN, "analyticsPageId"));
		app.getSettings().edit().putBoolean("previewApp", true).commit();
		update();
		assertEquals("3", cookie(CDN, "analyticsPageId"));
	}

	@Test
	public void eachTrustedServerGetsDeviceAppAndWebToken() {
		// trustedServer holds a comma-separated list with spaces after the commas; each listed
		// host gets deviceId, appId and webToken, and a host not in the list gets none of them.
		app.getSettings().edit().putString("trustedServer", "https://one.example, https://two.example").commit();
		update();
		for (String server : new String[]{"https://one.example", "https://two.example"}) {
			assertEquals(app.getTellavioDeviceId(), cookie(server, "deviceId"));
			assertEquals("app-7", cookie(server, "appId"));
			assertEquals("web-1", cookie(server, "webToken"));
		}
		assertNull(cookie("https://three.example", "deviceId"));
	}
}
