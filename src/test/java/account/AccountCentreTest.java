/*
 * Drives the account centre through Robolectric against the test server from AccountTestBase. Each
 * test logs a player in, opens UserCenterActivity, clicks its rows, and checks the screens
 * started, the pages shown, toasts, dialogs and the server's stored state. The base class helpers
 * (loginAsGuest, openCentre, shown, page, await, server) carry the shared setup.
 * recordBindCallback registers a game bind callback so tests can count what the SDK reports.
 * Checks that follow a server call wait through await before asserting.
 */
package account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.qualazo.android.sdk.BbtGameManager;
import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.SdkCore;
import com.qualazo.android.sdk.activity.BindEmailActivity;
import com.qualazo.android.sdk.activity.DynamicCodeActivity;
import com.qualazo.android.sdk.activity.HWWebViewActivity;
import com.qualazo.android.sdk.activity.YQUserTermsActivity;
import com.qualazo.android.sdk.bean.QGUserBindInfo;
import com.qualazo.android.sdk.user.activity.TrashAccountActivity;
import com.qualazo.android.sdk.user.activity.UserCenterActivity;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import account.ui.AccountBindingFragment;
import account.ui.AccountCenterFragment;
import account.ui.AccountSettingsFragment;
import auth.provider.SignInProvider;
import session.QGDataManager;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account centre the game opens (UserCenterActivity with its account,
 * settings and binding pages), its header, the guest's warning, and binding a login or an email.
 */
public class AccountCentreTest extends AccountTestBase {

    @Test
    public void showAccountCenterOpensTheCentreOfTheLoggedInPlayer() {
        // The feedback read status is set before login, so the feedback awaited below already
        // carries read_status 1 when the centre first draws.
        server.setFeedbackReadStatus(1);
        String uid = loginAsGuest();
        await(() -> QGDataManager.INSTANCE.getFeedback() != null && QGDataManager.INSTANCE.getFeedback().getRead_status() == 1);
        UserCenterActivity centre = openCentre().get();
        // Unread feedback shows its dot from the first display.
        assertEquals(View.VISIBLE, shown(centre).findViewById(R.id.unReadMsgIv).getVisibility());
        assertEquals("Guest" + uid, text(centre, R.id.userNameCenterTV));
        assertEquals("PHID: " + uid, text(centre, R.id.userIdTv));
        // The init config turns the dynamic code and the delete entry on.
        assertEquals(View.VISIBLE, shown(centre).findViewById(R.id.dynamicCode).getVisibility());
        assertEquals(View.VISIBLE, shown(centre).findViewById(R.id.accountCenterDelAccount).getVisibility());

        // A switch started from the game side logs the player out, so a centre opened afterwards
        // finishes at once and toasts that a login is needed.
        YqSdkMgr.switchAccount();
        awaitScript("cc.logoutReturn");
        assertTrue(openCentre().get().isFinishing());
        assertEquals(app.getString(R.string.qg_login_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void centreRowsOpenTheirScreens() {
        loginAsGuest();
        await(() -> QGDataManager.INSTANCE.getFeedback() != null);
        // The controller is kept so that the last step can recreate the activity.
        ActivityController<UserCenterActivity> controller = openCentre();
        UserCenterActivity centre = controller.get();
        assertStarts(centre, R.id.dynamicCode, DynamicCodeActivity.class);
        assertStarts(centre, R.id.accountCenterDelAccount, TrashAccountActivity.class);
        assertStarts(centre, R.id.accountTermsLL, YQUserTermsActivity.class);
        // Customer service is the feedback page the server named.
        assertEquals(server.getBaseUrl() + "/feedback",
                assertStarts(centre, R.id.accountFeedbackLL, HWWebViewActivity.class).getStringExtra("url"));

        shown(centre).findViewById(R.id.accountSettingsLL).performClick();
        assertTrue(page(centre) instanceof AccountSettingsFragment);
        // A guest has no password to change.
        assertEquals(View.GONE, shown(centre).findViewById(R.id.accountSettingsChangePwdLL).getVisibility());
        shown(centre).findViewById(R.id.accountSettingsBindingLL).performClick();
        assertTrue(page(centre) instanceof AccountBindingFragment);
        View rows = shown(centre);
        assertEquals(View.VISIBLE, rows.findViewById(R.id.accountCenter_google).getVisibility());
        assertEquals(View.GONE, rows.findViewById(R.id.accountCenter_vk).getVisibility());
        assertEquals("Bind", text(rows, R.id.tv_email_bind));
        rows.findViewById(R.id.tv_email_bind).performClick();
        // The email bind starts for a result under 507, while ActivityResultHelper keeps 506 for
        // third-party sign-ins.
        assertEquals(507, startedForResult(centre, BindEmailActivity.class).requestCode);

        // Back from the binding page returns to the settings page instead of closing the centre.
        centre.onBackPressed();
        assertTrue(page(centre) instanceof AccountSettingsFragment);

        // Turned, the centre opens again on its account page.
        assertTrue(page(controller.recreate().get()) instanceof AccountCenterFragment);
    }

    @Test
    public void headerCopiesTheIdAndTenQuickTapsToggleDataDebug() {
        String uid = loginAsGuest();
        ActivityController<UserCenterActivity> controller = openCentre();
        UserCenterActivity centre = controller.get();
        centre.findViewById(R.id.copyIdIv).performClick();
        assertEquals("PHID: " + uid, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.ph_copied), ShadowToast.getTextOfLatestToast());

        View avatar = centre.findViewById(R.id.accountCenterUserHead);
        // After nine taps the latest toast is still the copy toast, so the tenth tap is the one
        // that turns debug on. A further ten taps turn it off again.
        for (int i = 0; i < 9; i++) avatar.performClick();
        assertEquals(app.getString(R.string.ph_copied), ShadowToast.getTextOfLatestToast());
        avatar.performClick();
        assertEquals("debug model on:true", ShadowToast.getTextOfLatestToast());
        // With the switch on, events go to the test point.
        controller.pause().resume();
        await(() -> server.events().stream().anyMatch(e ->
                "/setPointToTest".equals(e.optString("_path")) && "sdk_usercenter_resume".equals(e.optString("event"))));
        for (int i = 0; i < 10; i++) avatar.performClick();
        assertEquals("debug model on:false", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindingGoogleSignsInAndBindsAtTheServer() {
        // Another player owns this Google account.
        SignInProvider.useAccount(SignInProvider.GOOGLE, "g-bob", "Bob");
        // Open type 8 is the one LoginController maps to the Google events. Logging in with it
        // first makes g-bob a server player before the guest logs in.
        loginWith("8");
        String uid = loginAsGuest();
        List<QGUserBindInfo> told = recordBindCallback();
        ActivityController<UserCenterActivity> controller = openCentre();
        UserCenterActivity centre = controller.get();
        shown(centre).findViewById(R.id.accountSettingsLL).performClick();
        shown(centre).findViewById(R.id.accountSettingsBindingLL).performClick();
        View rows = shown(centre);

        rows.findViewById(R.id.tv_googleplus_bind).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("this account is bound to another player", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused bind reports nothing to the game's bind callback.
        assertTrue(told.isEmpty());

        // After the provider switches to an unclaimed account, the same row binds. The callback
        // gets the new bind info only after the server answers.
        SignInProvider.useAccount(SignInProvider.GOOGLE, "g-ann", "Ann G");
        rows.findViewById(R.id.tv_googleplus_bind).performClick();
        await(() -> !told.isEmpty());
        assertTrue(told.get(0).getBindGoogle());
        assertTrue(server.user(uid).optJSONObject("binds").optJSONObject("bindGoogle").optBoolean("isBind"));
        // Back on the screen the row shows the bound account.
        controller.pause().resume();
        assertEquals("Google ( Ann G )", text(shown(centre), R.id.tv_googleplus));
        assertEquals("Unbind", text(shown(centre), R.id.tv_googleplus_bind));
    }

    @Test
    public void guestIsWarnedAndBindsAnEmailBeforeLeaving() {
        String uid = loginAsGuest();
        List<QGUserBindInfo> told = recordBindCallback();
        UserCenterActivity centre = openCentre().get();
        // An unbound guest who switches account sees BindDialog first. Its positive button opens
        // the email bind.
        centre.findViewById(R.id.centerChangeAccountBtn).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.hw_bind_dialog_tips), shadowOf(warning).getMessage().toString());
        warning.getButton(BUTTON_POSITIVE).performClick();
        await(() -> true);
        IntentForResult request = startedForResult(centre, BindEmailActivity.class);
        assertEquals(507, request.requestCode);
        // The bind screen is built by hand from the recorded intent, since Robolectric records
        // started activities without launching them.
        BindEmailActivity bind = Robolectric.buildActivity(BindEmailActivity.class, request.intent).setup().get();

        String email = "guest" + uid + "@mail.test";
        type(bind, R.id.et_email, email);
        bind.findViewById(R.id.bt_send_code).performClick();
        await(() -> server.lastEmailCode(email) != null);
        // The wrong code is chosen to differ from the one sent: 000000, or 111111 if 000000 was
        // sent. The screen must then stay open and show the error toast.
        type(bind, R.id.et_code, server.lastEmailCode(email).equals("000000") ? "111111" : "000000");
        type(bind, R.id.et_password, "secret12");
        bind.findViewById(R.id.bt_submit).performClick();
        await(() -> "verification code is wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(bind.isFinishing());
        type(bind, R.id.et_code, server.lastEmailCode(email));
        bind.findViewById(R.id.bt_submit).performClick();
        await(bind::isFinishing);
        assertEquals(uid, server.uidByEmail(email));

        // The bind screen's result is handed to the centre by hand. That hand-off is what reports
        // the new email to the bind callback, exactly once.
        shadowOf(centre).receiveResult(request.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals(1, told.size());
        assertEquals(email, told.get(0).getEmailAccountName());
        // Bound now, the player leaves without a warning.
        centre.findViewById(R.id.centerChangeAccountBtn).performClick();
        awaitScript("cc.logoutReturn");
        assertTrue(centre.isFinishing());
        assertNull(QGDataManager.INSTANCE.getUserData());
        // The latest dialog is still the first warning, which shows that leaving after the bind
        // raised no second one.
        assertEquals(warning, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The game's bind callback, as a game registers it; returns what it is told. */
    private static List<QGUserBindInfo> recordBindCallback() {
        List<QGUserBindInfo> told = new ArrayList<>();
        // This replaces whatever bind callback SdkCore held, for the rest of the test.
        // onexitUserCenter is ignored.
        SdkCore.getInstance().setUserBindCallback(new BbtGameManager.UserBindCallback() {
            @Override
            public void onBindInfoChanged(String uid, boolean loggedIn, QGUserBindInfo info) {
                told.add(info);
            }

            @Override
            public void onexitUserCenter() {
            }
        });
        return told;
    }

    /**
     * Clicks the row on the page now shown and returns the intent that nextStarted reports for the
     * given screen.
     */
    private static Intent assertStarts(UserCenterActivity centre, int row, Class<?> screen) {
        shown(centre).findViewById(row).performClick();
        return nextStarted(centre, screen);
    }

    /**
     * Sets the field's text directly, so the view with this id must be an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
