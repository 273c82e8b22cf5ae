/*
 * Checks the SDK framework under the YqSdkMgr bridge by launching the game activity, then calling
 * the bridge statically or firing results through ReturnData and the SdkCore pay callback. Results
 * reach the game as JS strings that the base class collects through scripts(), and the tests
 * compare those strings, or JSON cut from them, against what each result code should call. When
 * results are fired matters: a code 71 answer before sdkInitFinished yields no script, while the
 * same call after it does. Other tests read Robolectric logs, IronSource's counters, the activity
 * callback manager and the package manager to check queries, defaults and lifecycle forwarding.
 */
package bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;

import com.ironsource.mediationsdk.IronSource;
import com.qualazo.android.sdk.SdkCore;
import com.selvinex.sdk.YqPlatform;
import com.selvinex.sdk.YqSDK;
import com.selvinex.sdk.impl.ActivityCallbackAdapter;
import com.selvinex.sdk.model.ReturnData;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.device.DeviceMgr;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The framework under the bridge: result routing to the bridge's callbacks (with code 106 and the
 * login state), the queries, the framework defaults and lifecycle forwarding.
 */
public class BridgeTest extends AppTest {

    @Test
    public void eachResultCodeReachesTheCallbackTheBridgeRegistered() {
        launchGame();
        // Before any result arrives the ad channel data is empty and no one is logged in.
        assertEquals("", YqSdkMgr.getAdChannelData());
        assertFalse(YqSdkMgr.hashLogin());
        // 106 before a login is only kept; other default results are dropped until the main JS ran.
        ReturnData.setResultSuccess(106, "ad", "{\"media\":\"fb\"}");
        // This availability answer comes before sdkInitFinished, so the script list stays empty.
        YqSdkMgr.isVideoAvailable();
        assertEquals(0, scripts().size());
        assertTrue(YqSdkMgr.getAdChannelData().contains("fb"));

        ReturnData.setResultSuccess(4, "success", "{\"uid\":\"7\"}");
        assertTrue(YqSdkMgr.hashLogin());
        // A second 106 replaces the stored channel data, so "tt" is found at the end.
        ReturnData.setResultSuccess(106, "ad", "{\"media\":\"tt\"}");
        ReturnData.setResultFailed(11, "o1");
        ReturnData.setResultFailed(102, "failed");
        ReturnData.setResultSuccess(8, "success");
        assertFalse(YqSdkMgr.hashLogin());
        YqSdkMgr.sdkInitFinished();
        YqSdkMgr.isVideoAvailable();
        // Single quotes are turned into double quotes so the expected JSON stays readable, and
        // whole lists are compared, so order and count matter. Code 4 maps to loginReturn, 106 to
        // OnSdkResultReturn with the code as its first argument, 11 to sdkVipReturn, 102 to
        // queryProductsReturn and 8 to logoutReturn with no argument. Failed results carry null
        // data, and 71 reports available false because no video is ready.
        assertEquals(Arrays.asList(
                "cc.loginReturn && cc.loginReturn({'code':4,'result':1,'message':'success','data':{'uid':'7'}})",
                "cc.OnSdkResultReturn && cc.OnSdkResultReturn(106,{'code':106,'result':1,'message':'ad','data':{'media':'tt'}})",
                "cc.sdkVipReturn && cc.sdkVipReturn({'code':11,'result':0,'message':'o1','data':null})",
                "cc.queryProductsReturn && cc.queryProductsReturn({'code':102,'result':0,'message':'failed','data':null})",
                "cc.logoutReturn && cc.logoutReturn()",
                "cc.OnSdkResultReturn && cc.OnSdkResultReturn(71,{'code':71,'result':0,'message':'failed','data':{'available':false}})"
        ).toString().replace('\'', '"'), scripts().toString());
        assertTrue(YqSdkMgr.getAdChannelData().contains("tt"));
    }

    @Test
    public void payOutcomesReachTheGameAsJson() throws Exception {
        launchGame();
        // The pay request comes first; the callbacks below then report outcomes for order cp-1.
        YqSdkMgr.sdkVip("{\"cpOrderId\":\"cp-1\",\"productId\":\"gems_100\"}");
        // The pay screens report to the callback the plug-in handed the SDK.
        SdkCore.instance().payCallback().onPaySuccess("cp-1", "QK20240101000001", "gems_100", "");
        SdkCore.instance().payCallback().onPayCancel("cp-1", "", "user cancel");
        List<JSONObject> results = new ArrayList<>();
        for (String s : scripts()) {
            // Cuts each script from its first '{' up to, not including, its last ')', so "cc.f &&
            // cc.f({...})" leaves "{...}".
            results.add(new JSONObject(s.substring(s.indexOf('{'), s.lastIndexOf(')'))));
        }
        // A paid order's number is returned in data.orderNo.
        assertEquals("QK20240101000001", results.get(0).getJSONObject("data").getString("orderNo"));
        // A cancel carries the order id inside a JSON string in the message field.
        assertEquals("cp-1", new JSONObject(results.get(1).getString("message")).getString("orderId"));
    }

    @Test
    public void videoAvailabilityIsAnsweredToTheCaller() {
        // IronSource keeps static state, so it is reset before the test and again at the end to
        // keep availability from leaking between tests.
        IronSource.reset();
        launchGame();
        YqSdkMgr.initAd();
        IronSource.setVideoAvailable(true);
        // Lets the posted availability callback run before YqPlatform is asked.
        await(() -> true);
        assertTrue(YqPlatform.getInstance().isVideoAvailable());
        IronSource.reset();
    }

    @Test
    public void queriesAnswerFromTheChannelPlugin() throws Exception {
        launchGame();
        assertTrue(YqSdkMgr.checkIsSupportSDK());
        // Every name the bridge advertises is a method JS can call on it.
        List<String> names = Arrays.asList(YqSdkMgr.supportMethod().split(","));
        // supportMethod returns comma-separated names; 23 are expected, and each must be a public
        // method of YqSdkMgr, inherited ones included.
        assertEquals(23, names.size());
        List<String> bridge = new ArrayList<>();
        for (Method m : YqSdkMgr.class.getMethods()) {
            bridge.add(m.getName());
        }
        assertTrue(bridge.containsAll(names));
        // The plug-in supports what it declares, plus pay.
        assertEquals(1, YqSdkMgr.isSupportMethod("login"));
        assertEquals(1, YqSdkMgr.isSupportMethod("pay"));
        assertEquals(0, YqSdkMgr.isSupportMethod("showGift"));
        assertEquals(0, YqSdkMgr.isSupportMethod(null));
        assertEquals("", YqSdkMgr.getAdPlatform());
        // Reads the manifest meta-data: "channel" is "google" and an unknown key gives "".
        assertEquals("google", YqSdkMgr.metaData("channel"));
        assertEquals("", YqSdkMgr.metaData("no.such.key"));
    }

    @Test
    public void callsWithoutAChannelOverrideGetTheFrameworkDefault() {
        launchGame();
        // Clears earlier logs so only these calls' messages are compared.
        ShadowLog.clear();
        YqSdkMgr.realName();
        YqSdkMgr.queryAntiAddiction();
        YqSdkMgr.showBBS();
        YqSdkMgr.showGift();
        YqSdkMgr.bindPhone();
        YqSdkMgr.destroy();
        YqSdkMgr.channelInfo();
        YqSdkMgr.sqSDKGetButtonList();
        YqSdkMgr.bindLogin("3");
        YqSdkMgr.startLoginView();
        YqSdkMgr.showAgeIcon();
        YqSdkMgr.showAgeAppropriate();
        List<String> logged = new ArrayList<>();
        // Twelve calls are made but ten messages are expected: showAgeIcon and showAgeAppropriate
        // log nothing under this tag, and some messages use other names, such as realName logging
        // realNameRegister.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SimpleDefaultUser")) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("realNameRegister not supported", "queryAntiAddiction not supported",
                "showBbs not supported", "showGift not supported", "bindPhone not supported",
                "destroy not supported", "channelInfo not supported", "sqSDKGetButtonList not supported",
                "bindLogin not supported", "startLoginView not supported"), logged);
        // The personalized-ad flag is stored and read back. None of these calls sent a script to
        // JS.
        YqSdkMgr.setPersonalizedAd(true);
        assertTrue(YqSdkMgr.getPersonalizedAd());
        YqSdkMgr.setPersonalizedAd(false);
        assertFalse(YqSdkMgr.getPersonalizedAd());
        assertEquals(0, scripts().size());
    }

    @Test
    public void lifecycleReachesEveryRegisteredCallback() throws Exception {
        // Built through the controller rather than launchGame so the test can drive each lifecycle
        // step itself.
        ActivityController<GameCnActivity> c = Robolectric.buildActivity(GameCnActivity.class).setup();
        await(() -> initResult() != null);
        GameCnActivity game = c.get();
        List<String> seen = new ArrayList<>();
        ActivityCallbackAdapter recorder = new ActivityCallbackAdapter() {
            public void onPause() { seen.add("pause"); }
            public void onStop() { seen.add("stop"); }
            public void onRestart() { seen.add("restart"); }
            public void onStart() { seen.add("start"); }
            public void onResume() { seen.add("resume"); }
            public void onNewIntent(Intent intent) { seen.add("intent"); }
            public void onConfigurationChanged(Configuration newConfig) { seen.add("configuration"); }
            public void onWindowFocusChanged(boolean hasFocus) { seen.add("focus " + hasFocus); }
            public void onRequestPermissionsResult(int requestCode, String[] p, int[] g) { seen.add("permissions " + requestCode); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { seen.add("result " + requestCode); }
            public void onDestroy() { seen.add("destroy"); }
        };
        // Registered twice, it still hears each event once.
        YqSDK.getInstance().getActivityCallbackMgr().setActivityCallback(recorder);
        // The same recorder is registered twice; each event appears once in the list below, so it
        // is kept once.
        YqSDK.getInstance().getActivityCallbackMgr().setActivityCallback(recorder);
        // Snapshots of the ad counters, since earlier tests may already have paused or resumed it.
        int pauses = IronSource.pauseCount;
        int resumes = IronSource.resumeCount;
        // Recorded as pause, stop, restart, start, focus true, resume: restart runs onStart, and
        // resume gives the window focus.
        c.pause().stop().restart().resume();
        // The SDK's callback passes pause and resume on to the ad plug-in.
        assertTrue(IronSource.pauseCount > pauses && IronSource.resumeCount > resumes);
        c.newIntent(new Intent());
        game.onConfigurationChanged(new Configuration());
        game.onWindowFocusChanged(false);
        // Recorded as "permissions 7" after the "focus false" from the line before.
        game.onRequestPermissionsResult(7, new String[]{"p"}, new int[]{0});

        // InstallAPK hears the result of the unknown-sources page and resumes the install.
        File apk = new File(game.getFilesDir(), "update.apk");
        // The file must exist; installAPK reports a missing file as an error instead of asking for
        // permission.
        new FileWriter(apk).append("apk").close();
        // With install permission refused, installAPK first opens the unknown-sources settings
        // page for a result.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(false);
        DeviceMgr.installAPK(apk.getPath());
        ShadowActivity.IntentForResult ask = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        // Granting the permission and answering OK makes installAPK start the install intent with
        // the APK MIME type. The recorder logs this result as "result 1001".
        shadowOf(game).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Memory warnings go to the engine; all but level 20 (UI hidden) also count as low memory.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        game.onTrimMemory(20);
        game.onTrimMemory(15);
        // Level 15 logs its level and then calls onLowMemory; level 20 only logs.
        assertEquals(Arrays.asList("console.log(\"onTrimMemory, level = 20\");",
                "console.log(\"onTrimMemory, level = 15\");",
                "if (typeof(onLowMemory) !== \"undefined\") onLowMemory(); else console.log(\"onLowMemory\");"), scripts());
        c.pause().stop().destroy();
        // The full order of every forwarded event, ending with the final pause, stop and destroy.
        assertEquals(Arrays.asList("pause", "stop", "restart", "start", "focus true", "resume",
                "intent", "configuration", "focus false", "permissions 7", "result 1001", "pause",
                "stop", "destroy"), seen);
    }
}
