package com.garvibex.shotokan.util;

import android.content.Context;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

/**
 * Reads the SIM's operator name and the charging state for the lock screen.
 */
public class SimInfo {

    /**
     * The SIM's operator name, or "" when there is none.
     */
    public static String getSimName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephonyManager.getSimOperatorName();
        return name == null ? "" : name;
    }

    /**
     * True while the device reports that it is charging.
     */
    public static boolean isCharging(Context context) {
        return ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).isCharging();
    }
}
