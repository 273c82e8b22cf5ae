/*
 * Drives the password change, account deletion, dynamic code and real-name screens end to end
 * under Robolectric, the way a player reaches them. Each test logs in through the base helpers,
 * opens the account centre, takes the intent the centre started, and builds the next activity from
 * it. It then fills in fields, clicks, and checks toasts, dialogs, the fake server and the session
 * in QGDataManager. Time-based behaviour is driven by moving the main looper's clock forward.
 * Private helpers at the end open and turn the birthday picker, wait for new dialogs and fill in
 * the password form.
 */
package account;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.activity.DynamicCodeActivity;
import com.qualazo.android.sdk.activity.HWModifyPwActivity;
import com.qualazo.android.sdk.user.activity.TrashAccountActivity;
import com.qualazo.android.sdk.user.activity.UserCenterActivity;
import com.qualazo.android.sdk.vn.RealNameAuthenticationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import account.ui.TrashAccountFragment;
import session.QGDataManager;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Change password, delete account, dynamic code, and the real-name form
 * with its date picker.
 */
public class AccountScreensTest extends AccountTestBase {

    @Test
    public void changePasswordChecksLocallyThenAtTheServer() {
        // The account is made on the fake server; its uid is checked at the end to prove the new
        // password still logs into the same account.
        String uid = server.addEmailAccount("pw@mail.test", "oldpass1");
        loginWithEmail("pw@mail.test", "oldpass1");
        UserCenterActivity centre = openCentre().get();
        // shown() looks up whatever fragment is in the container at that moment, so it is called
        // again after this click to reach the settings page.
        shown(centre).findViewById(R.id.accountSettingsLL).performClick();
        // An account with an email has a password to change.
        shown(centre).findViewById(R.id.accountSettingsChangePwdLL).performClick();
        // nextStarted returns the last start of this screen from the centre, so any earlier starts
        // do not confuse the build.
        HWModifyPwActivity screen = Robolectric.buildActivity(HWModifyPwActivity.class,
                nextStarted(centre, HWModifyPwActivity.class)).setup().get();

        // All three fields empty gives the confirm toast.
        submitPasswords(screen, "", "", "");
        assertToast(R.string.yq_change_pwd_confirm);
        // The mismatch gives the same text as the empty case, so only a rise in the toast count
        // proves a fresh toast was shown.
        int toasts = ShadowToast.shownToastCount();
        submitPasswords(screen, "oldpass1", "newpass1", "newpass2");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertToast(R.string.yq_change_pwd_confirm);
        // A three-letter new password gets the invalid-password toast.
        submitPasswords(screen, "oldpass1", "abc", "abc");
        assertToast(R.string.hw_error_password_invalid);
        // A new password equal to the old one is refused.
        submitPasswords(screen, "oldpass1", "oldpass1", "oldpass1");
        assertToast(R.string.hw_changePassword_can_not_equal);
        // A wrong old password passes the local checks; the refusal's text is not a string
        // resource and arrives later, so the latest toast is polled.
        submitPasswords(screen, "wrongpw1", "newpass1", "newpass1");
        await(() -> "the old password is wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        submitPasswords(screen, "oldpass1", "newpass1", "newpass1");
        // The success dialog's fragment tag is the modify-password text followed directly by the
        // success text.
        String tag = app.getString(R.string.qg_str_modify_password) + app.getString(R.string.qg_str_success);
        await(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // The screen closes once the player closes the success dialog.
        assertFalse(screen.isFinishing());
        DialogFragment done = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) done.requireDialog()).getButton(BUTTON_POSITIVE).performClick();
        await(screen::isFinishing);
        // Logging in again with the new password returns the same uid, so the server stored the
        // change.
        assertEquals(uid, loginWithEmail("pw@mail.test", "newpass1"));
    }

    @Test
    public void deletingTheAccountNeedsTheExactPhraseThenEndsTheSession() {
        String uid = loginAsGuest();
        UserCenterActivity centre = openCentre().get();
        shown(centre).findViewById(R.id.accountCenterDelAccount).performClick();
        Intent start = nextStarted(centre, TrashAccountActivity.class);
        // A first instance is cancelled at the verify step; the cancel button finishes it.
        TrashAccountActivity cancelled = Robolectric.buildActivity(TrashAccountActivity.class, start).setup().get();
        cancelled.findViewById(R.id.hw_btn_verify_cancel).performClick();
        assertTrue(cancelled.isFinishing());

        // Turned, the screen still holds the one verify step.
        TrashAccountActivity trash = Robolectric.buildActivity(TrashAccountActivity.class, start).setup().recreate().get();
        // After recreate, the count of exactly 1 shows the verify fragment was restored and not
        // added a second time.
        assertEquals(1, trash.getSupportFragmentManager().getFragments().size());
        trash.findViewById(R.id.hw_btn_verify_next).performClick();
        // An always-true condition makes this await act only as a settle step before the fragment
        // list is read.
        await(() -> true);
        View page = null;
        // The last TrashAccountFragment found wins; if there is none, page stays null and the next
        // line throws.
        for (Fragment f : trash.getSupportFragmentManager().getFragments()) {
            if (f instanceof TrashAccountFragment) page = f.requireView();
        }
        View confirm = page.findViewById(R.id.hw_btn_destroy_account_yes);
        EditText phrase = page.findViewById(R.id.et_input);
        // The confirm button stays disabled while the phrase is empty and also for lowercase
        // "delete", so the match is case-sensitive.
        assertFalse(confirm.isEnabled());
        phrase.setText("delete");
        assertFalse(confirm.isEnabled());
        phrase.setText("DELETE");
        confirm.performClick();
        // The loading view is up straight after the click, before the logout callback reaches the
        // game script.
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_view).getVisibility());
        awaitScript("cc.logoutReturn");
        assertToast(R.string.hw_account_trash_success_content_1);
        // The server marks the account deleted, the session's user data is cleared, and both the
        // trash screen and the centre are finishing.
        assertTrue(server.isDeleted(uid));
        assertNull(QGDataManager.INSTANCE.getUserData());
        assertTrue(trash.isFinishing());
        assertTrue(centre.isFinishing());

        // The dynamic code's refusal: the deleted account gets no dynamic code.
        Robolectric.buildActivity(DynamicCodeActivity.class).setup();
        // The screen is built with no intent after logout; its refusal text arrives later, so it
        // is awaited.
        await(() -> "this account has been deleted".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void dynamicCodeIsShownCopiedAndRefreshedEveryTwoMinutes() {
        String uid = loginAsGuest();
        UserCenterActivity centre = openCentre().get();
        shown(centre).findViewById(R.id.dynamicCode).performClick();
        DynamicCodeActivity screen = Robolectric.buildActivity(DynamicCodeActivity.class,
                nextStarted(centre, DynamicCodeActivity.class)).setup().get();
        // The shown code must match what the server holds for this uid.
        await(() -> text(screen, R.id.dynamicCodeTv).equals(server.dynamicCode(uid)));
        String first = text(screen, R.id.dynamicCodeTv);
        String refresh = app.getString(R.string.ph_dynamic_code_refresh_time);
        // The count label is the refresh prefix followed by the seconds left, so a fresh code
        // reads prefix + "120".
        assertEquals(refresh + 120, text(screen, R.id.dynamicTimeCount));

        screen.findViewById(R.id.dynamicCodeCopyBtn).performClick();
        // Copying places the exact code as the clipboard's first item.
        assertEquals(first, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertToast(R.string.ph_copied);

        tick(1);
        assertEquals(refresh + 119, text(screen, R.id.dynamicTimeCount));
        // After 119 seconds in total the count is at 1 and the code has not changed.
        tick(118);
        assertEquals(first, text(screen, R.id.dynamicCodeTv));
        // At 0 a new code is fetched and the count starts again from 120.
        tick(1);
        // At 120 seconds the label reads prefix + "0"; the new code is fetched asynchronously, so
        // the change is awaited.
        assertEquals(refresh + 0, text(screen, R.id.dynamicTimeCount));
        await(() -> !text(screen, R.id.dynamicCodeTv).equals(first));
        assertEquals(server.dynamicCode(uid), text(screen, R.id.dynamicCodeTv));
        tick(1);
        // One second later the count reads 119, so it restarted from 120.
        assertEquals(refresh + 119, text(screen, R.id.dynamicTimeCount));
    }

    @Test
    public void realNameFormChecksItsFieldsAndSubmitsTheIdentity() {
        loginAsGuest();
        // The form is built directly rather than from the centre; the guest login supplies the
        // session.
        RealNameAuthenticationActivity form = Robolectric.buildActivity(RealNameAuthenticationActivity.class).setup().get();
        View submit = form.findViewById(R.id.submitBtn);
        // The first empty field is pointed out.
        submit.performClick();
        // Submitting with every field empty flags the name first.
        assertEquals(View.VISIBLE, form.findViewById(R.id.nameTipsTV).getVisibility());
        ((EditText) form.findViewById(R.id.nameET)).setText("Nguyen Van A");
        submit.performClick();
        // The name tip becomes INVISIBLE, not GONE, so its space stays; idLL stays GONE
        // throughout.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.nameTipsTV).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.birthdayTipsTV).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.idLL).getVisibility());

        // The picker opens on today; confirmed untouched it gives today.
        pickDate(form, null, null);
        // Locale.ROOT keeps the digits and separators fixed, so the text matches the field
        // whatever the device locale.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
        assertEquals(today, text(form, R.id.birthdayET));
        ((EditText) form.findViewById(R.id.phoneET)).setText("0901234567");
        ((EditText) form.findViewById(R.id.emailET)).setText("a@mail.test");
        submit.performClick();
        // A birthday of today makes the player under 18; closing that dialog leaves the form open
        // for another try.
        AlertDialog minor = awaitDialog();
        assertTrue(shadowOf(minor).getMessage().toString().contains("under 18"));
        minor.getButton(BUTTON_POSITIVE).performClick();
        await(() -> !minor.isShowing());
        assertFalse(form.isFinishing());

        // Year 1990 and day 9 are turned; the month wheel is untouched and stays at today's month.
        pickDate(form, 1990, 9);
        // substring(3, 6) takes today's "MM/" part, so the expected text is "09/", that month and
        // slash, then "1990".
        assertEquals("09/" + today.substring(3, 6) + "1990", text(form, R.id.birthdayET));
        submit.performClick();
        AlertDialog adult = awaitDialog();
        assertEquals("identity verified", shadowOf(adult).getMessage().toString());
        adult.getButton(BUTTON_POSITIVE).performClick();
        // The adult result's dialog button finishes the form.
        await(form::isFinishing);

        // The day wheel ends at the month's last day: 31 January turned to November shows 30.
        // Turned while the picker is open, the picker comes back at the date turned to.
        ActivityController<RealNameAuthenticationActivity> turned = Robolectric.buildActivity(RealNameAuthenticationActivity.class).setup();
        View picker = openPicker(turned.get());
        turn(picker, R.id.np_year, 1990);
        turn(picker, R.id.np_month, 1);
        turn(picker, R.id.np_day, 31);
        // Turning 31 January to November makes the day wheel show 30, November's last day.
        turn(picker, R.id.np_month, 11);
        assertEquals(30, ((NumberPicker) picker.findViewById(R.id.np_day)).getValue());
        // openPickerView, not openPicker, is used because the picker should come back after
        // recreate without another tap on the field.
        View again = openPickerView(turned.recreate().get());
        assertEquals(1990, ((NumberPicker) again.findViewById(R.id.np_year)).getValue());
        assertEquals(30, ((NumberPicker) again.findViewById(R.id.np_day)).getValue());
    }

    /** Opens the birthday picker and returns the view of its dialog, the one that shows. */
    private static View openPicker(FragmentActivity form) {
        // Tapping the birthday field is what opens the picker.
        form.findViewById(R.id.birthdayET).performClick();
        return openPickerView(form);
    }

    /**
     * The fragment is first awaited by its tag, then its dialog until it shows; the decor view is
     * the dialog's root, so the wheels can be found by id.
     */
    private static View openPickerView(FragmentActivity form) {
        await(() -> form.getSupportFragmentManager().findFragmentByTag("DatePicker") != null);
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("DatePicker");
        await(() -> picker.getDialog() != null && picker.getDialog().isShowing());
        return picker.requireDialog().getWindow().getDecorView();
    }

    /** What a turn of a wheel does: the value changes and the listener hears of it. */
    private static void turn(View picker, int wheel, int value) {
        // NumberPicker.setValue does not notify the value-change listener, so the private
        // setValueInternal is called with notify set to true to act like a real turn.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker.findViewById(wheel), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /** Opens the birthday picker, turns the year and day wheels when given them, and confirms. */
    private static void pickDate(FragmentActivity form, Integer year, Integer day) {
        View picker = openPicker(form);
        // The day is turned only when a year is given; both null confirms the picker's starting
        // date.
        if (year != null) {
            turn(picker, R.id.np_year, year);
            turn(picker, R.id.np_day, day);
        }
        picker.findViewById(R.id.submitBtn).performClick();
        // Waiting for the picker fragment to go makes sure the form has the chosen date before the
        // caller reads it.
        await(() -> form.getSupportFragmentManager().findFragmentByTag("DatePicker") == null);
    }

    private static AlertDialog awaitDialog() {
        // The dialog already latest is captured and compared by identity, so only a dialog shown
        // after this call is returned.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * All three fields are overwritten on each call, so no text is left over from the previous
     * attempt.
     */
    private static void submitPasswords(HWModifyPwActivity screen, String old, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.et_old_pw)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pw)).setText(fresh);
        ((EditText) screen.findViewById(R.id.et_new_pw_confirm)).setText(again);
        screen.findViewById(R.id.bt_submit).performClick();
    }

    private void assertToast(int message) {
        // The resource id is turned into its text and compared with the latest toast.
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static void tick(int seconds) {
        // idleFor moves the main looper's clock forward and runs every task due within that span,
        // so the screen's one-second countdown steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
