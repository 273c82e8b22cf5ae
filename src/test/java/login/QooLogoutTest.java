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
 * C6: before a QooApp login, LoginManager first initialises QooApp when it is not logged in (the
 * stand-in has no QooApp service, so init fails and the listener hears nothing), and logs out
 * straight away once logged in, telling the listener.
 */
public class QooLogoutTest extends AppTest {

    @Test
    public void initFirstThenLogoutTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] told = new int[1];
        LoginListener listener = () -> told[0]++;

        LoginManager.INSTANCE.login(activity, listener);
        assertEquals(1, QooAppOpenSDK.initializeCount);
        assertEquals(0, QooAppOpenSDK.logoutCount);
        assertEquals(0, told[0]);

        LoginManager.setLoggedIn(true);
        LoginManager.INSTANCE.login(activity, listener);
        LoginManager.INSTANCE.login(activity, listener);
        assertEquals(1, QooAppOpenSDK.initializeCount);
        assertEquals(2, QooAppOpenSDK.logoutCount);
        assertEquals(2, told[0]);
    }
}
