package account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.activity.DynamicCodeActivity;
import com.qualazo.android.sdk.activity.HWModifyPwActivity;
import com.qualazo.android.sdk.user.activity.TrashAccountActivity;
import com.qualazo.android.sdk.user.activity.UserCenterActivity;
import com.qualazo.android.sdk.vn.RealNameAuthenticationActivity;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import account.ui.TrashAccountFragment;
import dialog.ResultDialog;
import session.QGDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C8, C10, C11 and C12: the screens the account centre leads to: change password, delete
 * account, dynamic code, and the real-name form with its date picker.
 */
public class AccountScreensTest extends AccountTestBase {

    @Test
    public void changePasswordChecksLocallyThenAtTheServer() {
        String email = "pw@mail.test";
        String uid = server.addEmailAccount(email, "oldpass1");
        loginWithEmail(email, "oldpass1");
        UserCenterActivity centre = openCentre().get();
        View account = shown(centre).requireView();
        account.findViewById(R.id.accountSettingsLL).performClick();
        // An account with an email has a password to change.
        View settings = shown(centre).requireView();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.accountSettingsChangePwdLL).getVisibility());
        settings.findViewById(R.id.accountSettingsChangePwdLL).performClick();
        HWModifyPwActivity screen = Robolectric.buildActivity(HWModifyPwActivity.class,
                nextStarted(centre, HWModifyPwActivity.class)).setup().get();

        String both = app.getString(R.string.yq_change_pwd_confirm);
        submitPasswords(screen, "", "", "");
        assertEquals(both, ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        submitPasswords(screen, "oldpass1", "newpass1", "newpass2");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(both, ShadowToast.getTextOfLatestToast());
        submitPasswords(screen, "oldpass1", "abc", "abc");
        assertEquals(app.getString(R.string.hw_error_password_invalid), ShadowToast.getTextOfLatestToast());
        submitPasswords(screen, "oldpass1", "oldpass1", "oldpass1");
        assertEquals(app.getString(R.string.hw_changePassword_can_not_equal), ShadowToast.getTextOfLatestToast());
        submitPasswords(screen, "wrongpw1", "newpass1", "newpass1");
        await(() -> "the old password is wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(screen.isFinishing());

        submitPasswords(screen, "oldpass1", "newpass1", "newpass1");
        String tag = app.getString(R.string.qg_str_modify_password) + app.getString(R.string.qg_str_success);
        await(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) instanceof ResultDialog);
        // The screen waits for the player to close the success dialog.
        assertFalse(screen.isFinishing());
        ((AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(screen::isFinishing);

        assertEquals(uid, loginWithEmail(email, "newpass1"));
    }

    @Test
    public void deletingTheAccountNeedsTheExactPhraseThenEndsTheSession() {
        String uid = loginAsGuest();
        UserCenterActivity centre = openCentre().get();
        View account = shown(centre).requireView();
        account.findViewById(R.id.accountCenterDelAccount).performClick();
        Intent start = nextStarted(centre, TrashAccountActivity.class);

        // Cancelling the first step leaves the account as it is.
        TrashAccountActivity cancelled = Robolectric.buildActivity(TrashAccountActivity.class, start).setup().get();
        cancelled.findViewById(R.id.hw_btn_verify_cancel).performClick();
        assertTrue(cancelled.isFinishing());

        TrashAccountActivity trash = Robolectric.buildActivity(TrashAccountActivity.class, start).setup().get();
        trash.findViewById(R.id.hw_btn_verify_next).performClick();
        await(() -> trash.findViewById(R.id.et_input) != null && trash.findViewById(R.id.et_input).isShown());
        View page = confirmPage(trash);
        View confirm = page.findViewById(R.id.hw_btn_destroy_account_yes);
        EditText phrase = page.findViewById(R.id.et_input);
        assertFalse(confirm.isEnabled());
        phrase.setText("delete");
        assertFalse(confirm.isEnabled());
        phrase.setText("DELETE");
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_view).getVisibility());
        awaitScript("cc.logoutReturn");
        assertEquals(app.getString(R.string.hw_account_trash_success_content_1), ShadowToast.getTextOfLatestToast());
        assertTrue(server.isDeleted(uid));
        assertNull(QGDataManager.INSTANCE.getUserData());
        assertTrue(trash.isFinishing());
        assertTrue(centre.isFinishing());

        // The deleted account gets no dynamic code any more.
        Robolectric.buildActivity(DynamicCodeActivity.class).setup();
        await(() -> "this account has been deleted".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void dynamicCodeIsShownCopiedAndRefreshedEveryTwoMinutes() {
        String uid = loginAsGuest();
        UserCenterActivity centre = openCentre().get();
        shown(centre).requireView().findViewById(R.id.dynamicCode).performClick();
        DynamicCodeActivity screen = Robolectric.buildActivity(DynamicCodeActivity.class,
                nextStarted(centre, DynamicCodeActivity.class)).setup().get();

        await(() -> text(screen, R.id.dynamicCodeTv).equals(server.dynamicCode(uid)));
        String first = text(screen, R.id.dynamicCodeTv);
        String refresh = app.getString(R.string.ph_dynamic_code_refresh_time);
        assertEquals(refresh + 120, text(screen, R.id.dynamicTimeCount));

        screen.findViewById(R.id.dynamicCodeCopyBtn).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals(first, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.ph_copied), ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(refresh + 119, text(screen, R.id.dynamicTimeCount));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(118));
        assertEquals(first, text(screen, R.id.dynamicCodeTv));
        // At 0 a new code is fetched and the count starts again from 120.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(refresh + 0, text(screen, R.id.dynamicTimeCount));
        await(() -> !text(screen, R.id.dynamicCodeTv).equals(first));
        assertEquals(server.dynamicCode(uid), text(screen, R.id.dynamicCodeTv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(refresh + 119, text(screen, R.id.dynamicTimeCount));
    }

    @Test
    public void realNameFormChecksItsFieldsAndSubmitsTheIdentity() {
        loginAsGuest();
        RealNameAuthenticationActivity form = Robolectric.buildActivity(RealNameAuthenticationActivity.class).setup().get();
        View submit = form.findViewById(R.id.submitBtn);

        // Fields are checked top to bottom and the first empty one is pointed out.
        submit.performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.nameTipsTV).getVisibility());
        ((EditText) form.findViewById(R.id.nameET)).setText("Nguyen Van A");
        submit.performClick();
        assertEquals(View.INVISIBLE, form.findViewById(R.id.nameTipsTV).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.birthdayTipsTV).getVisibility());
        // The simple form hides the identity card rows.
        assertEquals(View.GONE, form.findViewById(R.id.idLL).getVisibility());

        // The picker opens on today; confirming it untouched gives today's date.
        pickDate(form, null);
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
        assertEquals(today, text(form, R.id.birthdayET));
        ((EditText) form.findViewById(R.id.phoneET)).setText("0901234567");
        ((EditText) form.findViewById(R.id.emailET)).setText("a@mail.test");
        submit.performClick();
        AlertDialog minor = awaitDialog();
        assertTrue(shadowOf(minor).getMessage().toString().contains("under 18"));
        minor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !minor.isShowing());
        assertFalse(form.isFinishing());

        pickDate(form, 1988);
        assertEquals(today.substring(0, 6) + "1988", text(form, R.id.birthdayET));
        submit.performClick();
        AlertDialog adult = awaitDialog();
        assertEquals("identity verified", shadowOf(adult).getMessage().toString());
        adult.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(form::isFinishing);
    }

    /** The confirmation step's page (the first step's page stays behind it, hidden). */
    private static View confirmPage(TrashAccountActivity trash) {
        for (Fragment f : trash.getSupportFragmentManager().getFragments()) {
            if (f instanceof TrashAccountFragment) {
                return f.requireView();
            }
        }
        throw new AssertionError("no confirmation step");
    }

    /** Opens the birthday picker, scrolls the year when given one, and confirms. */
    private static void pickDate(FragmentActivity form, Integer year) {
        form.findViewById(R.id.birthdayET).performClick();
        await(() -> form.getSupportFragmentManager().findFragmentByTag("DatePicker") != null);
        Fragment picker = form.getSupportFragmentManager().findFragmentByTag("DatePicker");
        View view = picker.requireView();
        if (year != null) {
            // As a scroll of the wheel does: the value changes and the listener hears of it.
            ReflectionHelpers.callInstanceMethod(NumberPicker.class, view.findViewById(R.id.np_year), "setValueInternal",
                    ClassParameter.from(int.class, year), ClassParameter.from(boolean.class, true));
        }
        view.findViewById(R.id.submitBtn).performClick();
        await(() -> form.getSupportFragmentManager().findFragmentByTag("DatePicker") == null);
    }

    private static AlertDialog awaitDialog() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void submitPasswords(Activity screen, String old, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.et_old_pw)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pw)).setText(fresh);
        ((EditText) screen.findViewById(R.id.et_new_pw_confirm)).setText(again);
        screen.findViewById(R.id.bt_submit).performClick();
    }
}
