package account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.SdkCore;
import com.qualazo.android.sdk.activity.BindEmailActivity;
import com.qualazo.android.sdk.activity.DynamicCodeActivity;
import com.qualazo.android.sdk.activity.HWWebViewActivity;
import com.qualazo.android.sdk.activity.YQUserTermsActivity;
import com.qualazo.android.sdk.bean.QGUserBindInfo;
import com.qualazo.android.sdk.BbtGameManager;
import com.qualazo.android.sdk.user.activity.TrashAccountActivity;
import com.qualazo.android.sdk.user.activity.UserCenterActivity;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import account.ui.AccountBindingFragment;
import account.ui.AccountCenterFragment;
import account.ui.AccountSettingsFragment;
import auth.provider.SignInProvider;
import session.QGDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B15, C7 and C9: the account centre the game opens (UserCenterActivity with its account,
 * settings and binding fragments), its header, the guest's warning, and binding an email or a
 * third-party login to the account.
 */
public class AccountCentreTest extends AccountTestBase {

    @Test
    public void showAccountCenterOpensTheCentreOfTheLoggedInPlayer() {
        String uid = loginAsGuest();
        UserCenterActivity centre = openCentre().get();

        assertEquals("Guest" + uid, text(centre, R.id.userNameCenterTV));
        assertEquals("PHID: " + uid, text(centre, R.id.userIdTv));
        Fragment account = shown(centre);
        assertTrue(account instanceof AccountCenterFragment);
        // The init config turns the dynamic code and the delete entry on.
        assertEquals(View.VISIBLE, account.requireView().findViewById(R.id.dynamicCode).getVisibility());
        assertEquals(View.VISIBLE, account.requireView().findViewById(R.id.accountCenterDelAccount).getVisibility());

        // Without a session the centre refuses to open.
        YqSdkMgr.switchAccount();
        awaitScript("cc.logoutReturn");
        UserCenterActivity again = openCentre().get();
        assertTrue(again.isFinishing());
        assertEquals(app.getString(R.string.qg_login_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void centreRowsOpenTheirScreens() {
        loginAsGuest();
        UserCenterActivity centre = openCentre().get();
        View account = shown(centre).requireView();
        await(() -> QGDataManager.INSTANCE.getFeedback() != null);

        assertStarts(centre, account, R.id.dynamicCode, DynamicCodeActivity.class);
        assertStarts(centre, account, R.id.accountCenterDelAccount, TrashAccountActivity.class);
        assertStarts(centre, account, R.id.accountTermsLL, YQUserTermsActivity.class);
        // Customer service is the feedback page the server named at login.
        Intent feedback = assertStarts(centre, account, R.id.accountFeedbackLL, HWWebViewActivity.class);
        assertTrue(String.valueOf(feedback.getExtras()), String.valueOf(feedback.getExtras()).contains(server.getBaseUrl() + "/feedback"));

        account.findViewById(R.id.accountSettingsLL).performClick();
        Fragment settings = shown(centre);
        assertTrue(settings instanceof AccountSettingsFragment);
        // A guest has no email, so no password to change.
        assertEquals(View.GONE, settings.requireView().findViewById(R.id.accountSettingsChangePwdLL).getVisibility());

        settings.requireView().findViewById(R.id.accountSettingsBindingLL).performClick();
        Fragment binding = shown(centre);
        assertTrue(binding instanceof AccountBindingFragment);
        View rows = binding.requireView();
        assertEquals(View.VISIBLE, rows.findViewById(R.id.accountCenter_google).getVisibility());
        assertEquals(View.GONE, rows.findViewById(R.id.accountCenter_vk).getVisibility());
        assertEquals("Bind", text(rows, R.id.tv_email_bind));
        // The email row opens the email bind for a result.
        rows.findViewById(R.id.tv_email_bind).performClick();
        assertEquals(507, startedForResult(centre, BindEmailActivity.class).requestCode);

        // Back returns through the fragments.
        centre.onBackPressed();
        await(() -> shown(centre) instanceof AccountSettingsFragment);
    }

    @Test
    public void headerCopiesTheIdAndTenQuickTapsToggleDataDebug() {
        String uid = loginAsGuest();
        ActivityController<UserCenterActivity> controller = openCentre();
        UserCenterActivity centre = controller.get();

        centre.findViewById(R.id.copyIdIv).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("PHID: " + uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.ph_copied), ShadowToast.getTextOfLatestToast());

        View avatar = centre.findViewById(R.id.accountCenterUserHead);
        for (int i = 0; i < 9; i++) {
            avatar.performClick();
        }
        assertEquals(app.getString(R.string.ph_copied), ShadowToast.getTextOfLatestToast());
        avatar.performClick();
        assertEquals("debug model on:true", ShadowToast.getTextOfLatestToast());
        // With the switch on, the screen's events go to the test point.
        controller.pause().resume();
        await(() -> server.events().stream().anyMatch(e ->
                "/setPointToTest".equals(e.optString("_path")) && "sdk_usercenter_resume".equals(e.optString("event"))));

        for (int i = 0; i < 10; i++) {
            avatar.performClick();
        }
        assertEquals("debug model on:false", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestLeavingIsWarnedToBindFirst() {
        loginAsGuest();
        UserCenterActivity centre = openCentre().get();

        centre.findViewById(R.id.centerChangeAccountBtn).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(app.getString(R.string.hw_bind_dialog_tips), shadowOf(warning).getMessage().toString());
        // Back only cancels the warning.
        warning.cancel();
        await(() -> !warning.isShowing());
        assertFalse(centre.isFinishing());
        assertNotNull(QGDataManager.INSTANCE.getUserData());

        centre.findViewById(R.id.centerChangeAccountBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitScript("cc.logoutReturn");
        assertTrue(centre.isFinishing());
        assertEquals(null, QGDataManager.INSTANCE.getUserData());
    }

    @Test
    public void bindingGoogleSignsInAndBindsAtTheServer() {
        // Another player owns this Google account.
        SignInProvider.useAccount(SignInProvider.GOOGLE, "g-bob", "Bob");
        loginWith("8");
        String uid = loginAsGuest();
        List<QGUserBindInfo> told = recordBindCallback();
        ActivityController<UserCenterActivity> controller = openCentre();
        View rows = openBinding(controller.get());

        rows.findViewById(R.id.tv_googleplus_bind).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("this account is bound to another player",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(told.isEmpty());

        SignInProvider.useAccount(SignInProvider.GOOGLE, "g-ann", "Ann G");
        rows.findViewById(R.id.tv_googleplus_bind).performClick();
        await(() -> !told.isEmpty());
        assertTrue(told.get(0).getBindGoogle());
        assertTrue(server.user(uid).optJSONObject("binds").optJSONObject("bindGoogle").optBoolean("isBind"));
        // Coming back to the screen shows the new state.
        controller.pause().resume();
        await(() -> true);
        assertEquals("Google ( Ann G )", text(rows, R.id.tv_googleplus));
        assertEquals("Unbind", text(rows, R.id.tv_googleplus_bind));
    }

    @Test
    public void guestBindsAnEmailFromTheWarning() {
        String uid = loginAsGuest();
        List<QGUserBindInfo> told = recordBindCallback();
        UserCenterActivity centre = openCentre().get();
        centre.findViewById(R.id.centerChangeAccountBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        ShadowActivity.IntentForResult started = startedForResult(centre, BindEmailActivity.class);
        assertEquals(507, started.requestCode);
        Intent request = started.intent;
        BindEmailActivity bind = Robolectric.buildActivity(BindEmailActivity.class, request).setup().get();

        String email = "guest" + uid + "@mail.test";
        type(bind, R.id.et_email, email);
        bind.findViewById(R.id.bt_send_code).performClick();
        await(() -> server.lastEmailCode(email) != null);
        // A wrong code is refused and the screen stays.
        type(bind, R.id.et_code, "000000".equals(server.lastEmailCode(email)) ? "111111" : "000000");
        type(bind, R.id.et_password, "secret12");
        bind.findViewById(R.id.bt_submit).performClick();
        await(() -> "verification code is wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(bind.isFinishing());

        type(bind, R.id.et_code, server.lastEmailCode(email));
        bind.findViewById(R.id.bt_submit).performClick();
        await(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertFalse(server.user(uid).optBoolean("is_guest"));
        assertEquals(uid, server.uidByEmail(email));

        shadowOf(centre).receiveResult(request, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals(1, told.size());
        assertTrue(told.get(0).getBindEmail());
        assertEquals(email, told.get(0).getEmailAccountName());
    }

    private View openBinding(UserCenterActivity centre) {
        shown(centre).requireView().findViewById(R.id.accountSettingsLL).performClick();
        shown(centre).requireView().findViewById(R.id.accountSettingsBindingLL).performClick();
        return shown(centre).requireView();
    }

    /** The game's bind callback, as a game registers it; returns what it is told. */
    private static List<QGUserBindInfo> recordBindCallback() {
        List<QGUserBindInfo> told = new ArrayList<>();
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

    private static Intent assertStarts(Activity from, View root, int row, Class<?> screen) {
        root.findViewById(row).performClick();
        return nextStarted(from, screen);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
