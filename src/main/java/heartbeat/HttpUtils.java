/*
 * Builds signed request payloads for an HTTP API, sends them on background threads and delivers
 * results on the main thread. buildCommonParams merges device, app and identifier fields into a
 * caller's map. buildSignedParams turns that map into a Base64 JSON "data" field plus a "sign"
 * that computeSign derives from the sorted key=value pairs and a resource key. postAsync and
 * postWithRetry run ApiClient.post on a shared cached thread pool and hand the response to a
 * ResultCallback through a main-looper Handler; only a response whose "code" is 0 counts as
 * success. fetchFeedbackState and fetchMarkingState go through postAsync and store the parsed
 * beans in QGDataManager.
 */
package heartbeat;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.SdkCore;
import com.qualazo.android.sdk.bean.QGRoleInfo;
import com.qualazo.android.sdk.firebase.HWFirebaseManager;
import com.qualazo.android.sdk.http.bean.FeedbackBean;
import com.qualazo.android.sdk.listener.BBTFeedbackListener;
import com.qualazo.android.sdk.marking.bean.MarkingBean;
import com.qualazo.android.sdk.thirdsdk.AppsFlyerManager;
import com.qualazo.android.sdk.utils.log.BBTLog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.share.AppContext;
import app.share.AppDeviceInfo;
import app.share.IdentifierUtils;
import app.share.MetaDataReader;
import session.QGDataManager;

public class HttpUtils {
    /**
     * Shared by postAsync and postWithRetry. A cached pool starts a new thread when none is idle,
     * so a retry loop sleeping between attempts does not hold up other requests.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper so every callback runs on the UI thread, whichever worker thread
     * finished the request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * When urlParamsMap is non-null the common fields are written into that map itself, so the
     * caller's map comes back filled in and any caller entry with the same key is overwritten;
     * with null a new HashMap is used. Values may be null; buildSignedParams and computeSign
     * render those as empty strings.
     */
    private static Map<String, Object> buildCommonParams(Context context, Map<String, Object> urlParamsMap) {

        AppDeviceInfo deviceInfo = AppDeviceInfo.getInstance(context);
        Map<String, Object> params;

        if (urlParamsMap != null) {
            params = urlParamsMap;
        } else {
            params = new HashMap<>();
        }
        params.put("sdk_tag", "20250221");
        params.put("app_code", QGDataManager.INSTANCE.getChannel());
        params.put("game_version", deviceInfo.getGameVersion());
        params.put("sdk_version", deviceInfo.getSdkVersion());
        params.put("device_id", deviceInfo.getDeviceId());
        params.put("device_name", Build.MODEL);
        params.put("device_mode", Build.MODEL);
        params.put("os_name", "android");
        params.put("os_language", MetaDataReader.getLanguage());
        params.put("imei", IdentifierUtils.getImei(context));
        params.put("imsi", IdentifierUtils.getImsi(context));
        params.put("mac", deviceInfo.getMacAddress(context));
        params.put("is_jailbroken", 0);
        params.put("net_type", MetaDataReader.getNetType(context));
        // [width, height, dpi]
        int[] screenSize = MetaDataReader.getScreenInfo(context);

        // getScreenInfo is read as [width, height, dpi]. dpi is sent as a string while width and
        // height stay numbers, so they appear differently in the JSON but identically in the
        // signed text.
        params.put("dpi", screenSize[2] + "");
        params.put("screen_width", screenSize[0]);
        params.put("screen_height", screenSize[1]);
        TimeZone tz = TimeZone.getDefault();
        // Short standard-time name of the default zone; passing false ignores daylight saving.
        params.put("timezone", tz.getDisplayName(false, TimeZone.SHORT));
        // Milliseconds since the epoch at build time. Because it is part of the signed map, the
        // sign differs on every build.
        params.put("time", System.currentTimeMillis());
        params.put("gaid", IdentifierUtils.getGaid(context));
        params.put("afid", AppsFlyerManager.getInstance().getAppsFlyerId(context));
        params.put("firebase_token", HWFirebaseManager.getInstance().getfMToken());
        params.put("firebase_app_id",HWFirebaseManager.getInstance().getAppInstanceId());
        params.put("os_version", Build.VERSION.RELEASE);

        return params;
    }

    /**
     * Returns "msg" only when it is longer than one character. Otherwise, or if reading fails, the
     * whole object's JSON text is returned; for example {"code":3,"msg":"x"} yields the full
     * object string, because "x" has length 1.
     */
    private static String getErrorMessage(JSONObject errorObj) {
        try {
            if (errorObj.has("msg") && errorObj.optString("msg").length() > 1) {
                try {
                    return errorObj.getString("msg");
                } catch (Exception e) {
                    return errorObj.getString("msg");
                }
            }
        } catch (Exception e) {
            Log.d("getErrorMsg", "exception " + e.getMessage());
        }

        return errorObj.toString();
    }

    /**
     * Returns a two-entry map. "data" is the Base64 (DEFAULT flags, so line-wrapped) of the JSON
     * form of the full parameter map, and "sign" is computeSign over the same map. Null values
     * become "" in the JSON, matching how computeSign renders them, so both views carry the same
     * values. Any exception is logged and null is returned; postAsync and postWithRetry pass that
     * result straight to ApiClient.post.
     */
    public static Map<String, String> buildSignedParams(Context context, Map<String, Object> urlParamsMap) {
        Map<String, Object> requestParams;
        JSONObject requestJsonParams = new JSONObject();
        try {
            requestParams = buildCommonParams(context, urlParamsMap);
            for (String key : requestParams.keySet()) {
                Object value = requestParams.get(key);
                if (value == null) {
                    value = "";
                }
                requestJsonParams.put(key, value);
            }
            BBTLog.print("requestParams: " + requestParams);
            // The sign is computed from the map, not from the JSON text, so JSON key order does
            // not matter; computeSign sorts the keys itself.
            String sign = computeSign(requestParams);
            Map<String, String> map = new HashMap<String, String>();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            String data = Base64.encodeToString(requestJsonParams.toString().getBytes(), Base64.DEFAULT);
            map.put("data", data);
            map.put("sign", sign);
            BBTLog.i("QGHttpUtils", "data：" + data + ",sign:" + sign);
            return map;
        } catch (Exception e) {
            BBTLog.LogException(e);
            return null;
        }
    }

    /**
     * Uses the Context held by SdkCore, so requests made through this path depend on SdkCore
     * already holding a context.
     */
    public static Map<String, String> buildDefaultSignedParams(Map<String, Object> urlParamsMap) {
        return buildSignedParams(SdkCore.getInstance().getContext(), urlParamsMap);
    }

    /**
     * Sends only the common fields to path and repeats the request up to 5 times in total, 2
     * seconds apart, until a response carries code 0. The same signed params, with the same time
     * and sign, are reused on every attempt. The last response decides the callback: code 0 gives
     * onSuccess, another code gives onFailed with that code and message, and null or a missing
     * code gives onFailed with -999.
     */
    public static void postWithRetry(Context context, String path, ResultCallback<JSONObject> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> common = buildCommonParams(context, new HashMap<>());
                Map<String, String> signedParams = buildDefaultSignedParams(common);

                JSONObject response = null;
                int maxRetries = 5; // 最大重试次数
                int currentRetry = 0;
                int retryInterval = 2000; // 每次重试的固定间隔（2秒）

                // 重试循环
                do {
                    // Counting before the request lets the loop condition allow exactly maxRetries
                    // attempts: after attempt 5, currentRetry < 5 is false.
                    currentRetry++;

                    // 第一次不等待，后续固定间隔重试
                    if (currentRetry > 1) {
                        try {
                            Thread.sleep(retryInterval);
                        } catch (InterruptedException e) {
                            // 忽略中断，继续重试
                        }
                    }

                    // HTTP请求
                    response = ApiClient.getInstance().post(path, signedParams);

                    // 判断成功条件
                    if (response != null && response.has("code") && response.optInt("code") == 0) {
                        break; // 请求成功，退出循环
                    }

                } while (currentRetry < maxRetries);

                // 准备回调结果
                final JSONObject finalResult = response;
                // The last response is checked again here instead of tracking the break, because a
                // loop that ends without success leaves the last failed response in finalResult.
                if (finalResult != null && finalResult.has("code") && finalResult.optInt("code") == 0) {
                    // 成功回调
                    mainHandler.post(() -> callback.onSuccess(finalResult));
                } else {
                    // 失败回调
                    if (finalResult != null && finalResult.has("code")) {
                        mainHandler.post(() -> callback.onFailed(
                                new ApiException(getErrorCode(finalResult), getErrorMessage(finalResult))
                        ));
                    } else {
                        // -999 marks a null or code-less response. The message is the raw JSON
                        // text, or empty for null.
                        mainHandler.post(() -> callback.onFailed(
                                new ApiException(-999, finalResult == null ? "" : finalResult.toString())
                        ));
                    }
                }
            }
        });
    }

    /**
     * Appends key=value& for each entry in ascending key order, renders null values as "", adds
     * the sign-key string resource and hashes the text with MetaDataReader.getMD5Str. For example,
     * {b=2, a=1} gives "a=1&b=2&" followed by the key. A null or empty map returns null. TreeMap
     * uses natural ordering, so a null key would throw.
     */
    public static String computeSign(Map<String, Object> map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        Map<String, Object> sortedMap = new TreeMap<>(map);

        StringBuilder sb = new StringBuilder();
        for (String key : sortedMap.keySet()) {
            sb.append(key)
                    .append("=")
                    .append(sortedMap.get(key) == null ? "" : sortedMap.get(key))
                    .append("&");
        }
        String signKey = AppContext.get().getResources().getString(R.string.bbt_sign_key);
        // Logged before the key is appended so the key never reaches the log
        BBTLog.d("QGHttpUtils", "signStr: " + sb.toString());
        sb.append(signKey);

        return MetaDataReader.getMD5Str(sb.toString());
    }

    /**
     * optInt yields 0 for a missing or non-numeric "code". Callers only reach this after
     * has("code") is true.
     */
    private static int getErrorCode(JSONObject errorObj) {
        try {
            return errorObj.optInt("code");
        } catch (Exception e) {
        }
        return -999;
    }

    /**
     * Posts app_code and platform 1 to the read-status endpoint, plus the uid when a stored user
     * has one and the server and role fields when role info exists; postAsync's signing adds the
     * common fields. The listener, if set, is called on the main thread with the stored read
     * status, or with 0 when the request fails or data is empty.
     */
    public static void fetchFeedbackState(BBTFeedbackListener feedbackListener) {
        Map<String, Object> params = new HashMap<>();
        QGDataManager qgDataManager = QGDataManager.INSTANCE;
        params.put("app_code", qgDataManager.getChannel());
        if (qgDataManager.getUserData() != null && qgDataManager.getUserData().getUid() != null) {
            params.put("uid", qgDataManager.getUserData().getUid());
        }
        params.put("platform", 1);
        QGRoleInfo roleInfo = qgDataManager.getRoleInfo();
        if(roleInfo!=null){
            params.put("server_name", roleInfo.getServerName());
            params.put("server_id", roleInfo.getServerId());
            params.put("game_role_id", roleInfo.getRoleId());
            params.put("game_role_name", roleInfo.getRoleName());
        }

        postAsync("/sdk/v1/feedback/readstatus", params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (!TextUtils.isEmpty(result.optString("data"))) {
                    try {
                        FeedbackBean bean = new Gson().fromJson(result.optString("data"), FeedbackBean.class);
                        if (qgDataManager.getFeedback() == null) {
                            // Nothing stored yet: this bean is kept.
                            qgDataManager.setFeedback(bean);
                        } else if (bean != null) {
                            // Only read_status is copied into an already stored bean, which is
                            // never replaced here.
                            qgDataManager.getFeedback().setRead_status(bean.getRead_status());
                        }
                        if (feedbackListener != null) {
                            FeedbackBean feedback = qgDataManager.getFeedback();
                            // Reports from the stored bean, not the freshly parsed one, so after a
                            // merge it reflects the copied read_status; 0 when nothing is stored.
                            feedbackListener.getFeedbackStateFinish(feedback == null ? 0 : feedback.getRead_status());
                        }
                    } catch (Exception e) {
                        // On a parse error the listener is not notified at all, unlike the
                        // empty-data and request-failure paths, which report 0.
                        BBTLog.e("getFeedback parse error:" + e.getMessage());
                    }
                } else {
                    BBTLog.e("getFeedback error: data is null");
                    if (feedbackListener != null) {
                        feedbackListener.getFeedbackStateFinish(0);
                    }
                }
            }

            @Override
            public void onFailed(ApiException error) {
                BBTLog.e("getFeedback error:" + error.getMessage());
                if (feedbackListener != null) {
                    feedbackListener.getFeedbackStateFinish(0);
                }
            }
        });
    }

    /**
     * Sends no fields beyond the common ones and stores the parsed MarkingBean in QGDataManager.
     * Failures, empty data and parse errors are only logged, leaving any previously stored bean in
     * place.
     */
    public static void fetchMarkingState() {
        Map<String, Object> params = new HashMap<>();

        postAsync("/api/user/rating/latest", params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                String dataStr = result.optString("data");
                if (!TextUtils.isEmpty(dataStr)) {
                    try {
                        BBTLog.i("markingBean data:" + dataStr + ",markingclassname:" + MarkingBean.class.toString());
                        Gson gson = new Gson();
                        MarkingBean markingBean = gson.fromJson(dataStr, MarkingBean.class);
                        if (markingBean != null) {
                            BBTLog.i("markingBean:" + markingBean.toString());
                            QGDataManager.INSTANCE.setMarking(markingBean);
                        }
                    } catch (Exception e) {
                        BBTLog.e("getMarkingState parse error:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(ApiException error) {
                BBTLog.e("getMarkingState error:" + error.getMessage());
            }
        });
    }

    /**
     * Signs params on a pool thread (buildCommonParams writes into params itself), posts to path
     * through ApiClient, then switches to the main thread for the callback. A null response gives
     * -999 with "response is null", code 0 gives onSuccess, other codes give onFailed with that
     * code and message, and a response without a code gives -999 with its JSON text. With a null
     * callback the request still runs but its result is dropped.
     */
    public static void postAsync(String path, Map<String, Object> params, ResultCallback<JSONObject> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> signedParams = buildDefaultSignedParams(params);
                JSONObject response = ApiClient.getInstance().post(path, signedParams);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (response == null) {
                                callback.onFailed(new ApiException(-999, "response is null"));
                            } else if (response.has("code")) {
                                if (response.optInt("code") == 0) {
                                    callback.onSuccess(response);
                                } else {
                                    callback.onFailed(new ApiException(getErrorCode(response), getErrorMessage(response)));
                                }
                            } else {
                                callback.onFailed(new ApiException(-999, response.toString()));
                            }
                        }
                    }
                });
            }
        });
    }

}
