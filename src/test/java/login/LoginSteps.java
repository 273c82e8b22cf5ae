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

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.login.HWLoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What a player does on the login screens, for this package's tests. */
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
    static java.util.List<String> started(Activity from) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) names.add(i.getComponent().getShortClassName());
        }
        return names;
    }

    /** Taps the provider row titled text on the login screen's list, as a finger does. */
    static void tapRow(HWLoginActivity screen, String text) {
        AppTest.await(() -> screen.findViewById(R.id.recyclerView) != null);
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
            if (sb.length() > 0) sb.append(',');
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.loginTV)).getText());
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

    /**
     * Puts a recorder between the SDK and the game's SDK callback (set by init): the state code of
     * each login result the SDK hands the game, "3:msg" for errors.
     */
    static java.util.List<String> recordLoginStates() {
        java.util.List<String> states = new java.util.ArrayList<>();
        com.qualazo.android.sdk.BbtGameManager.SDKCallback game = session.CustomerServiceManager.sdkCallback;
        session.CustomerServiceManager.sdkCallback = new com.qualazo.android.sdk.BbtGameManager.SDKCallback() {
            @Override
            public void onGooglePlaySub(String goodsId, String sdkOrder, boolean autoRenewing, boolean acknowledged) {
                game.onGooglePlaySub(goodsId, sdkOrder, autoRenewing, acknowledged);
            }

            @Override
            public void onLoginFinished(com.qualazo.android.sdk.bean.QGUserData user, com.qualazo.android.sdk.model.QGUserHolder holder) {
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

    /** The logged-in user's uid in the SDK, or null. */
    static String uid() {
        com.qualazo.android.sdk.http.bean.UserData u = session.QGDataManager.INSTANCE.getUserData();
        return u == null ? null : u.getUid();
    }

    /** The JSON argument of the last script that starts with the call, e.g. "cc.loginReturn". */
    static JSONObject lastResult(String call) throws Exception {
        String found = null;
        for (String s : AppTest.scripts()) {
            if (s.startsWith(call)) found = s;
        }
        assertNotNull(call + " not evaluated; engine saw " + AppTest.scripts(), found);
        String arg = found.substring(found.indexOf(call + "(") + call.length() + 1, found.length() - 1);
        return new JSONObject(arg);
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
