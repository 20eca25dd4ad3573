/*
 * Shows a full-screen overlay window as a lock screen while this service runs, with a status strip
 * whose views are updated by broadcast receivers and telephony listeners that each receive this
 * service when constructed. onCreate registers the receivers, builds the window parameters and the
 * WindowManager, then calls initView to inflate the layout and bindViews to add it as a window,
 * look up the status views and paint the scaled wallpaper behind the blur view. The status view
 * fields are package-visible and the running instance is exposed statically. onDestroy removes the
 * window, stops both listeners, unregisters each receiver and clears the instance.
 */
package com.garvibex.shotokan.lockscreen;

import android.app.Service;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvibex.shotokan.R;
import com.garvibex.shotokan.util.SimInfo;

public class LockScreenService extends Service {
    private SharedPreferences preferences;
    private View lockView;
    private WindowManager windowManager;
    private BroadcastReceiver closeDialogReceiver = new CloseDialogReceiver(this);
    private BroadcastReceiver powerConnectedReceiver = new PowerConnectedReceiver(this);
    private BroadcastReceiver powerDisconnectedReceiver = new PowerDisconnectedReceiver(this);
    private BroadcastReceiver networkReceiver = new NetworkReceiver(this);
    private BroadcastReceiver airplaneModeReceiver = new AirplaneModeReceiver(this);
    private final BroadcastReceiver bluetoothReceiver = new BluetoothReceiver(this);
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
    private CallStateListener callStateListener;
    /**
     * Set in onCreate and cleared in onDestroy; being static, it is shared by every caller in the
     * process.
     */
    private static LockScreenService instance;
    TextView batteryText;
    TextView mobileText;
    ImageView wifiIcon;
    ImageView planeIcon;
    ImageView bluetoothIcon;
    ImageView chargingIcon;
    private ImageView batteryIcon;
    ImageView signal1Icon;
    ImageView signal2Icon;
    ImageView signal3Icon;
    ImageView signal4Icon;
    private RelativeLayout statusBar;
    private ImageView backgroundImage;
    private SignalStrengthListener signalStrengthListener;
    private LayoutInflater inflater;
    private BlurView blurView;
    private WindowManager.LayoutParams layoutParams;
    private SimInfo simInfo;
    private Context context;
    private TelephonyManager telephonyManager;

    /**
     * This is null until onCreate has run, and again once onDestroy has run.
     */
    public static LockScreenService getInstance() {
        return instance;
    }

    /**
     * Turns the current wallpaper into a bitmap at 80% of its size and places it in
     * backgroundImage for the blur view; backgroundImage and blurView must already be looked up,
     * which bindViews does before calling this.
     */
    private void setWallpaperBackground() {
        Drawable wallpaperDrawable;
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try {
            wallpaperDrawable = wallpaperManager.getDrawable();
        } catch (NullPointerException e) {
            wallpaperDrawable = context.getResources().getDrawable(R.drawable.ahi1);
            e.printStackTrace();
        }
        Bitmap backgroundBitmap;
        // A BitmapDrawable already holds a bitmap; any other drawable is drawn onto a new
        // ARGB_8888 canvas at its intrinsic size.
        if (wallpaperDrawable instanceof BitmapDrawable) {
            backgroundBitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
        } else {
            int width = wallpaperDrawable.getIntrinsicWidth();
            // Drawables without an intrinsic size report -1, and Bitmap.createBitmap rejects a
            // side below 1, so each side is clamped to 1; a plain colour wallpaper therefore
            // becomes a 1x1 bitmap.
            if (width <= 0) {
                width = 1;
            }
            int height = wallpaperDrawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundBitmap);
            wallpaperDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            wallpaperDrawable.draw(canvas);
        }
        // The int casts truncate: a 1080x1920 wallpaper becomes 864x1536, and a 1x1 bitmap would
        // become 0x0.
        Bitmap resizedBackgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, (int) (backgroundBitmap.getWidth() * 0.8), (int) (backgroundBitmap.getHeight() * 0.8), true);
        // FIT_XY stretches the smaller bitmap back over the whole view, ignoring its aspect ratio.
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backgroundImage.setImageBitmap(resizedBackgroundBitmap);
        blurView.sourceImage = backgroundImage;

    }


    /**
     * Inflates the lock-screen layout once and keeps it in lockView; later calls reuse the
     * existing inflater and view, so the same view is what bindViews adds and onDestroy removes.
     */
    public void initView() {
        if (inflater == null) {
            inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (lockView == null) {
            // With a null parent no parent layout parameters apply; the window's layoutParams size
            // the view when it is added.
            lockView = inflater.inflate(R.layout.layout_lockscreen_service, null);
        }
    }

    /**
     * Does nothing unless windowManager, layoutParams and lockView are all set, so the view fields
     * stay null until onCreate has prepared them and called this.
     */
    public void bindViews() {
        if (windowManager == null || lockView == null || layoutParams == null) {
            return;
        }
        // The flags are set on the view before addView, so they are already in place when the
        // window is attached.
        hideSystemUi();
        windowManager.addView(lockView, layoutParams);
        lockView.setFocusableInTouchMode(true);
        mobileText = lockView.findViewById(R.id.tv_mobi);
        batteryText = lockView.findViewById(R.id.tv_batter);
        wifiIcon = lockView.findViewById(R.id.img_wifi);
        planeIcon = lockView.findViewById(R.id.img_plane);
        bluetoothIcon = lockView.findViewById(R.id.img_bluetooth);
        chargingIcon = lockView.findViewById(R.id.img_charging);
        batteryIcon = lockView.findViewById(R.id.img_batter);
        signal1Icon = lockView.findViewById(R.id.img_batt1);
        signal2Icon = lockView.findViewById(R.id.img_batt2);
        signal3Icon = lockView.findViewById(R.id.img_batt3);
        signal4Icon = lockView.findViewById(R.id.img_batt4);
        statusBar = lockView.findViewById(R.id.infor_statusbar);
        backgroundImage = lockView.findViewById(R.id.img_backgroundLockScreen);
        blurView = lockView.findViewById(R.id.blurring_view);
        blurView.sourceImage = backgroundImage;
        // Blur radius of the lock screen background
        blurView.blurScript.setRadius(15f);
        blurView.invalidate();
        setWallpaperBackground();
        // 25 dp converted to pixels and rounded up: at density 2.75 this is 68.75, giving a 69 px
        // status strip.
        int heightStatusBar = (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightStatusBar);
        statusBar.setLayoutParams(params);

    }

    /**
     * Any exception is printed and ignored, so a failure here does not stop bindViews from adding
     * the window.
     */
    public final void hideSystemUi() {
        try {
            lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning null means clients cannot bind; the service only runs when started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each receiver registered here is unregistered in onDestroy; unregistering one that was
        // never registered throws IllegalArgumentException, so the two lists must stay in step.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(powerConnectedReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        registerReceiver(powerDisconnectedReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        // One receiver handles both connectivity and Wi-Fi state changes.
        IntentFilter intentFilterNetwork = new IntentFilter();
        intentFilterNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilterNetwork.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, intentFilterNetwork);
        registerReceiver(airplaneModeReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        preferences = getSharedPreferences("preferences_data", MODE_PRIVATE);
        simInfo = new SimInfo();
        // context and instance are set before bindViews, which reads context for the wallpaper and
        // the display density.
        context = this;
        instance = this;
        // A full-screen, portrait, translucent overlay: it does not take key focus, lets touches
        // outside it pass on, keeps the screen on and may extend over the whole screen.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21, so it is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        }
        // If bindViews returned early, mobileText is still null and the setText calls below throw.
        initView();
        bindViews();
        // The saved name defaults to the current SimInfo.getSimName value. With nothing saved and
        // a name "X", "X" is shown; a saved empty string with "X" also shows "X"; an empty SimInfo
        // name always shows no_sim; otherwise the saved name is shown.
        String mobileDefault = preferences.getString("name_mobiphone", SimInfo.getSimName(this));
        if (mobileDefault.equalsIgnoreCase("") && !SimInfo.getSimName(this).equalsIgnoreCase("")) {
            mobileText.setText(SimInfo.getSimName(this));
        } else if (SimInfo.getSimName(this).equalsIgnoreCase("")) {
            mobileText.setText(getResources().getString(R.string.no_sim));
        } else {
            mobileText.setText(mobileDefault);
        }
        // Only the charging case is set here; when not charging, the layout's initial icons stay
        // until a receiver changes them.
        if (SimInfo.isCharging(this)) {
            chargingIcon.setVisibility(View.VISIBLE);
            batteryIcon.setImageResource(android.R.drawable.ic_lock_idle_charging);
        }
        callStateListener = new CallStateListener(this);
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        signalStrengthListener = new SignalStrengthListener(this);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    public void onDestroy() {
        // Tear-down mirrors onCreate: the window goes first, then the listeners are set to
        // LISTEN_NONE and the receivers unregistered, and instance is cleared before
        // super.onDestroy so getInstance returns null from then on.
        windowManager.removeView(lockView);
        telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(powerConnectedReceiver);
        unregisterReceiver(powerDisconnectedReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(airplaneModeReceiver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(closeDialogReceiver);
        instance = null;
        super.onDestroy();
    }
}
