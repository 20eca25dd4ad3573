package com.garvibex.shotokan.lockscreen;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Gets the lock view out of the way of a ringing or answered call: the service stops, and its
 * onDestroy removes the view.
 */
class CallStateListener extends PhoneStateListener {
    private LockScreenService service;

    CallStateListener(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            service.stopSelf();
        }
    }
}
