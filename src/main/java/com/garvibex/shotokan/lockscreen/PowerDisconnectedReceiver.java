/*
 * Hides the service's charging icon on every broadcast it receives, without reading the intent.
 */
package com.garvibex.shotokan.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Hides the charging icon when power is disconnected.
 */
class PowerDisconnectedReceiver extends BroadcastReceiver {
    private LockScreenService service;

    PowerDisconnectedReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // GONE rather than INVISIBLE also gives up the icon's space in its layout, and
        // PowerConnectedReceiver undoes it.
        service.chargingIcon.setVisibility(View.GONE);
    }
}
