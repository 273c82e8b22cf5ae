/*
 * Drives AgreementActivity on Robolectric through one sequence: confirm with a single box, open
 * each link, click a span in the body text, confirm with both boxes, then cancel on a second
 * instance. Each step reads its effect from the next started intent, the latest dialog,
 * AgreementStore or ShadowProcess.
 */
package login;

import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.activity.AgreementActivity;
import com.qualazo.android.sdk.activity.HWWebViewActivity;
import com.qualazo.android.sdk.activity.YQUserTermsActivity;
import com.qualazo.android.sdk.login.HWLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import agreement.AgreementSpan;
import app.share.AgreementStore;
import testsupport.AppTest;

import static login.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agreement screen goes on to the login screen only with both boxes checked; its links open
 * the terms and the policy; cancel ends the process.
 */
public class AgreementTest extends AppTest {

    @Test
    public void bothBoxesLeadToTheLoginScreenLinksOpenTheTermsCancelEndsTheProcess() {
        launchGame();
        AgreementActivity screen = Robolectric.buildActivity(AgreementActivity.class).setup().get();

        // One box is not enough: a warning, no login screen, nothing saved.
        ((CheckBox) screen.findViewById(R.id.cb_agree_2)).setChecked(true);
        click(screen, R.id.btn_confirm);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An empty started list and a false loadAgreed show that a single box neither moves on nor
        // saves consent.
        assertEquals("[]", started(screen).toString());
        assertFalse(AgreementStore.INSTANCE.loadAgreed(screen));

        click(screen, R.id.tv_agreement_1);
        // getNextStartedActivity takes intents off in launch order, so each link's intent is read
        // before the next click.
        Intent terms = shadowOf(screen).getNextStartedActivity();
        assertEquals(HWWebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(screen.getString(R.string.qg_agreement_1_url), terms.getStringExtra("url"));
        click(screen, R.id.tv_agreement_2);
        assertEquals(screen.getString(R.string.qg_agreement_2_url), shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        // The marked words of the text open the SDK's own terms page.
        TextView text = screen.findViewById(R.id.tv_agreement_content);
        // Spans are searched over the whole text; exactly two AgreementSpans are expected, and
        // only the first is clicked.
        AgreementSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), AgreementSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(text);
        assertEquals(YQUserTermsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ((CheckBox) screen.findViewById(R.id.cb_agree_1)).setChecked(true);
        click(screen, R.id.btn_confirm);
        assertEquals(HWLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // With both boxes set, confirm opens HWLoginActivity, finishes the agreement screen and
        // saves the consent.
        assertTrue(screen.isFinishing());
        assertTrue(AgreementStore.INSTANCE.loadAgreed(screen));

        // A second instance is needed for cancel, since the first is already finishing; cancel
        // must finish it and kill this process.
        AgreementActivity again = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        click(again, R.id.btn_cancel);
        assertTrue(again.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
