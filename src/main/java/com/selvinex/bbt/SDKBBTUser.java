/*
 * User plugin that turns each account, support, permission and ad call into a call on the
 * SDKBBTTools singleton. A few calls are answered here instead. Permission checks and requests go
 * to AndroidX helpers, and file URIs come from FileProvider. showAccountCenter and getAdPlatform
 * return fixed values. isSupportMethod compares a name against a list built at construction time.
 */
package com.selvinex.bbt;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.selvinex.sdk.YqSDK;
import com.selvinex.sdk.base.plugin.IAdVideoListener;
import com.selvinex.sdk.impl.SimpleDefaultUser;
import java.util.Arrays;
import com.selvinex.sdk.utils.YqLog;

import java.io.File;
import java.util.List;

public class SDKBBTUser extends SimpleDefaultUser implements IAdVideoListener {

    private final String[] pays = {"pay"};
    /**
     * Joins the names from getDeclaredMethodNames for this class with "pay". So
     * isSupportMethod("pay") is true even though this class declares no pay method. Field
     * initializers run before the constructor body, so the list is ready before any call.
     */
    private final String[] supportedMethods = mergeArraysUsingList(getDeclaredMethodNames(SDKBBTUser.class),pays);

    public SDKBBTUser(Activity activity){
        YqLog.d("user plugin create...");
    }
    public SDKBBTUser(){
        // Passes the SDK's context through to the Activity constructor, which only logs.
        this(YqSDK.getInstance().getContext());
    }

    @Override
    public void initSDK(Activity activity) {
        try
        {
            // Any exception thrown during setup is printed and swallowed, so the caller gets no
            // sign that initialization failed.
            SDKBBTTools.getInstance().initSDK(activity);
    	}
    	catch (Exception ex)
    	{
			ex.printStackTrace();
    	}
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Exact, case-sensitive match by linear search over the list built at construction.
        return Arrays.asList(supportedMethods).contains(methodName);
    }

    @Override
    public Uri getUriForFile(Activity activity, String authority, File file) {
       // The authority must match a FileProvider declared in the manifest. Otherwise FileProvider
       // throws IllegalArgumentException.
       return FileProvider.getUriForFile(activity,authority,file);
    }

    @Override
    public void openAppStore() {
        SDKBBTTools.getInstance().openAppStore();
    }

    /**
     * 判断有无权限
     */
    @Override
    public int checkSelfPermission(Context context , String permission) {
        // Below API 23, permissions are granted at install time. PermissionChecker is used there
        // and can also report app-op denials.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, permission);
        } else {
            return PermissionChecker.checkSelfPermission(context, permission);
        }
    }

    /**
     * 开启权限请求
     */
    @Override
    public void startRequestPermission(Activity activity , String[] permissions , int code) {
        // The outcome comes back later through the activity's onRequestPermissionsResult, tagged
        // with the same code.
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    @Override
    public void login() {
        SDKBBTTools.getInstance().login();
    }

    @Override
    public void switchLogin() {
        SDKBBTTools.getInstance().switchLogin();
    }

    @Override
    public void logout() {
        SDKBBTTools.getInstance().logout();
    }

    @Override
    public void ShowUserCenter() {
       SDKBBTTools.getInstance().ShowUserCenter();
    }

    @Override
    public void faq(String extraData) {
        SDKBBTTools.getInstance().faq(extraData);
    }

    @Override
    public void faq() {
        // The no-argument form sends an empty string as the extra data.
        SDKBBTTools.getInstance().faq("");
    }

    @Override
    public void exit() {
        SDKBBTTools.getInstance().exit();
    }

    @Override
    public void openLink(String url) {
        SDKBBTTools.getInstance().openLink(url);
    }

    @Override
    public void setLanguage(String language) {
        SDKBBTTools.getInstance().setLanguage(language);
    }

    @Override
    public void queryProducts(int type, List<String> products, String tag) {
        SDKBBTTools.getInstance().queryProducts(type,products,tag);
    }

    @Override
    public void share(String shareData) {
        SDKBBTTools.getInstance().share(shareData);
    }

    @Override
    public void sqSDKPresentNaverSDKMainView() {
        SDKBBTTools.getInstance().sqSDKPresentNaverSDKMainView();
    }

    @Override
    public void submitExtraData(String data) {
        SDKBBTTools.getInstance().submitExtraData(data);
    }

    @Override
    public void openAgreement() {
        SDKBBTTools.getInstance().openAgreement();
    }

    @Override
    public void openRegister() {
        SDKBBTTools.getInstance().openRegister();
    }

    @Override
    public void getFeedbackState() {
        SDKBBTTools.getInstance().getFeedbackState();
    }

    @Override
    public void performFeature(boolean isResult,  String ...args) {
        YqLog.i("===performFeature:"+args);
        // Only args is forwarded, and isResult is not passed on.
        SDKBBTTools.getInstance().performFeature(args);
    }

    @Override
    public boolean showAccountCenter() {
        // Returns true without calling SDKBBTTools.
        return true;
    }

    @Override
    public void validateIntegration() {
        SDKBBTTools.getInstance().validateIntegration();
    }

    @Override
    public void showAd() {
        SDKBBTTools.getInstance().showAd();
    }

    @Override
    public void setAdUserId(String userId) {
        SDKBBTTools.getInstance().setAdUserId(userId);
    }

    @Override
    public void setDynamicUserId(String userId) {
        SDKBBTTools.getInstance().setDynamicUserId(userId);
    }

    @Override
    public boolean isVideoAvailable() {
        return SDKBBTTools.getInstance().isVideoAvailable();
    }

    @Override
    public void initAd() {
        SDKBBTTools.getInstance().initAd();
    }

    @Override
    public void loadVideo() {
        SDKBBTTools.getInstance().loadVideo();
    }

    @Override
    public String getAdPlatform() {
        // No platform name is reported from this plugin.
        return "";
    }

    @Override
    public void initV2Ad(String extra) {
        SDKBBTTools.getInstance().initV2Ad(extra);
    }

    @Override
    public void showV2Ad(String extra) {
        SDKBBTTools.getInstance().showV2Ad(extra);
    }
}
