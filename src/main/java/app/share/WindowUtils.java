/*
 * Window and text helpers: dp conversion, orientation, full-screen and cutout layout, and
 * clickable agreement text. enableDisplayCutout makes the status bar translucent and, on API 28
 * and later, lets content extend into the cutout. When SDKConfig enables immersive mode, it then
 * hides the system bars through setImmersiveMode. setAgreementText finds two marked titles in a
 * string resource and attaches an AgreementSpan, numbered 1 or 2, to each.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import agreement.AgreementSpan;

import androidx.core.content.ContextCompat;

import com.qualazo.android.sdk.R;

import com.qualazo.android.sdk.SDKConfig;

public final class WindowUtils {

    public static int dp2px(Context context, float dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 5 dp at
        // density 1.5 is 7.5 + 0.5 = 8.
        return (int) (dp * density + 0.5f);
    }

    public static void setImmersiveMode(Activity activity) {
        if (activity==null||activity.isDestroyed()){
            return;
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly before they hide again; the
        // LAYOUT flags keep content laid out full screen so it does not jump when they appear.
        int value = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(value);
    }


    public static boolean isLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = configuration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

    /**
     * 启用刘海屏全屏显示
     *
     * @param activity 目标页面
     */
    public static void enableDisplayCutout(Activity activity) {
        if (activity==null||activity.isDestroyed()){
            return;
        }
        // 获取Window对象
        Window window = activity.getWindow();
        // 设置状态栏半透明
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 获取LayoutParams对象
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 设置刘海区域显示模式
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // 将LayoutParams对象设置回Window对象
        window.setAttributes(lp);
        // Immersive mode is applied last, after the attributes are written back, and only when the
        // SDK config enables it.
        if (SDKConfig.getInstance().immersiveMode) {
            setImmersiveMode(activity);
        }
    }

    public static void setAgreementText(Activity activity, TextView tv) {
        SpannableStringBuilder spannableStringBuilder;
        String originalText = activity.getString(R.string.sdk_agreement_content2);
        // Two marker formats are handled: titles in 《》, kept in the displayed text, or titles
        // wrapped in @ signs, which are removed before display.
        if (originalText.contains("《")) {
            spannableStringBuilder = new SpannableStringBuilder(originalText);
            int pos1 = originalText.indexOf("《");
            int pos2 = originalText.indexOf("》");
            int pos3 = originalText.indexOf("《", pos1 + 1);
            int pos4 = originalText.indexOf("》", pos2 + 1);
            if (pos1 != -1) {
                // Each end is one past its closing bracket so the brackets are covered; in
                // "ab《X》c《Y》" the spans are 2 to 5 and 6 to 9.
                spannableStringBuilder.setSpan(new AgreementSpan(activity, 1, R.color.qg_agreement_service_and_policy_color_login), pos1, pos2 + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new AgreementSpan(activity, 2, R.color.qg_agreement_service_and_policy_color_login), pos3, pos4 + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            int pos1 = originalText.indexOf("@");
            int pos2 = originalText.indexOf("@", pos1 + 1);
            int pos3 = originalText.indexOf("@", pos2 + 1);
            int pos4 = originalText.indexOf("@", pos3 + 1);
            String newStr = originalText.replace("@", "");
            spannableStringBuilder = new SpannableStringBuilder(newStr);
            if (pos1 != -1) {
                // Removing the four @ shifts each index left by the @ signs before it, which the
                // offsets subtract. For "a@X@b@Y@" the markers are at 1, 3, 5 and 7. In "aXbY"
                // this gives spans 1 to 2 for X and 3 to min(4, 4) for Y.
                spannableStringBuilder.setSpan(new AgreementSpan(activity, 1, R.color.qg_agreement_service_and_policy_color_login), pos1, pos2 - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new AgreementSpan(activity, 2, R.color.qg_agreement_service_and_policy_color_login), pos3 - 2, Math.min(pos4 - 3, newStr.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // LinkMovementMethod delivers taps to the spans; the transparent highlight hides the
        // pressed-state color.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(ContextCompat.getColor(activity, android.R.color.transparent));
        tv.setText(spannableStringBuilder);
    }

}
