package com.qualazo.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.ProductDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qualazo.android.sdk.activity.AgreementActivity;
import com.qualazo.android.sdk.activity.HWWebViewActivity;
import com.qualazo.android.sdk.bean.QGOrderInfo;
import com.qualazo.android.sdk.bean.QGRoleInfo;
import com.qualazo.android.sdk.bean.QGUserBindInfo;
import com.qualazo.android.sdk.bean.QGUserData;
import com.qualazo.android.sdk.firebase.HWFirebaseManager;
import com.qualazo.android.sdk.http.bean.FeedbackBean;
import com.qualazo.android.sdk.listener.BBTFeedbackListener;
import com.qualazo.android.sdk.listener.MarkingListener;
import com.qualazo.android.sdk.listener.QueryGoogleSkuV5Listener;
import com.qualazo.android.sdk.listener.ShareCallBack;
import com.qualazo.android.sdk.login.HWLoginActivity;
import com.qualazo.android.sdk.marking.bean.MarkingBean;
import com.qualazo.android.sdk.model.QGUserHolder;
import com.qualazo.android.sdk.pay.activity.PayStartActivity;
import com.qualazo.android.sdk.thirdsdk.AppsFlyerManager;
import com.qualazo.android.sdk.thirdsdk.EventConstant;
import com.qualazo.android.sdk.user.activity.UserCenterActivity;
import com.qualazo.android.sdk.utils.log.BBTLog;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import account.AccountFeatureFlags;
import account.LoginTypeStore;
import analytics.Analytics;
import app.pay.model.BillingHelper;
import app.pay.model.OrderManager;
import app.share.AgreementStore;
import app.share.MetaDataReader;
import app.share.ShareUtils;
import heartbeat.ApiClient;
import heartbeat.ApiException;
import heartbeat.HeartbeatHelper;
import heartbeat.HttpUtils;
import heartbeat.ResultCallback;
import kotlin.Unit;
import login.ActivityResultHelper;
import login.UserApi;
import session.CustomerServiceManager;
import session.QGDataManager;

/**
 * The SDK API the game calls. It is the same object as SdkCore.getInstance().
 */
public class BbtGameManager extends SdkCore {

    private static final int REQUEST_PUSH_PERMISSION = 9001;
    private static final int REQUEST_WRITE_PERMISSION = 9002;

    /**
     * The server config's ad switch; ads stay off until the init config allows them.
     */
    private boolean adSwitch;

    public static BbtGameManager getInstance() {
        return (BbtGameManager) instance;
    }

    /**
     * Told of init, login, logout and Google subscription results.
     */
    public interface SDKCallback {
        void onGooglePlaySub(String goodsId, String sdkOrder, boolean autoRenewing, boolean acknowledged);

        void onLoginFinished(QGUserData userData, QGUserHolder userHolder);

        void onInitFinished(boolean isSuccess);

        void onLogout();
    }

    public interface CustomerServiceCallback {
        void onCustomerServiceClicked();
    }

    public interface QGPaymentCallback {
        void onPaySuccess(String orderId, String orderNo, String goodsId, String extraParam);

        void onPayFailed(String orderId, String orderNo, String goodsId);

        void onPayCancel(String orderId, String orderNo, String goodsId);
    }

    public interface UserBindCallback {
        void onBindInfoChanged(String uid, boolean isLoggedIn, QGUserBindInfo info);

        void onexitUserCenter();
    }

    public interface NewUserListener {
        void succeed(String uid, String userName);
    }

    public interface PreRegisterListener {
        void onCheckSuccess();
    }

    public interface CheckThirdLoginListener {
        void onSameAccount();

        void onAnotherAccount();

        void onError(String msg);

        void onCancel();
    }

    /**
     * Uses the debug hosts and turns on the SDK's logs.
     */
    public void openDebug() {
        debug = true;
        BBTLog.setDebugMod(true);
        if (hostUrl != null) {
            ApiClient.baseUrl = hostUrl.baseHostDebug;
        }
    }

    public void setSdkConfig(SDKConfig config) {
        SDKConfig.instance = config;
    }

    /**
     * Starts the SDK: reads the server address (meta-data BBT_HOST), starts push, attribution and
     * the pre-registration check, then loads the server's init config. The callback's
     * onInitFinished tells whether that worked.
     */
    public void init(Activity activity, String productCode, SDKCallback callback) {
        context = activity.getApplicationContext();
        setGameActivity(activity);
        CustomerServiceManager.sdkCallback = callback;
        QGDataManager.INSTANCE.setChannel(productCode == null ? "" : productCode);

        String host = MetaDataReader.getString(context, "BBT_HOST");
        HostUrl url = new HostUrl();
        url.baseHost = host;
        url.payHost = host;
        url.dataHost = host;
        url.baseHostDebug = host;
        url.payHostDebug = host;
        url.dataHostDebug = host;
        hostUrl = url;
        ApiClient.baseUrl = debug ? url.baseHostDebug : url.baseHost;
        Analytics.logEvent(EventConstant.INIT_START, null);

        HWFirebaseManager.getInstance(context);
        AppsFlyerManager.getInstance().init(activity);
        BillingHelper.INSTANCE.checkPreRegistration(context);

        HttpUtils.postWithRetry(context, "/api/system/init", new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                if (data == null) {
                    onFailed(new ApiException(-999, "init data is empty"));
                    return;
                }
                QGDataManager.INSTANCE.setConfig(AccountFeatureFlags.Companion.parse(data));
                String gift = data.optString("giftUrl");
                giftUrl = TextUtils.isEmpty(gift) ? null : gift;
                adSwitch = data.optBoolean("adSwitch", true);
                // The feedback record starts empty; the server's feedback pages and read states are
                // copied into it.
                if (QGDataManager.INSTANCE.getFeedback() == null) {
                    QGDataManager.INSTANCE.setFeedback(new FeedbackBean("", "", 0));
                }
                fetchFeedbackPages();
                Analytics.logEvent(EventConstant.INIT_SUCCESS, null);
                callback.onInitFinished(true);
            }

            @Override
            public void onFailed(ApiException error) {
                Analytics.logEvent(EventConstant.INIT_FAIL, error.getMsg());
                callback.onInitFinished(false);
            }
        });
    }

    /**
     * Keeps the feedback pages the server names; without a feedback page, customer service is
     * Helpshift.
     */
    private void fetchFeedbackPages() {
        HttpUtils.postAsync("/sdk/v1/feedback/readstatus", null, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                FeedbackBean feedback = QGDataManager.INSTANCE.getFeedback();
                if (data != null && feedback != null) {
                    feedback.setFeedback_url(data.optString("feedback_url"));
                    feedback.setDelete_url(data.optString("delete_url"));
                }
            }

            @Override
            public void onFailed(ApiException error) {
                BBTLog.e("feedback pages: " + error.getMsg());
            }
        });
    }

    public void onCreate(Activity activity) {
        setGameActivity(activity);
    }

    /**
     * The game activity's lifecycle needs nothing more from the SDK.
     */
    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * Results of bind sign-ins started from the game activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultHelper.INSTANCE.handleActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void setCustomerServiceCallback(CustomerServiceCallback callback) {
        CustomerServiceManager.setListener(callback);
    }

    /**
     * Told the feedback read state each time the SDK refreshes it (after every login).
     */
    public void setFeedbackListener(BBTFeedbackListener listener) {
        feedbackListener = listener;
    }

    public void getFeedbackState(BBTFeedbackListener listener) {
        HttpUtils.fetchFeedbackState(listener);
    }

    /**
     * Logs in with the saved token when there is one (and auto-login is allowed), otherwise opens
     * the login screen, after the agreement screen until the player has accepted it.
     */
    public void login(Activity activity) {
        AppsFlyerManager.getInstance().callLogin();
        LoginTypeStore.SavedLogin saved = LoginTypeStore.INSTANCE.getSavedLogin();
        if (saved == null || getSdkConfig().noAutoLogin()) {
            openLoginScreen(activity);
            return;
        }
        Analytics.logEvent(EventConstant.LOGIN_CLICK_AUTO, null);
        QGDataManager.INSTANCE.setToken(saved.getToken());
        UserApi.INSTANCE.loginAuto(saved.getToken(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                updateUserHolder(new QGUserHolder(1, null));
            }

            @Override
            public void onFailed(ApiException error) {
                openLoginScreen(activity);
            }
        });
    }

    private void openLoginScreen(Activity activity) {
        if (AgreementStore.INSTANCE.loadAgreed(activity)) {
            HWLoginActivity.Companion.start(activity, false);
        } else {
            AgreementActivity.Companion.start(activity);
        }
    }

    /**
     * This SDK has no floating button; the account centre opens through enterUserCenter.
     */
    public void showFloatView(Activity activity) {
    }

    /**
     * Asks for the notification permission (Android 13 and later).
     */
    public void requestPushPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PUSH_PERMISSION);
        }
    }

    /**
     * Asks for storage writes, which only Android 9 and earlier need.
     */
    public void requestWriteExternalPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        }
    }

    public void enterUserCenter(Activity activity) {
        UserCenterActivity.Companion.launch(activity);
    }

    /**
     * Opens the feedback page when the server gave one, otherwise a Helpshift conversation.
     */
    public void openCustomer() {
        Activity activity = currentActivity();
        if (activity == null) {
            return;
        }
        FeedbackBean feedback = QGDataManager.INSTANCE.getFeedback();
        if (feedback != null && !TextUtils.isEmpty(feedback.getFeedback_url())) {
            HWWebViewActivity.openActivityByUrl(activity, "", feedback.getFeedback_url());
        } else {
            HelpshiftManager.getInstance().showConversation(activity, new HashMap<>());
        }
    }

    /**
     * Sets the language of the SDK's screens and of customer service, e.g. "en", "zh-Hant".
     */
    public void setAppLanguage(Activity activity, String lang) {
        Locale locale = Locale.forLanguageTag(lang);
        Locale.setDefault(locale);
        for (Resources res : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        HelpshiftManager.getInstance().setLanguage(lang);
    }

    public void queryGoogleSkuV5(List<String> skuList, QueryGoogleSkuV5Listener listener) {
        // No list (the game's JSON gave none readable) asks for no product, which billing answers as a failure.
        BillingHelper.INSTANCE.queryProductDetailsList(context, skuList == null ? new ArrayList<>() : skuList, (ok, list, msg) -> {
            listener.onResult(ok, new ArrayList<>(list), msg);
            return Unit.INSTANCE;
        });
    }

    /**
     * Shares a title with an image: imgPath is a web address (or empty for text only) or a file
     * on the device.
     */
    public void share(Activity activity, String title, String imgPath, ShareCallBack callBack) {
        if (TextUtils.isEmpty(imgPath) || imgPath.startsWith("http")) {
            ShareUtils.shareImageUrl(activity, title, imgPath, callBack);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        ShareUtils.shareImage(activity, title, bitmap, callBack);
        if (bitmap != null) {
            callBack.onSuccess();
        }
    }

    public void postGameRegister(String eventName) {
        AppsFlyerManager.getInstance().appsFlyerEvent(eventName, null);
        Analytics.logEvent(eventName, null);
    }

    public void postGameLogin() {
        Map<String, Object> values = new HashMap<>();
        QGUserData user = QGDataManager.INSTANCE.buildUserData();
        values.put("uid", user == null ? "" : user.getUid());
        AppsFlyerManager.getInstance().appsFlyerEvent("af_login", values);
        Analytics.logEvent("game_login", null);
    }

    /**
     * Sends the event to AppsFlyer and Firebase Analytics.
     */
    public void postEventAfAndFire(String eventName, Map<String, Object> values) {
        AppsFlyerManager.getInstance().appsFlyerEvent(eventName, values);
        Bundle bundle = new Bundle();
        if (values != null) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                bundle.putString(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }

    public void postEventAf(String eventName, Map<String, Object> values) {
        AppsFlyerManager.getInstance().appsFlyerEvent(eventName, values);
    }

    /**
     * Sends the event to the publisher's own data host.
     */
    public void postEventPH(String eventName, HashMap<String, Object> values) {
        Analytics.logEvent(eventName, values);
    }

    public void postTutorialComplete(String eventName) {
        AppsFlyerManager.getInstance().completeTutorial(true);
    }

    /**
     * Keeps the game's role, which the heartbeat then reports to the server every minute, and
     * tells AppsFlyer.
     */
    public void submitRoleInfo(QGRoleInfo roleInfo) {
        QGDataManager.INSTANCE.setRoleInfo(roleInfo);
        roleId = roleInfo.getRoleId();
        context.getSharedPreferences("FB_info", Context.MODE_PRIVATE).edit()
                .putString("roleId", roleInfo.getRoleId())
                .putString("serverId", roleInfo.getServerId())
                .apply();
        QGUserData user = QGDataManager.INSTANCE.buildUserData();
        AppsFlyerManager.getInstance().updateRoleInfo(user == null ? "" : user.getUid(), roleInfo.getRoleId(),
                roleInfo.getRoleName(), roleInfo.getRoleLevel(), roleInfo.getServerId(), roleInfo.getServerName(),
                roleInfo.getRoleBalance(), roleInfo.getVipLevel(), "");
        HeartbeatHelper.INSTANCE.start();
    }

    /**
     * Opens the pay screen for the order; the callback gets the outcome.
     */
    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, QGPaymentCallback callback) {
        setPayCallback(callback);
        Analytics.logEvent(EventConstant.PAY_START, null);
        OrderManager.getInstance().initOrder(activity, orderInfo, roleInfo);
        PayStartActivity.start(activity);
    }

    /**
     * Opens the store page when the server's rating state asks for a rating: 1 opened, 0 not
     * asked, 2 no app could open the page.
     */
    public void openMarking(Activity activity, MarkingListener listener) {
        MarkingBean marking = QGDataManager.INSTANCE.getMarking();
        if (marking == null || marking.getShow() != 1) {
            listener.markingFinish(0);
            return;
        }
        String url = marking.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = "market://details?id=" + activity.getPackageName();
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            listener.markingFinish(1);
        } catch (ActivityNotFoundException e) {
            listener.markingFinish(2);
        }
    }

    public boolean showAd() {
        return adSwitch;
    }

    /**
     * Opens the questionnaire page of the server for the player and role.
     */
    public void openQuestionnaire(Activity activity, QGRoleInfo roleInfo, String id) {
        QGUserData user = QGDataManager.INSTANCE.buildUserData();
        String url = hostUrl.baseHost + "/questionnaire?id=" + encode(id)
                + "&uid=" + encode(user == null ? null : user.getUid())
                + "&role_id=" + encode(roleInfo == null ? null : roleInfo.getRoleId())
                + "&server_id=" + encode(roleInfo == null ? null : roleInfo.getServerId());
        HWWebViewActivity.openActivityByUrl(activity, "", url);
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
