package ads;

import com.ironsource.mediationsdk.IronSource;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Ads start only once the game asked (initAd) and the SDK's init config allows them
 * ("adSwitch"); an ask made before the config arrives waits for a config that allows ads.
 */
public class AdGateTest extends AppTest {

    @Test
    public void adsWaitForTheSdkConfigToAllowThem() throws Exception {
        IronSource.reset();
        server.setAdSwitch(false);
        // The server's answer waits (on the server's lock) while the game starts and asks for ads.
        synchronized (server) {
            Robolectric.buildActivity(GameCnActivity.class).setup();
            YqSdkMgr.sdkInitFinished();
            YqSdkMgr.initAd();
            assertFalse("ads started before the SDK config arrived", IronSource.initialized);
        }
        await(() -> initResult() != null);
        assertFalse("ads started though the config forbids them", IronSource.initialized);
        assertFalse(scripts().toString().contains(AdVideoTest.RESULT + "62,"));

        // The game activity is made again and the SDK inits anew, now with ads allowed.
        server.setAdSwitch(true);
        Robolectric.buildActivity(GameCnActivity.class).setup();
        awaitScript(AdVideoTest.RESULT + "62,");
        assertEquals(1, IronSource.initCount);
    }
}
