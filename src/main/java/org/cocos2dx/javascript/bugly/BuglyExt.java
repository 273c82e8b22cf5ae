/*
 * Parses JSON strings into exception or user-data fields and passes them on to the matching
 * postException and putUserData overloads. putUserData(String), postException(String) and
 * postSingleException each read one flat object with optString, so missing keys arrive as empty
 * strings. Each of these three prints a parse failure instead of throwing. jsonToMap converts an
 * array or object string into a string map. initBugly and initCnBugly read the same manifest key
 * and split on SDKTools.isCn.
 */
package org.cocos2dx.javascript.bugly;

import android.content.Context;
import android.text.TextUtils;

import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuglyExt {

    public static void postException(Exception exception) {
    }

    public static void postException(String location, String message, String track) {
    }

    /**
     * 传入数据
     *
     * @param location
     * @param message
     * @param track
     * @param mapJson：json key-value格式，不传可以传空串或者null
     */
    public static void postException(String location, String message, String track, String mapJson) {
        // A null mapJson skips conversion; an empty string still reaches jsonToMap, which returns
        // null for it.
        if (mapJson != null) {
            jsonToMap(mapJson);
        }
    }

    // 参数格式：
    /*
        {
        key:xxx,
        value:xxx
        }
     */
    public static void putUserData(final String param) {
        YqLog.d("[U8SDK]", " Native Upload json:" + param);
        try {
            JSONObject jsonParams = new JSONObject(param);
            String key = jsonParams.optString("key");
            String value = jsonParams.optString("value");
            putUserData(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putUserData(String key, String value) {
    }

    /**
     * @param title，异常类型
     * @param param，json格式的键值对
     */
    public static void postException(String title, String param) {
        if (param != null) {
            jsonToMap(param);
        }
    }

    // 参数格式：
    /*
        {
        location:xxx,
        message:xxx,
        track:xxx
        }
     */
    public static void postException(final String param) {
        YqLog.d(" Native Upload json:" + param);
        try {
            JSONObject jsonParams = new JSONObject(param);
            String location = jsonParams.optString("location");
            String message = jsonParams.optString("message");
            String track = jsonParams.optString("track");
            postException(location, message, track);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 单个异常上报
     * @param param
     */
    public static void postSingleException(final String param) {
        YqLog.d(" Native Upload json:" + param);
        try {
            JSONObject jsonParams = new JSONObject(param);
            String title = jsonParams.optString("title");
            // If mapJson is absent it becomes "", and jsonToMap turns that into null: charAt(0) on
            // the trimmed empty string throws, and the catch sets the map to null.
            String mapJson = jsonParams.optString("mapJson");
            postException(title, mapJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Json转Map
     */
    static Map<String, String> jsonToMap(String json) {
        json = json.trim();
        Map<String, String> messageMap = new HashMap<>();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            // Dispatches on the first non-blank character; arrays get their indexes as keys, e.g.
            // ["a","b"] becomes {"0":"a","1":"b"}.
            if (json.charAt(0) == '[') {
                jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    messageMap.put(i + "", jsonArray.getString(i));
                }
            } else if (json.charAt(0) == '{') {
                jsonObject = new JSONObject(json);
                Iterator<String> keys = jsonObject.keys();
                String key = "";
                while (keys.hasNext()) {
                    key = keys.next();
                    // Values are stringified and trimmed, so a number or nested object is stored
                    // as its text, e.g. {"n":5} maps n to "5".
                    messageMap.put(key, jsonObject.get(key).toString().trim());
                }
            } else {
                // Any other leading character is logged and yields an empty map, unlike a parse
                // error, which yields null.
                YqLog.e("异常", "json2Map: 字符串格式错误");
            }
        } catch (Exception e) {
            YqLog.e("异常", "json2Map: ", e);
            messageMap = null;
        }
        return messageMap;
    }

    /**
     * 初始化bugly错误收集
     */
	public static void initBugly(Context context) {
        YqLog.d("GameIApplication -> onCreate -> initCrashReport.");
        String buglyAppId = SDKTools.getMetaData(context, "YqSDK.Bugly.Key");
        // 检查配置
        if (!TextUtils.isEmpty(buglyAppId) && !SDKTools.isCn(context.getApplicationContext())) {
            YqLog.d("GameIApplication:initCrashReport:bugly: " + buglyAppId);
        }
	}


    public static void initCnBugly(Context context) {
        String buglyAppId = SDKTools.getMetaData(context.getApplicationContext(), "YqSDK.Bugly.Key");
        if (!TextUtils.isEmpty(buglyAppId) && SDKTools.isCn(context.getApplicationContext())) {
            YqLog.d("GameIApplication:initCrashReport:bugly: " + buglyAppId);
        }
    }
}
