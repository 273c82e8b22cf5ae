package com.selvinex.sdk.model;

/**
 * The login result handed to the game as JSON; appId and appID carry the same value.
 */
public class PHLoginModel {
    public int gameId;
    public String appId;
    public String appID;
    public String uid;
    public String uname;
    public String token;
    public String userType;
}
