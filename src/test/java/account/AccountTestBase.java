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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

import app.share.AgreementStore;
import login.LoginFragment;
import session.QGDataManager;
import testsupport.AppTest;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logs a player in as the game does (the game inits the SDK, its JS calls login(), the player taps
 * a login on the SDK's login screen) and opens the account centre as the game does.
 */
abstract class AccountTestBase extends AppTest {
    protected GameCnActivity game;

    protected String loginAsGuest() {
        return loginWith("1");
    }

    /** Taps a login of the login list ("1" guest, "8" Google...); returns the uid. */
    protected String loginWith(String type) {
        HWLoginActivity login = openLoginScreen();
        ((LoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.hw_login_container)).onItemClick(type);
        return awaitLogin();
    }

    protected String loginWithEmail(String email, String password) {
        openLoginScreen().getLoginController().loginWithAccount(email, password);
        return awaitLogin();
    }

    private HWLoginActivity openLoginScreen() {
        if (game == null) {
            game = launchGame();
        }
        // A player still logged in (an earlier test or step) logs out first, as the game would.
        if (QGDataManager.INSTANCE.getUserData() != null) {
            YqSdkMgr.switchAccount();
            awaitScript("cc.logoutReturn");
        }
        AgreementStore.INSTANCE.saveAgreed(app, true);
        synchronized (Cocos2dxJavascriptJavaBridge.evaluated) {
            Cocos2dxJavascriptJavaBridge.evaluated.clear();
        }
        YqSdkMgr.login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Robolectric.buildActivity(HWLoginActivity.class, nextStarted(game, HWLoginActivity.class)).setup().get();
    }

    private String awaitLogin() {
        awaitScript("cc.loginReturn");
        return QGDataManager.INSTANCE.getUserData().getUid();
    }

    /** The game opens the account centre. */
    protected ActivityController<UserCenterActivity> openCentre() {
        YqSdkMgr.showAccountCenter();
        ActivityController<UserCenterActivity> centre = Robolectric.buildActivity(UserCenterActivity.class,
                nextStarted(game, UserCenterActivity.class)).setup();
        await(() -> true);
        return centre;
    }

    /** The view of the fragment the account centre shows. */
    protected static View shown(UserCenterActivity centre) {
        return page(centre).requireView();
    }

    protected static Fragment page(UserCenterActivity centre) {
        await(() -> true);
        return centre.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The last start of that screen from this activity; other starts are dropped. */
    protected static Intent nextStarted(Activity from, Class<?> screen) {
        Intent found = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found = i;
        }
        assertNotNull(screen.getSimpleName() + " was not started", found);
        return found;
    }

    protected static IntentForResult startedForResult(Activity from, Class<?> screen) {
        IntentForResult found = null;
        for (IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(screen.getName())) found = i;
        }
        assertNotNull(screen.getSimpleName() + " was not started for a result", found);
        return found;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
