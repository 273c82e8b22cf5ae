package com.qualazo.android.sdk;

/**
 * Options the game picks before BbtGameManager.init. Only the channel type has a builder setter;
 * every other option keeps its default (false or "").
 */
public class SDKConfig {

    public static final int CHANNEL_VN_1 = 1;
    public static final int CHANNEL_VN_2 = 2;

    /**
     * The options in use; replaced by BbtGameManager.setSdkConfig.
     */
    public static SDKConfig instance = new SDKConfig();

    private int channelType;

    public boolean immersiveMode;
    public boolean codeRequired;
    public boolean showBindDone;
    public boolean hideTrashAccount;
    public boolean hideLogoutButton;
    public boolean showUserId;

    public static SDKConfig getInstance() {
        return instance;
    }

    public int getChannelType() {
        return channelType;
    }

    /**
     * True for both Vietnamese channels.
     */
    public boolean isVN() {
        return channelType == CHANNEL_VN_1 || channelType == CHANNEL_VN_2;
    }

    /**
     * True hides the agreement box of the register screen.
     */
    public boolean showServicesAndPrivacyPolicy() {
        return false;
    }

    public boolean showLoginServicesAndPrivacyPolicy() {
        return false;
    }

    /**
     * True keeps a saved login from logging in by itself.
     */
    public boolean noAutoLogin() {
        return false;
    }

    /**
     * True reports login failures to the game instead of reopening the login screen.
     */
    public boolean isNoLoginView() {
        return false;
    }

    /**
     * An extra AppsFlyer event sent after each purchase; "" sends none.
     */
    public String getMoreAppsFlyerPurchaseEvent() {
        return "";
    }

    public static class Builder {
        private final SDKConfig config = new SDKConfig();

        public Builder setChannelType(int channelType) {
            config.channelType = channelType;
            return this;
        }

        public SDKConfig build() {
            return config;
        }
    }
}
