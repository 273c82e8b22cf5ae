/*
 * Checks that Bugly starts from only one of its two init calls, chosen by the YqSDK.IsCn meta-data
 * flag, and how BuglyExt parses the game's JSON. Private members are reached by reflection:
 * BuglyExt's static jsonToMap and each SQL adapter's static FACTORY field. A rename of either
 * breaks these tests at run time rather than at compile time. All three factories share one Gson,
 * which shows that Date and Time keep their own text forms while a Timestamp follows the builder's
 * format.
 */
package bridge;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapterFactory;
import com.qualazo.android.sdk.utils.log.BBTLog;

import org.cocos2dx.javascript.bugly.BuglyExt;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.reflect.TypeToken;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * BuglyExt (its init per build kind and the JSON it accepts) and the SQL date, time and
 * timestamp adapters and app.reflect.TypeToken.
 */
public class ReportsAndGsonTest extends AppTest {

    /**
     * The whole message must be equal, not just contain the text; the first match ends the scan,
     * and an empty log gives false.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (text.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> jsonToMap(String json) throws Exception {
        // getDeclaredMethod finds a non-public method and setAccessible lifts the access check;
        // the null receiver in invoke works only because jsonToMap is static.
        Method m = BuglyExt.class.getDeclaredMethod("jsonToMap", String.class);
        m.setAccessible(true);
        return (Map<String, String>) m.invoke(null, json);
    }

    @Test
    public void buglyStartsForItsBuildKindAndTakesTheGamesJson() throws Exception {
        BBTLog.setDebugMod(true);
        String started = "GameIApplication:initCrashReport:bugly: local-bugly-key";
        // Outside the mainland Bugly starts with the application, not after the SDK init.
        BuglyExt.initCnBugly(app);
        assertFalse(logged(started));
        BuglyExt.initBugly(app);
        assertTrue(logged(started));
        // Without clearing, the start message logged above would still be found, and the mainland
        // checks below could not show that initBugly stays silent.
        ShadowLog.clear();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // Turns the same app into a mainland build: now initBugly must not start Bugly, and
        // initCnBugly must.
        meta.putBoolean("YqSDK.IsCn", true);
        BuglyExt.initBugly(app);
        assertFalse(logged(started));
        BuglyExt.initCnBugly(app);
        assertTrue(logged(started));

        // The extra data of a report: arrays by index, objects by key with trimmed values.
        assertEquals("{0=1, 1=a}", new TreeMap<>(jsonToMap(" [1,\"a\"] ")).toString());
        // TreeMap sorts the keys, so hp comes before scene; the number 3 becomes the text 3, and
        // the padded scene value is trimmed to battle.
        assertEquals("{hp=3, scene=battle}", new TreeMap<>(jsonToMap("{\"scene\":\" battle \",\"hp\":3}")).toString());
        // Text that is neither an array nor an object gives an empty map, whereas empty text and
        // cut-off JSON give null, two results a caller must tell apart.
        assertTrue(jsonToMap("plain").isEmpty());
        assertNull(jsonToMap(""));
        assertNull(jsonToMap("{broken"));
        // Bad JSON from the game is logged, never thrown.
        BuglyExt.postException("not json");
        BuglyExt.putUserData("{");
        BuglyExt.postSingleException("{\"title\":\"t\",\"mapJson\":\"\"}");
        BuglyExt.postException("t", "m", "s", "[");
    }

    private static TypeAdapterFactory factory(String adapter) throws Exception {
        // The adapter class is looked up by name under the internal sql package, then its static
        // FACTORY is read.
        Field f = Class.forName("com.qg.gson.internal.sql." + adapter).getDeclaredField("FACTORY");
        f.setAccessible(true);
        return (TypeAdapterFactory) f.get(null);
    }

    @Test
    public void sqlAdaptersKeepTheirFieldsAndRejectOtherText() throws Exception {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm")
                .registerTypeAdapterFactory(factory("SqlDateTypeAdapter"))
                .registerTypeAdapterFactory(factory("SqlTimeTypeAdapter"))
                .registerTypeAdapterFactory(factory("SqlTimestampTypeAdapter")).create();
        Date day = Date.valueOf("2024-03-05");
        assertEquals("\"Mar 5, 2024\"", gson.toJson(day));
        assertEquals(day, gson.fromJson("\"Mar 5, 2024\"", Date.class));
        Time time = Time.valueOf("13:45:30");
        // A 12-hour clock: 13:45:30 is written as 01:45:30 PM and reads back as an equal Time.
        assertEquals("\"01:45:30 PM\"", gson.toJson(time));
        assertEquals(time, gson.fromJson("\"01:45:30 PM\"", Time.class));
        // A timestamp follows the Gson's own date format, and reads back as a Timestamp.
        Timestamp stamp = Timestamp.valueOf("2024-03-05 13:45:00");
        // The format has no seconds, so 13:45:00 becomes 2024-03-05 13:45; the round trip is equal
        // only because the seconds were zero.
        assertEquals("\"2024-03-05 13:45\"", gson.toJson(stamp));
        assertEquals(stamp, gson.fromJson("\"2024-03-05 13:45\"", Timestamp.class));
        assertNull(gson.fromJson("null", Date.class));
        assertNull(gson.fromJson("null", Time.class));
        for (Class<?> type : new Class<?>[]{Date.class, Time.class}) {
            try {
                // An ISO date matches neither the month-name form nor the PM form, so each adapter
                // must throw JsonSyntaxException; a returned value reaches fail.
                gson.fromJson("\"2024-03-05\"", type);
                fail(type + " read text of another form");
            } catch (JsonSyntaxException expectedError) {
                // the adapter rejects it
            }
        }
    }

    @Test
    public void typeTokenKeepsTheTypeArgument() {
        TypeToken<List<String>> strings = new TypeToken<List<String>>() {};
        assertEquals(List.class, strings.getRawType());
        assertTrue(strings.getType() instanceof ParameterizedType);
        assertEquals("java.util.List<java.lang.String>", strings.toString());
        TypeToken<?> same = TypeToken.fromType(strings.getType());
        assertEquals(strings, same);
        assertEquals(strings.hashCode(), same.hashCode());
        assertNotEquals(strings, new TypeToken<List<Integer>>() {});
        assertEquals(String.class, TypeToken.fromClass(String.class).getRawType());
        try {
            // A raw anonymous subclass has no type argument to capture, so construction fails with
            // this message.
            new TypeToken() {};
            fail("a token without a type argument was made");
        } catch (RuntimeException e) {
            assertEquals("Missing type parameter.", e.getMessage());
        }
        try {
            TypeToken.fromType(null);
            fail("a token of no type was made");
        } catch (NullPointerException expectedError) {
            // checked
        }
    }
}
