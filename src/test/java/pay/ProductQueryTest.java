package pay;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The game's product query reaches billing (the stand-in lists the products asked for) and
 * comes back as queryProductsReturn: code 103 with the list, 102 when billing finds nothing.
 */
public class ProductQueryTest extends AppTest {

    @Test
    public void queryProductsReturnsTheListWithTheTag() throws Exception {
        launchGame();
        YqSdkMgr.queryProducts("{\"type\":1,\"products\":[\"gems_100\",\"gems_500\"]}", "shop");
        JSONObject result = PayTest.envelope(awaitScript("cc.queryProductsReturn"));
        assertEquals(103, result.getInt("code"));
        assertEquals("shop", result.getString("message"));
        JSONArray list = result.getJSONArray("data");
        assertEquals(2, list.length());
        assertEquals("gems_100", list.getJSONObject(0).getString("productId"));
        assertEquals("gems_500", list.getJSONObject(1).getString("productId"));
    }

    @Test
    public void noProductsArraySendsNoQueryAndUnreadableJsonFails() throws Exception {
        launchGame();
        // Without a products array nothing is asked; JSON that does not parse is a query for no
        // product, which billing does not find: 102 naming the tag.
        YqSdkMgr.queryProducts("{\"type\":1,\"items\":[\"gems_100\"]}", "none");
        YqSdkMgr.queryProducts("{type:", "broken");
        JSONObject result = PayTest.envelope(awaitScript("cc.queryProductsReturn"));
        assertEquals(102, result.getInt("code"));
        assertTrue(result.getString("message").endsWith(":broken"));
        assertEquals(1, scripts().size());
    }
}
