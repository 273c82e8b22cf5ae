/*
 * Checks UI helpers that follow rules of their own, with one test per rule under Robolectric. Most
 * tests build a bare Activity or a BindEmailActivity, run the helper, and read the resulting
 * layout params, fragments, spans, started intents or callbacks. The keyboard test fakes the
 * visible display frame and fires global-layout passes by hand. The share test points the fake
 * server's URL at a free local port so the image download fails.
 */
package account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.activity.BindEmailActivity;
import com.qualazo.android.sdk.base.ClickThrottleListener;
import com.qualazo.android.sdk.listener.ShareCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import app.share.ShareUtils;
import app.share.WindowUtils;
import host.PayHost;
import testsupport.AppTest;
import ui.KeyboardResizer;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UI helpers with rules of their own: the title bar below a notch, the agreement links,
 * the keyboard resize, the double-tap guard and sharing.
 */
public class UiHelpersTest extends AppTest {

    @Test
    public void titleBarsMoveBelowANotch() {
        // With no notch feature on the device, the title space has no top margin.
        assertEquals(0, titleMargin(Robolectric.buildActivity(BindEmailActivity.class).setup().get()));
        // A phone maker's own notch flag counts: the bar drops by 28 dp.
        ShadowBuild.setManufacturer("OPPO");
        // The manufacturer and that maker's system feature are set together to mark the device as
        // notched.
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        Activity notched = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        assertTrue(titleMargin(notched) > 0);
        // The expected margin is 28 dp turned into pixels at this activity's density by
        // WindowUtils.dp2px.
        assertEquals(WindowUtils.dp2px(notched, 28), titleMargin(notched));
    }

    @Test
    public void loadingShownTwiceAndDismissedBeforeItIsDrawnIsGone() {
        // Only create runs here, so both shows and the dismiss happen before start and resume,
        // before anything is drawn.
        ActivityController<BindEmailActivity> controller = Robolectric.buildActivity(BindEmailActivity.class).create();
        BindEmailActivity screen = controller.get();
        screen.showLoading("");
        screen.showLoading("");
        screen.dismissLoading();
        controller.start().resume();
        await(() -> true);
        // Two shows followed by one dismiss leave no PayHost fragment behind once the activity
        // resumes.
        assertFalse(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PayHost));
    }

    @Test
    public void agreementTextLinksTheTermsAndThePolicy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        WindowUtils.setAgreementText(activity, text);
        Spanned shown = (Spanned) text.getText();
        assertEquals("I agree to the User Agreement and the Privacy Policy.", shown.toString());
        ClickableSpan[] links = shown.getSpans(0, shown.length(), ClickableSpan.class);
        assertEquals("User Agreement", shown.subSequence(shown.getSpanStart(links[0]), shown.getSpanEnd(links[0])).toString());
        assertEquals("Privacy Policy", shown.subSequence(shown.getSpanStart(links[1]), shown.getSpanEnd(links[1])).toString());
        links[0].onClick(text);
        // Each default is the opposite of the expected value, so a missing extra fails: the terms
        // link sends isPolicy false and the policy link sends true.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isPolicy", true));
        links[1].onClick(text);
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isPolicy", false));
    }

    @Test
    public void keyboardShrinksTheContentAndItsHidingRestoresIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous view read the visible height that the test
        // changes between passes.
        int[] visible = {0};
        FrameLayout content = new FrameLayout(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                outRect.set(0, 0, 100, visible[0]);
            }
        };
        activity.setContentView(content);
        // The root height is 0 until layout has run, so it is awaited before being used as the
        // screen height.
        await(() -> content.getRootView().getHeight() > 0);
        int screen = content.getRootView().getHeight();
        visible[0] = screen;
        KeyboardResizer.attach(activity, false);
        // The global-layout pass is dispatched by hand so that the resizer measures the faked
        // frame at once.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(MATCH_PARENT, content.getLayoutParams().height);
        // The keyboard covers half the screen: the content keeps the rest, plus 40 px.
        visible[0] = screen / 2;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        // For example, a screen of 800 px with 400 px visible gives a content height of 440.
        assertEquals(screen / 2 + 40, content.getLayoutParams().height);
        // An eighth of the screen is no keyboard.
        visible[0] = screen - screen / 8;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        // For example, with 800 px the keyboard would cover 100 px; that counts as no keyboard, so
        // MATCH_PARENT comes back.
        assertEquals(MATCH_PARENT, content.getLayoutParams().height);
    }

    @Test
    public void aDoubleTapReachesTheListenerOnce() {
        List<View> taps = new ArrayList<>();
        View button = new View(app);
        // Each click that passes the throttle adds the view to taps.
        button.setOnClickListener(new ClickThrottleListener(taps::add));
        button.performClick();
        button.performClick();
        // Two clicks with no time passing between them reach the listener only once.
        assertEquals(1, taps.size());
    }

    @Test
    public void shareSendsTextAtOnceAndReportsAnImageThatCannotBeLoaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        ShareCallBack callBack = new ShareCallBack() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onError(String message) {
                results.add(message);
            }
        };
        // With an empty image URL the text is shared at once; the started intent is a chooser, and
        // the send intent sits in its EXTRA_INTENT.
        ShareUtils.shareImageUrl(activity, "Play with me", "", callBack);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of("ok"), results);

        // The game server's address on a port nothing listens on.
        int port;
        // Port 0 makes the system pick a free port; closing the socket leaves that port with
        // nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // Only the port in the server's URL is replaced, so the connection to the image is
        // refused.
        ShareUtils.shareImageUrl(activity, "Play with me", server.getBaseUrl().replace(":" + server.getPort(), ":" + port), callBack);
        // The download fails asynchronously, so the second callback is awaited.
        await(() -> results.size() == 2);
        assertEquals("Download image fail", results.get(1));
        assertEquals("Download image fail", ShadowToast.getTextOfLatestToast());
        // A failed image starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static int titleMargin(Activity activity) {
        // The cast means the title space must sit inside a LinearLayout.
        return ((LinearLayout.LayoutParams) activity.findViewById(R.id.titleSpace).getLayoutParams()).topMargin;
    }
}
