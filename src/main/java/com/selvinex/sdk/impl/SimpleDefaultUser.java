/*
 * Gives fallback behaviour for the user-side calls a channel plug-in may not override. Most
 * methods only log their own name through YqLog at debug level. A few do real work: the permission
 * helpers go through AndroidX, exit finishes the game activity held by YqSDK, and the
 * personalized-ad flag lives in a field. Two protected helpers let a subclass collect reflected
 * method names and join name arrays.
 */
package com.selvinex.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selvinex.sdk.YqSDK;
import com.selvinex.sdk.utils.YqLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user plug-in base. Its defaults apply where a channel plug-in has no override, and it is the
 * plug-in itself when no channel is configured: calls are logged as not supported, queries answer
 * false or "".
 */
public class SimpleDefaultUser {
    private static final String TAG = "SimpleDefaultUser";
    /**
     * Starts false; only setPersonalizedAd writes it and only getPersonalizedAd reads it in this
     * class.
     */
    private boolean personalizedAd;

    /**
     * Logs at debug level and returns nothing, so a game calling an unsupported method gets no
     * callback or error from here.
     */
    private void notSupported(String method) {
        YqLog.d(TAG, method + " not supported");
    }

    /**
     * The names of the methods cls declares itself.
     */
    protected String[] getDeclaredMethodNames(Class<?> cls) {
        // getDeclaredMethods covers public, protected and private methods of cls itself, not
        // inherited ones, in no set order; overloads repeat a name, e.g. both faq methods of this
        // class yield "faq" twice.
        Method[] methods = cls.getDeclaredMethods();
        String[] names = new String[methods.length];
        for (int i = 0; i < methods.length; i++) {
            names[i] = methods[i].getName();
        }
        return names;
    }

    /**
     * Keeps order and duplicates, first then second: {"a","b"} and {"b"} give {"a","b","b"}; a
     * null array throws from Arrays.asList.
     */
    protected String[] mergeArraysUsingList(String[] first, String[] second) {
        List<String> list = new ArrayList<>(Arrays.asList(first));
        list.addAll(Arrays.asList(second));
        return list.toArray(new String[0]);
    }

    public void initSDK(Activity activity) {
        notSupported("initSDK");
    }

    /**
     * Always false here, so a caller checking before invoking finds no method supported.
     */
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    /**
     * activity and authority are unused; the result is a file scheme Uri built straight from the
     * file's path.
     */
    public Uri getUriForFile(Activity activity, String authority, File file) {
        return Uri.fromFile(file);
    }

    public void openAppStore() {
        notSupported("openAppStore");
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED as ContextCompat reports it.
     */
    public int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * The outcome arrives later in the activity's onRequestPermissionsResult with this
     * requestCode, not through a return value.
     */
    public void startRequestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void login() {
        notSupported("login");
    }

    public void switchLogin() {
        notSupported("switchLogin");
    }

    public void logout() {
        notSupported("logout");
    }

    public void ShowUserCenter() {
        notSupported("ShowUserCenter");
    }

    public void faq(String extraData) {
        notSupported("faq");
    }

    public void faq() {
        notSupported("faq");
    }

    /**
     * Finishes the game activity.
     */
    public void exit() {
        // YqSDK holds the activity weakly, so before setContext or after the activity is collected
        // the call does nothing.
        Activity activity = YqSDK.getInstance().getContext();
        if (activity != null) {
            activity.finish();
        }
    }

    public void openLink(String url) {
        notSupported("openLink");
    }

    public void setLanguage(String language) {
        notSupported("setLanguage");
    }

    public void queryProducts(int type, List<String> products, String tag) {
        notSupported("queryProducts");
    }

    public void share(String shareData) {
        notSupported("share");
    }

    public void sqSDKPresentNaverSDKMainView() {
        notSupported("sqSDKPresentNaverSDKMainView");
    }

    public void submitExtraData(String data) {
        notSupported("submitExtraData");
    }

    public void openAgreement() {
        notSupported("openAgreement");
    }

    public void openRegister() {
        notSupported("openRegister");
    }

    public void getFeedbackState() {
        notSupported("getFeedbackState");
    }

    public void performFeature(boolean isResult, String... args) {
        notSupported("performFeature");
    }

    /**
     * false tells the caller no account center was shown.
     */
    public boolean showAccountCenter() {
        return false;
    }

    public void validateIntegration() {
        notSupported("validateIntegration");
    }

    public void showAd() {
        notSupported("showAd");
    }

    public void setAdUserId(String userId) {
        notSupported("setAdUserId");
    }

    public void setDynamicUserId(String userId) {
        notSupported("setDynamicUserId");
    }

    /**
     * false here, so a caller should not try showAd.
     */
    public boolean isVideoAvailable() {
        return false;
    }

    public void initAd() {
        notSupported("initAd");
    }

    public void loadVideo() {
        notSupported("loadVideo");
    }

    /**
     * An empty string rather than null when no ad platform is present.
     */
    public String getAdPlatform() {
        return "";
    }

    public void initV2Ad(String extra) {
        notSupported("initV2Ad");
    }

    public void showV2Ad(String extra) {
        notSupported("showV2Ad");
    }

    public void realNameRegister() {
        notSupported("realNameRegister");
    }

    public void queryAntiAddiction() {
        notSupported("queryAntiAddiction");
    }

    public void showBbs() {
        notSupported("showBbs");
    }

    public void showGift() {
        notSupported("showGift");
    }

    public void bindPhone() {
        notSupported("bindPhone");
    }

    public void destroy() {
        notSupported("destroy");
    }

    public void channelInfo() {
        notSupported("channelInfo");
    }

    public void sqSDKGetButtonList() {
        notSupported("sqSDKGetButtonList");
    }

    public void setPersonalizedAd(boolean personalizedAd) {
        this.personalizedAd = personalizedAd;
    }

    public boolean getPersonalizedAd() {
        return personalizedAd;
    }

    public void bindLogin(String loginType) {
        notSupported("bindLogin");
    }

    public void startLoginView() {
        notSupported("startLoginView");
    }
}
