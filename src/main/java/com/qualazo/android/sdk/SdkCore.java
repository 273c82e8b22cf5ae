package com.qualazo.android.sdk;

import android.app.Activity;
import android.content.Context;

import com.qualazo.android.sdk.bean.QGUserBindInfo;
import com.qualazo.android.sdk.bean.QGUserData;
import com.qualazo.android.sdk.listener.BBTFeedbackListener;
import com.qualazo.android.sdk.model.QGUserHolder;
import com.qualazo.android.sdk.thirdsdk.AppsFlyerManager;
import com.qualazo.android.sdk.user.activity.TrashAccountActivity;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

import account.LoginTypeStore;
import app.share.ShareUtils;
import event.UserInfoUpdateEvent;
import heartbeat.HeartbeatHelper;
import heartbeat.HttpUtils;
import host.PayHost;
import session.CustomerServiceManager;
import session.QGDataManager;

/**
 * The running SDK's state: context, game and current screens, the callbacks the game registered,
 * and the session operations the SDK's own screens call. The one instance is a BbtGameManager,
 * which adds the game-facing API.
 */
public class SdkCore {

    public static final SdkCore instance = new BbtGameManager();

    /**
     * The gift page from the init config; null hides the gift entry.
     */
    public static String giftUrl;
    /**
     * The role last reported by the game.
     */
    public static String roleId;

    protected Context context;
    protected HostUrl hostUrl;
    protected boolean debug;
    protected BBTFeedbackListener feedbackListener;
    private WeakReference<Activity> gameActivity = new WeakReference<>(null);
    private WeakReference<Activity> sdkActivity = new WeakReference<>(null);
    private WeakReference<PayHost.Callback> payHostCallback = new WeakReference<>(null);
    private BbtGameManager.QGPaymentCallback payCallback;
    private BbtGameManager.UserBindCallback userBindCallback;
    private BbtGameManager.NewUserListener newUserListener;
    private int switchAccountType;

    public static SdkCore getInstance() {
        return instance;
    }

    public static SdkCore instance() {
        return instance;
    }

    /**
     * The application context; null before init.
     */
    public Context getContext() {
        return context;
    }

    /**
     * The server addresses read at init; null before init.
     */
    public HostUrl getHostUrl() {
        return hostUrl;
    }

    public Activity getGameActivity() {
        return gameActivity.get();
    }

    protected void setGameActivity(Activity activity) {
        gameActivity = new WeakReference<>(activity);
        if (context == null) {
            context = activity.getApplicationContext();
        }
    }

    /**
     * The SDK screen registered last while it is open, otherwise the game activity.
     */
    public Activity currentActivity() {
        Activity activity = sdkActivity.get();
        if (activity == null || activity.isFinishing()) {
            activity = gameActivity.get();
        }
        return activity;
    }

    public void register(Activity activity) {
        sdkActivity = new WeakReference<>(activity);
    }

    public void unregister(Activity activity) {
        if (sdkActivity.get() == activity) {
            sdkActivity = new WeakReference<>(null);
        }
    }

    public SDKConfig getSdkConfig() {
        return SDKConfig.instance;
    }

    public SDKConfig getConfig() {
        return getSdkConfig();
    }

    /**
     * The product code given to init.
     */
    public String getChannel() {
        return QGDataManager.INSTANCE.getChannel();
    }

    protected void setPayCallback(BbtGameManager.QGPaymentCallback callback) {
        payCallback = callback;
    }

    /**
     * The callback of the pay call in progress.
     */
    public BbtGameManager.QGPaymentCallback payCallback() {
        return payCallback;
    }

    public BbtGameManager.UserBindCallback getUserBindCallback() {
        return userBindCallback;
    }

    public BbtGameManager.UserBindCallback getBindListener() {
        return getUserBindCallback();
    }

    public void setUserBindCallback(BbtGameManager.UserBindCallback callback) {
        userBindCallback = callback;
    }

    public BbtGameManager.NewUserListener getNewUserListener() {
        return newUserListener;
    }

    public void setNewUserListener(BbtGameManager.NewUserListener listener) {
        newUserListener = listener;
    }

    public QGUserData getUserInfo() {
        return QGDataManager.INSTANCE.buildUserData();
    }

    public QGUserBindInfo getBindInfo() {
        return QGDataManager.INSTANCE.buildBindInfo();
    }

    /**
     * Hands a login result to the game. On success (1) the session starts: heartbeat, AppsFlyer
     * login, and the rating and feedback states are fetched.
     */
    public void updateUserHolder(QGUserHolder holder) {
        QGUserData user = QGDataManager.INSTANCE.buildUserData();
        if (holder.getStateCode() == 1) {
            QGDataManager.INSTANCE.setLoggedIn(true);
            if (user != null) {
                AppsFlyerManager.getInstance().loginSuccess(user.getUid(), user.getToken(), user.getUserName(), user.getOpenType());
            }
            HeartbeatHelper.INSTANCE.start();
            HttpUtils.fetchMarkingState();
            HttpUtils.fetchFeedbackState(feedbackListener);
        }
        if (CustomerServiceManager.sdkCallback != null) {
            CustomerServiceManager.sdkCallback.onLoginFinished(user, holder);
        }
    }

    /**
     * Ends the session: user, token, saved login and heartbeat are dropped, SDK screens close
     * ("action.logout") and the game is told.
     */
    public void logout(Activity activity) {
        QGDataManager.INSTANCE.clear();
        QGDataManager.INSTANCE.setToken(null);
        LoginTypeStore.INSTANCE.clear();
        roleId = null;
        HeartbeatHelper.INSTANCE.stop();
        EventBus.getDefault().post(new UserInfoUpdateEvent("action.logout"));
        if (CustomerServiceManager.sdkCallback != null) {
            CustomerServiceManager.sdkCallback.onLogout();
        }
    }

    public void handleLoginReset(Activity activity) {
        logout(activity);
    }

    /**
     * The type is reserved; every switch is a logout, after which the game logs in again.
     */
    public void switchAccount(int type) {
        logout(getGameActivity());
    }

    public int getSwitchAccountType() {
        return switchAccountType;
    }

    public void showTrashAccount(Activity activity, boolean forKorea) {
        TrashAccountActivity.start(activity, forKorea);
    }

    /**
     * The SDK has no screen animations, so screens change without one.
     */
    public void applyTransition(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Kept weakly; the loading dialog tells it when it is dismissed.
     */
    public void addPayHostCallback(PayHost.Callback callback) {
        payHostCallback = new WeakReference<>(callback);
    }

    public PayHost.Callback getPayHostCallback() {
        return payHostCallback.get();
    }

    /**
     * Shares the role's game link through the system share sheet (Facebook among the targets).
     */
    public void shareToFacebook(Activity activity, String serverId, String roleId) {
        String link = (hostUrl == null ? "" : hostUrl.baseHost) + "/share?server_id=" + (serverId == null ? "" : serverId)
                + "&role_id=" + (roleId == null ? "" : roleId);
        ShareUtils.shareContent(activity, link, null);
    }
}
