/*
 * Listens for connectivity broadcasts and works out a localized label from the active network's
 * state and type. Whenever the active network reports CONNECTED, it also starts ActivityService.
 * With no active network the label stays at the disconnected text and nothing is started.
 */
package com.lorlaro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorlaro.phone.R;

/**
 * 监听网络连接变化的广播接收者
 * 
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// 监听网络状态
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Default label, kept when there is no active network or when its state is
			// DISCONNECTING or SUSPENDED.
			String type = context.getString(R.string.network_state_disconnected);
			if (cm.getActiveNetworkInfo() != null) {
				NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
				if (mNetworkInfo != null) {
					int mNetworkType = mNetworkInfo.getType();
					// The "#" in the connecting text becomes the network type's name.
					if (mNetworkInfo.getState() == NetworkInfo.State.CONNECTING) {
						type = context.getString(R.string.network_state_connecting);
						if (mNetworkType == ConnectivityManager.TYPE_WIFI) {
							type = type.replace("#",context.getString(R.string.network_state_type_wifi));
						} else if (mNetworkType == ConnectivityManager.TYPE_ETHERNET) {
							type = type.replace("#",context.getString(R.string.network_state_type_eth));
						} else {
							// Mobile and other network types drop the placeholder, leaving the
							// bare connecting text.
							type = type.replace("#","");
						}
					} else if (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
						type = context.getString(R.string.network_state_connected);
						if (mNetworkType == ConnectivityManager.TYPE_WIFI) {
							// For Wi-Fi and Ethernet the type name goes in front of the connected
							// text; other types keep the plain text.
							type = context.getString(R.string.network_state_type_wifi)
									+ type;
						} else if (mNetworkType == ConnectivityManager.TYPE_ETHERNET) {
							type = context.getString(R.string.network_state_type_eth)
									+ type;
						}

						// Each CONNECTED broadcast starts the service again, and each start sends
						// one more fetch, so reconnecting after a drop checks for new activities.
						Intent it = new Intent(context, ActivityService.class);
						context.startService(it);// 启动同步新活动的服务

					} else if (mNetworkInfo.getState() == NetworkInfo.State.DISCONNECTING) {
					} else if (mNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
						type = context.getString(R.string.network_state_disconnected);
					} else if (mNetworkInfo.getState() == NetworkInfo.State.SUSPENDED) {
					}

				}

			}
		}
	}

}
