package sdk;

import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;

import java.time.Duration;

import session.QGDataManager;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the SDK does with the server's session state once the player is logged in.
 */
public class SessionTest extends AppTest {

    @Test
    public void feedbackStateIsAnsweredAndPushedOnRefresh() throws Exception {
        GameCnActivity game = launchGame();
        YqSdkMgr.sdkInitFinished();
        server.setFeedbackReadStatus(1);
        // Asked before any feedback record is kept.
        QGDataManager.INSTANCE.setFeedback(null);
        YqSdkMgr.getFeedbackState();
        assertEquals("1", Sdk.awaitResult(111).getString("data"));

        // A login refreshes the state and pushes it unasked.
        server.setFeedbackReadStatus(2);
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        Sdk.loginAsGuest(game);
        assertEquals("2", Sdk.awaitResult(111).getString("data"));
    }

    /** The next page opened for viewing, skipping the permission requests a login makes. */
    private static Intent storePage(GameCnActivity game) {
        Intent next;
        do {
            next = shadowOf(game).getNextStartedActivity();
        } while (next != null && !Intent.ACTION_VIEW.equals(next.getAction()));
        return next;
    }

    @Test
    public void appStoreOpensTheRatingPageOnlyWhenTheServerAsks() throws Exception {
        GameCnActivity game = launchGame();
        server.setMarking(0, "");
        Sdk.loginAsGuest(game);
        await(() -> QGDataManager.INSTANCE.getMarking() != null && QGDataManager.INSTANCE.getMarking().getShow() == 0);
        YqSdkMgr.openAppStore();
        assertNull(storePage(game));

        // The next login (with the saved token) fetches the new state: rate on the server's page.
        String ratePage = server.getBaseUrl() + "/rate";
        server.setMarking(1, ratePage);
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        YqSdkMgr.login();
        Sdk.idleFor(Duration.ofSeconds(1));
        awaitScript("cc.loginReturn");
        await(() -> QGDataManager.INSTANCE.getMarking().getShow() == 1);
        YqSdkMgr.openAppStore();
        assertEquals(Uri.parse(ratePage), storePage(game).getData());
    }
}
