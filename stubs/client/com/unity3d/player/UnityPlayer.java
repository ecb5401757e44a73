// Stand-in for the Unity engine's player view: the engine itself is outside this project, so the
// view is a plain FrameLayout that the activity can place, pad and focus like the real one.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
