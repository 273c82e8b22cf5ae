package login;

import com.qualazo.android.sdk.login.HWLoginActivity;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONObject;
import org.junit.Test;

import account.LoginTypeStore;
import app.share.AgreementStore;
import testsupport.AppTest;

import static login.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * switchAccount() ends the session (user, saved login, open SDK screens) and reaches JS as
 * logoutReturn (code 8); the next login() shows the login screen instead of the saved token.
 */
public class SwitchAccountTest extends AppTest {

    @Test
    public void switchEndsTheSessionAndTheNextLoginStartsFresh() throws Exception {
        String mia = server.addEmailAccount("mia@example.com", "secret77");
        GameCnActivity game = launchGame();
        AgreementStore.INSTANCE.saveAgreed(game, true);
        YqSdkMgr.login();
        pass(1000);
        tapRow(open(game, HWLoginActivity.class), "Guest");
        awaitScript("cc.loginReturn");
        String guest = lastResult("cc.loginReturn").getJSONObject("data").getString("uid");
        assertTrue(YqSdkMgr.hashLogin());
        assertTrue(LoginTypeStore.INSTANCE.getSavedLogin() != null);
        started(game);

        // An SDK screen still open when the player switches closes with the session.
        HWLoginActivity open = org.robolectric.Robolectric.buildActivity(HWLoginActivity.class).setup().get();
        YqSdkMgr.switchAccount();
        awaitScript("cc.logoutReturn");
        assertEquals("cc.logoutReturn && cc.logoutReturn()", scripts().get(scripts().size() - 1));
        assertFalse(YqSdkMgr.hashLogin());
        assertNull(uid());
        assertNull(LoginTypeStore.INSTANCE.getSavedLogin());
        assertTrue(open.isFinishing());

        // The next login() asks again: the email account signs in, another player than the guest.
        YqSdkMgr.login();
        pass(1000);
        HWLoginActivity screen = open(game, HWLoginActivity.class);
        click(screen, com.qualazo.android.sdk.R.id.tv_login_account);
        type(screen, com.qualazo.android.sdk.R.id.et_email, "mia@example.com");
        type(screen, com.qualazo.android.sdk.R.id.et_password, "secret77");
        click(screen, com.qualazo.android.sdk.R.id.btn_register);
        await(() -> count("cc.loginReturn") == 2);
        JSONObject next = lastResult("cc.loginReturn");
        assertEquals(4, next.getInt("code"));
        assertEquals(mia, next.getJSONObject("data").getString("uid"));
        assertNotEquals(guest, next.getJSONObject("data").getString("uid"));
        assertFalse(server.paths().contains("/api/user/login/auto"));
    }
}
