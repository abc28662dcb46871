package de.vmapit.portal.dto;

/** A token that the trusted servers accept. */
public class WebToken {
	/**
	 * Sent as the webToken cookie to each trusted server.
	 */
	private String tokenValue;

	public WebToken(String tokenValue) {
		this.tokenValue = tokenValue;
	}

	public String getTokenValue() {
		return tokenValue;
	}
}
