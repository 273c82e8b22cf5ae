package start;

import android.content.Intent;

import com.qualazo.android.sdk.utils.log.BBTLog;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.SplashCnActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the manifest's Application and launcher, SplashCnActivity, which opens GameCnActivity;
 * the game activity inits the SDK against the game-server stand-in. Prints what the game sees.
 */
public class AppStartTest extends AppTest {

    @Test
    public void launcherOpensTheGameWhichInitsTheSdk() {
        ShadowLog.stream = System.out;
        BBTLog.setDebugMod(true);
        SplashCnActivity splash = Robolectric.buildActivity(SplashCnActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GameCnActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Robolectric.buildActivity(GameCnActivity.class, next).setup();
        // GameActivity's init callback logs the result the SDK gave it.
        await(() -> initResult() != null);
        System.out.println("[start] SDK init result: " + initResult());
        assertTrue(initResult().contains("\"code\":1"));
        System.out.println("[start] sdkInitFinished() = " + YqSdkMgr.sdkInitFinished());
        System.out.println("[start] supportMethod() = " + YqSdkMgr.supportMethod());
        // As the game's JS does next: it asks the feedback state, and the answer reaches the engine.
        YqSdkMgr.getFeedbackState();
        awaitScript("cc.OnSdkResultReturn && cc.OnSdkResultReturn(111,");
    }
}
