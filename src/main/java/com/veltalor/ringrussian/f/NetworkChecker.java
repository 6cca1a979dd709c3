/*
 * Reports whether the device has a connected active network, read fresh from ConnectivityManager
 * on each isConnected call.
 */
package com.veltalor.ringrussian.f;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

	private Context context;

	/**
	 * Builds a new checker on every call, so nothing is cached or shared between instances.
	 */
	public static NetworkChecker getInstance(Context context) {
		return new NetworkChecker(context);
	}

	public NetworkChecker(Context context) {
		this.context = context;
	}

	/**
	 * True when the device has an active network that is connected.
	 */
	public boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

}
