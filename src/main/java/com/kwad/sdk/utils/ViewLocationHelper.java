package com.kwad.sdk.utils;

import android.graphics.Rect;
import android.view.View;

/**
 * Tracks the part of a view that is visible on screen, in window coordinates.
 */
public class ViewLocationHelper {
    public final Rect mTrackRect = new Rect();
    private final View mView;

    public ViewLocationHelper(View view) {
        mView = view;
    }

    /**
     * Returns false when no part of the view is visible.
     */
    public boolean refreshGlobalPosition() {
        // mTrackRect is overwritten on each call. Read it only after a true result.
        return mView.getGlobalVisibleRect(mTrackRect);
    }
}
