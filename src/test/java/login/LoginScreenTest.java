package login;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.login.HWLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

import account.AccountFeatureFlags;
import auth.provider.SignInProvider;
import session.QGDataManager;
import testsupport.AppTest;

import static login.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The login screen lists the providers the server's flags enable; each signs in on the
 * sign-in stand-in and logs in at the server as that provider's player; a cancelled or failed
 * sign-in stays on the screen; the account form logs in with email and password.
 */
public class LoginScreenTest extends AppTest {

    private HWLoginActivity screen() {
        return Robolectric.buildActivity(HWLoginActivity.class).setup().get();
    }

    @Test
    public void eachEnabledProviderLogsInAtTheServer() throws Exception {
        launchGame();
        assertEquals("Guest,Google,X,Facebook,LINE,Apple,Play Games", rows(screen()));

        String[][] providers = {{"Google", "8", "bindGoogle", SignInProvider.GOOGLE}, {"X", "10", "bindTwitter", SignInProvider.TWITTER},
                {"Facebook", "6", "bindFB", SignInProvider.FACEBOOK}, {"LINE", "11", "bindLine", SignInProvider.LINE},
                {"Apple", "16", "signApple", SignInProvider.APPLE}, {"Play Games", "7", "bindPlay", SignInProvider.PLAY_GAMES}};
        Set<String> players = new HashSet<>();
        for (String[] p : providers) {
            HWLoginActivity screen = screen();
            tapRow(screen, p[0]);
            await(screen::isFinishing);
            JSONObject user = server.user(uid());
            assertEquals(p[0], p[1], QGDataManager.INSTANCE.getUserData().getOpenType());
            assertEquals(SignInProvider.getLastSignedIn(p[3]).id, user.getJSONObject("binds").getJSONObject(p[2]).getString("buid"));
            players.add(uid());
        }
        assertEquals(6, players.size());

        // Backing out of the provider, or its failure, leaves the player on the screen.
        HWLoginActivity screen = screen();
        SignInProvider.cancelNext();
        tapRow(screen, "Google");
        await(() -> true);
        assertEquals("", message(screen));
        SignInProvider.failNext("LINE is not reachable");
        tapRow(screen, "LINE");
        await(() -> message(screen).equals("LINE is not reachable"));
        assertFalse(screen.isFinishing());

        // Account login: a wrong password is told on the screen, the right one logs in.
        String ann = server.addEmailAccount("ann@example.com", "secret12");
        click(screen, R.id.tv_login_account);
        type(screen, R.id.et_email, "ann@example.com");
        type(screen, R.id.et_password, "secret21");
        click(screen, R.id.btn_register);
        await(() -> message(screen).equals("account or password is wrong"));
        type(screen, R.id.et_password, "secret12");
        click(screen, R.id.btn_register);
        await(screen::isFinishing);
        assertEquals(ann, uid());

        // Flags the server turns off drop their rows at the next init.
        server.setLoginSwitch("twitter", false);
        server.setLoginSwitch("guest", false);
        try {
            launchGame();
            await(() -> !AccountFeatureFlags.Companion.isTwitterEnabled());
            assertEquals("Google,Facebook,LINE,Apple,Play Games", rows(screen()));
        } finally {
            server.setLoginSwitch("twitter", true);
            server.setLoginSwitch("guest", true);
        }
    }
}
