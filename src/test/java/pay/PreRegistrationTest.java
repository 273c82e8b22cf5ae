package pay;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.qualazo.android.sdk.login.HWLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import session.CustomerServiceManager;
import session.QGDataManager;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The pre-registration reward check at SDK init: Play holds the reward as a purchase without an
 * order id or order key; it is consumed, the next login says prereg, and a logged-in player claims it.
 */
public class PreRegistrationTest extends AppTest {

    private static Purchase reward(String token) throws Exception {
        return new Purchase("{\"productId\":\"prereg_gift\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}", "sig");
    }

    @Test
    public void rewardIsConsumedMarkedAtLoginAndClaimed() throws Exception {
        // A paid order is no reward: it stays owned.
        Purchase paid = PayTest.purchase("gems_100", "100001", "QK1", false, 0);
        BillingClient.ownedPurchases.add(paid);
        BillingClient.ownedPurchases.add(reward("reward-1"));
        int[] claimed = new int[1];
        CustomerServiceManager.preRegisterListener = () -> claimed[0]++;
        launchGame();
        await(() -> BillingClient.ownedPurchases.size() == 1);
        assertEquals(paid, BillingClient.ownedPurchases.get(0));
        BillingClient.ownedPurchases.clear();

        // Not logged in at init: the login that follows tells the server.
        HWLoginActivity login = Robolectric.buildActivity(HWLoginActivity.class).setup().get();
        login.getLoginController().loginAsGuest();
        await(login::isFinishing);
        String uid = QGDataManager.INSTANCE.getUserData().getUid();
        assertTrue(server.user(uid).getBoolean("prereg"));
        assertEquals(0, claimed[0]);

        // The game activity starts again with the player logged in: the reward is claimed.
        BillingClient.ownedPurchases.add(reward("reward-2"));
        launchGame();
        await(() -> claimed[0] == 1);
        assertTrue(BillingClient.ownedPurchases.isEmpty());
        assertTrue(server.paths().contains("/v1/auth/bdPreUser"));
        assertFalse(app.getSharedPreferences("preRegistration", Context.MODE_PRIVATE).getBoolean("preRegistration", true));
    }
}
