/*
 * Turns each signal strength report into how many of the service's four bar icons are visible.
 */
package com.garvibex.shotokan.lockscreen;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows as many signal bars as the signal level, 0 to 4.
 */
class SignalStrengthListener extends PhoneStateListener {
    private LockScreenService service;

    SignalStrengthListener(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        int level = signalStrength.getLevel();
        ImageView[] bars = {service.signal1Icon, service.signal2Icon, service.signal3Icon, service.signal4Icon};
        for (int i = 0; i < bars.length; i++) {
            // Bar i shows when i < level, so level 2 shows the first two bars; INVISIBLE keeps
            // each hidden bar's space, so the shown ones stay in place.
            bars[i].setVisibility(i < level ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
