package de.tellavio.webview;

/** Events that pass between the activities and the WebView's handlers on the app's event bus. */
public class TellavioWebViewBridge {

	/** Posted when the user granted the permissions that the image select asked for. */
	public static class CameraAccessGrantedEvent {
	}
}
