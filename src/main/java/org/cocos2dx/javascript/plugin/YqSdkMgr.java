/*
 * Static bridge between the game's script side and the YqPlatform SDK: most methods log and
 * forward a single call, and the SDK's callbacks are relayed back to script through
 * ActivityMgr.runGL. Three static flags coordinate start-up. doInit registers the callbacks and
 * then initializes the SDK, sdkInitFinished marks that the main script has run, and startGame
 * boots the script at most once, and only if the main script has already run. An ad-channel result
 * is cached so that script can fetch it later with getAdChannelData.
 */
package org.cocos2dx.javascript.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.selvinex.sdk.YqPlatform;
import com.selvinex.sdk.YqSDK;
import com.selvinex.sdk.base.ISDKCallback;
import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.ActivityMgr;
import org.cocos2dx.javascript.bugly.BuglyExt;
import org.cocos2dx.javascript.entity.AdChannelDataModel;
import org.json.JSONArray;
import org.json.JSONObject;

public class YqSdkMgr {
    /**
     * Set by startGame or setInitFinished; once true, startGame returns at once and
     * sdkInitFinished reports "true".
     */
    private static boolean isInitFinished = false;
    /**
     * Becomes true on the first login callback; from then on, code 106 results are also forwarded
     * to script.
     */
    private static boolean isLogin = false;

    /**
     * 是否已执行主js
     */
    private static boolean isRunCocosMainJsFile = false;
    /**
     * Holds the last code 106 result from the default callback, overwritten by each new one; null
     * until the first one arrives.
     */
    public static AdChannelDataModel adChannelDataModel;


    /**
     * Binds the SDK to the activity first. If the SDK is unsupported, the callback gets code 1 and
     * no listeners are registered. Listeners are set before init, so results produced during init
     * reach them.
     */
    public static void doInit(Activity context, ISDKCallback callback) {
        YqLog.d("YqSdkMgr.java -> doInit");
        YqSDK.getInstance().setContext(context);
        if (!checkIsSupportSDK()) {
            callback.onResult(1, "");
            return;
        }
        initCallback();
        YqPlatform.getInstance().init(context, callback);
    }

    private static void initCallback() {
        YqPlatform.getInstance().listener().setDefaultCallback((code, msg) -> {
            // Code 106 carries ad-channel data: it is always cached but forwarded only after
            // login, and it never falls through to the general case below.
            if (code == 106) {
                adChannelDataModel = new AdChannelDataModel(code, msg);
                if (isLogin) {
                    ActivityMgr.runGL("OnSdkResultReturn", String.valueOf(code), msg);
                }
                return;
            }
            // Other codes are forwarded only after sdkInitFinished has marked the main script as
            // run; earlier ones are dropped.
            if (isRunCocosMainJsFile) {
                ActivityMgr.runGL("OnSdkResultReturn", String.valueOf(code), msg);
            }
        });
        YqPlatform.getInstance().listener().setLoginCallback((code, msg) -> {
            // Marks login before forwarding, so later code 106 results reach script too.
            isLogin = true;
            ActivityMgr.runGL("loginReturn", msg);
        });
        YqPlatform.getInstance().listener().setLogoutCallback((code, msg) -> {
            ActivityMgr.runGL("logoutReturn");
        });
        YqPlatform.getInstance().listener().setPayResultCallback((code, msg) -> {
            ActivityMgr.runGL("sdkVipReturn", msg);
        });
        // Switch-account results use the same script entry as the default callback, with the code
        // passed as a string.
        YqPlatform.getInstance().listener().setSwitchAccountCallback((code, msg) -> {
            ActivityMgr.runGL("OnSdkResultReturn", String.valueOf(code), msg);
        });
        YqPlatform.getInstance().listener().setQueryProductsCallback((code, msg) -> {
            ActivityMgr.runGL("queryProductsReturn", msg);
        });
        // Real-name results are only logged and are not sent to script.
        YqPlatform.getInstance().listener().setRealNameResultCallback((code, msg) -> {
            YqLog.d(msg);
        });
    }

    /**
     * Exceptions from the SDK are only logged; the outcome arrives through the switch-account
     * callback.
     */
    public static void switchAccount() {
        YqLog.d("YqSdkMgr.java -> switchAccount");
        try {
            YqPlatform.getInstance().switchLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAgreement() {
        YqLog.d("YqSdkMgr.java -> openAgreement");
        YqPlatform.getInstance().openAgreement();
    }

    public static void openRegister() {
        YqLog.d("YqSdkMgr.java -> openRegister");
        YqPlatform.getInstance().openRegister();
    }

    /**
     * Any Throwable from the SDK, including linkage errors, counts as unsupported.
     */
    public static boolean checkIsSupportSDK() {
        YqLog.d("YqSdkMgr.java -> checkIsSupportSDK");
        try {
            return YqPlatform.getInstance().checkIsSupportSDK();
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    public static void login() {
        YqLog.d("YqSdkMgr.java -> login -> ");
        try {
            YqPlatform.getInstance().login();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void faq() {
        YqLog.d("YqSdkMgr.java -> faq");
        YqPlatform.getInstance().faq();
    }


    public static void openLink(String url) {
        YqLog.d("YqSdkMgr.java -> openLink -> " + url);
        YqPlatform.getInstance().openLink(url);
    }

    public static void quitGame() {
        YqLog.d("YqSdkMgr.java -> quitGame");
        YqPlatform.getInstance().exit();
    }

    /**
     * The payment outcome comes back through the pay-result callback as sdkVipReturn.
     */
    public static void sdkVip(String payData) {
        YqLog.d("YqSdkMgr.java -> sdkVip");
        try {
            YqPlatform.getInstance().pay(payData);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void submitExtraData(String data) {
        YqLog.d("YqSdkMgr.java -> submitExtraData");
        YqPlatform.getInstance().submitExtraData(data);
    }

    public static void realName() {
        YqLog.d("YqSdkMgr.java -> realName");
        YqPlatform.getInstance().realNameRegister();
    }

    public static void queryAntiAddiction() {
        YqLog.d("YqSdkMgr.java -> queryAntiAddiction");
        YqPlatform.getInstance().queryAntiAddiction();
    }

    public static void showBBS() {
        YqLog.d("YqSdkMgr.java -> showBBS");
        YqPlatform.getInstance().showBbs();
    }

    public static void showGift() {
        YqLog.d("YqSdkMgr.java -> showGift");
        YqPlatform.getInstance().showGift();
    }

    public static void bindPhone() {
        YqLog.d("YqSdkMgr.java -> bindPhone");
        YqPlatform.getInstance().bindPhone();
    }

    public static void share(String shareData) {
        YqLog.d("YqSdkMgr.java -> shar");
        YqPlatform.getInstance().share(shareData);
    }

    public static void destroy() {
        YqLog.d("YqSdkMgr.java -> destroy");
        YqPlatform.getInstance().destroy();
    }

    public static void showAgeIcon() {
        // Uses the same SDK entry as performFeature, with a fixed feature name and isResult set to
        // true.
        YqPlatform.getInstance().performFeature(true, new String[]{"age_appropriate_icon"});
    }

    public static void showAgeAppropriate() {
        YqPlatform.getInstance().performFeature(false, new String[]{"showAgeAppropriate"});
    }


    public static void setLanguage(String language) {
        YqPlatform.getInstance().setLanguage(language);
    }


    public static void channelInfo() {
        YqPlatform.getInstance().channelInfo();
    }

    /**
     * Expects JSON such as {"method":"m","data":"d","isResult":true}. A missing or empty method
     * does nothing, data defaults to null, and malformed JSON is only logged.
     */
    public static void performFeature(String json) {
        try {
            YqLog.d(json);
            JSONObject jsonObject = new JSONObject(json);
            String funName = jsonObject.optString("method", "");
            if (TextUtils.isEmpty(funName)) {
                return;
            }
            String data = jsonObject.optString("data", null);
            YqLog.d(data);
            // Forwards [method, data], with isResult defaulting to false.
            YqPlatform.getInstance().performFeature(jsonObject.optBoolean("isResult", false), new String[]{funName, data});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAccountCenter() {
        YqPlatform.getInstance().ShowUserCenter();
    }

    public static void sqSDKGetButtonList() {
        YqPlatform.getInstance().sqSDKGetButtonList();
    }

    public static void validateIntegration() {
        YqPlatform.getInstance().validateIntegration();
    }


    public static void showAd() {
        YqPlatform.getInstance().showAd();
    }

    public static void setAdUserId(String userId) {
        YqPlatform.getInstance().setAdUserId(userId);
    }

    public static void setDynamicUserId(String userId) {
        YqPlatform.getInstance().setDynamicUserId(userId);
    }

    public static void isVideoAvailable() {
        YqPlatform.getInstance().isVideoAvailable();
    }

    public static void initAd() {
        YqPlatform.getInstance().initAd();
    }

    public static void loadVideo() {
        YqPlatform.getInstance().loadVideo();
    }

    /**
     * Runs at most once while isInitFinished stays false. It boots the script only when the main
     * script is already marked as run.
     */
    public static void startGame() {
        if (isInitFinished) {
            return;
        }
        isInitFinished = true;
        try {
            if (isRunCocosMainJsFile) {
                ActivityMgr.runOnGLThread("window.boot()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the main script as run and returns isInitFinished as "true" or "false". "true" means
     * the flag was set earlier by startGame or setInitFinished, before this mark existed, so
     * startGame did not call window.boot().
     */
    public static String sdkInitFinished() {
        YqLog.d("YqSdkMgr.java -> sdkInitFinished");
        isRunCocosMainJsFile = true;
        return String.valueOf(isInitFinished);
    }


    public static void queryProducts(String jsonStr, String callback) {
        Log.e("===", "queryProducts:callback: " + callback);
        Log.e("===", "queryProducts:jsonStr: " + jsonStr);

        // These defaults are what the SDK receives if parsing fails early: type -1 and null
        // products.
        int type = -1;
        List<String> products = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing or non-numeric type leaves type at -1; the products are still read.
            type = jsonObject.optInt("type", -1);
            JSONArray jsonArray = jsonObject.optJSONArray("products");
            // Without a products array nothing is queried, and the SDK is never called from here.
            if (jsonArray == null) {
                return;
            }
            products = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry is read as a string, with "" for a missing entry.
                products.add(jsonArray.optString(i, ""));
            }
        } catch (Exception e) {
            BuglyExt.postException(e);
            e.printStackTrace();
        }
        // Still called after a parse error, e.g. with type -1 and null products when jsonStr is
        // not JSON.
        YqPlatform.getInstance().queryProducts(type, products, callback);
    }

    /**
     * Maps the SDK's answer to 1 or 0.
     */
    public static int isSupportMethod(String funName) {
        return YqPlatform.getInstance().isSupportMethod(funName) ? 1 : 0;
    }

    public static String getAdPlatform() {
        YqLog.i("YqSdkMgr  getAdPlatform");
        return YqPlatform.getInstance().getAdPlatform();
    }

    public static void showV2Ad(String appkey) {
        YqPlatform.getInstance().showV2Ad(appkey);
    }

    public static void initV2Ad(String appkey) {
        YqPlatform.getInstance().initV2Ad(appkey);
    }
    /**
     * 返回支持的方法名，以逗号分隔
     */
    public static String supportMethod() {
        // A fixed list that does not depend on isSupportMethod; it is returned joined without
        // spaces, as "switchAccount,openAgreement,checkIsSupportSDK,...".
        List<String> supportedMethods = new ArrayList<>();
        supportedMethods.add("switchAccount");
        supportedMethods.add("openAgreement");

        supportedMethods.add("checkIsSupportSDK");
        supportedMethods.add("login");
        supportedMethods.add("faq");
        supportedMethods.add("openLink");
        supportedMethods.add("quitGame");
        supportedMethods.add("sdkVip");
        supportedMethods.add("submitExtraData");
        supportedMethods.add("realName");
        supportedMethods.add("showBBS");
        supportedMethods.add("showGift");
        supportedMethods.add("share");
        supportedMethods.add("showAgeIcon");
        supportedMethods.add("showAgeAppropriate");
        supportedMethods.add("performFeature");

        supportedMethods.add("queryProducts");
        supportedMethods.add("channelInfo");
        supportedMethods.add("setPersonalizedAd");
        supportedMethods.add("getAdChannelData");
        supportedMethods.add("openAppStore");

        supportedMethods.add("sqSDKGetButtonList");
        supportedMethods.add("getFeedbackState");

        return TextUtils.join(",", supportedMethods);
    }

    /**
     * Lets callers set or reset the flag directly; setting it to false lets startGame run again.
     */
    public static void setInitFinished(boolean isInitFinished) {
        YqSdkMgr.isInitFinished = isInitFinished;
    }

    public static void setPersonalizedAd(boolean personalizedAd) {
        YqPlatform.getInstance().setPersonalizedAd(personalizedAd);
    }

    public static boolean getPersonalizedAd() {
        return YqPlatform.getInstance().getPersonalizedAd();
    }

    public static void openAppStore() {
        YqPlatform.getInstance().openAppStore();
    }

    /**
     * Returns the cached code 106 result as JSON such as {"code":106,"data":"..."}, or an empty
     * string before any has arrived.
     */
    public static String getAdChannelData() {
        if (adChannelDataModel != null) {
            return adChannelDataModel.toString();
        }
        return "";
    }
    public static void getFeedbackState() {
        YqPlatform.getInstance().getFeedbackState();
    }

    /**
     * Reads manifest meta-data by key, returning an empty string when the value is null or empty.
     */
    public static String metaData(String key) {
        String metaData = SDKTools.getMetaData(ActivityMgr.getApplicationContext(), key);
        if (TextUtils.isEmpty(metaData)) {
            return "";
        }
        return metaData;
    }

    public static void bindLogin(String loginType) {
        YqPlatform.getInstance().bindLogin(loginType);
    }
    public static boolean hashLogin() {
        return YqPlatform.getInstance().hashLogin();
    }
    public static void startLoginView() {
        YqPlatform.getInstance().startLoginView();
    }

}
