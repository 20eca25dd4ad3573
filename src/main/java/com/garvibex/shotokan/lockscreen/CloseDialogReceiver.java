package com.garvibex.shotokan.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hides the system UI again when the system dialogs close, since they bring it back.
 */
class CloseDialogReceiver extends BroadcastReceiver {
    private LockScreenService service;

    CloseDialogReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.hideSystemUi();
    }
}
