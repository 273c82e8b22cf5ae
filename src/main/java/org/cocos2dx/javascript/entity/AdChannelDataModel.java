/*
 * Holds a numeric result code and a text payload, and renders both as a JSON object string; any
 * failure while filling the object is only logged.
 */
package org.cocos2dx.javascript.entity;

import org.json.JSONObject;

public class AdChannelDataModel {
    int code;
    String data;

    public AdChannelDataModel(int code, String data) {
        this.code = code;
        this.data = data;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", this.code);
            json.put("data", this.data);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return json.toString();
    }
}
