package de.vmapit.gba.activities;

import de.vmapit.gba.navigation.MainActivity4;

/** Shows the page of a list entry: the URL in the intent's data, in a WebView set up as MainActivity4's. */
public class ListDetailActivity extends MainActivity4 {

	@Override
	protected String getStartUrl() {
		// This is null when the starting intent carries no data URI.
		return getIntent().getDataString();
	}
}
