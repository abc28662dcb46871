package de.vmapit.portal.dto;

/** The app's project, as the portal describes it. */
public class ProjectSpecification {
	/**
	 * Sent as the appId cookie; without a specification no cookies are set.
	 */
	private String name;

	public ProjectSpecification(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
