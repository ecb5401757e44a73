package com.kwad.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class BitmapUtil {
    /**
     * A shape filled with color, with corners of radius px and a 1dp outline in strokeColor
     * (0 leaves it transparent); oval gives an oval instead of a rectangle.
     */
    public static Drawable createSolidDrawable(Context context, int radius, int strokeColor, int color, boolean oval) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(oval ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        // GradientDrawable applies the corner radius only to rectangles, so oval ignores it.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        // The outline is always drawn at 1dp, for example 3px at density 3. A strokeColor of 0 is
        // fully transparent, so nothing shows.
        drawable.setStroke(DensityUtil.dip2px(context, 1), strokeColor);
        return drawable;
    }
}
