/*
 * Holds a Facebook user name and uid and a Google uid in static fields, so every instance reads
 * and writes the same values, which start as empty strings.
 */
package com.qualazo.android.sdk.bean;

import auth.GoogleAuthHelper;

public class ThirdUserInfo {
    private static String FBUserName = "";
    private static String FBUid = "";
    private static String GoogleUid = "";

    public String getGoogleUid() {
        // Result comes from GoogleAuthHelper.getUid(), not from the GoogleUid field.
        return GoogleAuthHelper.getUid();
    }

    public void setGoogleUid(String googleUid) {
        GoogleUid = googleUid;
    }

    public String getFBUserName() {
        return FBUserName;
    }

    public void setFBUserName(String fBUserName) {
        FBUserName = fBUserName;
    }

    public String getFBUid() {
        return FBUid;
    }

    public void setFBUid(String fBUid) {
        FBUid = fBUid;
    }
}
