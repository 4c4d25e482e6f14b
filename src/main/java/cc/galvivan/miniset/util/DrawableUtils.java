/*
 * Builds solid rounded-rectangle backgrounds sized in dp, chooses one of three card colours from a
 * list position, and reports screen orientation. getCardBackground resolves a colour resource and
 * passes it, with a 12 dp radius, to createRoundedBackground, which converts the radius to pixels
 * through dpToPx.
 */
package cc.galvivan.miniset.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import cc.galvivan.miniset.R;

public class DrawableUtils {

    public static Drawable createRoundedBackground(Context context, int color, int radiusDp) {
        int radius = dpToPx(context, radiusDp);
        // RoundRectShape takes an x and a y radius for each of the four corners, hence eight
        // values; null inset and inner radii give a filled shape with no hole.
        float[] radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape shape = new RoundRectShape(radiusArray, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 is 5.0, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Drawable getCardBackground(Context context, int position) {
        // Multiples of 3 are tested first, so position 6 gets type 3, not 2; positions 0 to 5 give
        // types 3, 1, 2, 3, 2, 1.
        int type = (position % 3 == 0) ? 3 : (position % 2 == 0) ? 2 : 1;
        int color;
        switch (type) {
            case 2:
                color = context.getResources().getColor(R.color.colorCard1);
                break;
            case 3:
                color = context.getResources().getColor(R.color.colorCard2);
                break;
            case 1:
            default:
                color = context.getResources().getColor(R.color.colorCard0);
                break;
        }
        return DrawableUtils.createRoundedBackground(context, color, 12);
    }

    public static boolean isLandscape(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
