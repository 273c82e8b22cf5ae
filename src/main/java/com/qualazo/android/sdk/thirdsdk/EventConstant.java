/*
 * String constants naming the analytics events reported across init, login, registration, payment
 * and login call-up. Each value is the literal event name sent, so renaming a constant changes no
 * reported data, but changing a value does. Three values match literals that AppsFlyerManager
 * writes inline: "sdk_login_succeed", "sdk_callup" and "sdk_callupfail".
 */
package com.qualazo.android.sdk.thirdsdk;

public interface EventConstant {
    String INIT_START = "sdk_init_start";
    String INIT_SUCCESS = "sdk_init_success";
    String INIT_FAIL = "sdk_init_fail";

    String LOGIN_SHOW = "sdk_login_show";
    String LOGIN_SHOW_FAIL = "sdk_login_show_fail";
    String LOGIN_CLICK = "sdk_login_click";
    String LOGIN_CLICK_AUTO = "sdk_login_click_auto";
    String LOGIN_CLICK_GUEST = "sdk_login_click_guest";
    String LOGIN_CLICK_GG = "sdk_login_click_gg"; //gg：谷歌
    String LOGIN_CLICK_GAME_CENTER = "sdk_login_click_game_center";
    String LOGIN_CLICK_APPLE =  "sdk_login_click_apple";
    String LOGIN_CLICK_FB = "sdk_login_click_fb";
    String LOGIN_CLICK_TW = "sdk_login_click_tw";
    String LOGIN_CLICK_LINE = "sdk_login_click_line";
    /**
     * The value uses "succeed" while the per-platform names use "success"; it must stay equal to
     * the literal in AppsFlyerManager.loginSuccess.
     */
    String LOGIN_SUCCESS = "sdk_login_succeed";
    String LOGIN_SUCCESS_GG = "sdk_login_success_gg";
    String LOGIN_SUCCESS_GAME_CENTER = "sdk_login_success_game_center";
    String LOGIN_SUCCESS_APPLE = "sdk_login_success_apple";
    String LOGIN_SUCCESS_FB = "sdk_login_success_fb";//facebook
    String LOGIN_SUCCESS_TW = "sdk_login_success_tw";//twitter
    String LOGIN_SUCCESS_LINE = "sdk_login_success_line";//line
    String LOGIN_FAIL = "sdk_login_fail";
    /**
     * The value ends in "_google", not "_gg" as in LOGIN_CLICK_GG.
     */
    String LOGIN_FAIL_GG = "sdk_login_fail_google";
    String LOGIN_FAIL_GOOGLE_CENTER = "sdk_login_fail_google_center";
    String LOGIN_FAIL_APPLE = "sdk_login_fail_apple";
    String LOGIN_FAIL_FB = "sdk_login_fail_fb";
    String LOGIN_FAIL_TW = "sdk_login_fail_tw";
    String LOGIN_FAIL_LINE = "sdk_login_fail_line";
    String LOGIN_DISMISS = "sdk_login_dismiss";


    String REGISTER_CLICK = "sdk_register_click";
    String REGISTER_CODE_CLICK = "sdk_register_code_click";
    String REGISTER_CODE_GET_SUCCESS = "sdk_register_code_get_success";
    String REGISTER_CODE_GET_FAIL = "sdk_register_code_fail";
    String REGISTER_SHOW = "sdk_register_show";
    String REGISTER_DISMISS = "sdk_register_dismiss";

    String PAY_START = "sdk_pay_start";
    String PAY_SUCCESS = "sdk_pay_success";
    String PAY_CANCEL = "sdk_pay_cancel";
    String PAY_FAIL = "sdk_pay_fail";
    String PAY_GOOGLE_SUCCESS = "sdk_pay_google_success";

    /**
     * The value is "sdk_callup", the name AppsFlyerManager.callLogin sends, not a name built from
     * "login_start".
     */
    String LOGIN_START = "sdk_callup";
    String CALL_LOGIN_FAIL = "sdk_callupfail";


}
