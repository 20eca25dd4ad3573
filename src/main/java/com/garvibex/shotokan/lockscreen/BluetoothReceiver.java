/*
 * Maps each Bluetooth state broadcast to the visibility of the service's Bluetooth icon.
 */
package com.garvibex.shotokan.lockscreen;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Shows the Bluetooth icon while Bluetooth is on.
 */
class BluetoothReceiver extends BroadcastReceiver {
    private LockScreenService service;

    BluetoothReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the state extra counts as off, and the turning-on and turning-off
        // states also hide the icon, since STATE_ON alone shows it.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        service.bluetoothIcon.setVisibility(state == BluetoothAdapter.STATE_ON ? View.VISIBLE : View.GONE);
    }
}
