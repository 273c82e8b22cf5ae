package account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.login.HWLoginActivity;
import com.qualazo.android.sdk.user.activity.UserCenterActivity;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.share.AgreementStore;
import login.LoginFragment;
import session.QGDataManager;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logs a player in the way the game does it: the game activity inits the SDK, the game's JS
 * calls login(), and the player taps a login on the SDK's login screen.
 */
abstract class AccountTestBase extends AppTest {

    protected GameCnActivity game;

    /** Opens the game and logs in as this device's guest; returns the uid. */
    protected String loginAsGuest() {
        return loginWith("1");
    }

    /** Opens the game and taps a login on the SDK's login list ("1" guest, "8" Google...); returns the uid. */
    protected String loginWith(String type) {
        HWLoginActivity login = openLoginScreen();
        ((LoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.hw_login_container)).onItemClick(type);
        return awaitLogin();
    }

    /** Opens the game and logs in with an email account; returns the uid. */
    protected String loginWithEmail(String email, String password) {
        HWLoginActivity login = openLoginScreen();
        login.getLoginController().loginWithAccount(email, password);
        return awaitLogin();
    }

    private HWLoginActivity openLoginScreen() {
        if (game == null) {
            game = launchGame();
        }
        // A player still logged in from an earlier test logs out first, as the game would.
        if (QGDataManager.INSTANCE.getUserData() != null) {
            YqSdkMgr.switchAccount();
            awaitScript("cc.logoutReturn");
        }
        // The player accepted the agreement on an earlier start.
        AgreementStore.INSTANCE.saveAgreed(app, true);
        synchronized (Cocos2dxJavascriptJavaBridge.evaluated) {
            Cocos2dxJavascriptJavaBridge.evaluated.clear();
        }
        YqSdkMgr.login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent intent = nextStarted(game, HWLoginActivity.class);
        return Robolectric.buildActivity(HWLoginActivity.class, intent).setup().get();
    }

    private String awaitLogin() {
        await(() -> QGDataManager.INSTANCE.getLoggedIn() && QGDataManager.INSTANCE.getUserData() != null);
        awaitScript("cc.loginReturn");
        return QGDataManager.INSTANCE.getUserData().getUid();
    }

    /** The last start of that screen from this activity (other starts are dropped). */
    protected static Intent nextStarted(Activity from, Class<?> screen) {
        Intent found = null;
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                found = i;
            }
        }
        assertNotNull(screen.getSimpleName() + " was not started", found);
        return found;
    }

    /** The last start of that screen for a result from this activity. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> screen) {
        ShadowActivity.IntentForResult found = null;
        for (ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult(); i != null;
             i = shadowOf(from).getNextStartedActivityForResult()) {
            if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(screen.getName())) {
                found = i;
            }
        }
        assertNotNull(screen.getSimpleName() + " was not started", found);
        return found;
    }

    /** The game opens the account centre (YqSdkMgr.showAccountCenter) and the screen comes up. */
    protected ActivityController<UserCenterActivity> openCentre() {
        YqSdkMgr.showAccountCenter();
        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class,
                nextStarted(game, UserCenterActivity.class)).setup();
        await(() -> true);
        return controller;
    }

    /** The fragment the account centre shows. */
    protected static Fragment shown(UserCenterActivity centre) {
        await(() -> true);
        return centre.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
