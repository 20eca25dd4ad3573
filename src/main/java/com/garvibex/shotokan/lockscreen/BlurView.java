/*
 * Renders a blurred backdrop from another image view on each draw. The source is drawn into a
 * reused bitmap a quarter of the view's size, blurred in place with RenderScript, then drawn back
 * scaled up by DOWNSAMPLE.
 */
package com.garvibex.shotokan.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Draws a blurred copy of sourceImage over it. The copy is taken at a quarter of the view's size,
 * blurred with blurScript, and stretched back over the view.
 */
public class BlurView extends View {
    private static final int DOWNSAMPLE = 4;

    ImageView sourceImage;
    final ScriptIntrinsicBlur blurScript;
    private final RenderScript renderScript;
    private Bitmap blurred;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Below 4 pixels a side, the quarter-size bitmap would have a zero dimension, which
        // Bitmap.createBitmap rejects, so nothing is drawn then; nothing is drawn without a source
        // either.
        if (sourceImage == null || getWidth() < DOWNSAMPLE || getHeight() < DOWNSAMPLE) {
            return;
        }
        if (blurred == null || blurred.getWidth() != getWidth() / DOWNSAMPLE || blurred.getHeight() != getHeight() / DOWNSAMPLE) {
            blurred = Bitmap.createBitmap(getWidth() / DOWNSAMPLE, getHeight() / DOWNSAMPLE, Bitmap.Config.ARGB_8888);
        }
        Canvas copy = new Canvas(blurred);
        // Scaling this canvas by 1/4 makes the source draw its whole content into the small
        // bitmap, so a 360 by 640 source fills a 90 by 160 bitmap.
        copy.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        sourceImage.draw(copy);

        Allocation input = Allocation.createFromBitmap(renderScript, blurred);
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        blurScript.setInput(input);
        blurScript.forEach(output);
        output.copyTo(blurred);
        input.destroy();
        output.destroy();

        // save and restore keep the 4x scale from affecting anything drawn after this view.
        canvas.save();
        canvas.scale(DOWNSAMPLE, DOWNSAMPLE);
        canvas.drawBitmap(blurred, 0, 0, null);
        canvas.restore();
    }
}
