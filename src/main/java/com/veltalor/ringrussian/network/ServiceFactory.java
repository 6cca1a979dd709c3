/*
 * Builds and caches one Retrofit proxy for RemoteServices against the base URL, backed by OkHttp
 * with logging off. longTimeout matters only on the first call, where it picks 15 or 10 seconds.
 * Every later call returns the cached instance whatever flag it passes.
 */
package com.veltalor.ringrussian.network;

import com.squareup.okhttp.OkHttpClient;
import com.veltalor.ringrussian.f.Constants;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ServiceFactory {
	private static final String endpoint = Constants.baseUrl;
	private static RemoteServices instance;

	public static RemoteServices getService(boolean longTimeout) {
		if (instance != null)
			return instance;
		else {
			OkHttpClient client = new OkHttpClient();
			if (longTimeout) {
				client.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
				client.setReadTimeout(15000, TimeUnit.MILLISECONDS);
			} else {
				client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
				client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
			}

			RestAdapter adapter = new RestAdapter.Builder().setClient(new OkClient(client))
					.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();
			instance = adapter.create(RemoteServices.class);
            return instance;
		}
	}
}
