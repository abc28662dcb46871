package de.vmapit.portal.dto;

/** The JWT that sign-in gave; its token is null when nobody is signed in. */
public class JwtToken {
	/**
	 * Null when nobody is signed in; otherwise it is sent as the CDN's jwt cookie.
	 */
	private String token;

	public JwtToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
