/*
 * Gives callers one lazily created shared object whose methods pass support calls unchanged to
 * HelpshiftHelper.INSTANCE, which BbtSdkApplication initialises at startup. These calls cover
 * breadcrumbs, language, the event listener, unread-count requests and the conversation and FAQ
 * screens. The class holds no state besides the singleton itself.
 */
package com.qualazo.android.sdk;

import android.app.Activity;

import com.qualazo.android.sdk.thirdsdk.HelpshiftHelper;
import com.helpshift.HelpshiftEventsListener;

import java.util.Map;

public class HelpshiftManager {

    private static HelpshiftManager instance;

    public static HelpshiftManager getInstance() {
        // The lock is taken only while instance is still null, and the inner check keeps a second
        // thread from replacing an instance made while it waited.
        if (null == instance) {
            synchronized (HelpshiftManager.class) {
                if (null == instance) {
                    instance = new HelpshiftManager();
                }
            }
        }
        return instance;
    }

    public void clearBreadCrumbs() {
        HelpshiftHelper.INSTANCE.clearBreadCrumbs();
    }

    public void leaveBreadCrumb(String breadCrumb) {
        HelpshiftHelper.INSTANCE.leaveBreadCrumb(breadCrumb);
    }

    /**
     * The method returns nothing, so any count must come back by a route other than this call.
     */
    public void requestUnreadMessageCount(boolean isAsync) {
        HelpshiftHelper.INSTANCE.requestUnreadMessageCount(isAsync);
    }

    public void setLanguage(String language) {
        HelpshiftHelper.INSTANCE.setLanguage(language);
    }

    public void setListener(HelpshiftEventsListener listener) {
        HelpshiftHelper.INSTANCE.setListener(listener);
    }

    /**
     * The options map is handed on as-is; the FAQ methods below take the same map plus a publish
     * id or slug.
     */
    public void showConversation(Activity activity, Map<String, Object> map) {
        HelpshiftHelper.INSTANCE.showConversation(activity, map);
    }

    public void showFAQSection(Activity activity, String publishId, Map<String, Object> map) {
        HelpshiftHelper.INSTANCE.showFAQSection(activity, publishId, map);
    }

    public void showFAQs(Activity activity, Map<String, Object> map) {
        HelpshiftHelper.INSTANCE.showFAQs(activity, map);
    }

    public void showSingleFAQ(Activity activity, String slug, Map<String, Object> map) {
        HelpshiftHelper.INSTANCE.showSingleFAQ(activity, slug, map);
    }
}
