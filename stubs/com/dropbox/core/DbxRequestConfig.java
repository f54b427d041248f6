// Stand-in for the Dropbox SDK's DbxRequestConfig (the SDK cannot reach Dropbox here): holds the
// client identifier; no HTTP is done.
package com.dropbox.core;

import com.dropbox.core.http.OkHttp3Requestor;

public class DbxRequestConfig {
	private final String clientIdentifier;

	private DbxRequestConfig(String clientIdentifier) {
		this.clientIdentifier = clientIdentifier;
	}

	public static Builder newBuilder(String clientIdentifier) {
		return new Builder(clientIdentifier);
	}

	public static class Builder {
		private final String clientIdentifier;

		private Builder(String clientIdentifier) {
			this.clientIdentifier = clientIdentifier;
		}

		public Builder withHttpRequestor(OkHttp3Requestor httpRequestor) {
			return this;
		}

		public DbxRequestConfig build() {
			return new DbxRequestConfig(clientIdentifier);
		}
	}
}
