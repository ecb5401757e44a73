/*
 * Adapts a Unity player view to screens with a display cutout by moving it into a padded
 * FrameLayout. adapetNotchtool records the orientation and checks for a notch. On Android 9+ it
 * posts a task that reads the cutout's left inset; on older versions it rebuilds the layout at
 * once. Both routes end in _adapetNotchtool and onDrawLayout. The static orientation and inset
 * fields are shared across these calls, so the orientation must be stored before the layout is
 * drawn. The other public methods detect notches or clear window flags through vendor reflection
 * or system features, and a missing vendor class leads to false or no change rather than an
 * exception.
 */
package com.dalvatia.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 刘海手机界面适配
 */
public class NotchAdaptUtil {

    private static String TAG = "hippo_sdk: " + NotchAdaptUtil.class.getSimpleName();

    /**
     * Selects which edge onDrawLayout pads: the top in vertical mode, the left edge in every other
     * case.
     */
    public static final int ORIENTATION_HORIZONTAL = 1;
    public static final int ORIENTATION_VERTICAL = 2;

    //  for huawei
    public static final int FLAG_NOTCH_SUPPORT = 0x00000100;
    /**
     * These bits are passed unchanged to the reflective flag-clearing calls in setXiaomiDontNotch
     * and setHuaweiDontNotch.
     */
    public static final int FLAG_NOTCH_PORTRAIT = 0x00000200;
    public static final int FLAG_NOTCH_HORIZONTAL = 0x00000400;

    // default 横屏
    private static int currentOrientation = ORIENTATION_HORIZONTAL;

    /**
     * Left safe inset in pixels, written only by the posted task in getNotchHeight. It stays 0
     * until a cutout is read, and once set it is reused by every later layout pass in this
     * process.
     */
    private static int paddingLeft = 0;

    /**
     * Stores the orientation before anything else, because onDrawLayout may run later from a
     * posted task and reads the shared field then. On screens without a notch the recorded
     * orientation still changes, but the view hierarchy is left untouched.
     */
    public static void adapetNotchtool(Activity activity, UnityPlayer player, int orientation) {
        currentOrientation = orientation;

        if (!hasNotchInScreen(activity)) {
            Log.e(TAG, "It is not notch screen.");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getNotchHeight(activity, player);
        } else {
            _adapetNotchtool(activity, player);
        }
    }

    /**
     * Landscape overload, matching the field's default orientation.
     */
    public static void adapetNotchtool(Activity activity, UnityPlayer player) {
        adapetNotchtool(activity, player, ORIENTATION_HORIZONTAL);
    }

    /**
     * Chooses the padding in this order: stored left inset, then status bar height, then a fixed
     * 89 pixels. Example: with an inset of 0 and a status bar of 63 pixels, the player gets 63
     * pixels of padding.
     */
    private static void _adapetNotchtool(Activity activity, UnityPlayer player) {
        int statusHeight = getStatusBarHeight(activity);

        // 低于 Android 9 时只适配已知厂商
        boolean shouldAdapt = false;
        // Below Android 9 only the brands in the list are adapted. Lowercasing the brand first
        // lets different capitalisations match.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            String brand = Build.BRAND;
            String brandLower = brand.toLowerCase();
            Log.i(TAG, "生产厂商 = " + brandLower);
            if (brandLower.equals("xiaomi") || brandLower.equals("huawei") || brandLower.equals("honor") || brandLower.equals("vivo") || brandLower.equals("oppo")) {
                shouldAdapt = true;
            }
        } else {
            // Reached on Android 9+ only from getNotchHeight after a cutout was found, so
            // adaptation is not filtered by brand here.
            shouldAdapt = true;
        }

        // 重新创建容器，给 UnityPlayer 留出刘海的边距

        if (shouldAdapt) {
            if (paddingLeft != 0) {
                onDrawLayout(activity, player, paddingLeft);
            } else if (statusHeight != 0) {
                onDrawLayout(activity, player, statusHeight);
            }
            else{
                // 取不到尺寸时使用固定值
                onDrawLayout(activity, player, 89);
            }
        }
    }

    /**
     * The player must leave its old parent first, because a view can have only one parent and
     * addView would otherwise throw. The new frame replaces the whole content view, so other views
     * in the old hierarchy are dropped. On a repeated call the player leaves the previous frame,
     * so frames are replaced rather than nested. requestFocus gives input back to the player after
     * the swap.
     */
    private static void onDrawLayout(Activity activity, UnityPlayer player, int paddingSize) {
        Log.i(TAG, "NotchAdaptUtil redraw, orientation:" + currentOrientation + ", size:" + paddingSize);
        ViewGroup playerParent = (ViewGroup) player.getParent();
        playerParent.removeView(player);

        FrameLayout fl = new FrameLayout(activity);
        if (currentOrientation == ORIENTATION_VERTICAL) {
            // 竖屏
            fl.setPadding(0, paddingSize, 0, 0);
        } else {
            // 横屏
            fl.setPadding(paddingSize, 0, 0, 0);
        }
        fl.addView(player);
        activity.setContentView(fl);
        player.requestFocus();
    }

    /**
     * Uses post() so the insets are read after the decor view is attached; before that
     * getRootWindowInsets gives nothing to measure. When no cutout is reported, nothing changes
     * and the layout is not rebuilt.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static void getNotchHeight(Activity activity, final UnityPlayer unityPlayer) {
        final View decorView = activity.getWindow().getDecorView();
        Log.i(TAG, "try to getNotchHeight ...");
        decorView.post(new Runnable() {
            @Override
            public void run() {
                DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                if (cutout != null) {
                    // Only the left inset is kept. If it is 0, _adapetNotchtool falls back to the
                    // status bar height.
                    paddingLeft = cutout.getSafeInsetLeft();
                    Log.d(TAG, "安全区域距离屏幕左边的距离2 SafeInsetLeft: ==" + paddingLeft);

                    _adapetNotchtool(activity, unityPlayer);
                }
            }
        });
    }


    /**
     * 获取状态栏高度，取不到时返回0
     */
    private static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        Resources resources = context.getResources();
        // Looks up the framework dimension by name. getIdentifier returns 0 when no such resource
        // exists, which is why the code tests for a value greater than 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * 判断是否是小米刘海屏
     */
    public static boolean isXiaomiNotchScreen(Activity activity) {
        // Loads the hidden SystemProperties class by reflection and treats a property value of 1
        // as a notch. Any other value, the default 0 when the property is unset, or any failure
        // gives false. The outer catch also absorbs Errors such as a failed class link.
        try {
            try {
                ClassLoader cl = activity.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class systemProperties = cl.loadClass("android.os.SystemProperties");
                Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
                // getInt is static, so the receiver object passed to invoke is ignored.
                return (int) getInt.invoke(systemProperties, "ro.miui.notch", 0) == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * Acts only on Android 8+ when the property check reports a notch. It clears the two flag bits
     * through a hidden Window method found by reflection, and any failure is only printed.
     */
    public static void setXiaomiDontNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isXiaomiNotchScreen(activity)) {
            try {
                Method clearExtraFlags = Window.class.getMethod("clearExtraFlags", int.class);
                if (!clearExtraFlags.isAccessible())
                    clearExtraFlags.setAccessible(true);
                clearExtraFlags.invoke(activity.getWindow(), FLAG_NOTCH_SUPPORT | FLAG_NOTCH_HORIZONTAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 判断是否是华为刘海屏
     *
     */
    public static boolean isHuaweiNotchScreen(Activity activity) {
        // Loads a vendor utility class through the activity's class loader and calls its static
        // hasNotchInScreen. Each failure type is logged separately and gives false; other
        // Throwables give false silently.
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class<?> huaWeiNotchClass = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = huaWeiNotchClass.getMethod("hasNotchInScreen");
            return (boolean) hasNotchInScreen.invoke(huaWeiNotchClass);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchAtHuawei Exception");
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * Wraps the window's current LayoutParams in a vendor LayoutParamsEx object and calls
     * clearHwFlags on it with FLAG_NOTCH_SUPPORT. Each reflection failure is logged and swallowed,
     * so the method does not throw.
     */
    public static void setHuaweiDontNotch(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isHuaweiNotchScreen(activity)) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            try {
                Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
                Object layoutParamsExObj = con.newInstance(layoutParams);
                Method method = layoutParamsExCls.getMethod("clearHwFlags", int.class);
                method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "hw add notch screen flag api error");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "hw add notch screen flag api error");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "hw add notch screen flag api error");
            } catch (InstantiationException e) {
                Log.e(TAG, "hw add notch screen flag api error");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "hw add notch screen flag api error");
            } catch (Exception e) {
                Log.e(TAG, "other Exception");
            }
        }
    }

    /**
     * 判断是否是VIVO刘海屏
     *
     */
    public static boolean isVivoNotchScreen(Activity activity) {
        // Calls a static feature query on a vendor class with the argument 0x20. A missing class
        // or method gives false.
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) isFeatureSupport.invoke(ftFeature, 0x20);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchAtVivo Exception");
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * Delegates after its own check; setOppoVivoDontNotch then repeats its version and device
     * check before changing anything.
     */
    public static void setVivoDontNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isVivoNotchScreen(activity)) {
            setOppoVivoDontNotch(activity);
        }
    }

    /**
     * 判断是否是OPPO刘海屏
     */
    public static boolean isOppoNotchScreen(Activity activity) {
        // Reads notch support as a declared system feature, so no reflection is involved.
        boolean hasNotch = activity.getPackageManager()
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        Log.i(TAG, "isOppoNotchScreen:" + hasNotch);
        return hasNotch;
    }

    public static void setOppoDontNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isOppoNotchScreen(activity)) {
            Log.i(TAG, "try to hide opop or vivo notch.");
            setOppoVivoDontNotch(activity);
        }
    }

    /**
     * 设置 oppoDontNotch，并把 meta-data 中的最大宽高比设为 1.86
     */
    @SuppressLint("ResourceAsColor")
    public static void setOppoVivoDontNotch(Activity activity) {
        // Lays content out under the status bar, paints that bar black, and writes the max aspect
        // value into the metaData of the fetched ApplicationInfo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !isOppoNotchScreen(activity)) {
            return;
        }
        Log.i(TAG, "try to setup opop or vivo notch:");

        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.BLACK);

        ApplicationInfo info = null;
        try {
            info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Unlike the reflection failures above, a missing ApplicationInfo is reported to the
        // caller as an IllegalArgumentException.
        if (null == info) {
            throw new IllegalArgumentException(" get application info = null, has no meta data! ");
        }
        info.metaData.putString("android.max_aspect", "1.86");
    }

    /**
     * 通过系统API判断屏幕是否为刘海屏。Android P以上
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public static boolean isNotchScreen(Window window) {
        // Null insets mean the decor view is not attached yet, so the answer is false rather than
        // unknown.
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return false;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();

        return displayCutout != null && displayCutout.getBoundingRects() != null;
    }

    /**
     * 判断刘海屏
     */
    public static boolean hasNotchInScreen(Activity activity) {
        // android post 9.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android 9+ a reported cutout settles the answer. When insets are not available
            // yet, or no cutout is reported, the manufacturer checks below still run, so vendor
            // APIs can also report true on 9+.
            if (activity.getWindow().getDecorView().getRootWindowInsets() != null
                    && activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
                return true;
            }
        }

        // A null or empty manufacturer gives false. Matching is case-insensitive, and any
        // manufacturer outside the four listed gives false.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null || "".equals(manufacturer)) {
            return false;
        }
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            return hasNotchHw(activity);
        } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return hasNotchXiaoMi(activity);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            return hasNotchOPPO(activity);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            return hasNotchVIVO(activity);
        } else {
            return false;
        }
    }

    /**
     * VIVO是否为刘海屏, 使用反射调用系统隐藏API判断是否刘海屏
     */
    private static boolean hasNotchVIVO(Activity activity) {
        // Same query as isVivoNotchScreen, but the class comes from Class.forName and failures are
        // printed rather than logged.
        try {
            Class ftFeature = Class.forName("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) isFeatureSupport.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * OPPO是否为刘海屏
     */
    private static boolean hasNotchOPPO(Activity activity) {
        // Same feature check as isOppoNotchScreen, without the log line.
        try {
            PackageManager packageManager = activity.getPackageManager();
            return packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 小米刘海屏判断.
     */
    private static boolean hasNotchXiaoMi(Activity activity) {
        // Same property read as isXiaomiNotchScreen, but the class comes from Class.forName and
        // only Exceptions are caught.
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            return (int) getInt.invoke(systemProperties, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 华为刘海屏判断
     */
    private static boolean hasNotchHw(Activity activity) {
        // Same call as isHuaweiNotchScreen, but any Exception silently gives false with no log.
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) hasNotchInScreen.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
        }
        return false;
    }
}
