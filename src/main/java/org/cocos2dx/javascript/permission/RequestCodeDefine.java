/*
 * Shared constants: the event name and status strings sent to script with permission results, and
 * the request codes that match platform answers to the requests that caused them.
 */
package org.cocos2dx.javascript.permission;

//定义调用接口选项对应的Request Code，避免混淆
public class RequestCodeDefine {

    public static final String PERMISSION_REQUEST = "permission_request";
    public static final String MESSAGE_PERMISSION_GRANTED = "1";
    public static final String MESSAGE_PERMISSION_DENIED = "2";
    public static final int REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION = 1000;
    public static final int INSTALL_PACKAGES_REQUEST_CODE = 1001;

}
