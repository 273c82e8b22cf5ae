/*
 * Shrinks an activity's content view while the soft keyboard covers part of the window, and sets
 * it back to fill its parent afterwards. attach builds an instance that registers a global-layout
 * listener on the content view's tree. Each layout pass then calls adjustContentHeight, which
 * compares the window's visible height with the root view's height.
 */
package ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizer
{
    private View contentView;
    private int savedContentHeight = 0;
    private  boolean fullScreen;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    private KeyboardResizer(Activity activity,boolean fullScreen) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        this.fullScreen=fullScreen;
    }

    /**
     * Acts only when the visible height has changed since the last pass. For a root 2000 px tall
     * and a visible height of 1200, the hidden 800 exceeds 2000/4 = 500, so the content is set to
     * 1240 px, the visible height plus 40.
     */
    private void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int screenHeight = contentView.getRootView().getHeight();

            int hiddenHeight = screenHeight - visibleHeight;
            // A large hidden area means the soft keyboard is showing
            if (hiddenHeight > screenHeight / 4) {
                savedContentHeight = contentLayoutParams.height;
                contentLayoutParams.height = screenHeight - hiddenHeight+40;
            } else {
                // MATCH_PARENT is restored only after a keyboard shrink has recorded a height.
                if (savedContentHeight != 0) {
                    contentLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                }
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;

        }
    }

    public static void attach(Activity activity,boolean fullScreen) {
        new KeyboardResizer(activity,fullScreen);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
