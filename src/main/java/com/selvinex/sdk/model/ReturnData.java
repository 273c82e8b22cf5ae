package com.selvinex.sdk.model;

import com.google.gson.Gson;
import com.selvinex.sdk.YqPlatform;
import com.selvinex.sdk.utils.YqLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Plug-in results. Each builds the envelope {"code":c,"result":1|0,"message":m,"data":d} and hands
 * it to the platform's router, so the text the game receives is always valid JSON.
 */
public class ReturnData {

    public static void setResultSuccess(int code) {
        setMessageResult(code, 1, "success", null);
    }

    public static void setResultSuccess(int code, String message) {
        setMessageResult(code, 1, message, null);
    }

    public static void setResultSuccess(int code, String message, Object data) {
        setMessageResult(code, 1, message, data);
    }

    public static void setResultFailed(int code, String message) {
        setMessageResult(code, 0, message, null);
    }

    public static void setResultFailed(int code, String message, String data) {
        setMessageResult(code, 0, message, data);
    }

    public static void setMessageResult(int code, int result, String message, Object data) {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("code", code);
            envelope.put("result", result);
            envelope.put("message", message == null ? JSONObject.NULL : message);
            envelope.put("data", toJsonValue(data));
        } catch (JSONException e) {
            YqLog.e("ReturnData", "envelope failed", e);
        }
        String msg = envelope.toString();
        YqLog.d("ReturnData", msg);
        YqPlatform.getInstance().listener().onResult(code, msg);
    }

    /**
     * JSON text and org.json values are embedded as JSON, other strings as strings, anything
     * else through Gson.
     */
    private static Object toJsonValue(Object data) {
        if (data == null) {
            return JSONObject.NULL;
        }
        if (data instanceof JSONObject || data instanceof JSONArray) {
            return data;
        }
        if (data instanceof String) {
            try {
                JSONTokener tokener = new JSONTokener((String) data);
                Object value = tokener.nextValue();
                if ((value instanceof JSONObject || value instanceof JSONArray) && tokener.nextClean() == 0) {
                    return value;
                }
            } catch (JSONException e) {
                // not JSON: kept as a string
            }
            return data;
        }
        try {
            return new JSONTokener(new Gson().toJson(data)).nextValue();
        } catch (Exception e) {
            return String.valueOf(data);
        }
    }

    /**
     * Null when json is null, empty or does not parse into cls.
     */
    public static <T> T json2object(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            YqLog.e("ReturnData", "json2object " + cls.getName() + " failed: " + e);
            return null;
        }
    }
}
