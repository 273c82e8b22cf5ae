package ads;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The game's rewarded video through the bridge (YqSdkMgr), the BBT plug-in and AdVideoMgr on
 * the IronSource stand-in, and the results the game's JS gets through OnSdkResultReturn.
 */
public class AdVideoTest extends AppTest {
    static final String RESULT = "cc.OnSdkResultReturn && cc.OnSdkResultReturn(";

    /** Whether IronSource had started when the SDK init first finished, before the game asked. */
    private static Boolean startedUnasked;

    private ActivityController<GameCnActivity> game;
    private List<String> adStart;

    /** Starts the game as the launcher does; its main JS runs, then asks for ads. */
    @Before
    public void startGameAndAds() {
        IronSource.reset();
        game = Robolectric.buildActivity(GameCnActivity.class).setup();
        await(() -> initResult() != null);
        YqSdkMgr.sdkInitFinished();
        if (startedUnasked == null) {
            startedUnasked = IronSource.initialized;
        }
        adStart = codes(results(YqSdkMgr::initAd));
    }

    @Test
    public void rewardedVideoIsWatchedAndRewarded() {
        assertFalse("ads started before the game asked", startedUnasked);
        assertEquals(asList("62:1", "64:0"), adStart);
        assertEquals("local-ironsource-key", IronSource.appKey);
        assertEquals(singletonList(IronSource.AD_UNIT.REWARDED_VIDEO), IronSource.adUnits);

        assertEquals(singletonList("64:1"), codes(results(() -> IronSource.setVideoAvailable(true))));
        List<JSONObject> available = results(YqSdkMgr::isVideoAvailable);
        assertEquals(singletonList("71:1"), codes(available));
        assertTrue(available.get(0).optJSONObject("data").optBoolean("available"));
        assertEquals(asList("66:1", "63:1", "65:1", "64:0"), codes(results(YqSdkMgr::showAd)));
        assertEquals(singletonList("67:1"), codes(results(IronSource::clickAd)));
        assertEquals(1, IronSource.showCount);
    }

    /** Showing with no video ready (the harmless mistake), and a video gone before it plays. */
    @Test
    public void showWithoutAReadyVideoFails() {
        List<JSONObject> none = results(YqSdkMgr::showAd);
        assertEquals(singletonList("56:0"), codes(none));
        assertFalse(none.get(0).optJSONObject("data").optBoolean("available", true));
        List<JSONObject> asked = results(YqSdkMgr::isVideoAvailable);
        assertEquals(singletonList("71:0"), codes(asked));
        assertFalse(asked.get(0).optJSONObject("data").optBoolean("available", true));

        results(() -> IronSource.setVideoAvailable(true));
        assertEquals(asList("70:0", "64:0"), codes(results(() -> {
            YqSdkMgr.showAd();
            IronSource.setVideoAvailable(false);
        })));
        assertEquals(0, IronSource.showCount);
    }

    /** User ids, the integration check, V2 calls, loadVideo and pause/resume of the game. */
    @Test
    public void otherAdCallsReachTheAdSdk() {
        YqSdkMgr.setAdUserId("player-1");
        YqSdkMgr.setAdUserId("");
        assertEquals("player-1", IronSource.userId);
        YqSdkMgr.setDynamicUserId("dyn-1");
        assertEquals("dyn-1", IronSource.dynamicUserId);
        int checks = IntegrationHelper.validations;
        YqSdkMgr.validateIntegration();
        assertEquals(checks + 1, IntegrationHelper.validations);

        // The V2 calls reach AdVideoMgr, which starts the ad SDK again and shows (none is ready).
        int inits = IronSource.initCount;
        List<String> v2 = codes(results(() -> {
            YqSdkMgr.initV2Ad("v2");
            YqSdkMgr.showV2Ad("v2");
        }));
        v2.sort(null);
        assertEquals(asList("56:0", "62:1", "64:0"), v2);
        assertEquals(inits + 1, IronSource.initCount);
        // IronSource loads videos itself; AdVideoMgr answers loadVideo with a toast.
        YqSdkMgr.loadVideo();
        assertEquals("no implements method", ShadowToast.getTextOfLatestToast());

        game.pause();
        assertFalse(IronSource.resumed);
        game.resume();
        assertTrue(IronSource.resumed);
    }

    /** Runs the step, lets the main looper run, and returns the results JS got meanwhile. */
    static List<JSONObject> results(Runnable step) {
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        step.run();
        await(() -> true);
        List<JSONObject> found = new ArrayList<>();
        for (String script : scripts()) {
            if (script.startsWith(RESULT)) {
                String args = script.substring(RESULT.length(), script.length() - 1);
                try {
                    found.add(new JSONObject(args.substring(args.indexOf(',') + 1)));
                } catch (Exception e) {
                    throw new AssertionError("not JSON: " + script, e);
                }
            }
        }
        return found;
    }

    /** "code:result" of each result. */
    static List<String> codes(List<JSONObject> results) {
        List<String> codes = new ArrayList<>();
        for (JSONObject r : results) {
            codes.add(r.optInt("code") + ":" + r.optInt("result"));
        }
        return codes;
    }
}
