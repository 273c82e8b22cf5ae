package bridge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;

import org.cocos2dx.javascript.GameCnActivity;
import org.cocos2dx.javascript.permission.PermissionMgr;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import permission.PermissionFragment;
import testsupport.AppTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The writable-path permission with its answer to JS and the follow-up dialogs
 * (PermissionMgr), and the overlay permission (PermissionFragment).
 */
public class PermissionTest extends AppTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Makes the probe file unreadable: a folder stands where it would be written. */
    private static void blockProbe(Activity game) {
        assertTrue(new File(game.getFilesDir(), "temp.txt").mkdirs());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        await(() -> true);
    }

    private static AlertDialog latestDialog() {
        await(() -> true);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void writablePathAnswersJsAfterThePermissionRequest() {
        GameCnActivity game = launchGame();
        PermissionMgr.requestWritablePathPermission("onPathReady");
        assertEquals("cc.onPathReady(0)", scripts().get(0));

        // Not readable and no permission: the player is asked, then the system request follows.
        blockProbe(game);
        PermissionMgr.requestWritablePathPermission("onPathReady");
        AlertDialog ask = latestDialog();
        assertEquals("Storage permission is needed to save game data.", shadowOf(ask).getMessage().toString());
        click(ask, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // Granted: JS hears of the grant, and the path check runs again (still unreadable: 1).
        shadowOf(app).grantPermissions(STORAGE);
        game.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{0, 0});
        assertEquals(Arrays.asList("cc.onPathReady(0)", "cc.eventUploadReturn(\"permission_request\",\"1\")",
                "cc.onPathReady(1)"), scripts());
        // Results of other requests are not the manager's.
        game.onRequestPermissionsResult(5, STORAGE, new int[]{-1, -1});
        assertEquals(3, scripts().size());
    }

    @Test
    public void deniedPermissionLeadsToSettingsOrAnExplanation() {
        GameCnActivity game = launchGame();
        blockProbe(game);
        PermissionMgr.requestWritablePathPermission("onPathReady");
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        int code = shadowOf(game).getLastRequestedPermission().requestCode;

        // Denied for good: the settings dialog, whose button opens this app's settings page.
        game.onRequestPermissionsResult(code, STORAGE, new int[]{-1, -1});
        assertEquals("cc.eventUploadReturn(\"permission_request\",\"2\")", scripts().get(0));
        AlertDialog settings = latestDialog();
        assertEquals("Please allow storage access in Settings.", shadowOf(settings).getMessage().toString());
        click(settings, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult page = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.intent.getAction());
        assertEquals("package:" + game.getPackageName(), page.intent.getDataString());
        // Back from settings the player is asked again.
        shadowOf(game).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Storage permission is needed to save game data.", shadowOf(latestDialog()).getMessage().toString());

        // Denied while the system may still ask: the explanation; "Exit" closes the game.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        game.onRequestPermissionsResult(code, STORAGE, new int[]{-1, -1});
        AlertDialog why = latestDialog();
        assertEquals("The game cannot run without storage permission.", shadowOf(why).getMessage().toString());
        click(why, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void overlayPermissionIsReportedOnceAfterTheSettingsPage() {
        GameCnActivity game = launchGame();
        List<Boolean> results = new ArrayList<>();
        PermissionFragment.Companion.start(game, results::add);
        await(() -> true);
        ShadowActivity.IntentForResult page = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.intent.getAction());
        assertEquals("package:" + game.getPackageName(), page.intent.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(game).receiveResult(page.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(499, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, results.size());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(true), results);
        // The fragment is gone, and a second result reaches no one.
        assertNull(game.getFragmentManager().findFragmentByTag(game.getLocalClassName()));
    }
}
