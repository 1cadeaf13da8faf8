/*
 * Reads the active network from the connectivity service. Both public methods go through
 * activeNetwork and treat "no active network" as disconnected, or as an empty type name.
 */
package com.garrerio.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 手机网络工具类
 */
public class PhoneUtil {

	/**
	 * 当前是否联网
	 */
	public static boolean NetworkConnected(Context context) {
		android.net.NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前联网方式, 如 WIFI, MOBILE
	 */
	public static String NetworkInfo(Context context) {
		android.net.NetworkInfo info = activeNetwork(context);
		// An empty string, not null, when there is no active network.
		return info == null ? "" : info.getTypeName();
	}

	private static android.net.NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; both callers handle that
		// case.
		return manager.getActiveNetworkInfo();
	}

}
