package sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.login.HWLoginActivity;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.share.AgreementStore;
import testsupport.AppTest;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the sdk area's tests: the game's results and a guest login as the player makes it.
 */
final class Sdk {
    /** The script a plug-in result without its own callback reaches the game with. */
    static final String RESULT = "cc.OnSdkResultReturn && cc.OnSdkResultReturn(";

    private Sdk() {
    }

    /** The result envelope {"code","result","message","data"} of the first script with the code. */
    static JSONObject awaitResult(int code) throws Exception {
        return envelope(AppTest.awaitScript(RESULT + code + ","));
    }

    static JSONObject envelope(String script) throws Exception {
        return new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
    }

    /** The next started activity of the class, skipping others; null if none. */
    static Intent nextStarted(Activity from, Class<?> cls) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || !cls.getName().equals(next.getComponent().getClassName())));
        return next;
    }

    static void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * The game's login(): the agreement is accepted, the login screen opens a second later and the
     * player taps the guest row. Returns the login result's data (uid, token...).
     */
    static JSONObject loginAsGuest(Activity game) throws Exception {
        AgreementStore.INSTANCE.saveAgreed(game, true);
        YqSdkMgr.login();
        idleFor(Duration.ofSeconds(1));
        Intent screen = nextStarted(game, HWLoginActivity.class);
        assertNotNull("the login screen did not open", screen);
        HWLoginActivity login = Robolectric.buildActivity(HWLoginActivity.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = login.findViewById(R.id.recyclerView);
        View guest = rows.findViewHolderForAdapterPosition(0).itemView;
        guest.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        guest.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return envelope(AppTest.awaitScript("cc.loginReturn")).getJSONObject("data");
    }
}
