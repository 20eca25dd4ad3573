package com.garvibex.shotokan.stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the device's wallpaper under Robolectric, whose own WallpaperManager shadow does
 * not load at SDK 35. Listed in robolectric.properties. setBitmap stores the wallpaper and
 * getDrawable returns it; with none stored, getDrawable throws NullPointerException, as the
 * devices LockScreenService was written for did when no wallpaper could be read.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    private static Bitmap wallpaper;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }

    @Implementation
    protected Drawable getDrawable() {
        if (wallpaper == null) {
            throw new NullPointerException("no wallpaper");
        }
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
    }

    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
