/*
 * Shows the service's charging icon on every broadcast it receives, without reading the intent.
 */
package com.garvibex.shotokan.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Shows the charging icon when power is connected.
 */
class PowerConnectedReceiver extends BroadcastReceiver {
    private LockScreenService service;

    PowerConnectedReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // PowerDisconnectedReceiver hides this same icon, so together the pair follows the charger
        // as it is plugged in and unplugged.
        service.chargingIcon.setVisibility(View.VISIBLE);
    }
}
