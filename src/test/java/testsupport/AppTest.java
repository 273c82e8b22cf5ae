package testsupport;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one game-server stand-in per test JVM on a free loopback port, the
 * manifest's BBT_HOST setting pointed at it, and helpers to wait for the SDK's request threads.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected static GameServer server;

    protected Application app;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = GameServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BBT_HOST", server.getBaseUrl());
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        BillingClient.purchaseMaker = null;
        BillingClient.ownedPurchases.clear();
        BillingClient.featuresSupported = true;
    }

    /**
     * Opens the game activity as the launcher does and waits for the SDK init result that
     * GameActivity's callback receives (it logs it); returns the activity.
     */
    protected GameCnActivity launchGame() {
        GameCnActivity game = Robolectric.buildActivity(GameCnActivity.class).setup().get();
        await(() -> initResult() != null);
        return game;
    }

    /** The init result GameActivity logged ("GameActivity -> doInit：{...}"), or null. */
    public static String initResult() {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith("GameActivity -> doInit")) {
                found = item.msg;
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds, letting worker threads answer meanwhile. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time; engine saw " + scripts());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a script that starts with the prefix (e.g. "cc.loginReturn") and returns it. */
    public static String awaitScript(String prefix) {
        String[] found = new String[1];
        await(() -> {
            for (String s : scripts()) {
                if (s.startsWith(prefix)) {
                    found[0] = s;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static List<String> scripts() {
        synchronized (Cocos2dxJavascriptJavaBridge.evaluated) {
            return new ArrayList<>(Cocos2dxJavascriptJavaBridge.evaluated);
        }
    }
}
