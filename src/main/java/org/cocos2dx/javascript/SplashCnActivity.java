/*
 * Full-screen splash screen that shows a drawable looked up by name. It then immediately starts
 * the cn game activity in a fresh task and finishes itself. A launcher intent that arrives while
 * the app already has a task is dropped by finishing early. Transition animations are suppressed
 * on finish.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvinex.sdk.utils.ResUtil;

public class SplashCnActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher intent reaching a non-root splash means the app is already running, so
        // finishing returns the user to the existing task instead of restarting the game.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        ImageView image = new ImageView(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setBackgroundColor(Color.WHITE);
        // The drawable id is resolved by name at runtime, so the resource must exist under that
        // name.
        image.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("splash_slogan_with_bg")));

        setContentView(image);

        View decorView = getWindow().getDecorView();
        // hide status and navigation bars
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

        // Launch the game activity
        Intent mainIntent = new Intent(SplashCnActivity.this, GameCnActivity.class);
        // NEW_TASK with CLEAR_TASK removes any existing activities, so the game becomes the task
        // root and back does not return to the splash.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        // Always passes true, so the task moves back even when this activity is not its root.
        return super.moveTaskToBack(true);
    }

    @Override
    public void finish() {
        // Zero animations make the splash disappear without a visible transition.
        overridePendingTransition(0, 0);
        super.finish();
    }
}
