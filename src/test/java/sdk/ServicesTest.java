/*
 * Checks the push service and the manager singletons the game calls directly, each against the
 * recording classes of Helpshift, AppLovin and AppsFlyer, and asserts on those classes' static
 * lists and fields. Because those lists are static and keep entries from earlier calls, each test
 * either clears them or notes their size first and reads from that offset. Pushes flow from
 * HWFirebaseMessagingService either into Helpshift or into the callback set on
 * CustomerServiceManager, and a Helpshift push also feeds the unread count that HelpshiftManager
 * reports.
 */
package sdk;

import android.app.Activity;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Helpshift;
import com.helpshift.HelpshiftEventsListener;
import com.qualazo.android.sdk.ApplovinManager;
import com.qualazo.android.sdk.HelpshiftManager;
import com.qualazo.android.sdk.firebase.HWFirebaseCallback;
import com.qualazo.android.sdk.firebase.HWFirebaseManager;
import com.qualazo.android.sdk.firebase.HWFirebaseMessagingService;
import com.qualazo.android.sdk.listener.ApplovinRewardedAdListener;
import com.qualazo.android.sdk.thirdsdk.AppsFlyerManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import session.CustomerServiceManager;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Push, and the classes the game calls directly: HelpshiftManager, ApplovinManager,
 * AppsFlyerManager, each on its service's stand-in.
 */
public class ServicesTest extends AppTest {

    /**
     * Builds a map from alternating key and value arguments; for example, data("origin", "game")
     * gives {origin=game}. An odd count throws ArrayIndexOutOfBoundsException on the last key, and
     * a repeated key keeps its last value.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void pushesGoToHelpshiftOrTheSdkCallbackAndNewTokensAreKept() {
        launchGame();
        List<String> got = new ArrayList<>();
        // Replaces the static callback, so later pushes in this process reach this recorder;
        // onGetToken is not recorded.
        CustomerServiceManager.firebaseCallback = new HWFirebaseCallback() {
            public void onNewToken(String token) {
                got.add("token " + token);
            }

            public void onGetToken(boolean status, String token) {
            }

            public void onMessageReceived(RemoteMessage message) {
                got.add("message " + message.getNotification().getTitle());
            }
        };
        HWFirebaseMessagingService service = Robolectric.buildService(HWFirebaseMessagingService.class).create().get();
        int pushes = Helpshift.pushes.size();
        // Only a push with origin helpshift and a notification goes to Helpshift; game and missing
        // origins go to the callback.
        service.onMessageReceived(new RemoteMessage(data("origin", "helpshift", "issue_id", "i1"), "Agent", "Reply"));
        service.onMessageReceived(new RemoteMessage(data("origin", "game"), "Event", "Starts now"));
        service.onMessageReceived(new RemoteMessage(data(), "News", "No origin"));
        // A data-only message is dropped.
        service.onMessageReceived(new RemoteMessage(data("origin", "helpshift")));
        // One new Helpshift push: the data-only message added nothing.
        assertEquals(pushes + 1, Helpshift.pushes.size());
        assertEquals("i1", Helpshift.pushes.get(pushes).get("issue_id"));

        service.onNewToken("token-2");
        // The callback saw the two non-Helpshift notifications by title, in arrival order, and
        // then the token.
        assertEquals(Arrays.asList("message Event", "message News", "token token-2"), got);
        // The new token is kept by HWFirebaseManager and also handed to Helpshift.
        assertEquals("token-2", HWFirebaseManager.getInstance().getfMToken());
        assertEquals("token-2", Helpshift.pushToken);
    }

    @Test
    public void helpshiftManagerDrivesTheSupportSdk() {
        Activity game = launchGame();
        HelpshiftManager support = HelpshiftManager.getInstance();
        List<Map<String, Object>> events = new ArrayList<>();
        support.setListener(new HelpshiftEventsListener() {
            public void onEventOccurred(String name, Map<String, Object> data) {
                events.add(data);
            }
        });
        Map<String, Object> config = Collections.singletonMap("tags", "vip");
        int shown = Helpshift.shown.size();
        support.showConversation(game, config);
        support.showFAQs(game, config);
        support.showFAQSection(game, "payments", config);
        support.showSingleFAQ(game, "refund-42", config);
        // Conversation and FAQ list take no id, so it shows as null; the section and single FAQ
        // carry the id they were given.
        assertEquals(Arrays.asList("conversation/null", "faqs/null", "faqSection/payments", "singleFaq/refund-42"),
                Helpshift.shown.subList(shown, shown + 4).stream().map(s -> s.screen + "/" + s.id).collect(Collectors.toList()));
        assertEquals("vip", Helpshift.shown.get(shown).config.get("tags"));

        support.leaveBreadCrumb("opened shop");
        assertTrue(Helpshift.breadcrumbs.contains("opened shop"));
        support.clearBreadCrumbs();
        assertTrue(Helpshift.breadcrumbs.isEmpty());
        support.setLanguage("ja");
        assertEquals("ja", Helpshift.language);

        // An agent's reply arrives by push: one unread until the conversation is opened.
        Robolectric.buildService(HWFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data("origin", "helpshift"), "Agent", "Reply"));
        // events.get(0) comes from this request after the push (count 1); opening the conversation
        // clears it, so the request at 603 gives events.get(1) with count 0.
        support.requestUnreadMessageCount(true);
        support.showConversation(game, config);
        support.requestUnreadMessageCount(false);
        assertEquals(1, events.get(0).get("count"));
        assertEquals(0, events.get(1).get("count"));
    }

    @Test
    public void applovinManagerLoadsAndShowsRewardedAdsAndSetsPrivacy() {
        Activity game = launchGame();
        // Resets the ad class so that ads are unavailable and the first load fails with NO_FILL.
        MaxRewardedAd.reset();
        List<String> heard = new ArrayList<>();
        MaxRewardedAd[] loaded = new MaxRewardedAd[1];
        ApplovinRewardedAdListener listener = new ApplovinRewardedAdListener() {
            public void loaded(MaxRewardedAd rewardedAd) {
                loaded[0] = rewardedAd;
                heard.add("loaded");
            }

            public void failed(int code, String message) {
                heard.add("failed " + code);
            }

            public void rewarded(String label, int amount) {
                heard.add("rewarded");
            }

            public void hidden() {
                heard.add("hidden");
            }
        };
        ApplovinManager ads = ApplovinManager.getInstance();
        ads.loadAd(game, "unit-1", listener);
        // Waits for the failure before showing, so "failed" is first in the list.
        await(() -> heard.size() == 1);
        // Showing nothing, or an ad that never loaded, does nothing.
        ads.showAd(null);
        ads.showAd(MaxRewardedAd.getInstance("unit-1", game));
        MaxRewardedAd.setAdsAvailable(true);
        ads.loadAd(game, "unit-1", listener);
        await(() -> loaded[0] != null);
        ads.showAd(loaded[0]);
        // Showing the loaded ad adds rewarded and hidden, bringing the list to four entries.
        await(() -> heard.size() == 4);
        assertEquals(Arrays.asList("failed " + MaxRewardedAd.NO_FILL, "loaded", "rewarded", "hidden"), heard);
        assertEquals(1, loaded[0].showCount);

        // Each privacy flag is passed through to AppLovinPrivacySettings for the context.
        ads.setDoNotSell(game, true);
        ads.setHasUserConsent(game, true);
        ads.setIsAgeRestrictedUser(game, false);
        assertTrue(AppLovinPrivacySettings.isDoNotSell(game));
        assertTrue(AppLovinPrivacySettings.hasUserConsent(game));
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(game));
    }

    @Test
    public void appsFlyerManagerReportsEachEvent() {
        launchGame();
        // The SDK's init started AppsFlyer with the manifest's DEV_KEY.
        assertEquals("local-appsflyer-dev-key", AppsFlyerLib.devKey);
        AppsFlyerLib.events.clear();
        AppsFlyerManager af = AppsFlyerManager.getInstance();
        af.callLogin();
        af.loginSuccess("100001", "token-1", "guest-1", "4");
        af.registerSuccess("100001", "guest-1", "4");
        af.updateRoleInfo("100001", "r1", "Hero", "12", "s1", "Asia 1", "500", "3", "Guild");
        af.completeTutorial(true);
        af.paySuccess("4.99", "o-1", "gems_100", "inapp", "USD");
        // A purchase reported without Google's purchase: the order number only.
        af.paySuccessValidatePurchase("af_purchase", "4.99", "o-2", "gems_100", "inapp", "USD", null, "{}");
        af.appsFlyerEvent("boss_killed", null);
        // Only a first launch is reported.
        af.firstLaunch(false);
        af.firstLaunch(true);
        List<AppsFlyerLib.Event> events = new ArrayList<>(AppsFlyerLib.events);
        assertEquals(Arrays.asList("sdk_callup", "sdk_login_succeed", "account_creation", "player_info",
                        "af_tutorial_completion", "af_purchase", "af_purchase", "boss_killed", "launchgame_new_firsttime"),
                events.stream().map(e -> e.name).collect(Collectors.toList()));
        assertEquals("100001", events.get(1).values.get("uid"));
        // productCode 10001 is the channel taken from the app's appId configuration.
        assertEquals("10001", events.get(1).values.get("productCode"));
        assertEquals("o-2", events.get(6).values.get("orderNo"));
        assertFalse(events.get(6).values.containsKey("af_order_id"));
        // An event sent with null values still gets deviceId, equal to the customer user id set on
        // AppsFlyerLib.
        assertEquals(AppsFlyerLib.customerUserId, events.get(7).values.get("deviceId"));
    }
}
