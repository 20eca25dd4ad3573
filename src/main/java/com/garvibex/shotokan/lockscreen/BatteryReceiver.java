/*
 * Turns each battery broadcast into the percentage text on the lock screen service's battery
 * label.
 */
package com.garvibex.shotokan.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Shows the battery level in percent, e.g. level 45 of scale 50 as "90%".
 */
class BatteryReceiver extends BroadcastReceiver {
    private LockScreenService service;

    BatteryReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Multiplying before dividing keeps integer precision: 45 * 100 / 50 gives 90, where
        // dividing 45 / 50 first would give 0.
        service.batteryText.setText(level * 100 / scale + "%");
    }
}
