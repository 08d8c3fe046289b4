package com.qualerel.freelang.utilities;

/**
 * App-wide constants: the ParentActivityFlag values and the dictionary-server setting.
 */
public class ConfigFreelang {

	// A missing ParentActivityFlag extra reads 0, which means "back to the dictionary".
	public static final int PARENT_ACTIVITY_START = 1;
	public static final int PARENT_ACTIVITY_DICTIONARY = 2;

	/**
	 * System property that points the app at another dictionary server, e.g.
	 * "http://127.0.0.1:8089". Unset, the URLs stand as given.
	 */
	public static final String SERVER_PROPERTY = "freelang.server";

	/**
	 * Replaces the scheme and host of a dictionary-server URL by the server setting, keeping
	 * the path: "https://host.example/download/android/version.json" becomes
	 * "http://127.0.0.1:8089/download/android/version.json".
	 */
	public static String url(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		return url.replaceFirst("^[A-Za-z]+://[^/]+", server);
	}
}
