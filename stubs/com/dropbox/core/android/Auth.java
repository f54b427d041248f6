// Stand-in for the Dropbox SDK's Auth (Dropbox sign-in cannot be reached here): once
// startOAuth2Authentication was called, a token for the local folder is granted.
package com.dropbox.core.android;

import android.content.Context;

import java.util.UUID;

public class Auth {
	private static String token;

	private Auth() {
	}

	public static void startOAuth2Authentication(Context context, String appKey) {
		token = "local-" + UUID.randomUUID().toString();
	}

	// null until a sign-in was started.
	public static String getOAuth2Token() {
		return token;
	}
}
