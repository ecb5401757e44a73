/*
 * Robolectric tests of two helpers. The first drives NotchAdaptUtil on a player activity through
 * three states: no notch, a notch flagged by a system property together with the manufacturer
 * field, and a real display cutout whose inset must reach the player's container padding. The
 * second checks that Localization builds its language tag from the default locale.
 */
package com.dalvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.View;
import android.view.ViewGroup;

import com.dalvatia.common.Localization;
import com.dalvatia.util.NotchAdaptUtil;
import com.peldeza.jdcr.ks.CustomUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void notchCallsRunOnThePlainActivity() {
        Activity activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
        // The player view is the first child of the activity's content view, the view the notch
        // helper later moves into a padded parent.
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        NotchAdaptUtil.adapetNotchtool(activity, player, NotchAdaptUtil.ORIENTATION_VERTICAL);
        NotchAdaptUtil.adapetNotchtool(activity, player);
        // On the plain emulated device the helper takes its no-notch branch, which the log shows.
        assertTrue(logged("It is not notch screen."));

        assertFalse(NotchAdaptUtil.hasNotchInScreen(activity));
        assertFalse(NotchAdaptUtil.isHuaweiNotchScreen(activity));
        assertFalse(NotchAdaptUtil.isVivoNotchScreen(activity));
        assertFalse(NotchAdaptUtil.isOppoNotchScreen(activity));
        assertFalse(NotchAdaptUtil.isXiaomiNotchScreen(activity));

        // The property alone turns the vendor check true; hasNotchInScreen is asserted only after
        // the manufacturer field is also set.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(NotchAdaptUtil.isXiaomiNotchScreen(activity));
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        assertTrue(NotchAdaptUtil.hasNotchInScreen(activity));
        NotchAdaptUtil.adapetNotchtool(activity, player);
        // The looper is idled before the log check so any work the helper posted has run.
        ShadowLooper.idleMainLooper();
        assertTrue(logged("try to getNotchHeight"));

        // A 48 px cutout on the left of a landscape window pads the player's new parent by 48 px.
        InsetsController insets = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        // A copy of the current insets state gets the cutout, and onStateChanged pushes it to the
        // window so the next adapt call can read it.
        InsetsState state = new InsetsState(insets.getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(48, 0, 0, 0), new Rect(0, 0, 48, 100), null, null, null));
        insets.onStateChanged(state);
        ShadowLooper.idleMainLooper();
        NotchAdaptUtil.adapetNotchtool(activity, player);
        ShadowLooper.idleMainLooper();
        assertEquals(48, ((View) player.getParent()).getPaddingLeft());
    }

    /**
     * Searches every captured log message for the substring; logs gather across the whole test, so
     * an earlier message also matches.
     */
    private static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void languageTagFollowsDefaultLocale() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("zh-CN", Localization.getLanguageTag());
        } finally {
            // Restoring the default in finally keeps the changed locale from leaking into later
            // tests in the same JVM.
            Locale.setDefault(before);
        }
    }
}
