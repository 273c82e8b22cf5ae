/*
 * Fragment base that never blocks back presses by default and ties EventBus calls to visibility:
 * onStart calls register only when isRegistered returns false for this fragment, onStop calls
 * unregister only when isRegistered returns true.
 */
package com.qualazo.android.sdk.base;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.UserInfoUpdateEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements BackHandler {

    @Override
    public boolean isBackBlocked() {
        return false;
    }

    /**
     * Empty by default; subclasses override it to react to UserInfoUpdateEvent on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
