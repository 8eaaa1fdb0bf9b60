/*
 * Answers connectivity questions through the ConnectivityManager of the stored Context: whether
 * any known network is connected, and whether the active network is Wi-Fi.
 */
package com.garnolia.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	private Context context;

	public NetworkUtil(Context ctx) {
		this.context = ctx;
	}

	public boolean isAnyNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// A null manager or a null array counts as no connection.
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			if (ni != null) {
				for (int i = 0; i < ni.length; i++) {
					if (ni[i].isConnected()) {
						return true;
					}

				}
			}
		}
		return false;

	}

	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// Only the type of the active network is checked, not whether it is currently
			// connected.
			if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}

		}
		return false;

	}
}
