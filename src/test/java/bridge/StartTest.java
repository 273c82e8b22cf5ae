package bridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.helpshift.Helpshift;
import com.selvinex.bbt.BBTApplication;
import com.selvinex.sdk.base.IApplication;
import com.selvinex.sdk.utils.ResUtil;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.javascript.ActivityMgr;
import org.cocos2dx.javascript.GameIApplication;
import org.cocos2dx.javascript.SplashCnActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application, the launcher's running-task branch and the boot handshake.
 */
public class StartTest extends AppTest {

    /** An application delegate named in meta-data, recording what the framework forwards. */
    public static class RecordingApplication implements IApplication {
        static final List<String> calls = new ArrayList<>();

        public void attachBaseContext(android.app.Application app, android.content.Context base) { calls.add("attach"); }
        public void onCreate() { calls.add("create"); }
        public void onConfigurationChanged(Configuration configuration) { calls.add("configuration"); }
        public void onTerminate() { calls.add("terminate"); }
    }

    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    @Test
    public void applicationRunsTheSdkSetupAndTheGameDelegate() {
        assertTrue(app instanceof BBTApplication);
        // BbtSdkApplication's setup ran: TalkingData and Helpshift.
        assertEquals("local-talkingdata-app-id", TalkingDataGA.appId);
        assertTrue(Helpshift.installed);
        // GameIApplication (meta-data) was attached: the bridge's context is the application
        // before any activity exists, and ResUtil already resolves names.
        assertSame(app, ActivityMgr.getApplicationContext());
        assertNotEquals(0, ResUtil.getDrawable("splash_slogan_with_bg"));

        // BBTApplication -> YqApplicationImpl forwards every call to the named delegate.
        metaData().putString("YqSDK.ApplicationProxy", RecordingApplication.class.getName());
        BBTApplication other = new BBTApplication();
        other.attachBaseContext(app);
        other.onCreate();
        other.onConfigurationChanged(new Configuration());
        other.onTerminate();
        assertEquals(Arrays.asList("attach", "create", "configuration", "terminate"), RecordingApplication.calls);

        // A name that is no IApplication is skipped; the application still runs.
        metaData().putString("YqSDK.ApplicationProxy", "java.lang.String");
        BBTApplication plain = new BBTApplication();
        plain.attachBaseContext(app);
        plain.onCreate();
        assertEquals(4, RecordingApplication.calls.size());
    }

    @Test
    public void launcherStartIntoARunningTaskJustFinishes() {
        ActivityController<SplashCnActivity> c = Robolectric.buildActivity(SplashCnActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(c.get()).setIsTaskRoot(false);
        SplashCnActivity splash = c.setup().get();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void bootRunsOnceWhicheverOfInitAndMainJsComesSecond() {
        // A mainland build: GameIApplication marks init as unfinished, so JS waits for it.
        metaData().putBoolean("YqSDK.IsCn", true);
        new GameIApplication().attachBaseContext(app, app);
        // Init ends before the main JS ran: nothing is booted; JS then reads "true" and boots itself.
        YqSdkMgr.startGame();
        assertEquals("true", YqSdkMgr.sdkInitFinished());

        // The main JS runs first and reads "false"; the init result then boots it, once.
        new GameIApplication().attachBaseContext(app, app);
        assertEquals("false", YqSdkMgr.sdkInitFinished());
        launchGame();
        YqSdkMgr.startGame();
        assertEquals(1, scripts().stream().filter("window.boot()"::equals).count());
        assertEquals("true", YqSdkMgr.sdkInitFinished());
    }
}
