package com.selvinex.sdk.model;

/**
 * The pay request JSON from the game.
 */
public class PHPayModel {
    public String productType;
    public String gameProductId;
    public String productName;
    public String gameProductType;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;
    public String productId;
    public String orderId;
    public String cpOrderId;
    public String ext;
    public String gameCoin;
    public double realPayMoney;
}
