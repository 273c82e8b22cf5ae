/*
 * Signs a player in through FacebookLoginActivity first, then runs CheckThirdLoginBindActivity
 * once per case and reads each outcome from a listener set on CustomerServiceManager.
 * SignInProvider steers the sign-ins: it switches to another account, or fails or cancels the next
 * one.
 */
package login;

import android.content.Intent;

import com.qualazo.android.sdk.BbtGameManager;
import com.qualazo.android.sdk.activity.CheckThirdLoginBindActivity;
import com.qualazo.android.sdk.activity.FacebookLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import auth.provider.SignInProvider;
import session.CustomerServiceManager;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

/**
 * The bind check signs in with the provider and tells the game's listener whether that is the
 * account bound to the player (same / another), or that the sign-in failed or was cancelled.
 */
public class BindCheckTest extends AppTest {

    private static void check(String type) {
        CheckThirdLoginBindActivity screen = Robolectric.buildActivity(CheckThirdLoginBindActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        // Each check waits until its screen finishes before the next one starts, so the cases run
        // one after another.
        await(screen::isFinishing);
    }

    @Test
    public void sameAnotherErrorAndCancel() {
        launchGame();
        Robolectric.buildActivity(FacebookLoginActivity.class).setup();
        await(() -> LoginSteps.uid() != null);
        List<String> heard = new ArrayList<>();
        CustomerServiceManager.checkThirdLoginListener = new BbtGameManager.CheckThirdLoginListener() {
            public void onSameAccount() {
                heard.add("same");
            }

            public void onAnotherAccount() {
                heard.add("another");
            }

            public void onError(String msg) {
                heard.add("error " + msg);
            }

            public void onCancel() {
                heard.add("cancel");
            }
        };

        check("6");
        check("8");
        // From here Facebook signs in as a different account, so type 6 now reports another
        // instead of same.
        SignInProvider.useAccount(SignInProvider.FACEBOOK, "5550001", "Other Player");
        check("6");
        SignInProvider.failNext("no network");
        check("8");
        SignInProvider.cancelNext();
        check("6");
        check("3");
        // Six checks give five entries: the final type 3 check reaches none of the listener
        // methods.
        assertEquals("[same, another, another, error no network, cancel]", heard.toString());
    }
}
