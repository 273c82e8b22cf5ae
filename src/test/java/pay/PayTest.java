package pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.qualazo.android.sdk.QuickGameConfig;
import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.activity.HWPayActivity;
import com.qualazo.android.sdk.login.HWLoginActivity;
import com.qualazo.android.sdk.pay.activity.GoogleBillingV5Activity;
import com.qualazo.android.sdk.pay.activity.PayStartActivity;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import session.QGDataManager;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's pay call (sdkVip) through the pay-mode screen, Google billing on the
 * billing stand-in (unpaid unless the test makes a purchase) and the server's orders.
 */
public class PayTest extends AppTest {
    static final String ROLE = "{\"dataType\":4,\"serverId\":\"s1\",\"serverName\":\"S1\",\"roleId\":\"r1\","
            + "\"roleName\":\"Hero\",\"roleLevel\":\"10\",\"vipLevel\":\"2\",\"diamonds\":\"50\"}";

    private GameCnActivity game;

    static String order(String productType, String productId) {
        return "{\"productType\":\"" + productType + "\",\"gameProductId\":\"g1\",\"productName\":\"Gems\","
                + "\"gameProductType\":\"1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"10\","
                + "\"serverId\":\"s1\",\"serverName\":\"S1\",\"productId\":\"" + productId + "\",\"cpOrderId\":\"cp-1\","
                + "\"ext\":\"x\",\"gameCoin\":\"100\",\"realPayMoney\":0.99}";
    }

    /** The game starts, the player logs in as a guest, the game reports the role. */
    private void startLoggedIn(String payMode) {
        server.setPayMode(payMode);
        game = launchGame();
        HWLoginActivity login = Robolectric.buildActivity(HWLoginActivity.class).setup().get();
        login.getLoginController().loginAsGuest();
        await(login::isFinishing);
        YqSdkMgr.submitExtraData(ROLE);
    }

    /** The game's pay call; returns the pay-mode screen it opens, after the server's answer. */
    private PayStartActivity pay(String json) {
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        YqSdkMgr.sdkVip(json);
        PayStartActivity start = open(game, PayStartActivity.class);
        await(() -> start.isFinishing() || start.findViewById(R.id.payWayRootView).getVisibility() == View.VISIBLE);
        return start;
    }

    /** Pays through Google billing (pay mode 1) and returns what the game got. */
    private JSONObject payWithGoogle(String json) throws JSONException {
        open(pay(json), GoogleBillingV5Activity.class);
        return envelope(awaitScript("cc.sdkVipReturn"));
    }

    @Test
    public void payOnTheUnpaidBillingEndsCancelled() throws Exception {
        startLoggedIn("1");
        JSONObject result = payWithGoogle(order("inapp", "gems_100"));
        assertEquals(11, result.getInt("code"));
        assertTrue(result.getString("message").contains("cp-1"));
        // The order was created at the server with the reported role, and stays unpaid.
        JSONObject created = last(server.orders());
        assertEquals("gems_100", created.getString("goods_id"));
        assertEquals("r1", created.getString("game_role_id"));
        assertEquals("2", created.getString("vip_level"));
        assertEquals("created", created.getString("status"));
    }

    @Test
    public void madePurchasesAreVerifiedThenConsumedOrAcknowledged() throws Exception {
        startLoggedIn("1");
        BillingClient.purchaseMaker = (productId, type, account, profile) -> purchase(productId, account, profile,
                BillingClient.ProductType.SUBS.equals(type), 0);
        JSONObject result = payWithGoogle(order("inapp", "gems_100"));
        assertEquals(10, result.getInt("code"));
        assertEquals("gems_100", result.getJSONObject("data").getString("goodsId"));
        assertEquals("paid", last(server.orders()).getString("status"));
        assertTrue(BillingClient.ownedPurchases.isEmpty()); // consumed

        // A subscription is acknowledged, not consumed.
        result = payWithGoogle(order("subs", "vip_month"));
        assertEquals(10, result.getInt("code"));
        assertEquals("1", last(server.orders()).getString("is_sub"));
        assertEquals(1, BillingClient.ownedPurchases.size());
        assertTrue(BillingClient.ownedPurchases.get(0).isAcknowledged());
    }

    @Test
    public void purchaseLeftFromAnEarlierPayIsVerifiedFirst() throws Exception {
        startLoggedIn("1");
        assertEquals(11, payWithGoogle(order("inapp", "gems_left")).getInt("code"));
        JSONObject earlier = last(server.orders());
        // Play completes the earlier flow later; the next pay for that product finds and verifies it.
        BillingClient.ownedPurchases.add(purchase("gems_left", QGDataManager.INSTANCE.getUserData().getUid(),
                earlier.getString("order_no"), false, 0));
        int orders = server.orders().size();
        JSONObject result = payWithGoogle(order("inapp", "gems_left"));
        assertEquals(10, result.getInt("code"));
        assertEquals(earlier.getString("order_no"), result.getJSONObject("data").getString("orderNo"));
        assertEquals(orders, server.orders().size()); // no new order
        assertEquals("paid", last(server.orders()).getString("status"));
        assertTrue(BillingClient.ownedPurchases.isEmpty());
    }

    @Test
    public void purchasesThatCannotBeVerifiedEndFailed() throws Exception {
        startLoggedIn("1");
        // Pending at Play: not verified, still owned.
        BillingClient.purchaseMaker = (productId, type, account, profile) -> purchase(productId, account, profile, false, 4);
        assertEquals(11, payWithGoogle(order("inapp", "gems_100")).getInt("code"));
        assertEquals("created", last(server.orders()).getString("status"));
        assertEquals(1, BillingClient.ownedPurchases.size());
        BillingClient.ownedPurchases.clear();

        // A purchase of another product: the server refuses it (1012) and it is consumed.
        BillingClient.purchaseMaker = (productId, type, account, profile) -> purchase("other", account, profile, false, 0);
        assertEquals(11, payWithGoogle(order("inapp", "gems_100")).getInt("code"));
        assertEquals("created", last(server.orders()).getString("status"));
        assertTrue(BillingClient.ownedPurchases.isEmpty());

        // Play no longer holds the verified purchase when it is to be consumed: no success.
        BillingClient.purchaseMaker = (productId, type, account, profile) -> {
            new Handler(Looper.getMainLooper()).post(BillingClient.ownedPurchases::clear);
            return purchase(productId, account, profile, false, 0);
        };
        assertEquals(11, payWithGoogle(order("inapp", "gems_100")).getInt("code"));

        // An unacknowledged subscription without the ids of its order.
        BillingClient.purchaseMaker = null;
        BillingClient.ownedPurchases.add(purchase("vip_month", "", "", true, 0));
        assertEquals(11, payWithGoogle(order("subs", "vip_month")).getInt("code"));

        // A Play store without the billing features asked for.
        BillingClient.featuresSupported = false;
        assertEquals(11, payWithGoogle(order("inapp", "gems_100")).getInt("code"));
    }

    @Test
    public void payModeChoosesTheScreen() throws Exception {
        startLoggedIn("3");
        // 3: the chooser; Google opens billing.
        PayStartActivity start = pay(order("inapp", "gems_100"));
        assertFalse(start.isFinishing());
        start.findViewById(R.id.payTypeGoogleLL).performClick();
        assertTrue(start.isFinishing());
        open(start, GoogleBillingV5Activity.class);
        assertEquals(11, envelope(awaitScript("cc.sdkVipReturn")).getInt("code"));
        // Closing the chooser cancels.
        start = pay(order("inapp", "gems_100"));
        start.findViewById(R.id.ib_close).performClick();
        assertEquals(11, envelope(awaitScript("cc.sdkVipReturn")).getInt("code"));
        // 0: payment is closed at the server: a dialog and a failure.
        server.setPayMode("0");
        int orders = server.orders().size();
        assertTrue(pay(order("inapp", "gems_100")).isFinishing());
        assertEquals(11, envelope(awaitScript("cc.sdkVipReturn")).getInt("code"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(orders, server.orders().size());
    }

    @Test
    public void webPayClosingTellsThePayCloseCallback() throws Exception {
        startLoggedIn("4");
        int[] closed = new int[1];
        QuickGameConfig.getInstance().setPayCloseCallback(() -> closed[0]++);
        PayStartActivity start = pay(order("inapp", "gems_100"));
        HWPayActivity web = open(start, HWPayActivity.class);
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl().contains("goods_id=gems_100"));
        web.findViewById(R.id.ib_close).performClick();
        assertEquals(1, closed[0]);
        assertEquals(11, envelope(awaitScript("cc.sdkVipReturn")).getInt("code"));
    }

    @Test
    public void payMistakesEndFailedWithoutAnOrder() throws Exception {
        startLoggedIn("1");
        int orders = server.orders().size();
        // Pay JSON that does not parse: an empty order, which the server does not create.
        assertEquals(11, payWithGoogle("{productId:").getInt("code"));
        // Paying after logout.
        YqSdkMgr.switchAccount();
        await(() -> QGDataManager.INSTANCE.getUserData() == null);
        assertEquals(11, payWithGoogle(order("inapp", "gems_100")).getInt("code"));
        assertEquals(orders, server.orders().size());
    }

    static Purchase purchase(String productId, String account, String profile, boolean subscription, int state) {
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA." + profile).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", state)
                    .put("purchaseToken", "token-" + profile).put("obfuscatedAccountId", account)
                    .put("obfuscatedProfileId", profile).put("acknowledged", false);
            if (subscription) {
                json.put("autoRenewing", true);
            }
            return new Purchase(json.toString(), "signature");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject last(List<JSONObject> list) {
        return list.get(list.size() - 1);
    }

    /** The result envelope a "cc.x && cc.x({...})" script carries. */
    static JSONObject envelope(String script) throws JSONException {
        return new JSONObject(script.substring(script.indexOf("(") + 1, script.lastIndexOf(")")));
    }

    /** Builds the activity of the given type that the screen started last. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, next).setup().get();
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }
}
