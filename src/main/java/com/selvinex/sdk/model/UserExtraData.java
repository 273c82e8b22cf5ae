package com.selvinex.sdk.model;

/**
 * The event and role report JSON from the game; dataType selects the report.
 */
public class UserExtraData {
    private int dataType;
    private String eventName;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String diamonds;
    public String msg;

    public int getDataType() {
        return dataType;
    }

    public String getEventName() {
        return eventName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }
}
