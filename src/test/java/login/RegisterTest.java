package login;

import android.widget.CheckBox;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.login.HWLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.share.AgreementStore;
import testsupport.AppTest;

import static login.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Email registration with the emailed code and a referral code, held back until the agreement
 * box is checked; then the password reset through "forgot password" with a new code.
 */
public class RegisterTest extends AppTest {

    /** Sends the code for the email on the open form and types it in once the server sent it. */
    private static void sendCode(HWLoginActivity screen, String email) {
        type(screen, R.id.et_email, email);
        click(screen, R.id.btn_send_code);
        await(() -> server.lastEmailCode(email) != null && !screen.findViewById(R.id.btn_send_code).isEnabled());
        type(screen, R.id.et_code, server.lastEmailCode(email));
    }

    @Test
    public void registerWithCodeAndReferralThenResetThePassword() throws Exception {
        launchGame();
        String friend = server.addEmailAccount("friend@example.com", "friend11");
        HWLoginActivity screen = Robolectric.buildActivity(HWLoginActivity.class).setup().get();
        click(screen, R.id.tv_login_register);
        sendCode(screen, "neo@example.com");
        type(screen, R.id.et_password, "neo12345");
        type(screen, R.id.et_referral_code, friend);

        // Not agreed yet: a toast, and nothing goes to the server.
        click(screen, R.id.btn_register);
        assertEquals(screen.getString(R.string.sdk_agreement_content3), ShadowToast.getTextOfLatestToast());
        assertFalse(server.paths().contains("/api/user/reg/email"));

        ((CheckBox) screen.findViewById(R.id.cb_agree)).setChecked(true);
        click(screen, R.id.btn_register);
        await(screen::isFinishing);
        String neo = server.uidByEmail("neo@example.com");
        assertEquals(neo, uid());
        assertEquals(friend, server.referrerOf(neo));
        assertTrue(AgreementStore.INSTANCE.loadAgreed(screen));

        // Forgot password: a new code (after the send button's countdown) sets a new password.
        pass(61000);
        HWLoginActivity reset = Robolectric.buildActivity(HWLoginActivity.class).setup().get();
        click(reset, R.id.tv_login_account);
        click(reset, R.id.tv_forgot_password);
        sendCode(reset, "neo@example.com");
        type(reset, R.id.et_password, "neo54321");
        click(reset, R.id.btn_register);
        await(reset::isFinishing);
        assertEquals(neo, uid());

        HWLoginActivity login = Robolectric.buildActivity(HWLoginActivity.class).setup().get();
        click(login, R.id.tv_login_account);
        type(login, R.id.et_email, "neo@example.com");
        type(login, R.id.et_password, "neo12345");
        click(login, R.id.btn_register);
        await(() -> message(login).equals("account or password is wrong"));

        // Where neither config requires a code, the form has none and registers with the password.
        server.initConfig().getJSONObject("registerConfig").put("codeRequired", false);
        session.QGDataManager.INSTANCE.getConfig().getRegisterConfig().setCodeRequired(false);
        HWLoginActivity solo = Robolectric.buildActivity(HWLoginActivity.class).setup().get();
        click(solo, R.id.tv_login_register);
        type(solo, R.id.et_email, "solo@example.com");
        type(solo, R.id.et_password, "solo1234");
        click(solo, R.id.btn_register);
        await(solo::isFinishing);
        assertEquals(server.uidByEmail("solo@example.com"), uid());
    }
}
