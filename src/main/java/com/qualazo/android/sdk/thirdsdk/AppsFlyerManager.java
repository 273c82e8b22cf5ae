/*
 * Wraps the AppsFlyer tracking library in a single shared instance that reports login,
 * registration, role, tutorial and purchase events. init must run first. It takes the dev key from
 * setKEY or, failing that, from the "DEV_KEY" meta-data, sets the static hasAF flag and starts the
 * library, and every event path checks hasAF before logging. Most methods build a fresh HashMap of
 * parameters, add the channel code from QGDataManager and the device id and gaid from
 * AppDeviceInfo, and send it through logEvent with the SdkCore context. Exceptions are caught and
 * printed rather than thrown to the caller.
 */
package com.qualazo.android.sdk.thirdsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.qualazo.android.sdk.SdkCore;
import com.qualazo.android.sdk.utils.log.BBTLog;

import java.util.HashMap;
import java.util.Map;

import session.QGDataManager;

import app.share.AppContext;
import app.share.AppDeviceInfo;
import app.share.MetaDataReader;

public class AppsFlyerManager {
    public static final String TAG = "AppsFlyerManager";
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock never sees a half-built instance.
     */
    private static volatile AppsFlyerManager mInstance;
    /**
     * Stays null until setKEY or init fills it, and once it is non-empty init no longer reads the
     * meta-data.
     */
    private String mDevKey = null;
    /**
     * Static gate for all event reporting: false until init finds a non-empty key, so calls made
     * before init are silent no-ops. It is set to true before the library calls, so it stays true
     * if one of them later throws.
     */
    private static boolean hasAF = false;
    /**
     * Name of an extra event that follows each purchase report; empty means none. It is only
     * loaded in init, so before init no extra event is sent.
     */
    private String morePurchaseEvent = "";

    private AppsFlyerManager() {
    }
    /**
     * The first null check avoids locking once the instance exists, and the second, inside the
     * lock, stops two racing threads from each building an instance.
     */
    public static AppsFlyerManager getInstance() {
        if (mInstance == null) {
            synchronized (AppsFlyerManager.class) {
                if (mInstance == null) {
                    mInstance = new AppsFlyerManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the library's device UID, or "" if the class lookup or the call throws. It does not
     * consult hasAF, so it works even when init found no key.
     */
    public String getAppsFlyerId(Context context){
        String id = "";
        try {
            // Only probes that the library class can be loaded; a ClassNotFoundException lands in
            // the catch below and gives "".
            Class.forName("com.appsflyer.AppsFlyerLib");
            Log.d(TAG, "getAppsFlyerId");

            id = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        } catch(Exception e){
            Log.d(TAG, "no af library");
            id = "";
        }
        return id;
    }

    /**
     * Takes effect only if called before init. A null or empty key makes init fall back to the
     * "DEV_KEY" meta-data.
     */
    public void setKEY(String key){
        mDevKey = key;
    }

    public void init(final Activity activity){
        Log.d(TAG, "init");
        // Read before the key check, so the extra purchase event name is loaded even when tracking
        // ends up disabled.
        morePurchaseEvent = SdkCore.getInstance().getConfig().getMoreAppsFlyerPurchaseEvent();
        try{
            if (TextUtils.isEmpty(mDevKey)){
                mDevKey = MetaDataReader.getString(activity, "DEV_KEY");
            }
            // Neither source gave a key, so tracking stays off and no library call is made.
            if (TextUtils.isEmpty(mDevKey)) {
                Log.d(TAG, "no DEV_KEY");
                hasAF = false;
                return;
            }
            hasAF = true;
            // All four callbacks only write to the log; attribution and deep-link data are not
            // stored anywhere.
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                //获取广告信息-生效
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    Log.e("AppsFlyer","AppsFlyerID:" + AppsFlyerLib.getInstance().getAppsFlyerUID(activity));
                    for (Object attrName : conversionData.keySet()) {
                        Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                    }
                }
                //获取广告数据-失败
                @Override
                public void onConversionDataFail(String errorMessage) {
                    Log.d(TAG, "onInstallConversionFailure: " + errorMessage);
                }

                //深度链接-生效
                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    for (String attrName : attributionData.keySet()) {
                        Log.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
                    }
                }
                //深度链接-失败
                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.d(TAG, "onAttributionFailure: " + errorMessage);
                }
            };

            // The device id is set as the customer user id before init and start run.
            AppsFlyerLib.getInstance().setCustomerUserId(AppDeviceInfo.getInstance(activity.getApplicationContext()).getDeviceId());
            // The application, not the activity, is passed to init and start.
            AppsFlyerLib.getInstance().init(mDevKey, conversionListener, activity.getApplication());
            AppsFlyerLib.getInstance().start(activity.getApplication());
            AppsFlyerLib.getInstance().logSession(activity);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);

            // The validator callbacks, like the conversion callbacks, only log the outcome.
            AppsFlyerLib.getInstance().registerValidatorListener(activity, new AppsFlyerInAppPurchaseValidatorListener() {
                @Override
                public void onValidateInApp() {
                    Log.d(TAG, "Purchase validated successfully");
                }
                @Override
                public void onValidateInAppFailure(String error) {
                    Log.d(TAG, "onValidateInAppFailure called: " + error);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sends "sdk_login_succeed", the same string as EventConstant.LOGIN_SUCCESS. The account
     * argument is reported under the key "userRoleToken".
     */
    public void loginSuccess(String uid,String account,String username,String loginMethod){
        Log.d(TAG, "loginSuccess");
        try{
            if (hasAF){
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("uid",uid);
                eventValue.put("af_customer_username",username);
                eventValue.put("login_method",loginMethod);
                eventValue.put("userRoleToken", account);
                eventValue.put("productCode", QGDataManager.INSTANCE.getChannel());
                //添加deviceId
                eventValue.put("deviceId", AppDeviceInfo.getInstance(AppContext.get()).getDeviceId());
                //添加gaid
                eventValue.put("gaid",AppDeviceInfo.getInstance(AppContext.get()).getGaid());

                // Events use the SdkCore context rather than an activity, so they can be sent from
                // any screen.
                AppsFlyerLib.getInstance().logEvent(SdkCore.getInstance().getContext(), "sdk_login_succeed",eventValue);
                BBTLog.i("==打点上报==SDK事件:"+"sdk_login_succeed");

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sends "account_creation" with a string "1" flag under the same name, along with the channel,
     * device id and gaid.
     */
    public void registerSuccess(String uid,String userName,String registerMethod){
        try{
            if (hasAF){
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("uid",uid);
                eventValue.put("af_customer_username",userName);
                eventValue.put("register_method",registerMethod);
                eventValue.put("productCode", QGDataManager.INSTANCE.getChannel());
                eventValue.put("account_creation", "1");
                //添加deviceId
                eventValue.put("deviceId",AppDeviceInfo.getInstance(AppContext.get()).getDeviceId());
                //添加gaid
                eventValue.put("gaid",AppDeviceInfo.getInstance(AppContext.get()).getGaid());

                AppsFlyerLib.getInstance().logEvent(SdkCore.getInstance().getContext(), "account_creation",eventValue);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static final String FIRST_RECHARGE = "benefit_first_recharge";
    public static final String SECOND_RECHARGE = "benefit_second_recharge";

    /**
     * 完成新手教程
     * @param isSuccess
     */
    public void completeTutorial(boolean isSuccess) {
        Log.d(TAG,"completeTutorial");
        try {
            if (hasAF) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // Stored as a Boolean, whereas the other events here put String values.
                eventValue.put("af_success", isSuccess);
                AppsFlyerLib.getInstance().logEvent(SdkCore.getInstance().getContext(), "af_tutorial_completion", eventValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports "af_purchase". amount goes as a String under af_revenue, and orderId, the caller's
     * own id, goes under af_order_id. paySuccessValidatePurchase instead puts the billing order id
     * there and moves the caller's id to orderNo.
     */
    public void paySuccess(String amount,String orderId,String productId,String productType,String currency){
        try{
            if (hasAF){
                Log.d(TAG, "report purchase " + orderId);
                Map<String,Object> eventValue=new HashMap<String,Object>();
                eventValue.put("af_revenue",amount);
                eventValue.put("af_content_type",productType);
                eventValue.put("af_content_id",productId);
                eventValue.put("af_currency",currency);
                eventValue.put("af_order_id",orderId);
                eventValue.put("productCode", QGDataManager.INSTANCE.getChannel());
                //添加deviceId
                eventValue.put("deviceId",AppDeviceInfo.getInstance(AppContext.get()).getDeviceId());
                //添加gaid
                eventValue.put("gaid",AppDeviceInfo.getInstance(AppContext.get()).getGaid());
                //添加游戏的uid和roleId
                if(QGDataManager.INSTANCE.getUserData() != null){
                    // uid and af_roleId are added only when the user or role data exists;
                    // otherwise those keys are absent from the event.
                    eventValue.put("uid",QGDataManager.INSTANCE.getUserData().getUid());
                }

                if(QGDataManager.INSTANCE.getRoleInfo() != null){
                    eventValue.put("af_roleId", QGDataManager.INSTANCE.getRoleInfo().getRoleId());
                }
                // The main purchase event is logged first, so the extra configured event always
                // follows it.
                AppsFlyerLib.getInstance().logEvent(SdkCore.getInstance().getContext(), "af_purchase",eventValue);

                //发送更多购买事件
                if (!TextUtils.isEmpty(morePurchaseEvent)){
                    // A null map makes appsFlyerEvent build a new one holding only deviceId, so
                    // the extra event carries no purchase details.
                    appsFlyerEvent(morePurchaseEvent, null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Sends "player_info". Every argument is put as given with no checks, so a null argument
     * becomes a null value under its key.
     */
    public void updateRoleInfo(String uid,String id,String name,String level,String serverId,String serverName,String balance,String vip,String partyName){
        Log.d(TAG, "updateRoleInfo");
        try{
            if (hasAF){
                Map<String, Object> eventValue = new HashMap<String, Object>();
                //添加游戏的roleId
                eventValue.put("af_roleId",id);
                //添加游戏的roleName
                eventValue.put("af_roleName",name);
                //添加游戏的roleLevel
                eventValue.put("af_roleLevel",level);
                //添加游戏的roleServerId
                eventValue.put("af_roleServerId",serverId);
                //添加游戏的roleServerName
                eventValue.put("af_roleServerName",serverName);
                //添加游戏的roleBalance
                eventValue.put("af_roleBalance",balance);
                //添加游戏的roleVipLevel
                eventValue.put("af_roleVipLevel",vip);
                //添加游戏的rolePartyName
                eventValue.put("af_rolePartyName",partyName);
                //添加游戏的uid
                eventValue.put("uid",uid);
                //添加游戏的渠道编码
                eventValue.put("productCode", QGDataManager.INSTANCE.getChannel());
                //添加deviceId
                eventValue.put("deviceId",AppDeviceInfo.getInstance(AppContext.get()).getDeviceId());
                //添加gaid
                eventValue.put("gaid",AppDeviceInfo.getInstance(AppContext.get()).getGaid());
                AppsFlyerLib.getInstance().logEvent(SdkCore.getInstance().getContext(), "player_info", eventValue);


            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 向appsFlyer上传各种事件,通用接口
     * @param map
     */
    public void appsFlyerEvent(String eventName, Map<String, Object> map) {
        // General entry point used for firstLaunch and the extra purchase event. A non-null map
        // passed in is changed in place: it gains a deviceId entry that replaces any existing one.
        try {
            if (hasAF) {
                Log.d(TAG, "appsFlyerEvent " + eventName);
                if (map == null) {
                    // With no map supplied, the event still carries deviceId.
                    map = new HashMap<>();
                }
                //添加deviceId
                map.put("deviceId",AppDeviceInfo.getInstance(AppContext.get()).getDeviceId());
                AppsFlyerLib.getInstance().logEvent(SdkCore.getInstance().getContext(), eventName, map);
            }
        } catch (Exception e) {
            // Logs the event name and message before the stack trace, so a failed event can be
            // traced.
            Log.e(TAG, "appsFlyerEvent " + eventName +" Exception "+e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Sends "sdk_callup", EventConstant.LOGIN_START, with an empty map and no device id.
     */
    public void callLogin(){
        try{
            if (hasAF){
                Map<String,Object> eventValue=new HashMap<String,Object>();
                AppsFlyerLib.getInstance().logEvent(SdkCore.getInstance().getContext(), "sdk_callup", eventValue);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //首次启动事件
    public void firstLaunch(Boolean firstLaunch) {
        // Only a true value sends the event. It goes through appsFlyerEvent, so it is gated by
        // hasAF and carries deviceId.
        if (firstLaunch) {
            Map<String,Object> eventValue=new HashMap<String,Object>();
            appsFlyerEvent("launchgame_new_firsttime", eventValue);
        }
    }
    /**
     * Sends "sdk_callupfail", EventConstant.CALL_LOGIN_FAIL, with an empty map.
     */
    public void callLoginFail(){
        try{
            if (hasAF){
                Map<String,Object> eventValue=new HashMap<String,Object>();
                AppsFlyerLib.getInstance().logEvent(SdkCore.getInstance().getContext(), "sdk_callupfail", eventValue);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /***
     * 内购-google平台验签回调
     * @param eventName 事件名称
     * @param amount 金额
     * @param orderId 订单号
     * @param productId 商品id
     * @param productType 商品类型
     * @param currency 货币类型
     * @param purchase
     */
    public void paySuccessValidatePurchase(String eventName,String amount, String orderId, String productId, String productType , String currency ,
                                           Purchase purchase, String oriJson){
        Log.d(TAG, "paySuccessValidatePurchase");
        try{
            if (hasAF){
                BBTLog.d( "report purchase " + orderId);
                Map<String,Object> eventValue=new HashMap<String,Object>();
                eventValue.put("af_revenue",amount);
                eventValue.put("af_content_type",productType);
                eventValue.put("af_content_id",productId);
                eventValue.put("af_currency",currency);
                // af_order_id comes from the billing Purchase only when one is given, while the
                // caller's orderId is always sent under orderNo.
                if(purchase != null){
                    eventValue.put("af_order_id",purchase.getOrderId());
                }
                //增加游戏cp的订单号
                eventValue.put("orderNo",orderId);
                //增加productCode
                eventValue.put("productCode", QGDataManager.INSTANCE.getChannel());
                //添加游戏的uid和roleId
                if(QGDataManager.INSTANCE.getUserData() != null){
                    eventValue.put("uid",QGDataManager.INSTANCE.getUserData().getUid());
                }
                if(QGDataManager.INSTANCE.getRoleInfo() != null){
                    eventValue.put("af_roleId", QGDataManager.INSTANCE.getRoleInfo().getRoleId());
                    // Unlike paySuccess, this event also carries the role's server name.
                    eventValue.put("af_roleServerName", QGDataManager.INSTANCE.getRoleInfo().getServerName());

                }
                //添加deviceId
                eventValue.put("deviceId",AppDeviceInfo.getInstance(AppContext.get()).getDeviceId());
                //添加gaid
                eventValue.put("gaid",AppDeviceInfo.getInstance(AppContext.get()).getGaid());
                // The event name is chosen by the caller rather than fixed to "af_purchase".
                AppsFlyerLib.getInstance().logEvent(SdkCore.getInstance().getContext(), eventName, eventValue);

                //发送更多购买事件
                if (!TextUtils.isEmpty(morePurchaseEvent)){
                    // Same extra event as in paySuccess, sent only after the main event succeeded.
                    appsFlyerEvent(morePurchaseEvent, null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
