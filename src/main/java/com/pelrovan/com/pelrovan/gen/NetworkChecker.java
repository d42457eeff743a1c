/*
 * Reports connectivity from ConnectivityManager's active network. A null result, which means there
 * is no active network, counts as offline instead of throwing.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    /** Whether the active network is connected. */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
