/*
 * Keeps the process routed over Wi-Fi when Wi-Fi is up but is not the active network.
 * registerNetworkSelector registers one Wi-Fi callback per process; when a Wi-Fi network appears
 * while the active network is something else, the callback binds the process to it, and removes
 * that binding when a network is lost.
 */
package jp.wellavio.remotelinkfiles.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

/**
 * WiFiでのローカルネットワーク接続を行うためのクラス
 */
public class WiFiLocal {
	private static boolean mNetworkSelectorRegistered = false;

	// Wi-Fiネットワークを監視するコールバックを一度だけ登録する
	public static void registerNetworkSelector(Context context) {
		ConnectivityManager manager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);


		// The static flag is set only after registration succeeds, so a failed attempt, whose
		// exception is swallowed, is tried again on the next call.
		if (mNetworkSelectorRegistered) {
			return;
		}

		try {
			NetworkRequest.Builder builder = new NetworkRequest.Builder();
			builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
			NetworkRequest req = builder.build();
			manager.registerNetworkCallback(req, new WifiOddNetworkCallback(context));

			mNetworkSelectorRegistered = true;
		} catch (Exception e) {
		}
	}

	private static class WifiOddNetworkCallback extends ConnectivityManager.NetworkCallback {
		private ConnectivityManager mConnectivityManager;
		private boolean             mChangedSetting;

		private WifiOddNetworkCallback(Context context) {
			mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			mChangedSetting = false;
		}

		@Override
		public void onAvailable(Network network) {
			super.onAvailable(network);

			try {
				// アクティブなネットワークはWi-Fi NW or Cellular NW だが
				NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
				if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
					// Wi-Fi NW じゃなかった場合、設定変更を試みる
					if (ConnectivityManager.setProcessDefaultNetwork(network)) {
						mChangedSetting = true;
					}
				}
			} catch (Exception e) {
			}

		}

		@Override
		public void onLost(Network network) {
			super.onLost(network);

			// Only a binding this callback made is cleared; binding to null returns the process to
			// the system default network.
			if (mChangedSetting) {
				try {
					ConnectivityManager.setProcessDefaultNetwork(null);
				} catch (Exception e) {
				}
				mChangedSetting = false;
			}
		}
	}
}
