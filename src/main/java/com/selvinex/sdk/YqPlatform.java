/*
 * A singleton that picks the user and pay implementations on first use and forwards game calls to
 * them. Loading reads meta-data through the activity held by YqSDK. YqSDK must therefore have that
 * activity before any call except listener(), sdk(), hashLogin() and the four pass-through
 * getters, which never load. The one Listener instance both dispatches result codes and keeps the
 * login flag that hashLogin reads, so callbacks set on it survive for the platform's lifetime.
 */
package com.selvinex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.selvinex.sdk.base.ISDKCallback;
import com.selvinex.sdk.impl.SimpleDefaultPay;
import com.selvinex.sdk.impl.SimpleDefaultUser;
import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

import java.util.List;

/**
 * The facade the game's bridge talks to. Calls go to the user plug-in (pay to the pay plug-in),
 * named by the meta-data keys "YqSDK.UserPlugin" and "YqSDK.PayPlugin"; without them the
 * framework defaults answer. Results come back through listener().
 */
public class YqPlatform {
    private static final String TAG = "YqPlatform";
    private static YqPlatform instance;

    /**
     * Created together with the platform, so callbacks set before init are kept. As an inner class
     * it writes this platform's hasLogin.
     */
    private final Listener listener = new Listener();
    /**
     * Stays null until loadPlugins runs. Its being non-null is what marks both plug-ins as loaded.
     */
    private SimpleDefaultUser user;
    private SimpleDefaultPay pay;
    /**
     * True only when the created user object is a SimpleDefaultUser; a missing key or any other
     * object, including null, leaves it false.
     */
    private boolean supportSDK;
    private boolean hasLogin;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized YqPlatform getInstance() {
        if (instance == null) {
            instance = new YqPlatform();
        }
        return instance;
    }

    /**
     * Loads the plug-ins once, with the activity set on YqSDK.
     */
    private synchronized void loadPlugins() {
        // A later call returns here without reading meta-data or creating plug-ins again.
        if (user != null) {
            return;
        }
        // The activity comes from YqSDK, not from init's argument, so YqSDK must hold it before
        // the first forwarded call.
        Activity activity = YqSDK.getInstance().getContext();
        Object userPlugin = SDKTools.newInstance(SDKTools.getMetaData(activity, "YqSDK.UserPlugin"), activity);
        // A user plug-in that is not a SimpleDefaultUser is replaced by the framework default, and
        // supportSDK records which one was kept.
        supportSDK = userPlugin instanceof SimpleDefaultUser;
        user = supportSDK ? (SimpleDefaultUser) userPlugin : new SimpleDefaultUser();
        Object payPlugin = SDKTools.newInstance(SDKTools.getMetaData(activity, "YqSDK.PayPlugin"), activity);
        // The pay plug-in falls back the same way but sets no flag, so supportSDK reflects the
        // user plug-in alone.
        pay = payPlugin instanceof SimpleDefaultPay ? (SimpleDefaultPay) payPlugin : new SimpleDefaultPay();
        YqLog.d(TAG, "plugins: " + user.getClass().getName() + ", " + pay.getClass().getName());
    }

    /**
     * Every forwarding method goes through this or pay(), so whichever game call comes first
     * triggers the load.
     */
    private SimpleDefaultUser user() {
        loadPlugins();
        return user;
    }

    private SimpleDefaultPay pay() {
        loadPlugins();
        return pay;
    }

    /**
     * callback receives the init results (codes 1 and 2).
     */
    public void init(Activity activity, ISDKCallback callback) {
        // The callback is stored before initSDK runs, so an init result reported during initSDK
        // already finds it.
        listener.setInitCallback(callback);
        user().initSDK(activity);
    }

    public Listener listener() {
        return listener;
    }

    public YqSDK sdk() {
        return YqSDK.getInstance();
    }

    /**
     * Whether a channel user plug-in is configured and loads.
     */
    public boolean checkIsSupportSDK() {
        // Forces the load, so the answer holds even if no other call has been made yet.
        loadPlugins();
        return supportSDK;
    }

    /**
     * True after a login success (code 4) until the next logout (code 8).
     */
    public boolean hashLogin() {
        return hasLogin;
    }

    // These run while the activity is built or attached, so they return their input untouched.
    public Resources getResources(Resources resources) {
        return resources;
    }

    public ClassLoader getClassLoader(ClassLoader classLoader) {
        return classLoader;
    }

    public AssetManager getAssets(AssetManager assets) {
        return assets;
    }

    public Context attachBaseContext(Context base) {
        return base;
    }

    /**
     * Only pay goes to the pay plug-in; every other forwarding method targets the user plug-in.
     */
    public void pay(String payData) {
        pay().pay(payData);
    }

    public void login() {
        user().login();
    }

    public void switchLogin() {
        user().switchLogin();
    }

    public void openAgreement() {
        user().openAgreement();
    }

    public void openRegister() {
        user().openRegister();
    }

    public void faq() {
        user().faq();
    }

    public void openLink(String url) {
        user().openLink(url);
    }

    public void exit() {
        user().exit();
    }

    public void submitExtraData(String data) {
        user().submitExtraData(data);
    }

    public void share(String shareData) {
        user().share(shareData);
    }

    public void setLanguage(String language) {
        user().setLanguage(language);
    }

    public void ShowUserCenter() {
        user().ShowUserCenter();
    }

    public void validateIntegration() {
        user().validateIntegration();
    }

    public void showAd() {
        user().showAd();
    }

    public void setAdUserId(String userId) {
        user().setAdUserId(userId);
    }

    public void setDynamicUserId(String userId) {
        user().setDynamicUserId(userId);
    }

    public boolean isVideoAvailable() {
        return user().isVideoAvailable();
    }

    public void initAd() {
        user().initAd();
    }

    public void loadVideo() {
        user().loadVideo();
    }

    public void queryProducts(int type, List<String> products, String tag) {
        user().queryProducts(type, products, tag);
    }

    public boolean isSupportMethod(String methodName) {
        return user().isSupportMethod(methodName);
    }

    public String getAdPlatform() {
        return user().getAdPlatform();
    }

    public void showV2Ad(String extra) {
        user().showV2Ad(extra);
    }

    public void initV2Ad(String extra) {
        user().initV2Ad(extra);
    }

    public void openAppStore() {
        user().openAppStore();
    }

    public void getFeedbackState() {
        user().getFeedbackState();
    }

    public void performFeature(boolean isResult, String... args) {
        user().performFeature(isResult, args);
    }

    public int checkSelfPermission(Context context, String permission) {
        return user().checkSelfPermission(context, permission);
    }

    public void startRequestPermission(Activity activity, String[] permissions, int requestCode) {
        user().startRequestPermission(activity, permissions, requestCode);
    }

    public void realNameRegister() {
        user().realNameRegister();
    }

    public void queryAntiAddiction() {
        user().queryAntiAddiction();
    }

    public void showBbs() {
        user().showBbs();
    }

    public void showGift() {
        user().showGift();
    }

    public void bindPhone() {
        user().bindPhone();
    }

    public void destroy() {
        user().destroy();
    }

    public void channelInfo() {
        user().channelInfo();
    }

    public void sqSDKGetButtonList() {
        user().sqSDKGetButtonList();
    }

    public void setPersonalizedAd(boolean personalizedAd) {
        user().setPersonalizedAd(personalizedAd);
    }

    public boolean getPersonalizedAd() {
        return user().getPersonalizedAd();
    }

    public void bindLogin(String loginType) {
        user().bindLogin(loginType);
    }

    public void startLoginView() {
        user().startLoginView();
    }

    /**
     * Routes each result code to the callback set for it, or to the default callback when none is
     * set: 1/2 init, 4/5 login, 8 logout, 10/11 pay, 102/103 product query, anything else default.
     * The switch-account and real-name callbacks are only stored: no plug-in reports a code for them.
     */
    public class Listener {
        /**
         * Each field stays null until its setter runs, and a null field sends its codes to
         * defaultCallback instead.
         */
        private ISDKCallback initCallback;
        private ISDKCallback defaultCallback;
        private ISDKCallback loginCallback;
        private ISDKCallback logoutCallback;
        private ISDKCallback payResultCallback;
        private ISDKCallback switchAccountCallback;
        private ISDKCallback queryProductsCallback;
        private ISDKCallback realNameResultCallback;

        /**
         * This setter is package-private, so outside this package the init callback can only be
         * set by passing it to init.
         */
        void setInitCallback(ISDKCallback callback) {
            initCallback = callback;
        }

        public void setDefaultCallback(ISDKCallback callback) {
            defaultCallback = callback;
        }

        public void setLoginCallback(ISDKCallback callback) {
            loginCallback = callback;
        }

        public void setLogoutCallback(ISDKCallback callback) {
            logoutCallback = callback;
        }

        public void setPayResultCallback(ISDKCallback callback) {
            payResultCallback = callback;
        }

        public void setSwitchAccountCallback(ISDKCallback callback) {
            switchAccountCallback = callback;
        }

        public void setQueryProductsCallback(ISDKCallback callback) {
            queryProductsCallback = callback;
        }

        public void setRealNameResultCallback(ISDKCallback callback) {
            realNameResultCallback = callback;
        }

        public void onResult(int code, String msg) {
            ISDKCallback callback;
            // For example, code 5 leaves hasLogin unchanged and goes to loginCallback. Code 4 with
            // no loginCallback still sets hasLogin, then falls through to defaultCallback.
            switch (code) {
                case 1:
                case 2:
                    callback = initCallback;
                    break;
                case 4:
                    // The flag changes before any callback runs, and even when none exists, so
                    // hashLogin already reads true inside the login callback; code 8 clears it the
                    // same way.
                    hasLogin = true;
                    callback = loginCallback;
                    break;
                case 5:
                    callback = loginCallback;
                    break;
                case 8:
                    hasLogin = false;
                    callback = logoutCallback;
                    break;
                case 10:
                case 11:
                    callback = payResultCallback;
                    break;
                case 102:
                case 103:
                    callback = queryProductsCallback;
                    break;
                default:
                    // Codes outside the list, such as 3 or 9, go straight to the default callback.
                    callback = null;
            }
            if (callback == null) {
                callback = defaultCallback;
            }
            // With neither callback set, the result is only logged and then dropped; it is not
            // kept for a setter called later.
            if (callback == null) {
                YqLog.d(TAG, "no callback for code " + code + ": " + msg);
                return;
            }
            // Runs on the caller's thread, because onResult makes no thread switch.
            callback.onResult(code, msg);
        }
    }
}
