/*
 * Drives the bridge calls a launched game makes through YqSdkMgr without logging in, and checks
 * where each one lands: the event lists the AppsFlyer and Firebase classes record, the events,
 * roles and paths the test server records, the activities the game starts, dialogs, toasts,
 * locales and the scripts sent back to the game. Most tests call launchGame() first, then make a
 * bridge call and read the screen it opened with Sdk.nextStarted. Sdk.nextStarted consumes the
 * started-activity queue, so each lookup must follow the call that opened its screen. Work that
 * finishes off the test thread is polled with await before asserting.
 */
package sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helpshift.Helpshift;
import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.activity.HWWebViewActivity;
import com.qualazo.android.sdk.activity.YQUserTermsActivity;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import session.QGDataManager;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bridge calls the game makes without a login, through YqSdkMgr and the BBT plug-in.
 */
public class BridgeCallsTest extends AppTest {

    /**
     * Holds the list's monitor while streaming it, so the read cannot interleave with any code
     * that synchronizes on the same list.
     */
    private static List<String> appsFlyerEvents() {
        synchronized (AppsFlyerLib.events) {
            return AppsFlyerLib.events.stream().map(e -> e.name).collect(Collectors.toList());
        }
    }

    /**
     * First event the server recorded whose "event" field equals the name, or null if there is
     * none; optString yields "" for a missing field, so a record without one never matches a
     * non-empty name.
     */
    private static JSONObject serverEvent(String name) {
        return server.events().stream().filter(e -> name.equals(e.optString("event"))).findFirst().orElse(null);
    }

    @Test
    public void submitExtraDataPostsEachTypeToItsChannels() throws Exception {
        launchGame();
        // Cleared after the launch so that events logged during start-up are dropped and index 0
        // below is the first submitted event.
        AppsFlyerLib.events.clear();
        FirebaseAnalytics.events.clear();
        YqSdkMgr.submitExtraData("{\"dataType\":1,\"eventName\":\"reg_done\"}");
        YqSdkMgr.submitExtraData("{\"dataType\":2,\"eventName\":\"level_5\"}");
        YqSdkMgr.submitExtraData("{\"dataType\":9,\"eventName\":\"vip_1\"}");
        YqSdkMgr.submitExtraData("{\"dataType\":1001,\"eventName\":\"af_only\"}");
        YqSdkMgr.submitExtraData("{\"dataType\":1002,\"eventName\":\"ph_only\",\"msg\":\"chapter 2\"}");
        YqSdkMgr.submitExtraData("{\"dataType\":108,\"eventName\":\"tutorial\"}");
        YqSdkMgr.submitExtraData("{\"dataType\":111}");
        YqSdkMgr.submitExtraData("{\"dataType\":4,\"serverId\":\"s1\",\"serverName\":\"Asia 1\",\"roleId\":\"r42\","
                + "\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"vipLevel\":\"3\",\"diamonds\":\"500\"}");
        // Mistakes the plug-in drops: text that is no JSON object, and a type it does not know.
        YqSdkMgr.submitExtraData("not json");
        YqSdkMgr.submitExtraData("{\"dataType\":77,\"eventName\":\"unknown\"}");

        // Types 1, 2, 9 and 1001 keep their own names, 108 becomes af_tutorial_completion, 111
        // becomes af_login and 4 becomes player_info; 1002, "not json" and type 77 add nothing
        // here.
        assertEquals(Arrays.asList("reg_done", "level_5", "vip_1", "af_only", "af_tutorial_completion", "af_login",
                "player_info"), appsFlyerEvents());
        // Index 6 is the seventh event, player_info, built from the dataType 4 call whose roleId
        // r42 is sent as af_roleId.
        assertEquals("r42", AppsFlyerLib.events.get(6).values.get("af_roleId"));
        // Firebase receives only types 2 and 9, in submit order.
        assertEquals(Arrays.asList("level_5", "vip_1"),
                FirebaseAnalytics.events.stream().map(e -> e.name).collect(Collectors.toList()));
        // The publisher's channel: register, the 1002 event with its message, the game login.
        await(() -> serverEvent("reg_done") != null && serverEvent("ph_only") != null && serverEvent("game_login") != null);
        // The 1002 message reaches the server as a JSON string in "params", under the key
        // track_msg.
        assertEquals("{\"track_msg\":\"chapter 2\"}", serverEvent("ph_only").getString("params"));
        // level_5 went to AppsFlyer and Firebase but never to the server.
        assertNull(serverEvent("level_5"));
        assertNull(serverEvent("unknown"));
        // The role goes to the server with the heartbeat.
        await(() -> server.roles().stream().anyMatch(r -> "r42".equals(r.optString("game_role_id"))));
        // The newest role record is read, and its path shows it came with the heartbeat request.
        JSONObject role = server.roles().get(server.roles().size() - 1);
        assertEquals("/api/user/heartbeat", role.getString("_path"));
        assertEquals("Hero", role.getString("game_role_name"));
    }

    @Test
    public void termsAndPolicyTextIsFetchedOnceOrOpensAsAPage() throws Exception {
        GameCnActivity game = launchGame();
        String termsPage = server.getBaseUrl() + "/terms";
        // The server's protocol answer carries the terms as an address and the policy as HTML
        // text.
        server.setProtocol(termsPage, "<p>Privacy text</p>");

        // The terms opened first are fetched and, being an address, loaded as a page.
        YqSdkMgr.openAgreement();
        // The activity is built from the intent the game started, so its own setup performs the
        // fetch and the load.
        WebView first = Robolectric.buildActivity(YQUserTermsActivity.class, Sdk.nextStarted(game, YQUserTermsActivity.class))
                .setup().get().findViewById(R.id.web_view);
        await(() -> shadowOf(first).getLastLoadedUrl() != null);
        assertEquals(termsPage, shadowOf(first).getLastLoadedUrl());

        // openRegister opens the same screen flagged isPolicy.
        YqSdkMgr.openRegister();
        Intent policy = Sdk.nextStarted(game, YQUserTermsActivity.class);
        assertTrue(policy.getBooleanExtra("isPolicy", false));
        WebView page = Robolectric.buildActivity(YQUserTermsActivity.class, policy).setup().get()
                .findViewById(R.id.web_view);
        // The policy text is not an address, so it is loaded as HTML data through
        // loadDataWithBaseURL rather than loadUrl.
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>Privacy text</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);

        // Opened again: the cached text, no second request.
        YqSdkMgr.openRegister();
        WebView again = Robolectric.buildActivity(YQUserTermsActivity.class, Sdk.nextStarted(game, YQUserTermsActivity.class))
                .setup().get().findViewById(R.id.web_view);
        // No await here: the cached text is already loaded by the time setup returns.
        assertEquals("<p>Privacy text</p>", shadowOf(again).getLastLoadDataWithBaseURL().data);

        // The terms the server gave are an address: the screen loads that page.
        YqSdkMgr.openAgreement();
        Intent terms = Sdk.nextStarted(game, YQUserTermsActivity.class);
        assertFalse(terms.getBooleanExtra("isPolicy", true));
        WebView termsView = Robolectric.buildActivity(YQUserTermsActivity.class, terms).setup().get()
                .findViewById(R.id.web_view);
        assertEquals(termsPage, shadowOf(termsView).getLastLoadedUrl());
        // One protocol request across all four screens shows that every later screen used the
        // cached answer.
        assertEquals(1, server.paths().stream().filter("/api/system/protocol"::equals).count());
    }

    @Test
    public void faqOpensTheFeedbackPageOrHelpshift() throws Exception {
        GameCnActivity game = launchGame();
        String feedbackPage = server.getBaseUrl() + "/feedback";
        // The feedback address comes from the launch's server response, which is stored in
        // QGDataManager asynchronously.
        await(() -> feedbackPage.equals(QGDataManager.INSTANCE.getFeedback().getFeedback_url()));
        YqSdkMgr.faq();
        Intent web = Sdk.nextStarted(game, HWWebViewActivity.class);
        assertEquals(feedbackPage, web.getStringExtra("url"));

        // A server that names no feedback page: the Helpshift conversation.
        server.setFeedbackPage(false);
        try {
            org.robolectric.shadows.ShadowLog.clear();
            launchGame();
            await(() -> QGDataManager.INSTANCE.getFeedback().getFeedback_url().isEmpty());
        } finally {
            server.setFeedbackPage(true);
        }
        // The size taken first is the index where the new entry lands.
        int shown = Helpshift.shown.size();
        YqSdkMgr.faq();
        assertEquals(shown + 1, Helpshift.shown.size());
        assertEquals(Helpshift.SCREEN_CONVERSATION, Helpshift.shown.get(shown).screen);
        // A null here means the queue holds no web page screen.
        assertNull(Sdk.nextStarted(game, HWWebViewActivity.class));
    }

    @Test
    public void openLinkOpensTheWebPageScreen() {
        GameCnActivity game = launchGame();
        String news = server.getBaseUrl() + "/news?id=3";
        YqSdkMgr.openLink(news);
        HWWebViewActivity screen = Robolectric.buildActivity(HWWebViewActivity.class,
                Sdk.nextStarted(game, HWWebViewActivity.class)).setup().get();
        assertEquals(news, shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());

        // No address: the screen opens empty, without its loading spinner.
        YqSdkMgr.openLink("");
        HWWebViewActivity empty = Robolectric.buildActivity(HWWebViewActivity.class,
                Sdk.nextStarted(game, HWWebViewActivity.class)).setup().get();
        assertNull(shadowOf((WebView) empty.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, empty.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void quitDialogYesFinishesNoAndBackOnlyDismiss() {
        GameCnActivity game = launchGame();
        YqSdkMgr.quitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the one labelled "No"; clicking it only closes the dialog.
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted dismissal and any finish before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        YqSdkMgr.quitGame();
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        // Back closes the dialog just as "No" does, and leaves the game running.
        back.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(back.isShowing());
        assertFalse(game.isFinishing());

        YqSdkMgr.quitGame();
        AlertDialog yes = ShadowAlertDialog.getLatestAlertDialog();
        // "Yes" sits on the neutral button, and only it finishes the game activity.
        assertEquals("Yes", yes.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        yes.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void languageCodesSetTheScreensAndSupportLanguage() {
        GameCnActivity game = launchGame();
        List<String> seen = new ArrayList<>();
        // Codes 4, 3 and 14 give ko, zh-Hant and th; the unknown 99 gives en. Each must set the
        // activity's locale, the application's locale and Helpshift's language alike.
        for (String code : new String[]{"4", "3", "14", "99"}) {
            YqSdkMgr.setLanguage(code);
            String tag = game.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
            assertEquals(tag, app.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
            seen.add(tag + "/" + Helpshift.language);
        }
        // An unknown code falls back to English.
        assertEquals(Arrays.asList("ko/ko", "zh-Hant/zh-Hant", "th/th", "en/en"), seen);
        // An SDK screen opened afterwards is in the chosen language.
        YqSdkMgr.setLanguage("5");
        // Code 5 was chosen just before, so the screen opened here must resolve its resources in
        // ja.
        YqSdkMgr.openLink(server.getBaseUrl() + "/news");
        HWWebViewActivity screen = Robolectric.buildActivity(HWWebViewActivity.class,
                Sdk.nextStarted(game, HWWebViewActivity.class)).setup().get();
        assertEquals("ja", screen.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        YqSdkMgr.setLanguage("1");
    }

    @Test
    public void shareReportsSuccessOrError() throws Exception {
        GameCnActivity game = launchGame();
        YqSdkMgr.sdkInitFinished();
        YqSdkMgr.share("{\"title\":\"Join my guild\",\"imgPath\":\"\"}");
        // Result code 23 with result 1 reports the share as sent.
        assertEquals(1, Sdk.awaitResult(23).getInt("result"));
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the title travels as its
        // EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join my guild", send.getStringExtra(Intent.EXTRA_TEXT));

        // Unparseable share data sends nothing; an image address that cannot be fetched is an error.
        YqSdkMgr.share("{title");
        // The httpx scheme cannot be fetched, so this call reports code 24 with result 0 and shows
        // a toast.
        YqSdkMgr.share("{\"title\":\"t\",\"imgPath\":\"httpx://img/1.png\"}");
        assertEquals(0, Sdk.awaitResult(24).getInt("result"));
        assertEquals("Download image fail", ShadowToast.getTextOfLatestToast());
        // A single code-23 script shows the unparseable "{title" call reported nothing.
        assertEquals(1, scripts().stream().filter(s -> s.startsWith(Sdk.RESULT + "23,")).count());
    }

    @Test
    public void questionnaireFeatureOpensItsPage() {
        GameCnActivity game = launchGame();
        YqSdkMgr.performFeature("{\"method\":\"questionnaire\",\"data\":\"q7\"}");
        Intent page = Sdk.nextStarted(game, HWWebViewActivity.class);
        // Only the prefix is checked: the address carries further query parameters after id.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url")
                .startsWith(server.getBaseUrl() + "/questionnaire?id=q7&"));

        // Without a method, or with one the plug-in does not know, nothing opens.
        YqSdkMgr.performFeature("{\"data\":\"q7\"}");
        // Neither call starts an activity, so the queue is empty.
        YqSdkMgr.performFeature("{\"method\":\"survey\",\"data\":\"q7\"}");
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
