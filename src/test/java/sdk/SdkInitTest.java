package sdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The game activity inits the SDK through the BBT plug-in against the server; the init
 * callback gets code 2 while the server is in maintenance (after the SDK's retries) and code 1
 * with the channel id once it answers.
 */
public class SdkInitTest extends AppTest {

    private static JSONObject initEnvelope() throws Exception {
        String log = initResult();
        return new JSONObject(log.substring(log.indexOf('{')));
    }

    @Test
    public void initReportsFailureInMaintenanceThenTheChannelId() throws Exception {
        server.setMaintenance("down for maintenance");
        try {
            launchGame();
        } finally {
            server.setMaintenance(null);
        }
        assertEquals(2, initEnvelope().getInt("code"));
        assertEquals(5, server.paths().stream().filter("/api/system/init"::equals).count());

        ShadowLog.clear();
        launchGame();
        JSONObject ok = initEnvelope();
        assertEquals(1, ok.getInt("code"));
        // appId meta-data "id:10001" is the channel (product code).
        assertEquals("10001", ok.getString("data"));
        // Both outcomes reached the publisher's data host.
        await(() -> server.events().stream().anyMatch(e -> "sdk_init_success".equals(e.optString("event"))));
        assertTrue(server.events().stream().anyMatch(e -> "sdk_init_fail".equals(e.optString("event"))));
    }
}
