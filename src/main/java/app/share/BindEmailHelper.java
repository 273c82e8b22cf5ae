/*
 * Routes a bind request: open type "1" goes to the email-binding path here, and any other type is
 * passed unchanged to ActivityResultHelper.openBind. The email path first marks the session as
 * logged out. On cancel it reports the current uid and bind info to the registered bind listener.
 * Otherwise it starts the binding activity for a result.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;

import com.qualazo.android.sdk.SdkCore;
import com.qualazo.android.sdk.activity.BindEmailActivity;
import com.qualazo.android.sdk.bean.QGUserBindInfo;

import login.ActivityResultHelper;
import session.QGDataManager;

public class BindEmailHelper {
    public static void bindEmail(Activity activity, boolean isCancel, String openType) {
        if ("1".equals(openType)) {
            openBindEmail(activity, isCancel);
        } else {
            ActivityResultHelper.INSTANCE.openBind(activity, isCancel, openType);
        }
    }

    /**
     * 打开绑定邮箱
     *
     * @param activity 父页面
     * @param isCancel 是否主动取消
     */
    private static void openBindEmail(Activity activity, boolean isCancel) {
        //清除当前已登录状态
        QGDataManager.INSTANCE.setLoggedIn(false);
        Intent i = new Intent(activity, BindEmailActivity.class);
        if (isCancel) {
            if (SdkCore.getInstance().getBindListener() != null) {
                String uid = SdkCore.getInstance().getUserInfo().getUid();
                QGUserBindInfo bindInfo = SdkCore.getInstance().getBindInfo();
                SdkCore.getInstance().getBindListener().onBindInfoChanged(uid, true, bindInfo);
            }
        } else {
            i.putExtra("type", "bind");
            i.putExtra("openType", "1");
            // Request code 507 is how the caller's onActivityResult recognises the result of this
            // launch.
            activity.startActivityForResult(i, 507);
        }
    }
}
