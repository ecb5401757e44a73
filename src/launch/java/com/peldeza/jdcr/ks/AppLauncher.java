package com.peldeza.jdcr.ks;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, which is its host here: the Application from the manifest,
 * then the launcher activity created, started and resumed, with the log printed to the console.
 * Argument: "granted" (READ_PHONE_STATE held at start, the default) or "denied" (the app asks for
 * it and the request is answered with a denial).
 */
public class AppLauncher {
    public static void main(String[] args) {
        // Robolectric loads the test class anew in its own class loader: hand the choice on as a property.
        System.setProperty("launch.granted", String.valueOf(args.length == 0 || !"denied".equals(args[0])));
        System.setProperty("robolectric.logging", "stdout");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 only when the test passed; each failure's trace has already been printed
        // above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void start() throws Exception {
            // Reads the property set in main; any value but "true", or none at all, counts as not
            // granted.
            boolean granted = Boolean.getBoolean("launch.granted");
            Application app = RuntimeEnvironment.getApplication();
            ShadowApplication shadowApp = shadowOf(app);
            if (granted) {
                shadowApp.grantPermissions(Manifest.permission.READ_PHONE_STATE);
            } else {
                shadowApp.denyPermissions(Manifest.permission.READ_PHONE_STATE);
            }
            // The activity to start is the manifest's launcher entry, so this follows the manifest
            // instead of naming a class.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("== " + app.getClass().getSimpleName() + " started; launching " + launcher.getSimpleName()
                    + " with READ_PHONE_STATE " + (granted ? "granted" : "not granted"));
            // Runs the lifecycle in order: create, start, resume, then visible, which attaches the
            // window so isShown can report true.
            Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().visible().get();

            // Non-null only when the activity asked for a permission while starting; with the
            // permission granted it may ask for nothing.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                System.out.println("== the app asked for permissions with request code " + request.requestCode
                        + "; answering: denied");
                // One result for each requested name, in the same order, all of them
                // PERMISSION_DENIED.
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            System.out.println("== " + launcher.getSimpleName() + " resumed, content shown: " + activity.getWindow().getDecorView().isShown());
        }
    }
}
