/*
 * Offers a back press to the activity's shown fragments, top first.
 */
package com.qualazo.android.sdk.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class BackPressDispatcher {

    /**
     * True when an added, visible BackHandler fragment blocks the press.
     */
    public static boolean handleBackPressed(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.isAdded() && fragment.isVisible() && fragment instanceof BackHandler
                    && ((BackHandler) fragment).isBackBlocked()) {
                return true;
            }
        }
        return false;
    }
}
