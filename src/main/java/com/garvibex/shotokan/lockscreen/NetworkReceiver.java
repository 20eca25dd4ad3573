/*
 * Reacts to a connectivity broadcast by asking ConnectivityManager for the Wi-Fi network and
 * showing or hiding the service's Wi-Fi icon, without reading the intent's extras.
 */
package com.garvibex.shotokan.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

/**
 * Shows the Wi-Fi icon while Wi-Fi is connected.
 */
class NetworkReceiver extends BroadcastReceiver {
    private LockScreenService service;

    NetworkReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null result, as on a device without Wi-Fi, hides the icon just as a disconnected
        // network does.
        service.wifiIcon.setVisibility(wifi != null && wifi.isConnected() ? View.VISIBLE : View.GONE);
    }
}
