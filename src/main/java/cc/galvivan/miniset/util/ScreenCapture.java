/*
 * Renders a view into an opaque white bitmap, optionally scaled to a given width and height, and
 * can wrap that bitmap as a Drawable.
 */
package cc.galvivan.miniset.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

public class ScreenCapture {

    public static Drawable toDrawable(Activity context, View view) {
        return new BitmapDrawable(context.getResources(), captureBitmap(view));
    }

    public static Bitmap captureBitmap(View view) {
        // Uses the view's own size, which makes the scale below exactly 1; a view not yet laid out
        // has zero size, and createBitmap then throws.
        return captureBitmap(view.getWidth(), view.getHeight(), view);
    }

    public static Bitmap captureBitmap(int viewWidth, int viewHeight, View view) {
        Log.i("TestCaptureScreen", "capture");
        Bitmap screenshot;
        // RGB_565 has no alpha, so filling with white first gives transparent parts of the view a
        // white backing.
        screenshot = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        screenshot.eraseColor(Color.WHITE);
        Canvas c = new Canvas(screenshot);

        final int scrollX = view.getScrollX();
        final int scrollY = view.getScrollY();

        final int saveState = c.save();
        // Shifting by minus the scroll offset puts the scrolled-to content at the bitmap origin,
        // and scaling about the scroll point keeps it there; a 1080-wide view captured at 540 gets
        // scale 0.5.
        c.translate(-scrollX, -scrollY);
        final float scale = (float) viewWidth / (float) view.getWidth();
        c.scale(scale, scale, scrollX, scrollY);
        view.draw(c);
        c.restoreToCount(saveState);

        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);

        c.drawRect(0, 0, 1, viewHeight, paint);
        c.drawRect(viewWidth - 1, 0, viewWidth, viewHeight, paint);
        c.drawRect(0, 0, viewWidth, 1, paint);
        c.drawRect(0, viewHeight - 1, viewWidth, viewHeight, paint);

        // Detaches the bitmap from the canvas before it is returned.
        c.setBitmap(null);

        return screenshot;
    }
}
