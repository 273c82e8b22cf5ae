package sdk;

import android.app.AlertDialog;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * After login and the role report, a heartbeat a minute on the looper clock, with the
 * time-limit dialogs at 150 (once) and 180 minutes when the init config turns the feature on.
 */
public class HeartbeatTest extends AppTest {

    /** Heartbeat answers handled while the time limit is on (the SDK logs each). */
    private static long handledBeats() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg != null && l.msg.startsWith("----heartbeat 150min")).count();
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
        await(() -> handledBeats() == 2);
        assertEquals("r7", server.roles().get(server.roles().size() - 1).getString("game_role_id"));
        Sdk.idleFor(Duration.ofMinutes(1));
        await(() -> handledBeats() == 3);
        assertEquals(before + 3, server.heartbeatCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.setOnlineMinutes(uid, 149);
        Sdk.idleFor(Duration.ofMinutes(1));
        await(() -> handledBeats() == 4);
        AlertDialog at150 = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(com.qualazo.android.sdk.R.string.ph_vn_time_limit_150),
                shadowOf(at150).getMessage().toString());
        at150.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Shown once: the next minute brings no new dialog.
        Sdk.idleFor(Duration.ofMinutes(1));
        await(() -> handledBeats() == 5);
        assertSame(at150, ShadowAlertDialog.getLatestAlertDialog());

        server.setOnlineMinutes(uid, 179);
        Sdk.idleFor(Duration.ofMinutes(1));
        await(() -> handledBeats() == 6);
        AlertDialog at180 = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(com.qualazo.android.sdk.R.string.ph_vn_time_limit_180),
                shadowOf(at180).getMessage().toString());
    }
}
