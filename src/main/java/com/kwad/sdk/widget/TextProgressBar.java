/*
 * A horizontal progress bar drawn as a button. The constructor sets a 0 to 100 range and a clipped
 * fill over a solid background, so callers pass progress as a percentage. setProgressText and
 * setDrawableLeft store what onDraw paints, centred, on top of the bar once the progress itself is
 * drawn.
 */
package com.kwad.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.kwad.sdk.utils.DensityUtil;

/**
 * A horizontal progress bar used as a button: its text, with an optional icon on its left, is
 * drawn centred over the progress.
 */
public class TextProgressBar extends ProgressBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText;
    private Drawable mDrawableLeft;

    public TextProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        setBackgroundColor(Color.parseColor("#2f6fd6"));
        // The ClipDrawable shows only the filled fraction from the left: at progress 40 of 100,
        // the left 40% of the width shows the fill colour.
        setProgressDrawable(new ClipDrawable(new ColorDrawable(Color.parseColor("#eb9e18")), Gravity.LEFT, ClipDrawable.HORIZONTAL));
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(DensityUtil.dip2px(context, 14));
    }

    public void setDrawableLeft(Drawable drawable) {
        mDrawableLeft = drawable;
        if (drawable != null) {
            // onDraw reads the icon's width and height from these bounds, so they are set here
            // from the intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        invalidate();
    }

    public void setProgressText(String text, int progress) {
        mText = text;
        setProgress(progress);
        invalidate();
    }

    public String getProgressText() {
        return mText;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textWidth = mText == null ? 0 : mPaint.measureText(mText);
        // The icon plus a 4dp gap form one block with the text, and the two are centred together.
        int gap = mDrawableLeft == null ? 0 : mDrawableLeft.getBounds().width() + DensityUtil.dip2px(getContext(), 4);
        // Width 300px, text 100px, and a 24px icon with a 4dp gap of 11px at density 2.75 give gap
        // 35 and x = (300 - 100 - 35) / 2 = 82.5, so the icon starts at 82.5 and the text at
        // 117.5.
        float x = (getWidth() - textWidth - gap) / 2;
        if (mDrawableLeft != null) {
            canvas.save();
            canvas.translate(x, (getHeight() - mDrawableLeft.getBounds().height()) / 2f);
            mDrawableLeft.draw(canvas);
            canvas.restore();
        }
        if (mText != null) {
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // The ascent is negative, so (height - ascent - descent) / 2 is the baseline that puts
            // the middle of the glyphs at the middle of the bar.
            canvas.drawText(mText, x + gap, (getHeight() - fm.ascent - fm.descent) / 2, mPaint);
        }
    }
}
