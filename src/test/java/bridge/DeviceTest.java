/*
 * Exercises the device helpers the game's JS calls through DeviceMgr and JsbExt, each test first
 * launching the game activity through the base class. The helpers either return strings and
 * booleans directly or report to JS through scripts collected by scripts(). Many post their work
 * to the UI thread, so the tests call await(() -> true) before checking views, window flags,
 * dialogs or started activities. Device state is arranged with Robolectric shadows: package info,
 * secure settings, storage state and file-system stats, the package manager's install permission,
 * and whether activities resolve.
 */
package bridge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.SplashCnActivity;
import org.cocos2dx.javascript.device.DeviceMgr;
import org.cocos2dx.javascript.jsb.JsbExt;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.share.AppDeviceInfo;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device helpers the game's JS calls (DeviceMgr, JsbExt), on the running game activity.
 */
public class DeviceTest extends AppTest {

    @Test
    public void deviceFactsAndIdsReachJs() throws Exception {
        GameCnActivity game = launchGame();
        // The package info is changed in place, so the helpers below see version 2.3.4 and code
        // 234.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "2.3.4";
        info.versionCode = 234;
        // initDeviceInfo sends total memory and then the version name as the first two scripts.
        DeviceMgr.initDeviceInfo("1280", "720");
        // The expected memory is the first "N kB" number in /proc/meminfo divided by 1024 in whole
        // megabytes, so 2048000 kB gives "2000".
        Matcher kb = Pattern.compile("(\\d+) kB").matcher(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))));
        assertTrue(kb.find());
        assertEquals("cc.totalMemoryReturn && cc.totalMemoryReturn(\"" + Long.parseLong(kb.group(1)) / 1024 + "\")",
                scripts().get(0));
        assertEquals("cc.versionNameReturn && cc.versionNameReturn(\"2.3.4\")", scripts().get(1));
        assertEquals("2.3.4", JsbExt.GetAppVersionName());
        assertEquals("234", JsbExt.GetAppVersionCode());
        // Manufacturer and model joined by a hyphen.
        assertEquals(Build.MANUFACTURER + "-" + Build.MODEL, JsbExt.GetDeviceModel());

        // With bbtChannel the SDK's device id is reported, without it the older ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        // While the bbtChannel meta-data is present, the id comes from AppDeviceInfo; removing it
        // from the live meta-data makes both helpers return ANDROID_ID.
        assertEquals(AppDeviceInfo.getInstance(game).getDeviceId(), JsbExt.GetDeviceID());
        info.applicationInfo.metaData.remove("bbtChannel");
        assertEquals("android-id-1", JsbExt.GetDeviceID());
        assertEquals("android-id-1", DeviceMgr.GetDeviceID());

        // Free space: available blocks times block size, -1 while storage is not mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100 blocks in all, 20 free and 5 available; the answer uses the available
        // count, 5 times the block size.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 5);
        assertEquals(String.valueOf(5L * ShadowStatFs.BLOCK_SIZE), DeviceMgr.getFreeDiskSpace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("-1", DeviceMgr.getFreeDiskSpace());
        // No safe area is reported here, so the answer is "".
        assertEquals("", DeviceMgr.appSafeArea());
    }

    @Test
    public void screenHelpersShowOneThingAtATime() {
        GameCnActivity game = launchGame();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The splash image is added once, and hidden again.
        DeviceMgr.hideSplash();
        await(() -> true);
        int views = content.getChildCount();
        long before = System.currentTimeMillis();
        DeviceMgr.showSplash();
        // A second show while shown adds no view, so the count rises by exactly one.
        DeviceMgr.showSplash();
        await(() -> true);
        assertEquals(views + 1, content.getChildCount());
        // getSplashTime returns the show time in milliseconds, between the test's timestamps.
        long shown = Long.parseLong(DeviceMgr.getSplashTime());
        assertTrue(shown >= before && shown <= System.currentTimeMillis());
        DeviceMgr.hideSplash();
        await(() -> true);
        assertEquals(views, content.getChildCount());

        DeviceMgr.keepScreenOn(true);
        await(() -> true);
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DeviceMgr.keepScreenOn(false);
        await(() -> true);
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Clipboard: "" while empty, then what was copied.
        assertEquals("", DeviceMgr.invokeClipboard());
        DeviceMgr.copyClipboard("code-123");
        assertEquals("code-123", DeviceMgr.invokeClipboard());

        DeviceMgr.showToast("saved");
        await(() -> "saved".equals(ShadowToast.getTextOfLatestToast()));

        // One alert at a time: a second call while one is open is dropped; OK allows the next.
        int dialogs = ShadowDialog.getShownDialogs().size();
        DeviceMgr.showAlert("first");
        DeviceMgr.showAlert("second");
        await(() -> true);
        // The second alert was dropped, so only one new dialog was shown.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("first", shadowOf(alert).getMessage().toString());
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Clicking OK clears the open alert, so "third" is shown as a second new dialog.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
        DeviceMgr.showAlert("third");
        await(() -> true);
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void splashHiddenTwiceFromTheScriptThread() throws Exception {
        GameCnActivity game = launchGame();
        ViewGroup content = game.findViewById(android.R.id.content);
        DeviceMgr.hideSplash();
        await(() -> true);
        int views = content.getChildCount();
        DeviceMgr.showSplash();
        await(() -> true);
        // Both requests are posted before the UI thread runs either.
        Thread script = new Thread(() -> {
            DeviceMgr.hideSplash();
            DeviceMgr.hideSplash();
        });
        script.start();
        script.join();
        await(() -> true);
        assertEquals(views, content.getChildCount());
    }

    @Test
    public void storePagesLinksInstallAndRestart() throws Exception {
        GameCnActivity game = launchGame();
        DeviceMgr.jumpToComment();
        // jumpToComment opens the store page of the game's own package.
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
        // appPkg picks the store page and marketPkg restricts the intent to that package.
        DeviceMgr.launchMarket("{\"appPkg\":\"com.other.game\",\"marketPkg\":\"com.android.vending\"}");
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.other.game", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        assertTrue(DeviceMgr.openURL("https://example.org/news"));
        assertEquals("https://example.org/news", shadowOf(game).getNextStartedActivity().getDataString());

        // Bad input to launchMarket is reported as code 112; a URL no app opens gives false.
        YqSdkMgr.sdkInitFinished();
        DeviceMgr.launchMarket("not json");
        assertTrue(scripts().get(0).startsWith("cc.OnSdkResultReturn && cc.OnSdkResultReturn(112,{\"code\":112,\"result\":0"));
        // Makes starting an unresolved intent fail, so openURL returns false; it is turned off
        // again so later starts succeed.
        shadowOf(app).checkActivities(true);
        assertFalse(DeviceMgr.openURL("https://example.org/none"));
        shadowOf(app).checkActivities(false);

        // Install errors reach JS: 1 no such file, 2 the install permission refused.
        DeviceMgr.installAPK(new File(game.getFilesDir(), "missing.apk").getPath());
        // Error 1 is the second script, after the 112 result above.
        assertEquals("cc.installErrorReturn && cc.installErrorReturn(1)", scripts().get(1));
        File apk = new File(game.getFilesDir(), "update.apk");
        // createNewFile returns true only if the file did not exist yet.
        assertTrue(apk.createNewFile());
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(false);
        DeviceMgr.installAPK(apk.getPath());
        ShadowActivity.IntentForResult ask = shadowOf(game).getNextStartedActivityForResult();
        // Cancelling the settings page is reported as error 2.
        shadowOf(game).receiveResult(ask.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("cc.installErrorReturn && cc.installErrorReturn(2)", scripts().get(2));

        // The restart starts the splash activity with isRestart set and then kills the game's own
        // process, which Robolectric records instead of performing.
        DeviceMgr.restartGameActivity();
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(SplashCnActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("isRestart", false));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
