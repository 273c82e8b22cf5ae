/*
 * Drives the second account centre under Robolectric against the base class's test server,
 * checking what a guest and an email-bound player see and what each row does. Each test logs in
 * first, then builds the activity and clicks its views, so the login helpers must run before the
 * activity is built. Outcomes are read from the clipboard, the latest dialog or toast, the
 * activities the centre started, the server's request paths, QGDataManager's shared state and the
 * scripts sent to the game's JS. await lets background work and posted UI work finish before each
 * check.
 */
package account;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.activity.HWWebViewActivity;
import com.qualazo.android.sdk.user.activity.UserCenterActivity2;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import session.QGDataManager;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The second account centre (UserCenterActivity2): header, bind rows, CD key, role id, the
 * side rows (redeem, gift, Facebook share, customer service) and logout.
 */
public class UserCenter2Test extends AccountTestBase {

    @Test
    public void guestSeesHeaderAndBindRowsAndGetsACdKey() {
        String uid = loginAsGuest();
        // Counts the user-info requests the server has already seen, so the await below waits for
        // one more, the centre's own load, instead of passing on a request made during login.
        int loads = Collections.frequency(server.paths(), "/api/user/info");
        UserCenterActivity2 centre = Robolectric.buildActivity(UserCenterActivity2.class).setup().get();
        await(() -> Collections.frequency(server.paths(), "/api/user/info") > loads);
        // A guest's header name is "Guest" followed by the uid, so uid 123 shows "Guest123".
        assertEquals("Guest" + uid, text(centre, R.id.tv_userNameCenter));
        assertNotEquals(app.getString(R.string.hw_accountCenter_status_isBinding), text(centre, R.id.tv_bindStatus));
        assertEquals("Bind", text(centre, R.id.tv_email_bind));
        assertEquals(View.GONE, centre.findViewById(R.id.accountCenter_vk).getVisibility());
        // A guest cannot delete the account but can keep it with a CD key.
        assertEquals(View.GONE, centre.findViewById(R.id.ll_trash).getVisibility());

        centre.findViewById(R.id.tv_getCdKey).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The whole dialog message must match two lines: group 1 is the numeric username and group
        // 2 a twelve-character key of capitals and digits. matches() rejects any extra text.
        Matcher m = Pattern.compile("Username: (\\d+)\nCD-Key: ([A-Z0-9]{12})").matcher(shadowOf(dialog).getMessage());
        // The actual message is the failure text, so a mismatch shows what the dialog said.
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()), m.matches());
        assertEquals(uid, m.group(1));
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // Runs the work the OK click queued before the clipboard and toast are read.
        await(() -> true);
        // Only the key, group 2, is copied, not the username line.
        assertEquals(m.group(2), clipboard());
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sideRowsOpenRedeemGiftShareRoleAndSupport() throws Exception {
        String uid = loginAsGuest();
        // Role data of type 4; server s1 and role r77 reappear below in the role id row and in the
        // share link.
        YqSdkMgr.submitExtraData("{\"dataType\":4,\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r77\","
                + "\"roleName\":\"Hero\",\"roleLevel\":\"5\",\"vipLevel\":\"0\",\"diamonds\":\"10\"}");
        // The centre is built only after the submitted role data has been stored, since it shows
        // the role id as soon as it is built.
        await(() -> QGDataManager.INSTANCE.getFeedback() != null);
        UserCenterActivity2 centre = Robolectric.buildActivity(UserCenterActivity2.class).setup().get();
        assertEquals("r77", text(centre, R.id.tv_accountCenter_role_id));
        centre.findViewById(R.id.tv_accountCenter_copy).performClick();
        assertEquals("r77", clipboard());

        // Redeem: the server's page with the account as base64 JSON.
        centre.findViewById(R.id.ll_account_side_redeem).performClick();
        Uri redeem = Uri.parse(nextStarted(centre, HWWebViewActivity.class).getStringExtra("url"));
        // Dropping the query leaves base URL plus path, so the page address is checked apart from
        // its data parameter.
        assertEquals(server.getBaseUrl() + "/secent/uorderCent", redeem.buildUpon().clearQuery().build().toString());
        // The data parameter is base64 text that decodes to a JSON object of the account.
        JSONObject data = new JSONObject(new String(Base64.decode(redeem.getQueryParameter("data"), Base64.DEFAULT)));
        assertEquals(uid, data.getString("uid"));
        assertEquals(QGDataManager.INSTANCE.getChannel(), data.getString("productCode"));

        centre.findViewById(R.id.ll_account_side_gift).performClick();
        assertEquals(server.getBaseUrl() + "/gift", nextStarted(centre, HWWebViewActivity.class).getStringExtra("url"));
        centre.findViewById(R.id.ll_account_side_fbshare).performClick();
        // The share row does not open the web view; it starts a chooser whose wrapped EXTRA_INTENT
        // carries the share link as EXTRA_TEXT, built from the server id and role id submitted
        // above.
        Intent chooser = shadowOf(centre).getNextStartedActivity();
        assertEquals(server.getBaseUrl() + "/share?server_id=s1&role_id=r77",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        centre.findViewById(R.id.ll_custom_service).performClick();
        assertEquals(server.getBaseUrl() + "/feedback", nextStarted(centre, HWWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void logoutWarnsAGuestButLogsABoundPlayerOutAtOnce() {
        loginAsGuest();
        UserCenterActivity2 guest = Robolectric.buildActivity(UserCenterActivity2.class).setup().get();
        guest.findViewById(R.id.tv_logoutAccount).performClick();
        // For a guest, logout shows a warning dialog and hides the account centre panel while it
        // is open.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, guest.findViewById(R.id.account_center).getVisibility());
        // Cancelling the warning brings the panel back. The check waits because the panel does not
        // reappear synchronously.
        warning.cancel();
        await(() -> guest.findViewById(R.id.account_center).getVisibility() == View.VISIBLE);

        server.addEmailAccount("bound@mail.test", "secret12");
        // The same test now logs in again with an email account added to the server, replacing the
        // guest.
        loginWithEmail("bound@mail.test", "secret12");
        UserCenterActivity2 bound = Robolectric.buildActivity(UserCenterActivity2.class).setup().get();
        assertEquals(app.getString(R.string.hw_accountCenter_status_isBinding), text(bound, R.id.tv_bindStatus));
        assertEquals(View.VISIBLE, bound.findViewById(R.id.ll_trash).getVisibility());
        assertEquals(View.GONE, bound.findViewById(R.id.accountCenter_cdkey).getVisibility());
        assertEquals(app.getString(R.string.hw_accountCenter_changePassword), text(bound, R.id.tv_email_bind));
        bound.findViewById(R.id.tv_logoutAccount).performClick();
        awaitScript("cc.logoutReturn");
        // The latest dialog is still the guest's warning, so logging out a bound player opened no
        // new dialog.
        assertEquals(warning, ShadowAlertDialog.getLatestAlertDialog());
        // The logout clears the stored user data and finishes the centre.
        assertNull(QGDataManager.INSTANCE.getUserData());
        assertTrue(bound.isFinishing());
    }

    /**
     * Reads the first item of the primary clip. Both callers copy text first, so a clip is
     * present.
     */
    private String clipboard() {
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }
}
