// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served here): keeps the defaults
// the app sets and answers from them; fetch completes at once with nothing new.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

	private final Map<String, Object> defaults = new HashMap<String, Object>();

	private FirebaseRemoteConfig() {
	}

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
	}

	public void setDefaults(Map<String, Object> values) {
		synchronized (defaults) {
			defaults.clear();
			defaults.putAll(values);
		}
	}

	public Task<Void> fetch(long cacheExpirationSeconds) {
		return Tasks.forResult(null);
	}

	// Nothing was fetched, so there is nothing to activate.
	public boolean activateFetched() {
		return false;
	}

	// A key with no default answers "", as Remote Config does.
	public String getString(String key) {
		synchronized (defaults) {
			Object value = defaults.get(key);
			return value == null ? "" : String.valueOf(value);
		}
	}
}
