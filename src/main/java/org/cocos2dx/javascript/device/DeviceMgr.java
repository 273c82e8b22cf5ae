/*
 * Static device helpers that look up the current activity through ActivityMgr.getActivity() on
 * every call rather than caching it. Window, toast, dialog and splash work is posted to the UI
 * thread. Results come back either as a returned string or asynchronously through
 * ActivityMgr.runGL with a named callback such as totalMemoryReturn, versionNameReturn or
 * installErrorReturn. Two pieces of static state are shared: the alerting flag, which limits
 * showAlert to one open dialog, and the splash start time, which showSplash writes and
 * getSplashTime reads.
 */
package org.cocos2dx.javascript.device;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.selvinex.sdk.model.ReturnData;
import com.selvinex.sdk.utils.GUtils;
import com.selvinex.sdk.utils.ResUtil;
import com.selvinex.sdk.utils.YqLog;
import com.yq.sdk.installapk.InstallAPK;
import com.yq.sdk.installapk.InstallHelper;
import com.yq.sdk.installapk.OpenAppStore;
import app.share.NotchUtils;

import java.io.File;
import java.io.RandomAccessFile;

import org.cocos2dx.javascript.ActivityMgr;
import org.cocos2dx.javascript.SplashCnActivity;
import org.json.JSONObject;

public class DeviceMgr {
    /**
     * Volatile because showAlert sets it on the calling thread and the dialog button clears it on
     * the UI thread.
     */
    private static volatile boolean alerting = false;

    public static void vibrate(int milliseconds) {
        // Catching Throwable also covers a refused vibrator permission or no current activity;
        // failures are only printed.
        try {
            Vibrator vibrator = (Vibrator) ActivityMgr.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (null != vibrator)
                vibrator.vibrate(milliseconds);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 跳转至评论页
    public static void jumpToComment() {
        OpenAppStore.jump2Comment(ActivityMgr.getActivity());
    }

    // 打开应用商店
    public static void openAppStore() {
        OpenAppStore.openAppStore(ActivityMgr.getActivity(), ActivityMgr.getActivity().getPackageName());
    }

    /**
     * 通过包名和商店标识 直接进入商店详情
     *
     * @param appGpPkgParams 包含如下字段：appPkg->应用包名（为空时使用当前包名），marketPkg->商店标识
     */
    public static void launchMarket(String appGpPkgParams) {
        try {
            JSONObject params = new JSONObject(appGpPkgParams);
            String marketPkg = params.optString("marketPkg", "");
            String appPkg = params.optString("appPkg", "");
            // A blank or missing appPkg falls back to this app's own package name.
            if (TextUtils.isEmpty(appPkg)) {
                appPkg = ActivityMgr.getActivity().getPackageName();
            }
            InstallHelper.launchAppDetail(ActivityMgr.getActivity(), appPkg, marketPkg);
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed parameter string records failure code 112 with the exception message in
            // ReturnData.
            ReturnData.setResultFailed(112, e.getMessage());
        }
    }

    public static boolean openURL(String url) {
        boolean ret = true;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ActivityMgr.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns false when building or starting the view intent throws, for example when no
            // installed app handles the URL.
            ret = false;
        }

        return ret;
    }

    public static void installAPK(String apkPath) {
        InstallAPK.Builder.builder().setActivity(ActivityMgr.getActivity()).setApkPath(apkPath)
                .setErrorListener(code -> {
                    // Install errors are reported asynchronously: the numeric code is sent as a
                    // string to the installErrorReturn callback.
                    ActivityMgr.runGL("installErrorReturn", String.valueOf(code));
                })
                .installApk();
    }

    // 保持屏幕长亮
    public static void keepScreenOn(boolean on) {
        // The flag change is posted to the UI thread, where window changes are made.
        ActivityMgr.getActivity().runOnUiThread(() -> {
            Log.d("keepScreenOn", "=======需要设置的状态=========: " + on);
            Window window = ActivityMgr.getActivity().getWindow();
            if (on) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
    }

    // 重启游戏
    public static void restartGameActivity() {
        Intent i = new Intent(ActivityMgr.getActivity(), SplashCnActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("isRestart", true);
        ActivityMgr.getActivity().overridePendingTransition(0, 0);
        ActivityMgr.getActivity().startActivity(i);
        // The current process is killed immediately after the launch request, so no code after
        // this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void initDeviceInfo(String w, String h) {
        // Both reports are asynchronous through runGL; nothing is returned here.
        DeviceMgr.getTotalMemory();
        DeviceMgr.getVersionName();
    }

    public static void copyClipboard(String message) {
        try {
            ClipboardManager cm = (ClipboardManager) ActivityMgr.getActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Label", message));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void showToast(final String msg) {
        ActivityMgr.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityMgr.getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static long splashStartTime;

    public static void showSplash() {
        YqLog.d("===showSplash");
        // Epoch milliseconds at the moment showSplash is called, not when the overlay appears on
        // the UI thread.
        splashStartTime = System.currentTimeMillis();
        SplashHelper.showSplash(ActivityMgr.getActivity());
    }

    public static void hideSplash() {
        YqLog.d("===hideSplash");
        SplashHelper.hideSplash(ActivityMgr.getActivity());
    }

    public static String getSplashTime() {
        long now = System.currentTimeMillis();
        YqLog.d("===getSplashTime -> startTime：" + splashStartTime + " now：" + now + " -> " + (now - splashStartTime));
        // Returns the recorded start timestamp, not the elapsed time, which is only logged; it is
        // 0 if showSplash never ran.
        return String.valueOf(splashStartTime);
    }

    public static void showAlert(final String msg) {
        // Calls made while a dialog is open are dropped, not queued; the flag is set before
        // posting, so a second call arriving before the dialog appears is also dropped.
        if (alerting) {
            return;
        }
        alerting = true;
        ActivityMgr.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ok_text;
                try {
                    // Resource lookups fall back to fixed English text if the named string is
                    // missing.
                    int resId = ResUtil.getString("yq_dialog_text_14");
                    ok_text = ActivityMgr.getActivity().getResources().getString(resId);
                } catch (Throwable e) {
                    e.printStackTrace();
                    ok_text = "ok";
                }

                String title;
                try {
                    int resId = ResUtil.getString("yq_dialog_text_13");
                    title = ActivityMgr.getActivity().getResources().getString(resId);
                } catch (Throwable e) {
                    e.printStackTrace();
                    title = "Tips";
                }
                AlertDialog alertDialog = new AlertDialog.Builder(ActivityMgr.getActivity()).create();
                alertDialog.setTitle(title);
                // Non-cancelable, so the button below is the only way to clear alerting and allow
                // the next alert.
                alertDialog.setCancelable(false);
                alertDialog.setMessage(msg);
                alertDialog.setButton(ok_text, (dialog, which) -> {
                    alerting = false;
                });
                alertDialog.show();
            }
        });
    }

    public static String getFreeDiskSpace() {
        long freeBlocks = -1;
        long free = -1;
        String status = Environment.getExternalStorageState();
        // The result is in bytes as a string, or -1 when external storage is not mounted; e.g.
        // 4096-byte blocks with 1000 available give "4096000", logged as 4000KB.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            freeBlocks = stat.getAvailableBlocksLong();
            free = blockSize * freeBlocks;
            YqLog.d("可用的block数目：:" + freeBlocks + ",剩余空间:" + free / 1024 + "KB");
        } else {
            YqLog.d("未挂载");
        }
        return String.valueOf(free);
    }

    public static String GetDeviceID() {
        return GUtils.id(ActivityMgr.getActivity());
    }

    private static void getTotalMemory() {
        // This value is reported when reading or parsing fails.
        int val = 1000;
        try (RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r")) {
            // Reads the first line of /proc/meminfo, e.g. "MemTotal:    3882084 kB": cutting at "
            // kB" and taking the last space-separated token gives 3882084 KB, and integer division
            // by 1024 gives 3791 MB.
            String load = reader.readLine().split(" kB")[0];
            String[] allTotal = load.split(" ");
            val = Integer.parseInt(allTotal[allTotal.length - 1]);
            val = Math.round(val / 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }

        YqLog.d("totalMemory: " + val);
        // Sent wrapped in double quotes, e.g. "3791".
        ActivityMgr.runGL("totalMemoryReturn", "\"" + val + "\"");
    }

    private static void getVersionName() {
        PackageManager manager = ActivityMgr.getActivity().getPackageManager();
        // This fallback is reported when the package lookup fails.
        String versionName = "1.0.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(ActivityMgr.getActivity().getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        YqLog.d("version: " + versionName);
        ActivityMgr.runGL("versionNameReturn", "\"" + versionName + "\"");
    }

    public static String appSafeArea() {
        // Returns the status bar height only on notched screens, and an empty string otherwise.
        if (NotchUtils.hasNotch(ActivityMgr.getActivity())) {
            int statusBarHeight = NotchUtils.getStatusBarHeight(ActivityMgr.getActivity());
            return statusBarHeight + "";
        }
        return "";
    }

    public static String invokeClipboard() {
        try {
            ClipboardManager clipboard = (ClipboardManager) ActivityMgr.getActivity().getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard, the clip and its item count are checked in turn; any failure, a
            // non-text item or empty text gives an empty string.
            if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemCount() > 0) {
                CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                if (!TextUtils.isEmpty(text)) {
                    return text.toString();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
