package com.garvibex.shotokan.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Shows the airplane icon while airplane mode is on, as the broadcast's "state" extra tells.
 */
class AirplaneModeReceiver extends BroadcastReceiver {
    private LockScreenService service;

    AirplaneModeReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.planeIcon.setVisibility(intent.getBooleanExtra("state", false) ? View.VISIBLE : View.GONE);
    }
}
