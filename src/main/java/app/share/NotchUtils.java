/*
 * Detects a screen notch or cutout and gives related sizes. On API 28 and later, hasNotch first
 * reads cutout bounding rects from the window insets. If that finds nothing, it runs a check
 * chosen by Build.MANUFACTURER, or for any other maker reads a framework string resource. The
 * reflective checks catch lookup failures and answer false. getNotchHeight turns the yes-or-no
 * answer into a fixed height.
 */
package app.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.List;

// 获取刘海屏或异形屏信息
public class NotchUtils {

    /**
     * The height is a fixed 28 dp whenever a notch is found, not the measured cutout; at density
     * 2.75, WindowUtils.dp2px gives (int)(77 + 0.5) = 77 px.
     */
    public static int getNotchHeight(Activity activity) {
        if (hasNotch(activity)) {
            return WindowUtils.dp2px(activity.getApplicationContext(), 28);
        } else {
            return 0;
        }
    }

    private static boolean hasCutoutResource(Activity activity){
        try {
            boolean ret = false;
            int resourceId = 0;
            String value = null;
            Resources resources = activity.getResources();
            // getIdentifier returns 0 when the framework defines no such resource, which leaves
            // value null and so reports no cutout.
            resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            if (resourceId > 0) {
                value = resources.getString(resourceId);
            }
            if (value == null || TextUtils.isEmpty(value)) {
                ret = false;
            } else {
                ret = true;
            }
            return ret;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * 华为是否有刘海屏
     */
    private static boolean hasHuaweiNotch(Activity context) {
        try {
            ClassLoader cl = context.getClassLoader();
            // On devices without this class, loadClass throws and the catch turns that into false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 判断oppo是否有刘海屏
     */
    private static boolean hasOppoNotch(Activity context) {
        // Asks the package manager for a feature flag declared by the system image; no reflection
        // is involved.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断vivo是否有刘海屏
     */

    private static boolean hasVivoNotch(Activity context) {
        boolean ret = false;
        try {
            Class FtFeature = Class.forName("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            // Any reflection failure is printed and leaves ret at false.
            ret = (boolean) method.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean hasXiaomiNotch(Activity context) {
        boolean ret = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            // getMethod matches exact parameter types, so the primitive int.class is needed to
            // find getInt(String, int).
            typeArgs[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = "ro.miui.notch";
            // The default 0 comes back when the property is unset, so only a value of exactly 1
            // reports a notch.
            valueArgs[1] = 0;
            ret = ((int) get.invoke(SystemProperties, valueArgs) == 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断是否存在刘海屏
     */
    public static boolean hasNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = activity.getWindow().getDecorView();
            // Root insets are null until the decor view is attached to a window; in that case the
            // code falls through to the manufacturer checks.
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                if (cutout != null) {
                    List<Rect> rects = cutout.getBoundingRects();
                    for (Rect rect:rects){
                        Log.e("notch","cutout.getSafeInsetTop():"+cutout.getSafeInsetTop()+", cutout.getSafeInsetBottom():"+cutout.getSafeInsetBottom()+", cutout.getSafeInsetLeft():"+cutout.getSafeInsetLeft()+", cutout.getSafeInsetRight():"+cutout.getSafeInsetRight()+", cutout.rects:"+rect);
                    }
                    // An empty rect list does not return false; like a missing cutout, it falls
                    // through to the manufacturer checks.
                    if ( rects.size() > 0) {
                        return true;
                    }
                }
            }
        }
        String phoneType = Build.MANUFACTURER;
        if (TextUtils.isEmpty(phoneType)) {
            return false;
        }
        if (phoneType.equalsIgnoreCase("HUAWEI") || phoneType.equalsIgnoreCase("HONOR")) {
            return hasHuaweiNotch(activity);
        } else if (phoneType.equalsIgnoreCase("xiaomi")) {
            return hasXiaomiNotch(activity);
        } else if (phoneType.equalsIgnoreCase("oppo") || phoneType.equalsIgnoreCase("realme")) {
            return hasOppoNotch(activity);
        } else if (phoneType.equalsIgnoreCase("vivo")) {
            return hasVivoNotch(activity);
        } else {
            return hasCutoutResource(activity);
        }
    }

    /**
     * The status bar height in pixels, 0 when the platform does not define it.
     */
    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

}
