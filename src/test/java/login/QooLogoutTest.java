package login;

import android.app.Activity;

import com.qooapp.opensdk.QooAppOpenSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

import auth.LoginListener;
import auth.LoginManager;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

/**
 * Before a QooApp login, LoginManager initialises QooApp once and logs out from the init
 * callback; a later login logs out straight away. Only the listener of the latest login is told.
 */
public class QooLogoutTest extends AppTest {

    @Test
    public void firstLoginInitialisesThenEachLoginLogsOutAndTellsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] toldA = new int[1];
        int[] toldB = new int[1];
        LoginListener a = () -> toldA[0]++;
        LoginListener b = () -> toldB[0]++;

        LoginManager.INSTANCE.login(activity, a);
        assertEquals(1, QooAppOpenSDK.initializeCount);
        assertEquals(1, QooAppOpenSDK.logoutCount);
        assertEquals(1, toldA[0]);

        LoginManager.INSTANCE.login(activity, b);
        assertEquals(1, QooAppOpenSDK.initializeCount);
        assertEquals(2, QooAppOpenSDK.logoutCount);
        assertEquals(1, toldA[0]);
        assertEquals(1, toldB[0]);
    }
}
