package com.selvinex.sdk.utils;

import android.content.Context;

import app.share.ResourceUtils;

/**
 * Resource ids by name in the app package. init must run first.
 */
public class ResUtil {
    private static Context context;

    /**
     * Keeps the application context (the given one while the application is still attaching). A
     * null context leaves the stored one unchanged.
     */
    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    private static int getIdentifier(String name, String type) {
        return ResourceUtils.getResourceId(context, type, name);
    }

    public static int getDrawable(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getString(String name) {
        return getIdentifier(name, "string");
    }

    /**
     * The yq_dialog_text_* names its callers pass are string resources.
     */
    public static int getId(String name) {
        return getString(name);
    }
}
