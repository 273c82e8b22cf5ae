/*
 * Bridges a game's calls to the BbtGameManager SDK and its optional ad plugin, and reports every
 * outcome back through ReturnData as numeric result codes with text or JSON payloads. initSDK must
 * run first: it reads app metadata, configures and starts the manager, loads the ad plugin by
 * reflection and hooks Activity lifecycle forwarding. Login is gated on two static flags, so
 * whichever of login() and the init callback comes second starts the delayed login. Role data
 * given through submitExtraData or pay is kept in one shared QGRoleInfo that later payments and
 * questionnaires reuse.
 */
package com.selvinex.bbt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.ProductDetails;
import com.qualazo.android.sdk.BbtGameManager;
import com.qualazo.android.sdk.SDKConfig;
import com.qualazo.android.sdk.activity.HWWebViewActivity;
import com.qualazo.android.sdk.activity.YQUserTermsActivity;
import com.qualazo.android.sdk.bean.QGOrderInfo;
import com.qualazo.android.sdk.bean.QGRoleInfo;
import com.qualazo.android.sdk.bean.QGUserData;
import com.qualazo.android.sdk.listener.BBTFeedbackListener;
import com.qualazo.android.sdk.listener.MarkingListener;
import com.qualazo.android.sdk.listener.QueryGoogleSkuV5Listener;
import com.qualazo.android.sdk.listener.ShareCallBack;
import com.qualazo.android.sdk.model.QGUserHolder;
import com.qualazo.android.sdk.utils.log.BBTLog;
import com.google.gson.Gson;
import com.selvinex.sdk.YqSDK;
import com.selvinex.sdk.base.plugin.IAdVideoListener;
import com.selvinex.sdk.base.plugin.IAdVideoListenerLife;
import com.selvinex.sdk.impl.ActivityCallbackAdapter;
import com.selvinex.sdk.model.PHLoginModel;
import com.selvinex.sdk.model.PHPayModel;
import com.selvinex.sdk.model.ReturnData;
import com.selvinex.sdk.model.UserExtraData;
import com.selvinex.sdk.utils.ResUtil;
import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton and passed to the manager as its SDKCallback, so init, login,
 * logout and subscription events all arrive here.
 */
public class SDKBBTTools implements BbtGameManager.SDKCallback {

    private static final String TAG = SDKBBTTools.class.getName();
    /**
     * Created lazily on the first getInstance call and shared by every caller afterwards.
     */
    private static SDKBBTTools instance;
    /**
     * Set only by initAd; realInitAd does nothing until this is true, so onInitFinished starts ads
     * only if the game asked for them first.
     */
    private boolean isAdInit = false;
    private boolean isAdInitSuccess = false;//广告是否初始化成功
    /**
     * Set by initSDK and used by every later call; methods other than initSDK must not run before
     * it is set.
     */
    private Activity activity;
    private BbtGameManager sdkInstance;
    /**
     * Static and set in onInitFinished whether init succeeded or failed; login() reads it to
     * decide whether to log in now or wait.
     */
    private static boolean isInitFinished;
    /**
     * Static and set by login(); onInitFinished logs in only when it is true, and onLoginFinished
     * reports success only when it is true.
     */
    private static boolean isLoginUsed;
    /**
     * Text after the colon in the "appId" metadata value; it is used for manager init and copied
     * into the login model.
     */
    private String productCode;
    /**
     * Stays 0 when the "gameId" metadata is missing, badly formed or not an integer, because the
     * parse exception is caught.
     */
    private int gameId;

    /**
     * Created on the first pay call and reused for every later payment.
     */
    private PaymentCallback paymentCallback;
    /**
     * Filled by submitExtraData type 4 or by pay, and passed to pay and to the questionnaire; it
     * is null until one of them runs.
     */
    private QGRoleInfo roleInfo;
    /**
     * Stays null when the plugin class can't be loaded, which turns every ad method into a no-op.
     */
    private IAdVideoListener mIAdVideoListener = null;

    /**
     * Holds only the tag of the latest queryProducts call; the shared listener reads it when any
     * result arrives, so an earlier query that answers late reports the newer tag.
     */
    private String queryProductsTag = "";
    private String channel = ""; //渠道标识
    /**
     * Bound to the main looper, so the delayed login runs on the UI thread whatever thread called
     * login().
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static SDKBBTTools getInstance() {
        if (instance == null) {
            instance = new SDKBBTTools();
        }
        return instance;
    }


    /**
     * Any exception escaping SDKInit is reported as failure code 2 with {"message": ...}; success
     * is reported later, by onInitFinished.
     */
    public void initSDK(Activity activity) {
        this.activity = activity;
        try {
            SDKInit();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> param = new HashMap<>();
            param.put("message", e.getMessage());
            ReturnData.setResultFailed(2, mapToJson(param));
        }
    }

    /**
     * The order matters: metadata must be read before manager init, which takes productCode; the
     * config must be set before init; and the plugin must be loaded before the lifecycle callback
     * is built, because that callback captures the listener once.
     */
    private void SDKInit() {
        try {
            // Metadata values have the form "id:xxx"; for example "appId:abc123" gives productCode
            // "abc123".
            String sAppId = SDKTools.getMetaData(activity.getApplicationContext(), "appId");
            productCode = getIdString(sAppId);
            String sGameId = SDKTools.getMetaData(activity.getApplicationContext(), "gameId");
            // If this parse throws, channel is never read and keeps its empty default.
            gameId = Integer.parseInt(getIdString(sGameId));
            channel =SDKTools.getMetaData(activity.getApplicationContext(), "channel");
        } catch (Exception e) {
            YqLog.e("get gameId error");
        }
        YqLog.i("productCode:" + productCode + ",gameId:" + gameId);

        sdkInstance = BbtGameManager.getInstance();
        try {
            //应用名为vn-dev时打开debug模式
            if ("vn-dev".equals(getAppName())) {
                sdkInstance.openDebug();
                YqLog.i("打开debug模式");
            }
        } catch (Exception e) {
            YqLog.e("set debug error");
        }

        SDKConfig sdkConfig = new SDKConfig.Builder()
                .setChannelType(SDKConfig.CHANNEL_VN_1)
                .build();
        sdkInstance.setSdkConfig(sdkConfig);
        BBTLog.setDebugMod(true);
        // Init finishes asynchronously; the result arrives in onInitFinished on this object.
        sdkInstance.init(activity, productCode, this);

        sdkInstance.onCreate(activity);

        sdkInstance.setCustomerServiceCallback(new CustomerServiceCallback(activity, sdkInstance));

        //创建可以用广告的类对象
        Object object = SDKTools.newInstance("com.selvinex.mylibrary.AdVideoMgr", activity);
        if (object instanceof IAdVideoListener) {
            mIAdVideoListener = (IAdVideoListener) object;
            YqLog.i("--initAd load ad plugin");
        } else {
            YqLog.e("--initAd load ad plugin error");
        }
        // Only logs; ads are started in realInitAd, not here.
        if (isAdInit && !isAdInitSuccess) {
            YqLog.i("-------initAd3");
        }
        // Routes the host Activity's lifecycle events to the manager and the ad plugin.
        YqSDK.getInstance().getActivityCallbackMgr().setActivityCallback(
                new BbtActivityCallback(sdkInstance, activity, mIAdVideoListener));

        // Reports feedback state as result code 111 with the state as a string, the same code that
        // getFeedbackState uses.
        sdkInstance.setFeedbackListener(new BBTFeedbackListener() {
            @Override
            public void getFeedbackStateFinish(int state) {
                YqLog.i("反馈状态收到：" + state);
                ReturnData.setResultSuccess(111, "success", "" + state);
            }

        });//监听反馈状态的回调

    }

    /**
     * Returns the second piece after splitting on ":", or "" if the input is empty or has no
     * colon; "a:b:c" gives "b".
     */
    private String getIdString(String content) {
        if (TextUtils.isEmpty(content)) {
            YqLog.e("没有获取到ID");
            return "";
        }
        String[] sts = content.split(":");
        if (sts.length < 2) {
            YqLog.e("获取ID失败,请查看ID是否配置为格式id：xxx");
            return "";
        }
        return sts[1];
    }

    public static void openLinkFB(String url) {

    }

    public void openAgreement() {
        YQUserTermsActivity.openUserTerms(activity);
    }

    public void openRegister() {
        YQUserTermsActivity.openPolicy(activity);
    }

    @Override
    public void onGooglePlaySub(String goodsId, String sdkOrder, boolean autoRenewing, boolean acknowledged) {
        YqLog.d("goodsId=" + goodsId + "&&sdkOrder=" + sdkOrder);
    }

    @Override
    public void onLoginFinished(QGUserData qgUserData, QGUserHolder qgUserHolder) {
        if (qgUserHolder.getStateCode() != 1 || qgUserData == null) {
            ReturnData.setResultFailed(5, qgUserHolder.toString());
        } else {
            if (isLoginUsed) {
                PHLoginModel loginModel = convertUser2LoginModel(qgUserData);
                Gson gson = new Gson();
                String data = gson.toJson(loginModel);
                ReturnData.setResultSuccess(4, "success", data);
                // After reporting success, shows the float view and asks for push and
                // external-storage permissions.
                sdkInstance.showFloatView(activity);
                sdkInstance.requestPushPermission(activity);
                sdkInstance.requestWriteExternalPermission(activity);
            }
        }
    }

    /**
     * Both appId and appID get the same productCode, so readers of either field name see the
     * value.
     */
    private PHLoginModel convertUser2LoginModel(QGUserData user) {
        PHLoginModel loginModel = new PHLoginModel();
        loginModel.gameId = gameId;
        loginModel.appId = productCode;
        loginModel.appID = productCode;
        loginModel.uid = user.getUid();
        loginModel.uname = user.getUserName();
        loginModel.token = user.getToken();
        loginModel.userType = user.getOpenType();
        return loginModel;
    }

    // 初始化回调接口
    @Override
    public void onInitFinished(boolean isSuccess) {
        YqLog.d("----------sqSDKInitFinish-------------" + isSuccess);
        isInitFinished = true;
        if (isSuccess) {
            realInitAd();
            ReturnData.setResultSuccess(1, "success", sdkInstance.getChannel());
            if (isLoginUsed) {
                YqLog.d("onInitFinished:isLoginUsed:true");
                sdkLogin();
            }
        } else {
            ReturnData.setResultFailed(2, "init fail");
        }
    }

    /**
     * Login is posted to the main thread with a 1000 ms delay.
     */
    private void sdkLogin() {
        //延迟1秒后登录
        YqLog.i("----sdkLogin:" + System.currentTimeMillis());
        handler.postDelayed(() -> {
            YqLog.i("----sdkLogin2:" + System.currentTimeMillis());
            BbtGameManager.getInstance().login(activity);
        }, 1000);
    }

    //登出回调
    @Override
    public void onLogout() {
        // The logout result (code 8) is posted to the UI thread; the game must call login again to
        // switch accounts.
        activity.runOnUiThread(() -> {
            ReturnData.setResultSuccess(8, "success");
            YqLog.e("退出登录/切换账号完成，切换账号请重新调用登陆");
        });
    }

    public void loginCustom() {
        login();
    }

    /**
     * If init has already finished, login starts now; otherwise the flag makes onInitFinished
     * start it.
     */
    public void login() {
        isLoginUsed = true;
        if (isInitFinished) {
            sdkLogin();
        }
    }

    //切换账号
    public void switchLogin() {
        // Same as logout(); the result comes through onLogout.
        sdkInstance.logout(activity);
    }

    public void startSDKLoginView() {
        try {
            sdkInstance.showFloatView(activity);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> params = new HashMap<>();
            params.put("message", e.getMessage());
            ReturnData.setResultFailed(5, mapToJson(params));
        }
    }

    public void logout() {
        sdkInstance.logout(activity);
    }

    public void ShowUserCenter() {
        sdkInstance.enterUserCenter(activity);
    }

    public void faq(String extraData) {
        sdkInstance.openCustomer();
    }

    /**
     * ResUtil failures are ignored so the dialog still shows; the positive button is labelled "No"
     * and only closes the dialog, while the neutral "Yes" finishes the Activity.
     */
    public void exit() {
        try {
            ResUtil.init(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Quit");
        builder.setMessage("Are you sure you want to quit now?");
        builder.setCancelable(true);
        builder.setPositiveButton("No", (dialog, which) -> {
            YqLog.d("quit game click No");
        });
        builder.setNeutralButton("Yes", (dialog, which) -> {
            activity.finish();
        });
        builder.show();
    }

    public void openLink(String linkUrl) {
        HWWebViewActivity.openActivityByUrl(activity, "", linkUrl);
    }

    /**
     * Maps game codes "1" to "14" to language tags, for example "10" to "vi"; any other code falls
     * back to "en". Switching on a null String throws NullPointerException, so the code must not
     * be null.
     */
    public void setLanguage(String languageCode) {
        String language = "en";
        switch (languageCode) {
            case "1":
                language = "en";
                break;
            case "2":
                language = "zh";
                break;
            case "3":
                language = "zh-Hant";
                break;
            case "4":
                language = "ko";
                break;
            case "5":
                language = "ja";
                break;
            case "6":
                language = "de";
                break;
            case "7":
                language = "fr";
                break;
            case "8":
                language = "es";
                break;
            case "9":
                language = "pt";
                break;
            case "10":
                language = "vi";
                break;
            case "11":
                language = "ru";
                break;
            case "12":
                language = "it";
                break;
            case "13":
                language = "tr";
                break;
            case "14":
                language = "th";
                break;
        }
        BbtGameManager.getInstance().setAppLanguage(activity, language);
    }

    public void sqSDKPresentNaverSDKMainView() {

    }

    /**
     * The result arrives in querySkuV5Listener, which reports it with the stored tag.
     */
    public void queryProducts(int type, List<String> productList, String tag) {
        YqLog.d("===已触发获取商品信息接口,收到的list是：" + productList);
        this.queryProductsTag = tag;
        sdkInstance.queryGoogleSkuV5(productList, querySkuV5Listener);
    }

    /**
     * Success sends code 103 with the tag and the ProductDetails list; failure sends code 102 with
     * the tag inside the message.
     */
    private final QueryGoogleSkuV5Listener querySkuV5Listener = new QueryGoogleSkuV5Listener() {
        @Override
        public void onResult(Boolean status, List<ProductDetails> skuList, String errorMessage) {
            if (status) {
                YqLog.d("===获取商品信息成功");
                ReturnData.setResultSuccess(103, queryProductsTag, skuList);
            } else {
                YqLog.d("===获取商品信息失败");
                ReturnData.setResultFailed(102,
                        "failed:获取商品信息失败:" + queryProductsTag);
            }
        }
    };

    //分享
    public void share(String shareData) { //分享接口
        YqLog.i("===share:" + shareData);
        try {
            JSONObject jsonObject = new JSONObject(shareData);
            String title = jsonObject.optString("title");
            String imgPath = jsonObject.optString("imgPath");
            sdkInstance.share(activity, title, imgPath, new ShareCallBack() {
                @Override
                public void onSuccess() {
                    YqLog.i("===share success");
                    ReturnData.setResultSuccess(23, "分享成功");
                }

                @Override
                public void onError(String msg) {
                    YqLog.i("===share error" + msg);
                    ReturnData.setResultFailed(24, "分享失败");
                }
            });
        } catch (JSONException e) {
            YqLog.e("===share crash");
            e.printStackTrace();
        }
    }

    public Uri GetUri(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        YqLog.d("full path: " + path);
        if (!file.exists()) return null;
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            photoURI = Uri.fromFile(file);
        }
        return photoURI;
    }

    /**
     * Parses the JSON into UserExtraData and sends the event matching dataType; unknown types are
     * ignored silently, and unparseable input returns after logging.
     */
    public void submitExtraData(String submitData) {
        YqLog.i("-------打点数据：" + submitData);
        UserExtraData userExtraData = ReturnData.json2object(submitData, UserExtraData.class);
        if (userExtraData == null) {
            YqLog.d(UserExtraData.class.getName(), "newInstance object is null");
            return;
        }

        int dataType = userExtraData.getDataType();
        switch (dataType) {
            case 1:
                sdkInstance.postGameRegister(userExtraData.getEventName());
                break;
            case 2:
                // Types 2, 3 and 9 all send the event name through postEventAfAndFire with no
                // extra parameters.
                sdkInstance.postEventAfAndFire(userExtraData.getEventName(), null);
                break;
            case 3:
                sdkInstance.postEventAfAndFire(userExtraData.getEventName(), null);
                break;
            case 4:
                // Replaces the stored role, so later pay and questionnaire calls use these values.
                roleInfo = new QGRoleInfo();
                roleInfo.setServerId(userExtraData.getServerId());
                roleInfo.setServerName(userExtraData.getServerName());
                roleInfo.setRoleId(userExtraData.getRoleId());
                roleInfo.setRoleName(userExtraData.getRoleName());
                roleInfo.setRoleLevel(userExtraData.getRoleLevel());
                roleInfo.setVipLevel(userExtraData.getVipLevel());
                roleInfo.setRoleBalance(userExtraData.getDiamonds());
                try {
                    sdkInstance.submitRoleInfo(roleInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    YqLog.e("------上报创角报错");
                }
                YqLog.i("------上报创角");
                break;
            case 1001://通用事件
                BbtGameManager.getInstance().postEventAf(userExtraData.getEventName(), null);
                YqLog.i("------上报" + userExtraData.getEventName());
                break;
            case 111:
                //登陆游戏
                YqLog.i("------上报游戏登陆");
                sdkInstance.postGameLogin();
                break;
            case 1002://通用事件
                // The map is sent only when msg is non-empty, with its text under "track_msg";
                // otherwise null is passed.
                HashMap<String, Object> msg = null;
                if (!TextUtils.isEmpty(userExtraData.msg)) {
                    msg = new HashMap<>();
                    msg.put("track_msg", userExtraData.msg);
                }
                BbtGameManager.getInstance().postEventPH(userExtraData.getEventName(), msg);
                YqLog.i("------上报" + userExtraData.getEventName());
                break;
            case 108://完成教程
                sdkInstance.postTutorialComplete(userExtraData.getEventName());
                break;
            case 9:
                BbtGameManager.getInstance().postEventAfAndFire(userExtraData.getEventName(), null);
                YqLog.i("------上报" + userExtraData.getEventName());
                break;
        }

    }

    //支付接口
    public void pay(String payData) {
        YqLog.i("----pay:" + payData);
        try {
            if (paymentCallback == null) {
                paymentCallback = new PaymentCallback();
            }
            if (roleInfo == null) {
                // A blank role is used when no role was submitted; createPayInfo then fills it
                // from the pay JSON.
                roleInfo = new QGRoleInfo();
            }
            QGOrderInfo orderInfo = createPayInfo(payData, roleInfo);
            sdkInstance.pay(activity, orderInfo, roleInfo, paymentCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> params = new HashMap<>();
            params.put("message", e.getMessage());
            ReturnData.setResultFailed(11, mapToJson(params));
        }
    }

    /**
     * Asks for the state on demand; the answer uses code 111, like the listener set in SDKInit.
     */
    public void getFeedbackState() {
        YqLog.i("反馈状态请求");
        sdkInstance.getFeedbackState(new BBTFeedbackListener() {
            @Override
            public void getFeedbackStateFinish(int state) {
                YqLog.i("反馈状态收到2：" + state);
                ReturnData.setResultSuccess(111, "success", "" + state);
            }
        });
    }

    /**
     * Fills the order from the pay JSON and writes the role fields into the shared roleInfo. If
     * the JSON can't be parsed, it returns an empty order and leaves the role unchanged.
     */
    private QGOrderInfo createPayInfo(String payData, QGRoleInfo roleInfo) {
        QGOrderInfo orderInfo = new QGOrderInfo();
        PHPayModel payModel = ReturnData.json2object(payData, PHPayModel.class);
        if (payModel == null) {
            YqLog.d(PHPayModel.class.getName(), "newInstance object is null");
            return orderInfo;
        }
        orderInfo.setSkuType(payModel.productType);
        orderInfo.setItemId(payModel.gameProductId);
        orderInfo.setItemName(payModel.productName);
        orderInfo.setGoodsCategoryId(payModel.gameProductType);
        roleInfo.setRoleId(payModel.roleId);
        roleInfo.setRoleName(payModel.roleName);
        roleInfo.setRoleLevel(payModel.roleLevel);
        roleInfo.setServerId(payModel.serverId);
        roleInfo.setServerName(payModel.serverName);
        orderInfo.setGoodsId(payModel.productId);
        if (!TextUtils.isEmpty(payModel.orderId)) {
            orderInfo.setProductOrderId(payModel.orderId);
        }
        // cpOrderId is applied after orderId, so it wins when both are set: orderId "A1" and
        // cpOrderId "B2" give "B2".
        if (!TextUtils.isEmpty(payModel.cpOrderId)) {
            orderInfo.setProductOrderId(payModel.cpOrderId);
        }
        // Concatenating with "" turns gameCoin into its string form.
        orderInfo.setSuggestCurrency(payModel.gameCoin + "");
        orderInfo.setAmount(payModel.realPayMoney);
        orderInfo.setExtrasParams(payModel.ext);
        return orderInfo;
    }

    /**
     * Returns "{}" for a null map. org.json drops a key whose value is null, so a null exception
     * message also gives "{}".
     */
    private String mapToJson(Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        if (params != null) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                try {
                    jsonObject.put(key, params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    public void openAppStore() {//评分
        YqLog.i("----openAppStore");
        // The rating result is ignored; nothing is reported back.
        sdkInstance.openMarking(activity, new MarkingListener() {

            @Override
            public void markingFinish(int result) {

            }

        });
    }

    public void validateIntegration() {//验证广告SDK集成情况
        if (mIAdVideoListener != null) {
            mIAdVideoListener.validateIntegration();
        }
    }

    public void showAd() {//展示广告
        if (mIAdVideoListener != null) {
            mIAdVideoListener.showAd();
        }
    }

    /**
     * Always reports code 71: status 1 and {"available":true} when ready, otherwise status 0 with
     * an empty object if no plugin is loaded.
     */
    public boolean isVideoAvailable() {//检测广告是否准备完毕，是否可以播放了
        JSONObject jsonObject = new JSONObject();
        boolean available = false;
        if (mIAdVideoListener != null) {
            available = mIAdVideoListener.isVideoAvailable();
            try {
                jsonObject.put("available", available);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ReturnData.setMessageResult(71, available ? 1 : 0, available ? "success" : "failed", jsonObject);
        return available;
    }

    /**
     * Empty ids are ignored, as are all calls when no plugin is loaded.
     */
    public void setAdUserId(String userId) {//设置广告用户id
        if (!TextUtils.isEmpty(userId) && mIAdVideoListener != null) {
            mIAdVideoListener.setAdUserId(userId);
        }
    }

    public void setDynamicUserId(String userId) {//设置广告动态用户id
        if (!TextUtils.isEmpty(userId) && mIAdVideoListener != null) {
            mIAdVideoListener.setDynamicUserId(userId);
        }
    }

    /**
     * Sets the flag first so that, if SDK init has not finished yet, onInitFinished retries
     * through realInitAd.
     */
    public void initAd() {//广告初始化
        isAdInit = true;
        YqLog.i("-------initAd");
        realInitAd();
    }

    /**
     * Starts the plugin only if initAd was called, the manager allows ads, and the plugin is
     * loaded. isAdInitSuccess is not checked, so the plugin's initAd runs on each call that passes
     * these checks.
     */
    private void realInitAd() {
        YqLog.i("-------initAdReal");
        if (isAdInit) {
            boolean showAd = sdkInstance.showAd();//检查是否允许看广告
            if (showAd) {
                YqLog.i("-------initAdReal2");
                if (mIAdVideoListener != null) {
                    YqLog.i("-------initAdReal3");
                    mIAdVideoListener.initAd();
                    isAdInitSuccess = true;
                }
            }
        }
    }

    public void initV2Ad(String extra) {//V2 广告初始化，与 initAd 同样要 SDK 允许广告
        // Unlike realInitAd, this does not need initAd to have been called first.
        if (sdkInstance.showAd() && mIAdVideoListener != null) {
            mIAdVideoListener.initV2Ad(extra);
            isAdInitSuccess = true;
        }
    }

    public void showV2Ad(String extra) {
        if (mIAdVideoListener != null) {
            mIAdVideoListener.showV2Ad(extra);
        }
    }

    public void loadVideo() {//加载广告
        if (mIAdVideoListener != null) {
            mIAdVideoListener.loadVideo();
        }
    }

    /**
     * The first argument picks the action; "questionnaire" needs an id in args[1], and a missing
     * id throws, which is caught and only printed. The role passed is whatever roleInfo is held,
     * possibly null.
     */
    public void performFeature(String... args) {
        if (args.length <= 0) return;
        String action = args[0];
        if ("questionnaire".equals(action)) {
            try {
                String id = args[1];
                YqLog.i("===questionnaire:");
                sdkInstance.openQuestionnaire(activity, roleInfo, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 返回应用名称
    private String getAppName() {
        Context context = activity.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applicationInfo = null;
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    /**
     * Holds the Activity and manager through weak references so that this callback does not keep
     * them alive; each click opens customer service.
     */
    private static class CustomerServiceCallback implements BbtGameManager.CustomerServiceCallback {
        private final WeakReference<Activity> activityReference;
        private final WeakReference<BbtGameManager> instanceReference;

        public CustomerServiceCallback(Activity activity, BbtGameManager bbtGameManager) {
            this.activityReference = new WeakReference<>(activity);
            this.instanceReference = new WeakReference<>(bbtGameManager);
        }

        @Override
        public void onCustomerServiceClicked() {
            this.instanceReference.get().openCustomer();
        }
    }

    /**
     * Static, so it keeps no reference to the outer instance. Success sends code 10 with all four
     * fields; failure and cancel both send code 11 with blank goodsId and extraParams.
     */
    private static class PaymentCallback implements BbtGameManager.QGPaymentCallback {

        @Override
        public void onPaySuccess(String orderId, String orderNo, String goodsId, String extraParam) {
            YqLog.i("====onPaySuccess:" + orderNo);
            ReturnData.setResultSuccess(10, "success",
                    getJson(orderId, orderNo, goodsId, extraParam));
        }

        @Override
        public void onPayFailed(String orderId, String orderNo, String goodsId) {
            YqLog.e("====onPayFailed:" + orderNo);
            ReturnData.setResultFailed(11,
                    getJson(orderId, orderNo, "", ""));
        }

        @Override
        public void onPayCancel(String orderId, String orderNo, String goodsId) {
            YqLog.e("====onPayCancel:" + orderNo);
            ReturnData.setResultFailed(11,
                    getJson(orderId, orderNo, "", ""));

        }

        /**
         * Gson quotes and escapes each value, and a null becomes bare null: orderId "A1" with a
         * null orderNo gives {"orderId":"A1","orderNo":null,...}.
         */
        private String getJson(String orderId, String orderNo, String goodsId, String extraParam) {
            Gson gson = new Gson();
            return "{\"orderId\":" + gson.toJson(orderId) + "," +
                    "\"orderNo\":" + gson.toJson(orderNo) + "," +
                    "\"goodsId\":" + gson.toJson(goodsId) + "," +
                    "\"extraParams\":" + gson.toJson(extraParam) + "}";
        }
    }

    /**
     * Forwards Activity lifecycle, activity results and permission results to the manager; the ad
     * plugin receives only pause and resume.
     */
    static class BbtActivityCallback extends ActivityCallbackAdapter {
        private final Activity context;

        private final BbtGameManager sdkInstance;
        private final IAdVideoListener mIAdVideoListenerLife;

        public BbtActivityCallback(BbtGameManager bbtGameManager, Activity context, IAdVideoListener mIAdVideoListener) {
            this.context = context;
            this.sdkInstance = bbtGameManager;
            this.mIAdVideoListenerLife = mIAdVideoListener;
        }

        @Override
        public void onPause() {
            super.onPause();
            sdkInstance.onPause(context);
            // The plugin gets lifecycle calls only if it also implements IAdVideoListenerLife;
            // otherwise a debug line is logged.
            if (mIAdVideoListenerLife != null) {
                if (mIAdVideoListenerLife instanceof IAdVideoListenerLife) {
                    ((IAdVideoListenerLife) mIAdVideoListenerLife).onPause(context);
                } else {
                    YqLog.d("at onPause now mIAdVideoListenerLife is not IAdVideoListenerLife");
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            sdkInstance.onResume(context);
            if (mIAdVideoListenerLife != null) {
                if (mIAdVideoListenerLife instanceof IAdVideoListenerLife) {
                    ((IAdVideoListenerLife) mIAdVideoListenerLife).onResume(context);
                } else {
                    YqLog.d("at onResume now mIAdVideoListenerLife is not IAdVideoListenerLife");
                }
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            sdkInstance.onStop(context);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            sdkInstance.onDestroy(context);
        }

        @Override
        public void onRestart() {
            // Nothing is forwarded on restart; only the base behaviour runs.
            super.onRestart();
        }

        @Override
        public void onStart() {
            super.onStart();
            sdkInstance.onStart(context);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            YqLog.d("onActivityResult: " + requestCode + " resultCode: " + resultCode);
            // Every result is forwarded unfiltered, so the manager must ignore request codes that
            // are not its own.
            sdkInstance.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Permission results are forwarded, including those for requests made after login.
            sdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
