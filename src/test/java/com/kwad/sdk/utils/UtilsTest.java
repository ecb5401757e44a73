/*
 * One Robolectric test over the SDK's small utilities: hashing, scene keys, parameter lists, JSON
 * merging, the weak handler and package queries, each checked against a fixed expected value.
 */
package com.kwad.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.ProductInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void utilitiesOfTheRequestAndReportPathsWork() throws Exception {
        // Both hash helpers return lowercase hex of the standard digests of abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Md5Util.sha1("abc"));
        // Each number is zero-padded to eight digits and the two are joined: 12 gives 00000012 and
        // 3 gives 00000003.
        assertEquals("0000001200000003", SceneKeyUtil.getSceneKey(12, 3));
        assertEquals("mixed", StringUtil.toLowerCase("MiXeD"));

        Map<String, String> params = new HashMap<>();
        params.put("b", null);
        params.put("a", "1");
        // The two maps are joined into key=value strings, and a null value gives an empty one, as
        // b= shows.
        assertEquals(Arrays.asList("a=1", "b=", "c=3"), ParamsUtils.getParamList(params, Collections.singletonMap("c", "3")));

        JSONObject to = new JSONObject().put("x", 1).put("y", 2);
        // Keys of the second object overwrite the first (y goes from 2 to 3), and new keys such as
        // z are added.
        JsonHelper.merge(to, new JSONObject().put("y", 3).put("z", 4));
        assertEquals("{\"x\":1,\"y\":3,\"z\":4}", to.toString());
        List<String> list = JsonHelper.JsonArrayToList(new JSONArray("[\"p\",\"q\"]"));
        assertEquals(Arrays.asList("p", "q"), list);

        final int[] got = new int[1];
        WeakHandler.IWeakHandleMsg target = new WeakHandler.IWeakHandleMsg() {
            @Override
            public void handleMsg(Message msg) {
                got[0] = msg.what;
            }
        };
        new WeakHandler(target).sendEmptyMessage(7);
        // sendEmptyMessage only queues the message; idling the main looper delivers it to
        // handleMsg.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, got[0]);

        Application app = RuntimeEnvironment.getApplication();
        // The SDK is initialised with an empty ProductInfo before the package checks; the name ks
        // and version 1.0 are those of the test app.
        KsAdSDK.init(app, new ProductInfo());
        assertEquals("ks", PackageUtil.getAppName());
        assertEquals("1.0", PackageUtil.getPkgVersionName(app, app.getPackageName()));
        assertTrue(PackageUtil.isPkgInstalled(app, app.getPackageName()));
        assertFalse(PackageUtil.isPkgInstalled(app, "com.example.absent"));
        PackageUtil.openApp(app, "com.example.absent");
        // Opening an app that is not installed starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
