package login;

import android.widget.CheckBox;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.activity.AgreementActivity;
import com.qualazo.android.sdk.login.HWLoginActivity;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.AppTest;

import static login.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The game's login() opens the agreement and then the login screen on the first start; a guest
 * login reaches JS as loginReturn code 4 with the PHLoginModel; the next login() logs in with the
 * saved token without a screen; backing out of the login screen gives code 5.
 */
public class LoginBridgeTest extends AppTest {

    @Test
    public void loginOpensTheScreensThenAutoLoginsWithTheSavedToken() throws Exception {
        GameCnActivity game = launchGame();
        YqSdkMgr.login();
        pass(1000);
        AgreementActivity agreement = open(game, AgreementActivity.class);
        ((CheckBox) agreement.findViewById(R.id.cb_agree_1)).setChecked(true);
        ((CheckBox) agreement.findViewById(R.id.cb_agree_2)).setChecked(true);
        click(agreement, R.id.btn_confirm);
        HWLoginActivity screen = open(agreement, HWLoginActivity.class);

        tapRow(screen, "Guest");
        awaitScript("cc.loginReturn");
        JSONObject guest = lastResult("cc.loginReturn");
        assertEquals(4, guest.getInt("code"));
        JSONObject model = guest.getJSONObject("data");
        assertTrue(server.user(model.getString("uid")).getBoolean("is_guest"));
        assertEquals("4", model.getString("userType"));
        assertFalse(model.getString("token").isEmpty());
        assertTrue(screen.isFinishing());

        // The next login() uses the saved token: same player, no screen.
        started(game);
        YqSdkMgr.login();
        pass(1000);
        await(() -> count("cc.loginReturn") == 2);
        JSONObject auto = lastResult("cc.loginReturn");
        assertEquals(4, auto.getInt("code"));
        assertEquals(model.getString("uid"), auto.getJSONObject("data").getString("uid"));
        assertTrue(server.paths().contains("/api/user/login/auto"));
        assertEquals("[]", started(game).toString());

        // After a logout the screen opens again (agreement accepted); leaving it fails the login.
        YqSdkMgr.switchAccount();
        awaitScript("cc.logoutReturn");
        YqSdkMgr.login();
        pass(1000);
        open(game, HWLoginActivity.class).onBackPressed();
        await(() -> count("cc.loginReturn") == 3);
        JSONObject left = lastResult("cc.loginReturn");
        assertEquals(5, left.getInt("code"));
        assertEquals(0, left.getInt("result"));
    }
}
