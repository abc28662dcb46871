package de.vmapit.gba;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.util.UUID;

import de.greenrobot.event.EventBus;
import de.vmapit.R;
import de.vmapit.portal.dto.JwtToken;
import io.paperdb.Paper;

/**
 * The application: the event bus, the settings, the device id and the JWT from sign-in.
 * A setting's default comes from the resources; a value of the same name in the SharedPreferences
 * "settings" wins.
 */
public class GbaApplication extends Application {
	/**
	 * A bus of its own, not the default one, so events must be posted and subscribed through
	 * getEventBus.
	 */
	private final EventBus eventBus = new EventBus();
	private Activity currentActivity;
	private boolean activityStarted;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any Paper book is read, for example by getJwtToken.
		Paper.init(this);
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public SharedPreferences getSettings() {
		return getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	private String setting(String name, int defaultRes) {
		// A stored value wins over the resource; removing the key brings the default back.
		return getSettings().getString(name, getString(defaultRes));
	}

	public String getServerUrl() {
		return setting("serverUrl", R.string.serverUrl);
	}

	public String getCDNRootUrl() {
		return setting("CDNRootUrl", R.string.CDNRootUrl);
	}

	public String getGraphQLEndpointURL() {
		return setting("graphQLEndpointURL", R.string.graphQLEndpointURL);
	}

	public String getTrustedServer() {
		return setting("trustedServer", R.string.trustedServer);
	}

	public int getAnalyticsPageId() {
		// The setting must be stored as an int; a string under this name makes getInt throw
		// ClassCastException.
		return getSettings().getInt("analyticsPageId", getResources().getInteger(R.integer.analyticsPageId));
	}

	public boolean isPreviewApp() {
		return getSettings().getBoolean("previewApp", getResources().getBoolean(R.bool.previewApp));
	}

	/** A random id, made once and kept. */
	public synchronized String getTellavioDeviceId() {
		String id = getSettings().getString("tellavioDeviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			getSettings().edit().putString("tellavioDeviceId", id).apply();
		}
		return id;
	}

	/** The JWT that sign-in stored, or an empty one. */
	public JwtToken getJwtToken() {
		// The empty token is returned whenever nothing is stored under "jwtToken".
		return Paper.book().read("jwtToken", new JwtToken(null));
	}

	public boolean weAreOnline() {
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** Marks that the app started another activity (a chooser or the camera) and waits for its result. */
	public void setActivityStarted(boolean activityStarted) {
		this.activityStarted = activityStarted;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	/** Shows or hides the progress indicator of the activity on screen. */
	public void showGlobalProgress(boolean show) {
		// Does nothing when there is no current activity or its layout has no globalProgress view.
		View progress = currentActivity == null ? null : currentActivity.findViewById(R.id.globalProgress);
		if (progress != null) progress.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
