/*
 * Drives LockScreenService through a sequence of device states under Robolectric and prints the
 * lock view after each step. Every change goes through a shadow or a broadcast, followed by idling
 * the main looper, because receivers and phone listeners run there. Status is read back from the
 * window manager shadow: texts through StartApp.visibleTexts and icon names from the status strip.
 * The run ends with a ringing call, which makes the service stop itself, and then destroys the
 * service to show the view gone.
 */
package com.garvibex.shotokan;

import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvibex.shotokan.lockscreen.LockScreenService;
import com.zenberex.free.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.IOException;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts LockScreenService as Android does, under Robolectric, on a device whose state (wallpaper,
 * SIM, battery, Wi-Fi, calls) is set through Robolectric's shadows, and prints what the lock view
 * shows as that state changes. Run: mvn -q test -Dtest=StartLockScreen
 */
@RunWith(RobolectricTestRunner.class)
public class StartLockScreen {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws IOException {
        // A solid-colour wallpaper and a SIM operator name are set before the service is created,
        // so they are in place when it builds its view.
        Bitmap wallpaper = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.rgb(40, 90, 140));
        WallpaperManager.getInstance(context).setBitmap(wallpaper);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName("Carrier One");

        // Only create runs; no start command is delivered.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        // 64 of 100 gives the label "64%".
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64).putExtra(BatteryManager.EXTRA_SCALE, 100));
        print("started");

        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // NetworkReceiver reads ConnectivityManager instead of the intent, so the Wi-Fi state is
        // set before its broadcast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The signal strength reaches the service's phone listener through the telephony shadow,
        // and print idles the looper to deliver it.
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-95).build())).build());
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 65).putExtra(BatteryManager.EXTRA_SCALE, 100));
        print("charger, Wi-Fi, Bluetooth and signal on");

        broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        print("airplane mode");

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[ringing] service stopped itself: " + shadowOf(service.get()).isStoppedBySelf());
        // Under Robolectric stopSelf only records the stop, so destroy is what runs onDestroy,
        // which takes the lock view off the window manager.
        service.destroy();
        // With no views left, print reports "no lock view".
        print("destroyed");
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // sendBroadcast queues delivery on the main looper, and idling runs the receivers before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the lock view's texts and the status icons it shows. */
    private void print(String moment) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        // Each view the service added to the window is scanned.
        for (View lockView : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            StartApp.visibleTexts(lockView, shown);
            icons(lockView.findViewById(R.id.infor_statusbar), shown);
        }
        System.out.println("[" + moment + "]" + (shown.length() == 0 ? " no lock view" : shown));
    }

    /**
     * Walks a subtree depth first, appending the resource entry name of each visible ImageView; a
     * hidden group hides its whole subtree, so its icons are skipped.
     */
    private void icons(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ImageView) {
            shown.append(" | ").append(context.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                icons(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
