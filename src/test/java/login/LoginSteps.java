package login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualazo.android.sdk.BbtGameManager;
import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.bean.QGUserData;
import com.qualazo.android.sdk.http.bean.UserData;
import com.qualazo.android.sdk.login.HWLoginActivity;
import com.qualazo.android.sdk.model.QGUserHolder;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import session.CustomerServiceManager;
import session.QGDataManager;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What a player does on the login screens, and what the game sees, for this package's tests. */
final class LoginSteps {
    private LoginSteps() {
    }

    /** Runs the main looper past a delay the SDK posts (login() waits 1 s). */
    static void pass(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Builds the activity the given one started, after checking its class. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The activity classes the given one started since last asked (intents without a class skipped). */
    static List<String> started(Activity from) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) names.add(i.getComponent().getShortClassName());
        }
        return names;
    }

    /** Taps the provider row titled text on the login screen's list, as a finger does. */
    static void tapRow(HWLoginActivity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.loginTV)).getText().toString())) {
                long t = SystemClock.uptimeMillis();
                row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
                row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
                return;
            }
        }
        fail("no row " + text + " among " + rows(screen));
    }

    /** The titles of the provider rows, in screen order. */
    static String rows(HWLoginActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) list.getChildAt(i).findViewById(R.id.loginTV)).getText());
        }
        return sb.toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login screen's message line ("" when hidden). */
    static String message(HWLoginActivity screen) {
        TextView line = screen.findViewById(R.id.tv_login_message);
        return line.getVisibility() == View.VISIBLE ? line.getText().toString() : "";
    }

    /** The logged-in user's uid in the SDK, or null. */
    static String uid() {
        UserData u = QGDataManager.INSTANCE.getUserData();
        return u == null ? null : u.getUid();
    }

    /**
     * Puts a recorder between the SDK and the game's SDK callback (set by init): the state code of
     * each login result the SDK hands the game, with ":msg" when it has a message.
     */
    static List<String> recordLoginStates() {
        List<String> states = new ArrayList<>();
        BbtGameManager.SDKCallback game = CustomerServiceManager.sdkCallback;
        CustomerServiceManager.sdkCallback = new BbtGameManager.SDKCallback() {
            @Override
            public void onGooglePlaySub(String goodsId, String sdkOrder, boolean autoRenewing, boolean acknowledged) {
                game.onGooglePlaySub(goodsId, sdkOrder, autoRenewing, acknowledged);
            }

            @Override
            public void onLoginFinished(QGUserData user, QGUserHolder holder) {
                states.add(holder.getStateCode() + (holder.getMsg() == null ? "" : ":" + holder.getMsg()));
                game.onLoginFinished(user, holder);
            }

            @Override
            public void onInitFinished(boolean isSuccess) {
                game.onInitFinished(isSuccess);
            }

            @Override
            public void onLogout() {
                game.onLogout();
            }
        };
        return states;
    }

    /** The JSON argument of the last script that starts with the call, e.g. "cc.loginReturn". */
    static JSONObject lastResult(String call) throws Exception {
        String found = null;
        for (String s : AppTest.scripts()) {
            if (s.startsWith(call)) found = s;
        }
        assertNotNull(call + " not evaluated; engine saw " + AppTest.scripts(), found);
        return new JSONObject(found.substring(found.indexOf(call + "(") + call.length() + 1, found.length() - 1));
    }

    /** Counts scripts that start with the call. */
    static int count(String call) {
        int n = 0;
        for (String s : AppTest.scripts()) {
            if (s.startsWith(call)) n++;
        }
        return n;
    }
}
