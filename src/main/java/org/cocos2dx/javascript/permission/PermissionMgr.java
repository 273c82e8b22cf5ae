/*
 * Checks that the app can read and write files and reports the result to script code, asking for
 * the two external-storage permissions through dialogs when a probe file cannot be used.
 * requestWritablePathPermission writes, reads and deletes a probe file. If that fails and the
 * permissions are missing, it shows a request dialog or a settings dialog, and the platform's
 * answer later arrives in onRequestPermissionsResult. Two static fields remember whether the
 * current request came from the path check and which script callback to call, so a grant can rerun
 * the check and answer that callback with 0 or 1.
 */
package org.cocos2dx.javascript.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.selvinex.sdk.YqPlatform;
import com.selvinex.sdk.utils.ResUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.cocos2dx.javascript.ActivityMgr;
import org.cocos2dx.javascript.bugly.BuglyExt;

public class PermissionMgr {
    private static final String LOG_TAG = PermissionMgr.class.getName();
    /**
     * Values passed to the script callback: 0 when the probe file works, 1 when the permissions
     * are held but file access still fails.
     */
    private static final int PERMISSION_NORMAL = 0;
    private static final int PERMISSION_ERROR = 1;
    /**
     * Set by requestWritablePathPermission and cleared by requestPermission; it decides whether a
     * grant reruns the path check with requestWritablePathCallback.
     */
    private static boolean isRequestWritablePathPermission = false;
    private static String requestWritablePathCallback = "";
    /**
     * Order matters: isOwnPermission reads index 0 as the write permission and index 1 as the read
     * permission.
     */
    private static String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 当且仅当检测到没有访问外部存储空间权限时该函数才会向玩家提示
     */
    public static void requestWritablePathPermission(String callback) {
        // Stored before any dialog appears, so onRequestPermissionsResult can rerun this check
        // with the same callback after a grant.
        isRequestWritablePathPermission = true;
        requestWritablePathCallback = callback;
        //验证是否允许读写
        String pathName = ActivityMgr.getActivity().getFilesDir().getAbsolutePath() + File.separator + "temp.txt";
        boolean isReadWritable = checkReadWritable(pathName);
        if (!isReadWritable) {
            //若没有允许
            if (!isOwnPermission()) {
                //判断系统版本,利于适配
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This dialog is not cancelable and has only a positive button, so it always
                    // leads to the runtime request, whose answer returns through
                    // onRequestPermissionsResult.
                    showDialogTipUserRequestPermission();
                } else {
                    // Below Android M there is no runtime permission request, so the user is sent
                    // to the app settings dialog instead.
                    showDialogTipUserGoToAppSetting();
                }
            } else {
                // Permissions are held yet the probe failed: the exception is reported and the
                // callback gets 1, e.g. cc.onPath(1) for callback "onPath".
                BuglyExt.postException(new Exception("requestWritablePathPermission: 发生了异常！有权限但是无法读写文件，上报bugly"));
                ActivityMgr.runOnGLThread("cc." + callback + "(" + PERMISSION_ERROR + ")");
            }
        } else {
            // The callback name is spliced into a script call, so callback "onPath" runs
            // cc.onPath(0).
            ActivityMgr.runOnGLThread("cc." + callback + "(" + PERMISSION_NORMAL + ")");
        }
    }

    /**
     * True only when both the write and the read permission are granted.
     */
    public static boolean isOwnPermission() {
        return checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(permissions[1]) == PackageManager.PERMISSION_GRANTED;
    }

    private static int checkSelfPermission(final String permission) {
        return YqPlatform.getInstance().checkSelfPermission(ActivityMgr.getActivity(), permission);
    }

    /**
     * Clears the path-check flag so that a later grant does not rerun
     * requestWritablePathPermission.
     */
    public static void requestPermission() {
        isRequestWritablePathPermission = false;
        showDialogTipUserRequestPermission();
    }

    private static void showDialogTipUserRequestPermission() {
        // Dialogs must be built on the UI thread, so the builder is posted there.
        ActivityMgr.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ActivityMgr.getActivity())
                        .setTitle(ResUtil.getId("yq_dialog_text_01"))
                        .setMessage(ResUtil.getId("yq_dialog_text_02"))
                        .setPositiveButton(ResUtil.getId("yq_dialog_text_10"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startRequestPermission();
                                    }
                                }).setCancelable(false).show();
            }
        });
    }

    private static void startRequestPermission() {
        // The request code ties the platform's answer back to onRequestPermissionsResult, which
        // ignores every other code.
        YqPlatform.getInstance().startRequestPermission(ActivityMgr.getActivity(), permissions, RequestCodeDefine.REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * Acts only on Android M and above. The first denied entry sends a denied event to script and
     * picks the follow-up dialog. A full grant sends a granted event and, if the request came from
     * the path check, reruns that check.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode != RequestCodeDefine.REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isPermissionGranted = true;
            boolean isPermissionRationale = true;
            // Stops at the first denied entry; an empty grantResults array counts as granted.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isPermissionGranted = false;
                    ActivityMgr.runOnGLThread("cc.eventUploadReturn(\"" + RequestCodeDefine.PERMISSION_REQUEST + "\",\"" + RequestCodeDefine.MESSAGE_PERMISSION_DENIED + "\")");
                    String permission = permissions[i];
                    // A false rationale leads to the settings dialog below; true leads to the
                    // dialog that explains why the permission is needed.
                    isPermissionRationale = ActivityMgr.getActivity().shouldShowRequestPermissionRationale(permission);
                    break;
                }
            }
            if (!isPermissionGranted) {
                // Copied into a final local so the anonymous Runnable can capture it.
                final boolean finalIsPermissionRationale = isPermissionRationale;
                ActivityMgr.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!finalIsPermissionRationale) {
                            showDialogTipUserGoToAppSetting();
                        } else {
                            showDialogTipUserRequestPermissionNecessity();
                        }
                    }
                });
            } else {
                ActivityMgr.runOnGLThread("cc.eventUploadReturn(\"" + RequestCodeDefine.PERMISSION_REQUEST + "\",\"" + RequestCodeDefine.MESSAGE_PERMISSION_GRANTED + "\")");
                if (isRequestWritablePathPermission) {
                    requestWritablePathPermission(requestWritablePathCallback);
                }
            }
            return;
        }

    }

    /**
     * Not cancelable: the user either opens the app's settings page or the activity is finished.
     */
    public static void showDialogTipUserGoToAppSetting() {
        new AlertDialog.Builder(ActivityMgr.getActivity()).setTitle(ResUtil.getId("yq_dialog_text_01"))
                .setMessage(ResUtil.getId("yq_dialog_text_05"))
                .setPositiveButton(ResUtil.getId("yq_dialog_text_03"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goToAppSetting();
                            }
                        })
                .setNegativeButton(ResUtil.getId("yq_dialog_text_04"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityMgr.getActivity().finish();
                            }
                        })
                .setCancelable(false).show();
    }

    private static void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", ActivityMgr.getActivity().getPackageName(), null);
        intent.setData(uri);
        ActivityMgr.getActivity().startActivityForResult(intent, RequestCodeDefine.REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * Shown after a denial when a rationale is allowed: the positive button asks again, and the
     * other button finishes the activity.
     */
    private static void showDialogTipUserRequestPermissionNecessity() {
        new AlertDialog.Builder(ActivityMgr.getActivity())
                .setTitle(ResUtil.getId("yq_dialog_text_06"))
                .setMessage(ResUtil.getId("yq_dialog_text_07"))
                .setPositiveButton(ResUtil.getId("yq_dialog_text_08"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startRequestPermission();
                            }
                        })
                .setNegativeButton(ResUtil.getId("yq_dialog_text_09"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityMgr.getActivity().finish();
                            }
                        })
                .setCancelable(false).show();
    }

    /**
     * 验证路径下文件是否可读可写
     */
    public static boolean checkReadWritable(String path) {
        // Returns true once the file exists, or can be created, and can then be read through.
        // Deleting it afterwards is only logged and does not change the result. Any exception is
        // reported and yields false.
        Log.d(LOG_TAG, "checkReadWritable: " + path);
        try {
            File file = null;
            String temp = null;
            file = new File(path);
            //文件不存在时先尝试写入
            if (!file.exists() && !tryWrite(path)) {
                // Reached only when the file was absent and writing it failed; an existing file
                // skips the write and goes straight to reading.
                return false;
            }
            //检测文件是否可读
            BufferedReader reader = new BufferedReader(new FileReader(file));
            // The contents are only logged; a readable file of any length passes.
            while ((temp = reader.readLine()) != null) {
                Log.d(LOG_TAG, "checkReadWritable: " + temp);
            }
            reader.close();
            //删除文件
            boolean isDelete = false;
            if (file.exists() && file.isFile() && file.delete()) {
                isDelete = true;
            }
            Log.d(LOG_TAG, path + "-->isDelete: " + isDelete);
            return true;
        } catch (Exception e) {
            BuglyExt.postException(e);
            return false;
        }
    }

    /**
     * Creates missing parent directories, then writes a short text into the file. Returns true
     * only when the write, flush and close all finish without throwing.
     */
    private static boolean tryWrite(String path) {
        boolean isWritable = false;
        BufferedWriter writer = null;
        File file = null;
        try {
            file = new File(path);
            // getParent returns null for a bare file name, which makes this constructor throw; the
            // catch then yields false.
            File parentFile = new File(file.getParent());
            if (!parentFile.exists()) {
                boolean isCreated = parentFile.mkdirs();
                Log.d(LOG_TAG, "tryWrite: " + isCreated);
            }
            writer = new BufferedWriter(new FileWriter(file));
            writer.write("hello");
            writer.flush();
            writer.close();
            isWritable = true;
        } catch (Exception e) {
            BuglyExt.postException(e);
            e.printStackTrace();
        }
        return isWritable;
    }


}
