/*
 * Keeps at most one full-screen splash ImageView in a static field and adds or removes it over the
 * activity's content on the UI thread. Both methods post to the UI thread, so a show followed by a
 * hide runs in that order.
 */
package org.cocos2dx.javascript.device;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selvinex.sdk.utils.ResUtil;

public class SplashHelper {
    private static ImageView sSplashBgImageView;

    public static void showSplash(Activity activity) {
        activity.runOnUiThread(() -> {
            try {
                // Repeated shows do nothing while an overlay exists.
                if (sSplashBgImageView == null) {
                    ResUtil.init(activity);
                    sSplashBgImageView = new ImageView(activity);
                    sSplashBgImageView.setImageResource(ResUtil.getDrawable("splash_slogan_with_bg"));
                    sSplashBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // addContentView layers the image over the existing content, and FIT_XY
                    // stretches it to fill.
                    activity.addContentView(sSplashBgImageView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public static void hideSplash(Activity activity) {
        activity.runOnUiThread(() -> {
            // Checked here, after any showSplash task posted before, and once per posted task.
            if (sSplashBgImageView == null) return;
            if (sSplashBgImageView.getParent() != null) {
                sSplashBgImageView.setVisibility(View.GONE);
                ((ViewGroup) sSplashBgImageView.getParent()).removeView(sSplashBgImageView);
                // Cleared only when the view was attached, so the next showSplash builds a fresh
                // overlay.
                sSplashBgImageView = null;
            }
        });
    }
}
