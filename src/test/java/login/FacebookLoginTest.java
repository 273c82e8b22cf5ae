package login;

import com.qualazo.android.sdk.BbtGameManager;
import com.qualazo.android.sdk.SDKConfig;
import com.qualazo.android.sdk.activity.FacebookLoginActivity;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import auth.provider.SignInProvider;
import testsupport.AppTest;

import static login.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Facebook login screen signs in fresh without a saved login and with the saved token
 * otherwise (state 1); with no login view it reports a cancel as state 2 and an error as state 3,
 * else it reopens the login screen.
 */
public class FacebookLoginTest extends AppTest {

    private static FacebookLoginActivity facebookScreen() {
        FacebookLoginActivity screen = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
        await(screen::isFinishing);
        return screen;
    }

    @Test
    public void freshSignInThenSavedTokenThenCancelAndError() {
        launchGame();
        List<String> states = recordLoginStates();

        facebookScreen();
        String fb = SignInProvider.getLastSignedIn(SignInProvider.FACEBOOK).token;
        String player = uid();
        // The new player is named as on Facebook.
        assertEquals(SignInProvider.getLastSignedIn(SignInProvider.FACEBOOK).name, session.QGDataManager.INSTANCE.getUserData().getNickName());
        assertEquals("6", session.QGDataManager.INSTANCE.getUserData().getOpenType());

        // Saved token: the same player, without another Facebook sign-in.
        facebookScreen();
        assertEquals(fb, SignInProvider.getLastSignedIn(SignInProvider.FACEBOOK).token);
        assertEquals(player, uid());
        assertTrue(server.paths().contains("/api/user/login/auto"));
        assertEquals("[1, 1]", states.toString());

        // After a logout the sign-in is fresh; cancelled, it goes back to the login screen.
        YqSdkMgr.switchAccount();
        SignInProvider.cancelNext();
        assertEquals("[.login.HWLoginActivity]", started(facebookScreen()).toString());

        // A game that has no login view of its own takes the results instead.
        SDKConfig game = SDKConfig.instance;
        BbtGameManager.getInstance().setSdkConfig(new SDKConfig() {
            @Override
            public boolean isNoLoginView() {
                return true;
            }
        });
        try {
            SignInProvider.cancelNext();
            facebookScreen();
            SignInProvider.failNext("Facebook is not reachable");
            facebookScreen();
            assertEquals("[1, 1, 2, 3:Facebook is not reachable]", states.toString());
        } finally {
            BbtGameManager.getInstance().setSdkConfig(game);
        }
    }
}
