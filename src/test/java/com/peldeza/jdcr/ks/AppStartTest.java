/*
 * Checks app start on Robolectric: the application reads the game config and initialises one
 * tracker, and the player activity attaches the player view and starts the other trackers once the
 * phone-state permission is held. Every result is read back from log lines through logged, so each
 * assertion depends on the exact text the code logs. With the permission denied, the activity
 * requests it and starts the trackers only from onRequestPermissionsResult.
 */
package com.peldeza.jdcr.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.dalvatia.common.PermissionChecker;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Scans each log item under tag and returns true on the first one whose message contains part.
     * It returns false when the tag has no logs.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void applicationReadsConfigAndInitsGdt() {
        // Robolectric creates the application class that the manifest names, so this confirms
        // which class is declared there.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        assertTrue(logged("GDTAction", "init appId=1110000001"));
        assertTrue(logged("hippo_sdk", "CustomApplication GDTActionSDK init success"));
        // The config is looked up by section and key, and the sample channel read here also shows
        // up in the activity tests' init logs.
        assertEquals("sample", GameConfigManager.getStringBySectionAndKey("ksanalytics", "channel"));
        // A missing section or key gives null, which makes the callers skip their SDK.
        assertNull(GameConfigManager.getStringBySectionAndKey("nosection", "appId"));
        // An existing section with a missing key also gives null.
        assertNull(GameConfigManager.getStringBySectionAndKey("recloud", "appKey"));
    }

    @Test
    public void activityWithPermissionStartsTrackers() {
        // Granting before the activity is built means the check made during setup passes and no
        // request is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        CustomUnityPlayerActivity activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();

        UnityPlayer player = activity.mUnityPlayer;
        // The player view must sit directly in the content frame and hold focus.
        assertSame(activity.findViewById(android.R.id.content), player.getParent());
        assertTrue(player.hasFocus());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The app name and channel in this line come from the config, and debug=true is part of
        // the expected text.
        assertTrue(logged("TurboAgent", "init appId=20001 appName=ks channel=sample debug=true"));
        assertTrue(logged("Tracking", "init appKey=sample-recloud-key channel=sample"));
        assertTrue(logged("GDTAction", "logAction START_APP"));
    }

    @Test
    public void activityWithoutPermissionAsksThenStartsTrackers() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        CustomUnityPlayerActivity activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();

        // The request must carry REQUEST_READ_PHONE_STATE, because the result handler is later
        // called with that code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionChecker.REQUEST_READ_PHONE_STATE, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // No tracker is initialised before the answer comes back.
        assertFalse(logged("TurboAgent", "init"));

        // Robolectric does not deliver a permission result by itself, so the test passes the
        // granted result in by hand.
        activity.onRequestPermissionsResult(PermissionChecker.REQUEST_READ_PHONE_STATE, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(logged("TurboAgent", "init appId=20001"));
        assertTrue(logged("Tracking", "init appKey=sample-recloud-key"));
        assertTrue(logged("GDTAction", "logAction START_APP"));
    }
}
