package de.vmapit.portal.dto;

/** What the portal knows of this device: its connect token and its web token. */
public class DeviceInfo {
	/**
	 * Sent as the connectToken cookie; the web token goes to the trusted servers.
	 */
	private String connectToken;
	private WebToken webToken;

	public DeviceInfo(String connectToken, WebToken webToken) {
		this.connectToken = connectToken;
		this.webToken = webToken;
	}

	public String getConnectToken() {
		return connectToken;
	}

	public WebToken getWebToken() {
		return webToken;
	}
}
