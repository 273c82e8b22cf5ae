package sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import session.QGDataManager;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * B12, B13 and C13: what the SDK does with the server's session state once the player is logged in.
 */
public class SessionTest extends AppTest {

    @org.junit.Before public void tmpLog() { org.robolectric.shadows.ShadowLog.stream = System.out; } // TMPDBG

    @Test
    public void feedbackStateIsAnsweredAndPushedOnRefresh() throws Exception {
        GameCnActivity game = launchGame();
        YqSdkMgr.sdkInitFinished();
        server.setFeedbackReadStatus(1);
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

    @Test
    public void heartbeatEveryMinuteWithTimeLimitDialogs() throws Exception {
        server.initConfig().getJSONObject("featureConfig").put("vnTimeLimitEnabled", true);
        GameCnActivity game;
        try {
            game = launchGame();
        } finally {
            server.initConfig().getJSONObject("featureConfig").put("vnTimeLimitEnabled", false);
        }
        int before = server.heartbeatCount();
        String uid = Sdk.loginAsGuest(game).getString("uid");
        // One heartbeat at the login, one when the role is reported, then one a minute.
        YqSdkMgr.submitExtraData("{\"dataType\":4,\"serverId\":\"s1\",\"roleId\":\"r7\",\"roleName\":\"Mage\"}");
        await(() -> server.heartbeatCount() == before + 2);
        assertEquals("r7", server.roles().get(server.roles().size() - 1).getString("game_role_id"));
        int beats = before + 2;
        Sdk.idleFor(Duration.ofMinutes(1));
        await(() -> server.heartbeatCount() == beats + 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.setOnlineMinutes(uid, 149);
        Sdk.idleFor(Duration.ofMinutes(1));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog at150 = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(com.qualazo.android.sdk.R.string.ph_vn_time_limit_150),
                shadowOf(at150).getMessage().toString());
        at150.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Shown once: the next minute brings no new dialog.
        Sdk.idleFor(Duration.ofMinutes(1));
        await(() -> server.heartbeatCount() == beats + 3);
        System.out.println("TMPDBG latest=" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " same=" + (at150 == ShadowAlertDialog.getLatestAlertDialog()) + " minutes=" + server.onlineMinutes(uid)); // TMPDBG
        assertSame(at150, ShadowAlertDialog.getLatestAlertDialog());

        server.setOnlineMinutes(uid, 179);
        Sdk.idleFor(Duration.ofMinutes(1));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != at150);
        AlertDialog at180 = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(com.qualazo.android.sdk.R.string.ph_vn_time_limit_180),
                shadowOf(at180).getMessage().toString());
    }
}
