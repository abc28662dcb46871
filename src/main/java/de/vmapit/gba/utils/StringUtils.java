package de.vmapit.gba.utils;

public class StringUtils {

	public static boolean isNotEmpty(CharSequence s) {
		return s != null && s.length() > 0;
	}

	/** s without the prefix remove, when it starts with it. */
	public static String removeStart(String s, String remove) {
		// Returns s unchanged when either argument is null; removeStart("abc", "ab") is "c".
		return s != null && remove != null && s.startsWith(remove) ? s.substring(remove.length()) : s;
	}
}
