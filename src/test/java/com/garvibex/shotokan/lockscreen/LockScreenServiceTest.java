/*
 * Checks LockScreenService under Robolectric. Each test creates the service, finds the single view
 * it added to the window manager, and asserts on that view's texts, icon visibility and window
 * flags as shadows and broadcasts change the device state. Broadcasts and phone listener callbacks
 * are delivered on the main looper, so every change is followed by idling it. The last test
 * follows a ringing call through the service's self-stop and destroy.
 */
package com.garvibex.shotokan.lockscreen;

import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvibex.shotokan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real pixel drawing, which the blur test needs in order to read
 * colours back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenServiceTest {
    private Context context;
    private TelephonyManager telephony;

    /**
     * The SIM operator name is set before each test so the carrier label has a known fallback.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName("Viettel");
    }

    private ServiceController<LockScreenService> controller;

    /**
     * Creating the service builds and adds its view. After idling, exactly one window view must
     * exist, so a test that starts twice must destroy the first service in between.
     */
    private View start() {
        controller = Robolectric.buildService(LockScreenService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = windowViews();
        assertEquals(1, views.size());
        return views.get(0);
    }

    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static String text(View lockView, int id) {
        return ((TextView) lockView.findViewById(id)).getText().toString();
    }

    private static int visibility(View lockView, int id) {
        return lockView.findViewById(id).getVisibility();
    }

    /**
     * The looper must be idled after sending, or the receiver has not yet run when the assertion
     * reads the view.
     */
    private void send(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheWallpaperShrunkBehindTheBlurAndAStatusStrip() throws IOException {
        // A 100 by 200 wallpaper comes back at 80 by 160, a 0.8 scale on both sides.
        Bitmap wallpaper = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.RED);
        WallpaperManager.getInstance(context).setBitmap(wallpaper);
        View lockView = start();
        ImageView background = lockView.findViewById(R.id.img_backgroundLockScreen);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(80, shown.getWidth());
        assertEquals(160, shown.getHeight());
        // The blur view must draw from the very same background image view, not from a copy.
        BlurView blur = lockView.findViewById(R.id.blurring_view);
        assertSame(background, blur.sourceImage);
        // A blurred solid colour keeps its colour.
        Bitmap screen = Bitmap.createBitmap(blur.getWidth(), blur.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into a bitmap of the blur view's own size lets the centre pixel be compared
        // exactly.
        blur.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(blur.getWidth() / 2, blur.getHeight() / 2));
        // The strip height is 25 dp rounded up to whole pixels, e.g. 37.5 becomes 38 at density
        // 1.5.
        int strip = (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density);
        assertEquals(strip, lockView.findViewById(R.id.infor_statusbar).getLayoutParams().height);
        assertEquals("Viettel", text(lockView, R.id.tv_mobi));
        // Masking leaves any other window flags free, while keep-screen-on and fullscreen must
        // both be set.
        int flags = ((WindowManager.LayoutParams) lockView.getLayoutParams()).flags;
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                flags & (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN));
    }

    @Test
    public void withoutAWallpaperShowsTheBuiltInOne() {
        View lockView = start();
        // With no wallpaper set, the built-in drawable is shown at 0.8 of its width, truncated,
        // e.g. a width of 1081 pixels would give 864.
        Bitmap shown = ((BitmapDrawable) ((ImageView) lockView.findViewById(R.id.img_backgroundLockScreen)).getDrawable()).getBitmap();
        Bitmap builtIn = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ahi1)).getBitmap();
        assertEquals((int) (builtIn.getWidth() * 0.8), shown.getWidth());
    }

    @Test
    public void carrierLabelPrefersTheStoredNameThenTheSim() {
        // commit writes synchronously, so the stored name is in place when the service is created,
        // and it takes precedence over the SIM name.
        context.getSharedPreferences("preferences_data", Context.MODE_PRIVATE).edit().putString("name_mobiphone", "Home").commit();
        assertEquals("Home", text(start(), R.id.tv_mobi));
        controller.destroy();

        // An empty stored name falls back to the SIM operator name.
        context.getSharedPreferences("preferences_data", Context.MODE_PRIVATE).edit().putString("name_mobiphone", "").commit();
        assertEquals("Viettel", text(start(), R.id.tv_mobi));
        controller.destroy();

        // With no stored name and no SIM operator name, the label reads "No SIM".
        shadowOf(telephony).setSimOperatorName(null);
        assertEquals("No SIM", text(start(), R.id.tv_mobi));
    }

    @Test
    public void chargingAndBatteryFollowThePowerBroadcasts() {
        // The charging state is set before start, so the service's initial charging icon and
        // battery image come from it.
        shadowOf((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).setIsCharging(true);
        View lockView = start();
        // 45 of a scale of 50 shows as "90%".
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        assertEquals("90%", text(lockView, R.id.tv_batter));
        assertEquals(View.VISIBLE, visibility(lockView, R.id.img_charging));
        assertEquals(android.R.drawable.ic_lock_idle_charging,
                shadowOf(((ImageView) lockView.findViewById(R.id.img_batter)).getDrawable()).getCreatedFromResId());

        // The charger broadcasts then toggle the charging icon off and on again.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(View.GONE, visibility(lockView, R.id.img_charging));
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(View.VISIBLE, visibility(lockView, R.id.img_charging));
    }

    @Test
    public void statusIconsFollowTheSystem() {
        View lockView = start();
        assertEquals(View.GONE, visibility(lockView, R.id.img_charging));
        assertEquals(View.GONE, visibility(lockView, R.id.img_wifi));

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's Wi-Fi info is changed before each connectivity broadcast, since the
        // receiver queries it.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.VISIBLE, visibility(lockView, R.id.img_wifi));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.GONE, visibility(lockView, R.id.img_wifi));

        // The airplane icon follows the boolean "state" extra in both directions.
        send(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        assertEquals(View.VISIBLE, visibility(lockView, R.id.img_plane));
        send(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
        assertEquals(View.GONE, visibility(lockView, R.id.img_plane));

        // STATE_ON shows the Bluetooth icon and STATE_OFF hides it.
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(View.VISIBLE, visibility(lockView, R.id.img_bluetooth));
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(View.GONE, visibility(lockView, R.id.img_bluetooth));

        // System UI is made visible first, so the navigation-hiding flag found afterwards comes
        // from the close-dialogs broadcast.
        lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        assertTrue((lockView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void signalBarsFollowTheSignalLevel() {
        View lockView = start();
        // The signal strength is pushed through the telephony shadow, and idling delivers it to
        // the service's listener; for this reading the asserts require img_batt2 to be shown and
        // img_batt3 to be hidden.
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-100).build())).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(lockView, R.id.img_batt2));
        assertEquals(View.INVISIBLE, visibility(lockView, R.id.img_batt3));
    }

    @Test
    public void aRingingCallStopsTheServiceWhichRemovesTheView() {
        start();
        // A ringing call reaches CallStateListener once the looper idles, and the service records
        // that it stopped itself.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // destroy runs onDestroy, which must remove the view, unregister every receiver and clear
        // the static instance.
        controller.destroy();
        assertTrue(windowViews().isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        assertNull(LockScreenService.getInstance());
    }
}
